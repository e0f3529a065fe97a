// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity in place of the game's view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
