/*
 * A dialog of vertically stacked buttons, with an optional scrollable message above them, all
 * described by StartParams extras. initFromParams shares the content height between the message
 * and the buttons, then places them top to bottom. Tapping a button returns the clicked view's id,
 * plus any data the caller passed in, through Result, and closes the dialog with no transition.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityResultIntentWrapper;
import com.elterel.util.ActivityStartIntentWrapper;
import com.elterel.view.GameTextView;

import java.io.Serializable;

public class MenuActivity extends AbstractDialogActivity implements View.OnClickListener {
    /**
     * The item-clicked value reads as 0 when the result carries no id.
     */
    public static class Result extends ActivityResultIntentWrapper {
        private static final String RESULT_KEY = "com.elterel.RESULT";
        private static final String DATA_KEY = "com.elterel.DATA";

        public Result() {
        }

        public Result(Intent intent) {
            super(intent);
        }

        public int getItemClicked() {
            return mIntent.getIntExtra(RESULT_KEY, 0);
        }

        public Result setItemClicked(int itemId) {
            mIntent.putExtra(RESULT_KEY, itemId);
            return this;
        }

        public Serializable getData() {
            return mIntent.getSerializableExtra(DATA_KEY);
        }

        public Result setData(Serializable data) {
            mIntent.putExtra(DATA_KEY, data);
            return this;
        }
    }

    public static final class StartParams extends ActivityStartIntentWrapper {
        /**
         * Each button id is stored under an indexed key (index 0, 1, …); the count is stored
         * separately, in onPrepareIntent.
         */
        private static final String BUTTON_KEY = "com.elterel.BUTTON-%d";
        private static final String BUTTON_COUNT = "com.elterel.BUTTON_COUNT";
        private static final String MESSAGE_KEY = "com.elterel.MESSAGE_KEY";
        private static final String MESSAGE_TEXT_KEY = "com.elterel.MESSAGE_TEXT_KEY";
        private static final String MESSAGE_GRAVITY = "com.elterel.MESSAGE_GRAVITY";
        private static final String MESSAGE_DATA = "com.elterel.MESSAGE_DATA";

        /**
         * Counts buttons added on the sending side; on the receiving side it is read back from the
         * BUTTON_COUNT extra.
         */
        private int mButtonCount;

        public StartParams(Activity self) {
            super(self, MenuActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
            mButtonCount = mIntent.getIntExtra(BUTTON_COUNT, 0);
        }

        public StartParams addButton(int buttonId) {
            mIntent.putExtra(String.format(BUTTON_KEY, mButtonCount++), buttonId);
            return this;
        }

        public int getButtonCount() {
            return mButtonCount;
        }

        public int getButton(int i) {
            // Gives -1 for an index that has no stored button.
            return mIntent.getIntExtra(String.format(BUTTON_KEY, i), -1);
        }

        public String getMessageText() {
            return mIntent.getStringExtra(MESSAGE_TEXT_KEY);
        }

        public int getMessage() {
            return mIntent.getIntExtra(MESSAGE_KEY, 0);
        }

        public StartParams setMessage(int resId) {
            mIntent.putExtra(MESSAGE_KEY, resId);
            return this;
        }

        public StartParams setMessageText(String text) {
            mIntent.putExtra(MESSAGE_TEXT_KEY, text);
            return this;
        }

        public int getMessageGravity() {
            return mIntent.getIntExtra(MESSAGE_GRAVITY, Gravity.CENTER);
        }

        public StartParams setMessageGravity(int messageGravity) {
            mIntent.putExtra(MESSAGE_GRAVITY, messageGravity);
            return this;
        }

        public Serializable getData() {
            return mIntent.getSerializableExtra(MESSAGE_DATA);
        }

        public StartParams setData(Serializable data) {
            mIntent.putExtra(MESSAGE_DATA, data);
            return this;
        }

        /**
         * Stores the count so the constructor that reads an intent can restore it; without it
         * getButtonCount would be 0 there.
         */
        @Override
        protected void onPrepareIntent() {
            mIntent.putExtra(BUTTON_COUNT, mButtonCount);
        }

    }

    private StartParams mStartParams;

    private void initFromParams(StartParams startParams) {
        DialogParams params = getDialogParams();
        final int count = startParams.getButtonCount();
        final int contentHeight = params.contentHeight;
        // A message exists if a resource id is non-zero or text is set; when both are present, the
        // resource id wins below.
        final boolean hasMessage = startParams.getMessage() != 0
                || startParams.getMessageText() != null;
        int y, dy;
        final int messageHeight;
        if (hasMessage) {
            // The margin is fixed at half the button height, and the message takes what is left
            // after count+2 margins. For example, 545 of height with 2 buttons of 80 gives a
            // margin of 40 and a message height of 545 - 160 - 160 = 225.
            dy = params.buttonHeight / 2;
            messageHeight = contentHeight - count * params.buttonHeight - (count + 2) * dy;
        } else {
            // With no message, the buttons are spread out with count+1 equal gaps using integer
            // division. For example, 3 buttons give (545 - 240) / 4 = 76.
            dy = (contentHeight - count * params.buttonHeight) / (count + 1);
            messageHeight = 0;
        }
        // dy is the margin
        y = params.contentTop + dy;
        if (hasMessage) {
            if (startParams.getMessage() != 0)
                addMessage(startParams.getMessage(), y, messageHeight, startParams.getMessageGravity());
            else
                addMessage(startParams.getMessageText(), y, messageHeight, startParams.getMessageGravity());
            y += messageHeight + dy;
        }
        for (int i = 0; i < count; i++) {
            // This activity listens for clicks on every button, so onClick handles all of them.
            addButton(startParams.getButton(i), y, this);
            y += params.buttonHeight + dy;
        }
    }

    private void addMessage(String text, int y, int height, int messageGravity) {
        DialogParams dialogParams = getDialogParams();

        final GameTextView view = (GameTextView) LayoutInflater.from(this).inflate(R.layout.scrollable_game_text_view, null);
        view.setText(text);
        view.setVerticalScrollBarEnabled(true);
        // Caps the line count at the height divided by the font size, rounded up; for example, 225
        // / 40 gives 6 lines, and any extra text scrolls.
        view.setMaxLines((int) Math.ceil(height / dialogParams.fontSize));
        view.setMovementMethod(new ScrollingMovementMethod());
        view.setTextColor(dialogParams.textFontColor);
        view.setTypeface(AbstractApplication.getRegularFont());
        view.setGravity(messageGravity);

        addView(view, AbstractGameLayout.alignCenterHorizontal(y, dialogParams.textWidth, height).setTextSize(dialogParams.fontSize));
    }

    private void addMessage(int resId, int y, int height, int messageGravity) {
        addMessage(getString(resId), y, height, messageGravity);
    }

    @Override
    protected DialogParams createDialogParams() {
        return DialogParams.getDecorationDefault(this);
    }

    @Override
    protected void onInitDialog() {
        addDecoration();

        // Without an intent there are no start params, so only the decoration is shown and click
        // results carry no data.
        if (getIntent() != null) {
            mStartParams = new StartParams(getIntent());
            initFromParams(mStartParams);
        }
    }

    @Override
    public void onClick(View view) {
        Result result = new Result();
        if (mStartParams != null)
            result.setData(mStartParams.getData());
        // The clicked view's id is what callers read back with getItemClicked.
        result.setItemClicked(view.getId());
        setResult(RESULT_OK, result.getIntent());
        finish();
        // Zero animations remove the exit transition.
        overridePendingTransition(0, 0);
    }

}
