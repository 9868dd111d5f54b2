// Stand-in for the Unity engine's UnityPlayer: it logs each message that the plug-in sends to a
// game object instead of delivering it to the game's scripts.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
