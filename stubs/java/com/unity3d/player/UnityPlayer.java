/*
 * Stand-in for Unity's UnityPlayer (the Unity engine cannot be had here): only the static
 * UnitySendMessage that UnityBridge finds by reflection. It records and prints each message that
 * the game would get.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** "gameObject method data" of each message, oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String data) {
        String message = gameObject + " " + method + " " + data;
        messages.add(message);
        System.out.println("UnitySendMessage: " + message);
    }
}
