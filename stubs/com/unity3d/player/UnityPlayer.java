// Stand-in for Unity's player (the engine is not rebuilt here): it prints each message the
// wrapper sends to the game and keeps it for the example and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + ": " + message;
        System.out.println(line);
        messages.add(line);
    }
}
