/*
 * Keeps decoded portrait and landscape bitmaps for numbered messages and shows a chosen set of
 * them, one at a time, in a focusable popup window placed over a full-screen, non-focusable popup
 * that takes touches. addMessage decodes image bytes into a per-message holder keyed by ID.
 * showBoardInternal then keeps the requested IDs that have a bitmap for the current orientation,
 * sizes the popup from the first of them, wires the buttons and draws the entry at messageIndex.
 * The previous and next buttons and the static showNext and showPrevious move messageIndex around
 * sortedMessages with wrap-around, while the action button and the image report the current ID to
 * Newsfeed. The activity, layout, popup, sortedMessages and messageIndex fields are shared by
 * these calls, so displayMessage and the button handlers depend on a prior showBoardInternal. The
 * static methods at the end forward to the instance held in Newsfeed.instance().gui, posting UI
 * work to the main looper where they need to.
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.mcservices.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself with Velsavio.addListener when constructed, so the onStop override below can
 * dismiss the board.
 */
public class NewsfeedGUI extends AbstractActivityListener {
    
    
    /**
     * Semi-transparent tint set on the close button on ACTION_DOWN and cleared on ACTION_UP.
     */
    private static int closeButtonHighlightColor = Color.argb(220, 230, 200, 160);
    /**
     * The same pressed-state tint, used for the previous and next buttons and for all three image
     * views of the action button.
     */
    private static int bottomButtonHighlightColor = Color.argb(190, 215, 190, 100);
    /**
     * Reassigned from Velsavio.getActivity() by showBoardInternal and the three query methods;
     * every other method uses whatever value was stored last.
     */
    protected Activity activity;
    

    public enum NesfeedImageOrientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Becomes true only after both popups are shown and messages are drawn. It is cleared by
     * dismissBoard, by the content popup's dismiss listener and by a failed show. dismissBoard,
     * showNext and showPrevious check it.
     */
    private boolean showingNews = false;
    /**
     * Set in showBoardInternal and used to turn pixel dimensions back into density-independent
     * text sizes, and to scale a fixed 45 dp allowance into pixels.
     */
    private float displayDensity;
    
    /**
     * Every message passed to addMessage, keyed by ID, whether one or both orientations are
     * decoded. clearAllMessages swaps in a new map.
     */
    protected HashMap<Integer, NewsfeedMessageView> loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
    /**
     * IDs of the current board in request order, keeping only those with a bitmap for the
     * orientation at show time. messageIndex points into this list.
     */
    protected List<Integer> sortedMessages = new ArrayList<Integer>();
    private int messageIndex = 0;
    /**
     * Inflated again each time a new content popup is needed, then reused by displayMessage and
     * the button handlers until that popup is dismissed.
     */
    private View layout;
    /**
     * Null when no board exists. setupPopupWindow creates it, and its own dismiss listener sets it
     * back to null.
     */
    PopupWindow popup;
    /**
     * Created once and kept across shows. Its dismiss listener sets the field to null, so the next
     * show builds a new one.
     */
    PopupWindow touchesBlockerPopup;
    /**
     * Size last applied to the popup. It is compared with a fresh calculation to decide whether an
     * open popup must be resized.
     */
    private Point popupDimensions;
    /**
     * Placeholder values that showBoardInternal overwrites from the display before
     * calculatePopupDimensions reads them.
     */
    private int displayWidth = 1;
    private int displayHeight = 1;
    
    /**
     *
     *
     * NewsfeedMessageView
     *
     *
     */
    protected class NewsfeedMessageView {
        boolean hasUpsellLink;
        Integer messageID;
        
        Bitmap messageBitmapPortrait;
        Bitmap messageBitmapLandscape;
        /**
         * The constructor always overwrites this initial text with its argument, even when that
         * argument is null.
         */
        String actionButtonText = "GET IT NOW";
        
        public NewsfeedMessageView (Integer messageID, boolean hasUpsellLink, String actionButtonText) {
            this.messageID = messageID;
            this.hasUpsellLink = hasUpsellLink;
            this.actionButtonText = actionButtonText;
        }
        
        /**
         * BitmapFactory.decodeByteArray returns null for bytes it cannot decode. In that case the
         * chosen orientation's field becomes null and the message does not count as loaded for
         * that orientation, yet onPreloadComplete still runs.
         */
        public void preload(byte[] image, boolean landscape) {
            Log.i("NewsfeedGUI", "Preloading message " + this.messageID + " - "
                    + ((landscape)?"landscape":"portrait") + ".");
            Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (landscape) {
                messageBitmapLandscape = bmp;
            } else {
                messageBitmapPortrait = bmp;
            }
            onPreloadComplete();
        }
        
