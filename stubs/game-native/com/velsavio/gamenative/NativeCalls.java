/* Stand-in for the game's C++ side, which implements these native methods: see README.md. */
package com.velsavio.gamenative;

import java.util.ArrayList;
import java.util.List;

/** Every native call the game's C++ side received, printed and kept in order. */
public final class NativeCalls {
    private static final List<String> calls = new ArrayList<>();

    private NativeCalls() {
    }

    static void received(String call) {
        System.out.println("C++ side received: " + call);
        calls.add(call);
    }

    public static List<String> all() {
        return new ArrayList<>(calls);
    }

    public static void clear() {
        calls.clear();
    }
}
