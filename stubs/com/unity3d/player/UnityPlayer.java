// Stand-in for Unity's player, the game engine that loads this plug-in: it logs each message and
// keeps the last one instead of handing it to a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static String lastObject;
    public static String lastMethod;
    public static String lastMessage;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        lastObject = gameObject;
        lastMethod = method;
        lastMessage = message;
    }
}
