// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt here).
// Only UnitySendMessage is called: each message is kept in memory and printed as one line.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /**
     * Every message sent to the game so far, as "object method message", oldest first.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
