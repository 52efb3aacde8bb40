/*
 * Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which the game's host provides and
 * which is not rebuilt here: UnitySendMessage prints the receiver, the method and the message.
 */
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String receiver, String method, String message) {
        System.out.println("UnitySendMessage " + receiver + "." + method + ": " + message);
    }
}
