/*
 * Two callbacks: create a new save, or load the chosen Play Games snapshot metadata.
 */
package com.ct.nhld.listener;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

public interface SavedGameUIListener {
    void onCreateNew();

    void onLoadSnapshot(SnapshotMetadata snapshot);
}
