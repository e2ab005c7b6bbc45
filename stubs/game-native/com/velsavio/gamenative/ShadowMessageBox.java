/* Stand-in for the game's C++ side, which implements these native methods: see README.md. */
package com.velsavio.gamenative;

import com.velsavio.rate.MessageBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MessageBox.class)
public class ShadowMessageBox {
    @Implementation
    protected void handleButtonPressNative(long messageBoxHelperObjectReference, int dialogId, int buttonIndex) {
        NativeCalls.received("handleButtonPressNative(" + messageBoxHelperObjectReference + ", " + dialogId + ", " + buttonIndex + ")");
    }

    @Implementation
    protected void ratePopupWillAppear(long messageBoxHelperObjectReference) {
        NativeCalls.received("ratePopupWillAppear(" + messageBoxHelperObjectReference + ")");
    }

    @Implementation
    protected void ratePopupDidAppear(long messageBoxHelperObjectReference) {
        NativeCalls.received("ratePopupDidAppear(" + messageBoxHelperObjectReference + ")");
    }

    @Implementation
    protected void ratePopupWillDisappear(long messageBoxHelperObjectReference) {
        NativeCalls.received("ratePopupWillDisappear(" + messageBoxHelperObjectReference + ")");
    }

    @Implementation
    protected void ratePopupDidDisappear(long messageBoxHelperObjectReference) {
        NativeCalls.received("ratePopupDidDisappear(" + messageBoxHelperObjectReference + ")");
    }
}
