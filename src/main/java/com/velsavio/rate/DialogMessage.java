/*
 * Carries one dialog request's id, text, buttons and cancelable flag from MessageBox's public
 * calls to its main-thread handler.
 */
package com.velsavio.rate;

class DialogMessage {
    public int msgId;
    public String title;
    public String message;
    public String[] buttonTitles;
    public boolean cancelable;

    public DialogMessage(int msgId) {
        this.msgId = msgId;
        cancelable = true;
        message = null;
        title = null;
        buttonTitles = null;
    }
}
