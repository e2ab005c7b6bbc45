/*
 * Shows, closes and tracks Android alert dialogs and opens an app's store page, on behalf of a
 * native caller identified by a stored long reference. Each public request is wrapped in a Message
 * and posted to a handler bound to the main looper, so all dialog and activity work runs on the UI
 * thread whatever thread calls in. Dialogs are cached in a map by message id until closed. Button
 * clicks, back-key dismissal and show/close steps are reported back through the native callbacks,
 * with dialog buttons mapped to indexes 0 (positive), 1 (negative) and 2 (neutral).
 */
package com.velsavio.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox implements DialogInterface.OnClickListener {

    /**
     * Values for Message.what that select the action run in MyHandler.handleMessage.
     */
    private final static int HANDLER_SHOW_DIALOG = 1;
    private final static int HANDLER_HIDE_DIALOG = 2;
    private final static int HANDLER_CLOSE_DIALOG = 3;
    private final static int HANDLER_OPEN_MARKET = 4;
    private final static int HANDLER_EXIT_APP = 5;

    /**
     * Static, so it is replaced by the current activity each time a MessageBox is constructed.
     */
    private static Activity mActivity;

    /**
     * Dialogs still on record, keyed by message id; an entry lives from its first showDialog until
     * closeDialog removes it.
     */
    private HashMap<Integer, Dialog> mDialogs;

    /**
     * Passed unchanged to every native callback; it holds the value from the most recent
     * showMessageBox call.
     */
    long mMessageBoxHelperObjectReference;

    MessageBox() {
        mActivity = Velsavio.getActivity();
        mDialogs = new HashMap<>();

        // The handler keeps only a weak reference to this object, so queued messages do not keep
        // it alive.
        mHandler = new MyHandler(this);
    }

    // Implemented in native code
    private native void handleButtonPressNative(long messageBoxHelperObjectReference, int dialogId, int buttonIndex);

    private native void ratePopupDidAppear(long messageBoxHelperObjectReference);

    private native void ratePopupDidDisappear(long messageBoxHelperObjectReference);

    private native void ratePopupWillAppear(long messageBoxHelperObjectReference);

    private native void ratePopupWillDisappear(long messageBoxHelperObjectReference);

    public void showMessageBox(long modifierMessageBoxReference, int msgId, String title, String message, boolean cancelable, String[] buttonTitles) {

        // Stored before posting, so the later showDialog and any close or click callbacks report
        // to this reference.
        mMessageBoxHelperObjectReference = modifierMessageBoxReference;

        DialogMessage dm = new DialogMessage(msgId);
        dm.title = title;
        dm.message = message;
        dm.cancelable = cancelable;
        dm.buttonTitles = buttonTitles;

        Message m = new Message();
        m.what = HANDLER_SHOW_DIALOG;
        m.obj = dm;
        mHandler.sendMessage(m);
    }

    /**
     * Runs the same path as closeMessageBox: the dialog is dismissed and dropped from the cache,
     * not kept for reuse.
     */
    public void hideMessageBox(int msgId) {

        Message m = new Message();
        m.what = HANDLER_HIDE_DIALOG;
        m.obj = new DialogMessage(msgId);
        mHandler.sendMessage(m);
    }

    public void closeMessageBox(int msgId) {

        Message m = new Message();
        m.what = HANDLER_CLOSE_DIALOG;
        m.obj = new DialogMessage(msgId);
        mHandler.sendMessage(m);
    }

    public void openAppMarketPage(String appId) {

        Message m = new Message();
        m.what = HANDLER_OPEN_MARKET;
        m.obj = appId;
        mHandler.sendMessage(m);
    }

    /**
     * Tries the native store app first, then falls back to the store's web page if no matching
     * activity is found.
     */
    private void openAppMarketPageOnPlayStoreOrBrowser(String appId) {

        Uri rateUri;
        // Build.MANUFACTURER picks the store: exactly "Amazon" uses the amzn scheme, anything else
        // the market scheme.
        if ("Amazon".equals(Build.MANUFACTURER)) {
            rateUri = Uri.parse("amzn://apps/android?p=" + appId);
        }
        else {
            rateUri = Uri.parse("market://details?id=" + appId + "&hl=en");
        }

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);

        PackageManager pm = mActivity.getPackageManager();
        // Lists every activity that can handle the view intent; an empty list leaves foundMarket
        // false and leads to the web fallback.
        List<ResolveInfo> resLIst = pm.queryIntentActivities(rateIntent, 0);

        boolean foundMarket = false;
        // On Amazon devices any resolving activity is accepted and the intent is started without
        // pinning a component.
        if ("Amazon".equals(Build.MANUFACTURER) && !resLIst.isEmpty()) {
            foundMarket = true;
            mActivity.startActivity(rateIntent);
        }
        else {
            // Otherwise the intent is pinned to the first activity in the package
            // com.android.vending, so another app that handles market links is not chosen.
            for (ResolveInfo ri : resLIst) {
                if (ri.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ComponentName cn = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                    rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    rateIntent.setComponent(cn);
                    mActivity.startActivity(rateIntent);
                    foundMarket = true;
                    break;
                }
            }
        }

        // Reached when no suitable store activity was started; the web URL is opened by whatever
        // handles plain links.
        if (!foundMarket) {
            if ("Amazon".equals(Build.MANUFACTURER)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appId));
                mActivity.startActivity(i);
            } else {
                // The 'market://' failed, open 'https://' instead
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                mActivity.startActivity(i);
            }
        }
    }

    private class MyHandler extends Handler {
        private final WeakReference<MessageBox> _messageBox;

        public MyHandler(MessageBox messageBox) {
            // Bound to the main looper so dialogs are created and shown on the UI thread.
            super(Looper.getMainLooper());
            this._messageBox = new WeakReference<>(messageBox);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the MessageBox has been garbage-collected, the message is logged and dropped.
            if (_messageBox.get() == null) {
                Log.d("MessageBox", "MessageBox: weakReference object is null!");
                return;
            }

            switch (msg.what) {
                case HANDLER_SHOW_DIALOG:
                    DialogMessage dm = (DialogMessage) msg.obj;
                    _messageBox.get().showDialog(dm.msgId, dm.title, dm.message, dm.cancelable, dm.buttonTitles);
                    break;
                case HANDLER_HIDE_DIALOG:
                    _messageBox.get().hideDialog(((DialogMessage) msg.obj).msgId);
                    break;
                case HANDLER_CLOSE_DIALOG:
                    _messageBox.get().closeDialog(((DialogMessage) msg.obj).msgId);
                    break;
                case HANDLER_OPEN_MARKET:
                    // Opening the market needs no cached dialog, so it runs straight from the
                    // message's String payload.
                    openAppMarketPageOnPlayStoreOrBrowser((String) msg.obj);
                    break;
            }
        }
    }

    private static Handler mHandler;

    /**
     * Reuses a cached dialog for a known msgId and ignores the new title, message and buttons in
     * that case; buttonTitles must be non-null when the id is new.
     */
    private void showDialog(int msgId, String title, String message, final boolean cancelable, String[] buttonTitles) {

        Dialog myTempDialog;
        if (!mDialogs.containsKey(msgId)) {
            // With up to three titles, the builder gives each slot its own button kind, e.g.
            // ["Rate","Later","Never"] becomes positive, negative and neutral.
            if (buttonTitles.length < 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message);

                for (int i = 0; i < buttonTitles.length; i++) {
                    if (int2ButtonValue(i) == DialogInterface.BUTTON_POSITIVE) {
                        builder.setPositiveButton(buttonTitles[i], this);
                    }
                    else if (int2ButtonValue(i) == DialogInterface.BUTTON_NEGATIVE) {
                        builder.setNegativeButton(buttonTitles[i], this);
                    }
                    else if (int2ButtonValue(i) == DialogInterface.BUTTON_NEUTRAL) {
                        builder.setNeutralButton(buttonTitles[i], this);
                    }
                }
                myTempDialog = builder.create();
            } else {
                // With four or more titles, every index from 3 up maps to BUTTON_NEGATIVE, so each
                // later title overwrites the negative button set before it.
                myTempDialog = (new AlertDialog.Builder(mActivity)).create();
                myTempDialog.setTitle(title);
                ((AlertDialog) myTempDialog).setMessage(message);
                for (int i = 0; i < buttonTitles.length; i++) {
                    ((AlertDialog) myTempDialog).setButton(int2ButtonValue(i), buttonTitles[i], this);
                }
            }
            // Cached so later close, click and back-key handling can find the msgId from the
            // Dialog instance.
            mDialogs.put(msgId, myTempDialog);
        }
        else {
            myTempDialog = mDialogs.get(msgId);
        }

        // Set on every show, so a reused dialog takes the cancelable flag of the latest request.
        myTempDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // To dismiss the dialog
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {

                // Only a back-key press on a cancelable dialog is handled; returning true stops
                // the default back handling after closeDialog, while any other key returns false.
                if (cancelable && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("key down", "KEYCODE_BACK");

                    // The msgId is found by scanning the map for this exact Dialog instance.
                    for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
                        if (entry.getValue() == dialog) {
                            int msgId = entry.getKey();

                            closeDialog(msgId);
                            return true;
                        }
                    }
                }
                else {
                    return false;
                }
                return false;
            }
        });
        // With cancelable false the dialog ignores back and outside touches, matching the key
        // listener above.
        myTempDialog.setCancelable(cancelable);

        // The will-appear callback is sent before show, so if show throws, the did-appear callback
        // is skipped and the error is only logged.
        ratePopupWillAppear(mMessageBoxHelperObjectReference);
        try {
            myTempDialog.show();
        } catch (Exception e) {
            Log.d("MessageBox", "Failed to show dialog!!");
            e.printStackTrace();
            return;
        }
        ratePopupDidAppear(mMessageBoxHelperObjectReference);
    }

    void hideDialog(int msgId) {
        closeDialog(msgId);
    }

    /**
     * An unknown msgId still sends the will-disappear callback but not the did-disappear one, and
     * leaves the map unchanged.
     */
    void closeDialog(int msgId) {

        ratePopupWillDisappear(mMessageBoxHelperObjectReference);
        if (mDialogs.containsKey(msgId)) {
            Dialog tempDialog = mDialogs.get(msgId);
            if (tempDialog != null) {
                tempDialog.dismiss();
            }

            ratePopupDidDisappear(mMessageBoxHelperObjectReference);
            // Removing the entry means a later show with this msgId builds a new dialog.
            mDialogs.remove(msgId);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Matches the clicked dialog by identity; a dialog not in the map produces no callback.
        for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
            if (entry.getValue() == dialog) {
                int msgId = entry.getKey();
                // The entry stays in mDialogs after a click, so the same id reuses this Dialog
                // until closeDialog is called.
                ratePopupWillDisappear(mMessageBoxHelperObjectReference);
                handleButtonPressNative(mMessageBoxHelperObjectReference, msgId, buttonValue2Int(which));
                break;
            }
        }
    }

    /**
     * Inverse of int2ButtonValue for the three standard buttons; any other value reports index 0.
     */
    int buttonValue2Int(int buttonValue) {

        int index;
        switch (buttonValue) {
            case DialogInterface.BUTTON_POSITIVE:
                index = 0;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                index = 1;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    int int2ButtonValue(int index) {
        int buttonValue;
        switch (index) {
            case 0:
                buttonValue = DialogInterface.BUTTON_POSITIVE;
                break;
            case 1:
                buttonValue = DialogInterface.BUTTON_NEGATIVE;
                break;
            case 2:
                buttonValue = DialogInterface.BUTTON_NEUTRAL;
                break;
            default:
                // Indexes above 2 all map to the negative button, which is why the builder path
                // only accepts fewer than four titles.
                buttonValue = DialogInterface.BUTTON_NEGATIVE;
                break;
        }
        return buttonValue;
    }
}
