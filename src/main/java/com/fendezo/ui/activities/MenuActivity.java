/*
 * Shows a generic menu dialog with an optional message and a column of buttons, all described by
 * StartParams in the launching intent, and reports the pressed button through Result. The caller
 * adds button text resources in order with addButton and may set a message as a resource or as
 * plain text. onPrepareIntent writes the button count into the intent, and the Intent constructor
 * reads it back. onInitDialog centres a decoration image at the top, then stacks the message and
 * buttons downward from y 130. A click returns the button's text resource id as the result and
 * finishes the activity.
 */
package com.fendezo.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.ActivityResultIntentWrapper;
import com.fendezo.ui.common.ActivityStartIntentWrapper;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.views.GameButton;
import com.fendezo.ui.common.views.ScrollableGameTextView;

public class MenuActivity extends DialogActivity implements View.OnClickListener {

    // Constants used for layout
    private static final int MESSAGE_WIDTH = 700;
    /**
     * Buttons are centred horizontally at this size; BUTTON_HEIGHT also enters both spacing
     * formulas in onInitDialog.
     */
    private static final int BUTTON_WIDTH = 500;
    private static final int BUTTON_HEIGHT = 80;
    /**
     * Gap between stacked items when a message is shown.
     */
    private static final int MIN_OFFSET = 40;
    /**
     * Used as the text size of every message and button, and as the divisor when capping message
     * lines.
     */
    private static final float FONT_SIZE = 45;

    /**
     * Decoded by this activity and recycled in onDestroy.
     */
    private Bitmap mDecoration;
    private ImageView mDecorationView;

    /**
     * Plain-text overload; both overloads build the view the same way and pass it to
     * attachMessageToDialog.
     */
    private void addMessage(String message, int y, int messageWidth, int align) {
        ScrollableGameTextView textView = new ScrollableGameTextView(this);
        textView.setText(message);
        attachMessageToDialog(textView, y, messageWidth, align);
    }

    private void addMessage(int message, int y, int messageWidth, int align) {
        ScrollableGameTextView textView = new ScrollableGameTextView(this);
        textView.setText(message);
        attachMessageToDialog(textView, y, messageWidth, align);
    }

    private void attachMessageToDialog(ScrollableGameTextView textView,
                                       int y, int messageWidth,
                                       int align) {
        textView.setVerticalScrollBarEnabled(true);

        // messageWidth is the message's vertical extent, so dividing it by the font size, rounded
        // up, caps the line count. For example, with two buttons it is 228, and 228 / 45 = 5.07
        // gives 6 lines.
        textView.setMaxLines((int) Math.ceil(messageWidth / FONT_SIZE));
        // Lets text beyond the capped lines scroll inside the view.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTextColor(0xff172e03);

        textView.setTypeface(PrefApplication.getRegularFont());
        textView.setGravity(align);
        // messageWidth goes in the slot where addButton passes BUTTON_HEIGHT, inside a 700-wide
        // box centred horizontally at y.
        mDialogLayout.addView(textView,
                AbstractGameLayout.alignCenterHorizontal(y, MESSAGE_WIDTH, messageWidth).setTextSize(FONT_SIZE));
    }

    private void addButton(int text, int y) {
        GameButton button = new GameButton(this);
        button.setBackgroundResource(R.drawable.whist_button);
        button.setText(text);
        // The view id is set to the text resource id, which onClick returns as the result, so two
        // buttons with the same text report the same value.
        button.setId(text);
        button.setOnClickListener(this);
        button.setTextColor(0xff172e03);
        button.setTypeface(PrefApplication.getRegularFont());

        mDialogLayout.addView(button,
                AbstractGameLayout.alignCenterHorizontal(y, BUTTON_WIDTH, BUTTON_HEIGHT).setTextSize(FONT_SIZE));
    }

