package com.velsavio.newsfeed;

/**
 * The newsfeed board for the game: the board's GUI, and the events it reports to the game's C++
 * side, which implements these native methods.
 */
public class Newsfeed {
    private static Newsfeed instance;

    final NewsfeedGUI gui = new NewsfeedGUI();

    private Newsfeed() {
    }

    public static synchronized Newsfeed instance() {
        if (instance == null) {
            instance = new Newsfeed();
        }
        return instance;
    }

    native void newsfeedMessageLoaded(int messageId);

    native void newsfeedBoardWillAppear();

    native void newsfeedBoardDidAppear();

    native void newsfeedBoardWillDisappear();

    native void newsfeedBoardDidDisappear();

    native void newsfeedMessageDisplayed(int messageId);

    native void newsfeedMessageGetItPressed(int messageId);
}
