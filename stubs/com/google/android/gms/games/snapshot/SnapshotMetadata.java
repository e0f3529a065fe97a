// Stand-in for Google Play Games' SnapshotMetadata: the type only.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