        /**
         * Reports this ID to Newsfeed after every preload, whether or not decoding produced a
         * bitmap.
         */
        public void onPreloadComplete() {
            Newsfeed.instance().newsfeedMessageLoaded(messageID);
        }
    }
    
    
    /**
     *
     *
     * NewsfeedGUI
     *
     *
     */
    public NewsfeedGUI() {
        Velsavio.addListener(this);
    }
    
    /**
     * Returns false without showing anything when: the list is empty, no activity is found, no
     * requested ID has a bitmap for the current orientation, layout inflation fails, or showing a
     * window throws. Example: a request for {3, 7, 9} in portrait, where 7 is unknown and 9 has
     * only a landscape bitmap, logs 7, silently drops 9 and shows a board of [3].
     */
    boolean showBoardInternal(final int [] messagesToShow) {
        if (messagesToShow.length < 1) {
            Log.w("NewsfeedGUI", "Show Board called for empty list of messages.");
            return false;
        }
        
        activity = Velsavio.getActivity();
        if (activity == null) {
            Log.e("NewsfeedGUI", "Cannot show board: Newsfeed could not find the Velsavio Activity.");
            return false;
        }
        
        // Resetting here makes each call replace the previous board's content and start from the
        // first entry.
        messageIndex = 0;
        sortedMessages.clear();
        for (int i = 0; i < messagesToShow.length; i++) {
            int msgId = messagesToShow[i];
            if (!loadedMessages.containsKey(msgId)) {
                Log.e("NewsfeedGUI", "Message " + msgId + " requested for show board was not found!!!");
            } else {
                // The ternary picks the bitmap that must exist for the current orientation. IDs
                // that lack it are dropped without a log, unlike unknown IDs.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? loadedMessages.get(msgId).messageBitmapPortrait != null
                        : loadedMessages.get(msgId).messageBitmapLandscape != null) {
                    sortedMessages.add(msgId);
                }
            }

        }
        if (sortedMessages.isEmpty()) {
            Log.e("NewsfeedGUI", "Messages requested for show board not found!!!");
            return false;
        }
        
        if (loadedMessages.get(sortedMessages.get(0)).messageBitmapLandscape == null
                && loadedMessages.get(sortedMessages.get(0)).messageBitmapPortrait == null) {
            Log.e("NewsfeedGUI", "Cannot show board: Images not loaded yet!");
            return false;
        }
        
