package com.tormevel.android.plugin.grplugin;

import com.unity3d.player.UnityPlayer;

/**
 * Hands messages to the game's "KoiObject" through Unity.
 */
public class Koi {
    public static void sendMessageToKoiObject(String method, String message) {
        UnityPlayer.UnitySendMessage("KoiObject", method, message);
    }
}