    @Override
    protected void onInitDialog() {
        int contentWidth = 747;
        int contentHeight = 678;
        mDialogLayout.setBasicSize(contentWidth, contentHeight);

        mDialogLayout.setBackgroundResource(R.drawable.dialog_menu_background);

        mDecoration =
                BitmapFactory.decodeResource(getResources(), R.drawable.dialog_menu_decoration);

        mDecorationView = new ImageView(this);
        mDecorationView.setImageBitmap(mDecoration);

        // Centres the bitmap horizontally; for example, a 347-pixel-wide bitmap gets left 200.
        // Integer division drops half a pixel when the difference is odd.
        int imageLeft = (contentWidth - mDecoration.getWidth()) / 2;

        mDialogLayout.addView(mDecorationView, new AbstractGameLayout.LayoutParams(imageLeft, 0,
                mDecoration.getWidth(), mDecoration.getHeight()).setScaleFlag(3));

        // Without an intent, only the background and the decoration are shown.
        if (getIntent() != null) {
            StartParams params = new StartParams(getIntent());

            int buttonCount = params.getButtonCount();

            int message = params.getMessage();
            String messageText = params.getMessageText();

            // A message is shown when either the resource id is non-zero or text was set. The
            // resource wins when both are present.
            boolean isMessage = message != 0 || messageText != null;
            int offset, messageWidth;
            if (isMessage) {
                // The message takes what remains of the height after the 130-pixel top band, the
                // buttons, and buttonCount + 2 gaps of 40. With two buttons: 678 - 130 - 160 - 160
                // = 228. The message then sits at 170 to 398, the buttons at 438 and 558, and the
                // last button ends 40 above the bottom.
                messageWidth = contentHeight - 130 - buttonCount * BUTTON_HEIGHT - (buttonCount + 2) * MIN_OFFSET;
                offset = MIN_OFFSET;
            } else {
                // Without a message, the space below 130 is split evenly into buttonCount + 1
                // gaps. With three buttons: (678 - 240 - 130) / 4 = 77, which puts the buttons at
                // y 207, 364 and 521.
                offset = (contentHeight - BUTTON_HEIGHT * buttonCount - 130)
                        / (buttonCount + 1);
                messageWidth = 0;
            }

            int startY = 130 + offset;

            if (isMessage) {
                if (message != 0) {
                    addMessage(message, startY, messageWidth, params.getMessageGravity());
                } else {
                    addMessage(messageText, startY, messageWidth, params.getMessageGravity());
                }
                startY += messageWidth + offset;
            }

            for (int i = 0; i < buttonCount; ++i) {
                // getButton yields -1 for an index that was never added, and that value is passed
                // on as the button's text and id.
                addButton(params.getButton(i), startY);
                startY += offset + BUTTON_HEIGHT;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view id was set in addButton to the button's text resource, so the caller receives
        // the resource id of the label it passed in.
        Result result = new Result();
        result.setItemClicked(v.getId());
        setResult(Activity.RESULT_OK, result.getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view before recycling it, so the view no longer references
        // recycled pixels.
        mDecorationView.setImageBitmap(null);
        mDecoration.recycle();
        mDecoration = null;
    }

    public static final class StartParams extends ActivityStartIntentWrapper {
        /**
         * Formatted with the button index, giving one extra per button: index 0, 1, and so on.
         */
        private static final String BUTTON_KEY = "com.fendezo.BUTTON-%d";
        private static final String MESSAGE_TEXT_KEY = "com.fendezo.MESSAGE_TEXT_KEY";
        private static final String MESSAGE_KEY = "com.fendezo.MESSAGE_KEY";
        private static final String MESSAGE_GRAVITY = "com.fendezo.MESSAGE_GRAVITY";

        private static final String BUTTON_COUNT = "com.fendezo.BUTTON_COUNT";

        /**
         * On the caller's side this counts the addButton calls starting from 0. On the dialog's
         * side it is restored from the BUTTON_COUNT extra.
         */
        private int mButtonCount;

        public StartParams(Activity activity) {
            super(activity, MenuActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
            mButtonCount = mIntent.getIntExtra(BUTTON_COUNT, 0);
        }

        public StartParams addButton(int text) {
            // Post-increment: the first button is stored under index 0, and the count becomes 1.
            mIntent.putExtra(String.format(BUTTON_KEY, mButtonCount++), text);
            return this;
        }

        public int getButtonCount() {
            return mButtonCount;
        }

        public int getButton(int number) {
            // Returns -1 when no button was stored at that index.
            return mIntent.getIntExtra(String.format(BUTTON_KEY, number), -1);
        }

        public String getMessageText() {
            return mIntent.getStringExtra(MESSAGE_TEXT_KEY);
        }

        public int getMessage() {
            return mIntent.getIntExtra(MESSAGE_KEY, 0);
        }

        public StartParams setMessage(int message) {
            mIntent.putExtra(MESSAGE_KEY, message);
            return this;
        }

        public StartParams setMessageText(String message) {
            mIntent.putExtra(MESSAGE_TEXT_KEY, message);
            return this;
        }

        public int getMessageGravity() {
            // Defaults to centred text when no gravity was set.
            return mIntent.getIntExtra(MESSAGE_GRAVITY, Gravity.CENTER);
        }

        public StartParams setMessageGravity(int align) {
            mIntent.putExtra(MESSAGE_GRAVITY, align);
            return this;
        }

        @Override
        protected void onPrepareIntent() {
            // Stores the count so the Intent constructor can restore it; without this extra the
            // dialog side reads 0 buttons.
            mIntent.putExtra(BUTTON_COUNT, mButtonCount);
        }
    }

    public static class Result extends ActivityResultIntentWrapper {
        private static final String RESULT_KEY = "com.preferansfame.RESULT";

        public Result() {
        }

        public Result(Intent intent) {
            super(intent);
        }

        public int getItemClicked() {
            // Returns 0 when no item was recorded.
            return mIntent.getIntExtra(RESULT_KEY, 0);
        }

        /**
         * Returns this for chaining.
         */
        public Result setItemClicked(int id) {
            mIntent.putExtra(RESULT_KEY, id);
            return this;
        }
    }
}
