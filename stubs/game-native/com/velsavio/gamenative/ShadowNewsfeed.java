/* Stand-in for the game's C++ side, which implements these native methods: see README.md. */
package com.velsavio.gamenative;

import com.velsavio.newsfeed.Newsfeed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Newsfeed.class)
public class ShadowNewsfeed {
    @Implementation
    protected void newsfeedMessageLoaded(int messageId) {
        NativeCalls.received("newsfeedMessageLoaded(" + messageId + ")");
    }

    @Implementation
    protected void newsfeedBoardWillAppear() {
        NativeCalls.received("newsfeedBoardWillAppear()");
    }

    @Implementation
    protected void newsfeedBoardDidAppear() {
        NativeCalls.received("newsfeedBoardDidAppear()");
    }

    @Implementation
    protected void newsfeedBoardWillDisappear() {
        NativeCalls.received("newsfeedBoardWillDisappear()");
    }

    @Implementation
    protected void newsfeedBoardDidDisappear() {
        NativeCalls.received("newsfeedBoardDidDisappear()");
    }

    @Implementation
    protected void newsfeedMessageDisplayed(int messageId) {
        NativeCalls.received("newsfeedMessageDisplayed(" + messageId + ")");
    }

    @Implementation
    protected void newsfeedMessageGetItPressed(int messageId) {
        NativeCalls.received("newsfeedMessageGetItPressed(" + messageId + ")");
    }
}
