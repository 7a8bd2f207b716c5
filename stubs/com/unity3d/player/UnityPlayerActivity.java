// Stand-in for Unity's UnityPlayerActivity, which the game ships; compiled for the tests only.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's activity, which creates and runs the Unity player.
 */
public class UnityPlayerActivity extends Activity {
}
