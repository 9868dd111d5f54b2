/*
 * Hosts the game and wires the plug-in's static helpers to the activity's lifecycle. Each helper
 * gets the activity after the engine's own onCreate. Activity results go to FBSdk and ShareClass,
 * and FBSdk is shut down before the activity's own onDestroy runs.
 */
package com.valrevan.fishing;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: the engine's activity, which creates the plug-in's four parts.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKHandleClass.init(this);
        FBSdk.init(this);
        NotificationClass.init(this);
        ShareClass.Init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FBSdk.onActivityResult(requestCode, resultCode, data);
        ShareClass.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        FBSdk.onDestroy();
        super.onDestroy();
    }
}