        // Display size in pixels and density, read here for calculatePopupDimensions and for the
        // text sizing done after the show.
        Display display = activity.getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        displayDensity = activity.getResources().getDisplayMetrics().density;

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService
           (Activity.LAYOUT_INFLATER_SERVICE);
        //Blocker
        if (touchesBlockerPopup == null) {
            View viewBlocker = inflater.inflate(R.layout.nf_back, null);
            touchesBlockerPopup = new PopupWindow(activity);
            touchesBlockerPopup.setContentView(viewBlocker);
            touchesBlockerPopup.setWidth(displayWidth*2);
            touchesBlockerPopup.setHeight(displayHeight*2);
            touchesBlockerPopup.setFocusable(false);
            touchesBlockerPopup.setBackgroundDrawable(new ColorDrawable());
            touchesBlockerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    // The content popup's dismiss listener dismisses this window, and clearing the
                    // field here lets the next show rebuild it.
                    touchesBlockerPopup = null;
                }
            });
        }
        
        // Computed before the popup check so that an already open popup can be resized, for
        // example after the display size changes.
        Point windowDimention = calculatePopupDimensions();
        
        // The setup calls must follow the filling of sortedMessages, because the previous and next
        // setup hide their buttons when fewer than two entries remain.
        if (popup == null) {
            // inflate your layout or dynamically add view
            layout = inflater.inflate(R.layout.newsfeed0, null);

            if(layout == null) {
                Log.e("NewsfeedGUI", "Failed to inflate layout!");
                return false;
            }
            
            setupCloseButton(layout);
            setupPreviousButton(layout);
            setupGetItNowButton(layout);
            setupNextButton(layout);
            setupImageButton(layout);
        }
        
        // Three cases: an open popup of the same size is left alone, an open popup of a different
        // size is updated in place, and a missing popup is created at the new size.
        if (popup != null && windowDimention.equals(popupDimensions)) {
            //Popup is active and dimensions are the same.
        } else if (popup != null) {
            //Popup is active and the dimensions are different: it holds the layout, so it is resized.
            popupDimensions = windowDimention;
            popup.update(popupDimensions.x, popupDimensions.y);
        } else {
            //Popup is not active.
            popupDimensions = windowDimention;
            setupPopupWindow(activity, layout, popupDimensions.x, popupDimensions.y);
        }
        
        // The blocker is shown first so the content popup sits above it. showAtLocation throws
        // when the window cannot be added; the failure leaves showingNews false and returns false.
        try {
            touchesBlockerPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            showingNews = false;
            return false;
        }
        
        // Both appear callbacks fire back to back, after the windows are shown and before any
        // message is drawn.
        Newsfeed.instance().newsfeedBoardWillAppear();
        Newsfeed.instance().newsfeedBoardDidAppear();
        
        // Sizes the action button once for the longest text among all requested IDs, including
        // filtered-out ones, so its width stays fixed while paging. Example: texts "BUY" and "GET
        // IT NOW" size it for the 10-character one.
        String largeActionButtonText = longestActionButtonTextString(messagesToShow);
        adjustActionButtonToText(layout, largeActionButtonText);
        
        // Must follow adjustActionButtonToText, which reads popup.getWidth(), so the popup has to
        // exist before this runs.
        displayMessage(layout);
        
        showingNews = true;
        return true;
    }
    
    /**
     * Scales the first usable image to the display, adds the fixed border sizes, then shrinks the
     * total uniformly into 94% of the display. It reads sortedMessages, so it must run after the
     * filtering in showBoardInternal.
     */
    private Point calculatePopupDimensions() {
        //Calculate the margins and elements on the borders
        float static_width_sum = activity.getResources().getDimension(R.dimen.nf_bg_component_size) * 2
                + activity.getResources().getDimension(R.dimen.nf_bg_border_component_size) * 2
                + activity.getResources().getDimension(R.dimen.nf_bg_margin_left)
                + activity.getResources().getDimension(R.dimen.nf_bg_margin_right);

        // Fixed pixel heights above and below the image; nf_bottom_buttons_margin_bottom is
        // subtracted, not added.
        float static_height_sum = activity.getResources().getDimension(R.dimen.nf_bg_margin_top)
                + activity.getResources().getDimension(R.dimen.nf_bg_border_component_size) * 2
                + activity.getResources().getDimension(R.dimen.nf_bg_component_size)
                + activity.getResources().getDimension(R.dimen.nf_bg_border_bottom_component_height)
                + activity.getResources().getDimension(R.dimen.nf_height_adjustment)
                - activity.getResources().getDimension(R.dimen.nf_bottom_buttons_margin_bottom)
                + activity.getResources().getDimension(R.dimen.nf_bg_margin_bottom);

        //Find an image and use it to calculate
        int texture_width = 1;
        // A width of 1 marks "not found yet". The loop moves i forward until an entry has a bitmap
        // for the current orientation, which after the filtering is the first entry.
        int texture_height = 1;
        int i = 0;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            while (texture_width == 1) {
                NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(i));
                if (messageView.messageBitmapPortrait == null) {
                    i++;
                } else {
                    texture_width = messageView.messageBitmapPortrait.getWidth();
                    texture_height = messageView.messageBitmapPortrait.getHeight();
                }
            }
        } else { //Landscape
            while (texture_width == 1) {
                NewsfeedMessageView messageView = loadedMessages.get(sortedMessages.get(i));
                if (messageView.messageBitmapLandscape == null) {
                    i++;
                } else {
                    texture_width = messageView.messageBitmapLandscape.getWidth();
                    texture_height = messageView.messageBitmapLandscape.getHeight();
                }
            }
        }
        //Calculate scale
        float scale;
        // Images wider than tall scale to the display width; square or taller images scale to the
        // display height. Example: an 800x400 image on a 1080x1920 display has ratio 2, so scale =
        // 1080/800 = 1.35, giving 1080x540 before borders.
        if ( (float) texture_width / (float) texture_height > 1) {
            //SCALE IT BY WIDTH
            scale = (float) displayWidth / (float) texture_width;
        } else {
            //SCALE IT BY HEIGHT
            scale = (float) displayHeight / (float) texture_height;
        }

        //This 0.94 is just to make everything a little smaller so because if
        //it's exactly the same size it seems like a fullscreen activity.
        float target_width = Math.round(displayWidth * 0.94f);
        float target_height = Math.round(displayHeight * 0.94f);
        // Borders are added after scaling, so they keep their resource size at this stage.
        float result_width = texture_width * scale + static_width_sum;
        float result_height = texture_height * scale + static_height_sum;
        float result_aspect = result_width / result_height;

        // The larger side is clamped first and the other side is then checked, each step scaling
        // both sides by the same factor. Example: targets 1015x1805 and a result of 1180x740,
        // which is horizontal, give width 1015 and height 1015/1180*740 ≈ 636.5, which already
        // fits the height.
        if (result_aspect > 1.0f) { //Horizontal Window
            if (result_width > target_width) {
                float newHeight = (target_width / result_width) * result_height;
                result_width = target_width;
                result_height = newHeight;
            }
            if (result_height > target_height) {
                float newWidth = (target_height / result_height) * result_width;
                result_height = target_height;
                result_width = newWidth;
            }
        } else { //Vertical Window
            if (result_height > target_height) {
                float newWidth = (target_height / result_height) * result_width;
                result_height = target_height;
                result_width = newWidth;
            }
            if (result_width > target_width) {
                float newHeight = (target_width / result_width) * result_height;
                result_width = target_width;
                result_height = newHeight;            
            }
        }

        //Scale is the same for width and height so it won't stretch.
        return new Point((int) result_width, (int) result_height);
    }

    /**
     * Unlike the blocker, this window is focusable, so it takes key input while shown.
     */
    void setupPopupWindow(Context context, View view, int width, int height) {
        popup = new PopupWindow(context);
        popup.setContentView(view);
        // Set content width and height
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable());

        // Runs on every dismissal of this popup, including the one dismissBoard queues. It clears
        // the flag, sends the did-disappear callback, clears the field so the next show inflates a
        // fresh layout, and then dismisses the blocker.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showingNews = false;
                Newsfeed.instance().newsfeedBoardDidDisappear();
                popup = null;
                touchesBlockerPopup.dismiss();
            }
        }); 
        
        // Swallow touches that fall outside the popup
        popup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the popup's content view, so a negative value or one
                // at least the view's width or height lies outside. Example: a down event at x =
                // -5 returns true. Every other event goes to the view's own onTouchEvent.
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                } else {
                    return v.onTouchEvent(event);
                }
            }
        });
        // Each newer API level replaces the flag set rather than adding to it: hide navigation
        // only, then layout-stable and fullscreen as well, then immersive-sticky on top. The flags
        // are set on the popup's content view, so they apply while the popup is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            popup.getContentView().setSystemUiVisibility(systemUiVisibility);
        }
    }
    
    /**
    *
    *
    * Setup layout UI callbacks and styles
    *
    *
    */
    
    void setupCloseButton(View layout) {
        // Clicking dismisses the board. The touch listener only tints the button on down and
        // clears the tint on up, and returns false so the click still fires.
        final ImageButton close = layout.findViewById(R.id.newsfeed_button_close);
        
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsfeedGUI.this.dismissBoard();
            }
        });
        
        close.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    close.setColorFilter(closeButtonHighlightColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    close.clearColorFilter();
                    break;
                }
                return false;
            }
        });
    }
    
    void setupPreviousButton(View layout) {
        final ImageButton button = layout.findViewById(R.id.newsfeed_button_prev);
        // With fewer than two messages the button is hidden and no listeners are attached.
        // INVISIBLE keeps its space in the layout.
        if (sortedMessages.size() < 2) {
            button.setVisibility(ImageButton.INVISIBLE);
            return;
        } else {
            button.setVisibility(ImageButton.VISIBLE);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsfeedGUI.this.onClickedPreviousButton();
            }
        });
        
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button.setColorFilter(bottomButtonHighlightColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    button.clearColorFilter();
                    break;
                }
                return false;
            }
        });
    }
    
    /**
     * Wraps below zero to the last entry; with three messages, index 0 goes to 2. The message is
     * then redrawn in the stored layout.
     */
    void onClickedPreviousButton() {
        messageIndex--;
        if (messageIndex < 0) {
            messageIndex = sortedMessages.size()-1;
        }
        displayMessage(layout);
    }
    
    void setupNextButton(View layout) {
        // Same rule as the previous button: it is hidden without listeners when fewer than two
        // messages are on the board.
        final ImageButton button = layout.findViewById(R.id.newsfeed_button_next);
        if (sortedMessages.size() < 2) {
            button.setVisibility(ImageButton.INVISIBLE);
            return;
        } else {
            button.setVisibility(ImageButton.VISIBLE);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsfeedGUI.this.onClickedNextButton();
            }
        });
        
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    button.setColorFilter(bottomButtonHighlightColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    button.clearColorFilter();
                    break;
                }
                return false;
            }
        });
    }
    
    /**
     * Wraps past the end to the first entry; with three messages, index 2 goes to 0.
     */
    void onClickedNextButton() {
        messageIndex++;
        if (messageIndex >= sortedMessages.size()) {
            messageIndex = 0;
        }
        displayMessage(layout);
    }
    
    /**
     * Compares character counts. The strict greater-than keeps the first of equally long texts.
     * IDs not in loadedMessages are logged and skipped, and an empty input, or only empty texts,
     * gives "".
     */
    String longestActionButtonTextString(int [] messagesToShow) {
        if (messagesToShow.length <= 0) {
            Log.e("NewsfeedGUI", "List of sorted messages is empty");
            return "";
        }
        
        int maxLength = 0;
        String largestString = "";
        for (int i = 0; i < messagesToShow.length; i++) {
            int msgId = messagesToShow[i];
            if (!loadedMessages.containsKey(msgId)) {
                Log.e("NewsfeedGUI", "Message '" + msgId + "' not found!");
            } else {
                NewsfeedMessageView messageView = loadedMessages.get(msgId);
                int msgLength = messageView.actionButtonText.length();
                if (msgLength > maxLength) {
                    largestString = messageView.actionButtonText;
                    maxLength = msgLength;
                }
            }
        }
        return largestString;
    }
    
    /**
     * Resets both text views to the base size and measures the text. Only if it is wider than
     * newDimension does it shrink the size 2 units at a time, until the width drops below
     * newDimension plus the nf_action_button_side_section_width dimension. Example: base 20,
     * newDimension 300, measured 360 tries 18, 16 and so on. The shadow view gets the final size
     * after the loop, so both match.
     */
    void adjustActionButtonTextSizeToFit(View layout, int newDimension) {
        // getDimension returns pixels, and dividing by density gives dp. setTextSize(float) reads
        // the value as sp, which equals dp at the default font scale.
        float shadow_dp = layout.getResources().getDimension(R.dimen.nf_action_button_text_size) / displayDensity;
        TextView tv_shadow = layout.findViewById(R.id.newsfeed_action_button_text_shadow);
        tv_shadow.setTextSize(shadow_dp);
        TextView tv = layout.findViewById(R.id.newsfeed_action_button_text);
        tv.setTextSize(shadow_dp);
        Paint paint = tv.getPaint();
        String txt = tv.getText().toString();
        // The paint already carries the base size set just above, so this measures the text at the
        // starting size.
        float width = paint.measureText(txt, 0, txt.length());

        // Shrink the text only when it doesn't fit
        if (width > newDimension) {
            float maxLengthPixel = newDimension
                    + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width);

            boolean done = false;
            while (!done) {
                shadow_dp = shadow_dp - 2;
                tv.setTextSize(shadow_dp);
                width = paint.measureText(txt);
                if (width < maxLengthPixel) {
                    done = true;
                }
            }
            tv_shadow.setTextSize(shadow_dp);
        }
    }
        
    /**
     * Sets both text views, then fits the text to image_m's current layout width, which
     * adjustActionButtonToText has already set for the board.
     */
    void setActionButtonText(View layout, String text) {
        TextView tv_shadow = layout.findViewById(R.id.newsfeed_action_button_text_shadow);
        tv_shadow.setText(text);
        TextView tv = layout.findViewById(R.id.newsfeed_action_button_text);
        tv.setText(text);
        
        ImageView image = layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
        adjustActionButtonTextSizeToFit(layout, image.getLayoutParams().width);
    }
    
    /**
     * Works out image_m's width from the text, bounded by the popup width minus side allowances.
     * The whole button then gets image_m's width plus twice the side section width, with
     * orientation-dependent side margins. It needs popup to be non-null.
     */
    void adjustActionButtonToText(View layout, String text) {
        
        TextView tv_shadow = layout.findViewById(R.id.newsfeed_action_button_text_shadow);
        tv_shadow.setText(text);
        
        TextView tv = layout.findViewById(R.id.newsfeed_action_button_text);
        tv.setText(text);
        
        Boolean portrait = false;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
        }
        
        //Width
        int middleSectionNormalWidth = (int) layout.getResources().getDimension(R.dimen.nf_action_button_middle_section_width);
        // The sum is in pixels: the resources come back as pixels, and the added term turns 45 dp
        // into pixels.
        float sides_dp = (layout.getResources().getDimension(R.dimen.nf_bottom_side_buttons_width) * 2)
                        + (layout.getResources().getDimension(R.dimen.nf_bg_border_component_size) * 2)
                        + ((portrait)?
                            layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait)
                            * 2
                          : layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides) * 2);
        sides_dp += (45.0f * displayDensity);
        // Room left for the text inside the popup. Example: a 1015 px popup with 600 px of sides
        // leaves 415 px.
        int maxTextLength = popup.getWidth() - (int)sides_dp;
        if (middleSectionNormalWidth > maxTextLength) {
            middleSectionNormalWidth = maxTextLength;
        }

        //Adjust the layout size and margins
        Paint paint = tv.getPaint();
        float width = paint.measureText(text, 0, text.length());
        int finalMiddleWidth = middleSectionNormalWidth;

        // Takes the larger of the normal width and the measured text, capped at maxTextLength.
        // Example: normal 300 and max 415 give 360 for measured 360, but 415 for measured 500; in
        // the second case the text is also shrunk to fit.
        if (width < middleSectionNormalWidth) {
            finalMiddleWidth = middleSectionNormalWidth;
        } else {
            finalMiddleWidth = (int)width;
        }
        if (width > maxTextLength) {
            finalMiddleWidth = maxTextLength;
            adjustActionButtonTextSizeToFit(layout, (int) (maxTextLength + layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width)));
        }

        ImageView image = layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
        // Edits the existing LayoutParams objects in place. The cast below relies on the button's
        // params being RelativeLayout.LayoutParams.
        image.getLayoutParams().width = finalMiddleWidth;
        
        RelativeLayout button = layout.findViewById(R.id.newsfeed_button_get_it_now);
        button.getLayoutParams().width = image.getLayoutParams().width
                    + (int) layout.getResources().getDimension(R.dimen.nf_action_button_side_section_width) * 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)button.getLayoutParams();
        int margins = (portrait)?
                (int) layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides_portrait)
                : (int) layout.getResources().getDimension(R.dimen.nf_action_button_margin_sides);
        layoutParams.setMargins(margins, 0, margins, 0);
    }
    
    /**
     * The press tint goes on all three image views together, so the composite button lights up as
     * one piece. The listener returns false so the click still fires.
     */
    void setupGetItNowButton(View layout) {
        final RelativeLayout button = layout.findViewById(R.id.newsfeed_button_get_it_now);
        final ImageView image_l = layout.findViewById(R.id.newsfeed_button_get_it_now_img_l);
        final ImageView image_m = layout.findViewById(R.id.newsfeed_button_get_it_now_img_m);
        final ImageView image_r = layout.findViewById(R.id.newsfeed_button_get_it_now_img_r);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsfeedGUI.this.onClickedGetItNowButton();
            }
        });
        
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    image_l.setColorFilter(bottomButtonHighlightColor);
                    image_m.setColorFilter(bottomButtonHighlightColor);
                    image_r.setColorFilter(bottomButtonHighlightColor);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    image_l.clearColorFilter();
                    image_m.clearColorFilter();
                    image_r.clearColorFilter();
                    break;
                }
                return false;
            }
        });
    }
    
    /**
     * Reports the ID on screen without dismissing the board. Both the action button and the
     * message image call this.
     */
    void onClickedGetItNowButton() {
        Integer messageID = sortedMessages.get(messageIndex);
        Newsfeed.instance().newsfeedMessageGetItPressed(messageID);
    }
    
    void setupImageButton(View layout) {
        // A click on the image calls the same action as the button, even when hasUpsellLink is
        // false and that button is hidden.
        final ImageButton image_button = layout.findViewById(R.id.newsfeed_imageview_content);
        image_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsfeedGUI.this.onClickedGetItNowButton();
            }
        });
        
        image_button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    image_button.setColorFilter(Color.argb(100, 0, 0, 0));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    image_button.clearColorFilter();
                    break;
                }
                return false;
            }
        });
    }
    
    /**
     * Each failure path (no layout, empty list, unknown current ID) calls dismissBoard. An index
     * beyond the list, for example after the list shrank, is reset to 0.
     */
    void displayMessage(View layout) {
        if (layout == null) {
            Log.e("NewsfeedGUI", "Can't display messages - Layout is null!");
            dismissBoard();
            return;
        }
        
        if (sortedMessages.isEmpty()) {
            Log.e("NewsfeedGUI", "List of sorted messages is empty");
            dismissBoard();
            return;
        }
        
        if (messageIndex >= sortedMessages.size()) {
            Log.e("NewsfeedGUI", "Messages index out of bounds -- going back to 0");
            messageIndex = 0;
        }
        
        Integer messageID = sortedMessages.get(messageIndex);
        if (!loadedMessages.containsKey(messageID)) {
            Log.e("NewsfeedGUI", "Message '" + messageID + "' not found!");
            dismissBoard();
            return;
        }
        
        NewsfeedMessageView messageView = loadedMessages.get(messageID);
        
        // The landscape bitmap is the default; the portrait one replaces it only in portrait
        // orientation and only when it exists.
        Bitmap messageBitmap = messageView.messageBitmapLandscape;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (messageView.messageBitmapPortrait != null) {
                messageBitmap = messageView.messageBitmapPortrait;
            }
        }
        
        ImageButton imageView = layout.findViewById(R.id.newsfeed_imageview_content);
        if (imageView != null) {
            // newsfeedMessageDisplayed is sent only when the image view is found and the bitmap is
            // set.
            imageView.setImageBitmap(messageBitmap);
            Newsfeed.instance().newsfeedMessageDisplayed(messageID);
        } else {
            Log.e("NewsfeedGUI", "image view for news_content was Null :((((");
        }
        
        //Set button text
        setActionButtonText(layout, messageView.actionButtonText);
        
        //Show a "Get It Now" button or simply a "Close" one
        RelativeLayout button = layout.findViewById(R.id.newsfeed_button_get_it_now);
        // INVISIBLE rather than GONE, so the button's space in the layout stays the same between
        // messages.
        if (!messageView.hasUpsellLink) {
            button.setVisibility(RelativeLayout.INVISIBLE);
        } else {
            button.setVisibility(RelativeLayout.VISIBLE);
        }
    }
    
    /**
     * The flag check makes repeat calls no-ops until the next show. The real dismissal is queued
     * on the AndroidUi context, and did-disappear then comes from the popup's dismiss listener.
     */
    public void dismissBoard() {
        if (!showingNews) {
            return;
        }
        
        showingNews = false;
        if (popup != null) {
            Newsfeed.instance().newsfeedBoardWillDisappear();
            // Captures the current popup so the queued task dismisses this window, even if the
            // field changes before the task runs.
            final PopupWindow finalPopup = popup;
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                public void run() {
                    if (finalPopup != null) {
                        finalPopup.dismiss();
                    }
                }
            });
        }
    }
    
    boolean isShowingNewsfeed() {
        return showingNews;
    }

    /**
     * True as soon as any stored message has a bitmap for the current orientation. Any orientation
     * other than landscape is checked against portrait bitmaps.
     */
    boolean hasAnyMessageReady() {
        activity = Velsavio.getActivity();
        if (activity == null) {
            Log.e("NewsfeedGUI", "Can't check if there are any messages ready - Newsfeed can't find the Velsavio activity.");
            return false;
        }

        boolean horizontalWindow = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Collection<NewsfeedMessageView> messages = loadedMessages.values();
        Iterator<NewsfeedMessageView> iterator = messages.iterator();
        while (iterator.hasNext()) {
            NewsfeedMessageView msg = iterator.next();
            if (horizontalWindow) {
                if (msg.messageBitmapLandscape != null) {
                    return true;
                }
            } else {
                if (msg.messageBitmapPortrait != null) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns -1 with no activity, which tells that case apart from zero loaded messages.
     * Orientations that are neither landscape nor portrait count nothing.
     */
    int numberLoadedMesssages() {
        activity = Velsavio.getActivity();
        if (activity == null) {
            Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
            return -1;
        }
        
        int count = 0;
        Collection<NewsfeedMessageView> messages = loadedMessages.values();
        Iterator<NewsfeedMessageView> iterator = messages.iterator();
        while (iterator.hasNext()) {
            NewsfeedMessageView msg = iterator.next();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (msg.messageBitmapLandscape != null) {
                    count++;
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (msg.messageBitmapPortrait != null) {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    /**
     * Same orientation filter as the count. The IDs come in HashMap iteration order, not in the
     * order they were added.
     */
    int[] loadedMessages() {
        activity = Velsavio.getActivity();
        if (activity == null) {
            Log.e("NewsfeedGUI", "Number of loaded messages requested but Newsfeed can't find the Velsavio activity.");
            return new int[0];
        }
        
        ArrayList<Integer> idList = new ArrayList<Integer>();
        Collection<NewsfeedMessageView> messages = loadedMessages.values();
        Iterator<NewsfeedMessageView> iterator = messages.iterator();
        while (iterator.hasNext()) {
            NewsfeedMessageView msg = iterator.next();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (msg.messageBitmapLandscape != null) {
                    idList.add(msg.messageID);
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (msg.messageBitmapPortrait != null) {
                    idList.add(msg.messageID);
                }
            }
        }
        
        int[] array = new int[idList.size()];
        for (int j=0; j < idList.size(); j++) {
            array[j] = idList.get(j);
        }
        return array;
    }
    
    /**
     * The first call for an ID creates its holder with that flag and text. Later calls keep them
     * and only decode an orientation that is still missing; a repeat of an orientation is logged
     * and its bytes ignored. Example: adding 5 portrait with "BUY", then 5 landscape with "X",
     * leaves the text "BUY" on both.
     */
    void addMessage(Integer messageID, byte[] image, boolean landscape, boolean hasUpsellLink, String actionButtonText) {
        NewsfeedMessageView messageView;
        if (loadedMessages.containsKey(messageID)) {
            messageView = loadedMessages.get(messageID);
        } else {
            messageView = new NewsfeedMessageView(messageID, hasUpsellLink, actionButtonText);
            loadedMessages.put(messageID, messageView);
        }
        
        if ((landscape && messageView.messageBitmapLandscape != null)
                || (!landscape && messageView.messageBitmapPortrait != null)) {
            Log.i("NewsfeedGUI", " Repeated request for message ("
                            + messageID + ") to load (" + ((landscape)?"landscape":"portrait") + ").");
        } else {
            messageView.preload(image, landscape);
        }
    }
    
    /**
     * sortedMessages is left alone. If the ID on screen is removed, the next displayMessage finds
     * it missing and dismisses the board.
     */
    void removeMessage(Integer messageID) {
        loadedMessages.remove(messageID);
    }
    
    /**
     * Replaces the map object rather than emptying it, and leaves sortedMessages alone.
     */
    void clearAllMessages() {
        loadedMessages = new HashMap<Integer, NewsfeedMessageView>();
    }
    
    @Override
    public void onStop() {
        dismissBoard();
    }
    
    
    /**
    *
    *
    * C/C++ bridges
    *
    *
    */
    
    static boolean showBoard(final int[] messages) {
        // Posts to the main looper and returns true at once. The true only means the request was
        // queued, and the result of showBoardInternal is discarded.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
           @Override
           public void run() {
               Newsfeed.instance().gui.showBoardInternal(messages);
           }
        };
        mainHandler.post(myRunnable);
        
        return true;
    }
    
    private static void preloadMessage(final int msgID, final byte[] image, final boolean landscape, final boolean hasUpsellLink, final String actionButtonText) {
        // Runs on the calling thread, so the bitmap is decoded there, not on the main looper.
        Newsfeed.instance().gui.addMessage(msgID, image, landscape, hasUpsellLink, actionButtonText);
    }
    
    private static void dismissNewsfeedBoard() {
        // No posting is needed here, because dismissBoard itself queues the dismissal on the
        // AndroidUi context.
        Newsfeed.instance().gui.dismissBoard();
    }

    private static void removeNewsfeedMessage(int id) {
        Newsfeed.instance().gui.removeMessage(id);
    }

    private static void clearNewsfeedMessages() {
      Newsfeed.instance().gui.clearAllMessages();  
    }
    
    private static boolean isShowingNews() {
        // Reads the field directly, without the activity lookup the other query bridges perform.
        return Newsfeed.instance().gui.showingNews;
    }
    
    private static int loadedMessagesCount() {
        // Passes through -1 when no activity is found.
        return Newsfeed.instance().gui.numberLoadedMesssages();
    }
    
    private static int[] getLoadedMessages() {
        // Passes through an empty array when no activity is found.
        return Newsfeed.instance().gui.loadedMessages();
    }
    
    static void showNext() {
        // The flag is checked on the calling thread before posting. The posted task wraps the
        // index forward and redraws on the main looper.
        if (!Newsfeed.instance().gui.isShowingNewsfeed()) {
            return;
        }
        
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
           @Override
           public void run() {
               Newsfeed.instance().gui.onClickedNextButton();
           }
        };
        mainHandler.post(myRunnable);
    }
    
    static void showPrevious() {
        // Same as showNext, except that the posted task moves the index backward with wrap-around.
        if (!Newsfeed.instance().gui.isShowingNewsfeed()) {
            return;
        }
        
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
           @Override
           public void run() {
               Newsfeed.instance().gui.onClickedPreviousButton();
           }
        };
        mainHandler.post(myRunnable);
    }
}
