/*
 * Base for fixed-size dialog screens built on a scaled absolute layout. createRootLayout installs
 * a DialogLayout. onCreate then sizes the layout and sets its background from the DialogParams,
 * calls the subclass's onInitDialog to add content through the add helpers, and appends a close
 * button last. Every helper positions its views from the same lazily created DialogParams.
 * WebViews made by createWebView report page loading back to the activity through the
 * WebViewTracker methods.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elterel.R;
import com.elterel.application.AbstractApplication;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.AbstractGameLayout.LayoutParams;
import com.elterel.view.DecorativeTextView;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;

public abstract class AbstractDialogActivity extends AbstractGameActivity implements WebViewTracker {
    private static final int TEXT_DECOR_ID = R.drawable.dialog_decoration_light;
    private static final int TEXT_DECOR_LEFT = R.drawable.dialog_decoration_left;
    private static final int TEXT_DECOR_LEFT_OVERLAP = 50;
    private static final int TEXT_DECOR_RIGHT = R.drawable.dialog_decoration_right;
    private static final int TEXT_DECOR_RIGHT_OVERLAP = 45;
    private static final int TEXT_GRADIENT_END = 0xffff4b00;
    private static final int TEXT_GRADIENT_START = 0xffffaa00;
    private static final int TEXT_STROKE_1 = 0xff000000;
    private static final int TEXT_STROKE_2_END = 0xffffebe1;
    private static final int TEXT_STROKE_2_START = 0xffffe1d4;
    private static final int TEXT_STROKE_3 = 0xffe5352d;

    /**
     * Root layout whose measured size comes from the basic size given to setBasicSize rather than
     * from the parent's constraints.
     */
    protected static class DialogLayout extends AbstractGameLayout {

        public DialogLayout(Context context) {
            super(context);
        }

        void setBasicSize(int basicWidth, int basicHeight) {
            mBasicWidth = basicWidth;
            mBasicHeight = basicHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float screenScaleFactor = getMinScreenScaleFactor();
            int width = Math.round(mBasicWidth * screenScaleFactor);
            int height = Math.round(mBasicHeight * screenScaleFactor);
            int widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasure, heightMeasure);
        }

    }

    /**
     * Assigned only in createRootLayout. onCreate uses it right after super.onCreate, so that call
     * must already have created the root layout, or a NullPointerException follows.
     */
    private DialogLayout mDialogLayout;
    /**
     * Cached by getDialogParams and null until it is first requested.
     */
    private DialogParams mDialogParams;

    /**
     * Called from onCreate after the layout has been sized and given its background, and before
     * the close button is added. Subclasses add their header, text and buttons here.
     */
    protected abstract void onInitDialog();

    @Override
    protected final AbstractGameLayout createRootLayout() {
        mDialogLayout = new DialogLayout(this);
        return mDialogLayout;
    }

    /**
     * The close button is a plain View that shows closeButtonResId and finishes the activity when
     * clicked. It sits one third of its own size in from the dialog's right edge and is centred
     * vertically in the header. With width 600, size 60 and headerHeight 90, dX is 20, x is 520
     * and y is 15.
     */
    private void addCloseButton() {
        View closeButton = new View(this);
        closeButton.setBackgroundResource(getDialogParams().closeButtonResId);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }
                finish();
            }

        });
        DialogParams params = getDialogParams();
        int dX = params.closeButtonSize / 3;
        int xPadding = (params.width - params.closeButtonSize - dX);
        int yPadding = (params.headerHeight - params.closeButtonSize) / 2;
        LayoutParams layoutParams = new LayoutParams(xPadding, yPadding, params.closeButtonSize, params.closeButtonSize);
        mDialogLayout.addView(closeButton, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because this call is where the root layout, and so mDialogLayout, gets
        // created.
        super.onCreate(savedInstanceState);
        mDialogLayout.setBasicSize(getDialogParams().width, getDialogParams().height);
        mDialogLayout.setBackgroundResource(getDialogParams().backgroundRes);
        onInitDialog();
        // Appended after all client views, so the close button comes last in the layout's child
        // order.
        addCloseButton();
    }

    /**
     * Builds the parameters on the first call and returns the same instance afterwards, so
     * createDialogParams runs at most once per activity.
     */
    protected final DialogParams getDialogParams() {
        if (mDialogParams == null) {
            mDialogParams = createDialogParams();
        }
        return mDialogParams;
    }

    /**
     * Subclasses override this to supply their own sizes and resources. The default comes from
     * DialogParams.getDefault.
     */
    protected DialogParams createDialogParams() {
        return DialogParams.getDefault(this);
    }

    @Override
    public void onDownloadStarted() {
        backgroundLoadingStarted(null);
    }

    @Override
    public void onDownloadFinished() {
        backgroundLoadingEnded(null);
    }

    @Override
    protected void onStop() {
        // Finishing on every stop closes the dialog whenever it leaves the foreground, instead of
        // keeping it for a later return.
        super.onStop();
        finish();
    }

    protected float getMinScaleFactor() {
        return Math.min(mDialogLayout.getScreenScaleFactorX(), mDialogLayout.getScreenScaleFactorY());
    }

    protected void addView(View view, LayoutParams layoutParams) {
        mDialogLayout.addView(view, layoutParams);
    }

    /**
     * Places the view over the whole content rectangle defined by DialogParams.
     */
    protected void addClientView(View view) {
        DialogParams dp = getDialogParams();
        LayoutParams layoutParams = new LayoutParams(dp.contentLeft, dp.contentTop, dp.contentWidth, dp.contentHeight);
        addView(view, layoutParams);
    }

    /**
     * Fits the largest square into the content rectangle and centres it. For a 400 by 300 area,
     * the square is 300 on each side, placed 50 to the right of contentLeft and exactly at
     * contentTop.
     */
    protected void addSquaredClientView(View view) {
        DialogParams dp = getDialogParams();
        int clientSize = Math.min(dp.contentWidth, dp.contentHeight);
        int clientX = dp.contentLeft + (dp.contentWidth - clientSize) / 2;
        int clientY = dp.contentTop + (dp.contentHeight - clientSize) / 2;
        LayoutParams layoutParams = new LayoutParams(clientX, clientY, clientSize, clientSize);
        addView(view, layoutParams);
    }

    /**
     * The generic bound accepts any Activity that also implements WebViewTracker, so the page
     * callbacks can reach it without a cast.
     */
    protected static final <T extends Activity & WebViewTracker> WebView createWebView(final T activity) {
        final WebView webView = new WebView(activity);
        // The transparent background lets the dialog's own background show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                activity.onDownloadStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.onDownloadFinished();
                // Removing the client after the first finished page means only that first load
                // reports its start and finish. Later navigations no longer call the tracker.
                webView.setWebViewClient(null);
            }

        });
        return webView;
    }

    /**
     * The header spans the content width at the top of the dialog and is as tall as headerHeight.
     * The builder combines side decorations, a background, a gradient fill and three extra layers
     * built from the colour constants above.
     */
    protected void addDecorativeHeader(String text) {
        DialogParams params = getDialogParams();
        DecorativeTextView textView = new DecorativeTextView.Builder(this, params.headerHeight, 60, text, AbstractApplication.getSemiboldFont())
                .setCenter()
                .setLeftDecoration(TEXT_DECOR_LEFT, TEXT_DECOR_LEFT_OVERLAP)
                .setRightDecoration(TEXT_DECOR_RIGHT, TEXT_DECOR_RIGHT_OVERLAP)
                .setBackground(TEXT_DECOR_ID)
                .setGradient(TEXT_GRADIENT_START, TEXT_GRADIENT_END)
                .addLayer(TEXT_STROKE_1, 5, -1.5f)
                .addGradientLayer(TEXT_STROKE_2_START, TEXT_STROKE_2_END, 12, 0)
                .addLayer(TEXT_STROKE_3, 7, -1.5f)
                .build();
        addView(textView, new LayoutParams(params.contentLeft, 0, params.contentWidth, params.headerHeight));
    }

    protected void addDecorativeHeader(int stringId) {
        addDecorativeHeader(getString(stringId));
    }

    protected void addDecoration() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_menu_decoration);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        // Centres the bitmap horizontally by comparing its decoded pixel width with the dialog
        // width.
        int x = (getDialogParams().width - bitmap.getWidth()) / 2;
        LayoutParams layoutParams = new LayoutParams(x, 0, bitmap.getWidth(), bitmap.getHeight());
        layoutParams.setScaleFlag(LayoutParams.SCALE_PROPORTIONAL_CENTER_TOP);
        addView(imageView, layoutParams);
    }

    /**
     * A stringId of 0 leaves the text empty, so the caller can fill in the returned view later.
     * The view is centred horizontally at y and uses the configured text size.
     */
    protected GameTextView addText(int stringId, int y) {
        DialogParams params = getDialogParams();
        GameTextView gameTextView = new GameTextView(this);
        if (stringId != 0) {
            gameTextView.setText(stringId);
        }
        gameTextView.setTextColor(params.textFontColor);
        Typeface regularFont = AbstractApplication.getRegularFont();
        gameTextView.setTypeface(regularFont);
        LayoutParams layoutParams = AbstractGameLayout.alignCenterHorizontal(y, params.textWidth, params.textHeight);
        layoutParams.setTextSize(params.fontSize);
        addView(gameTextView, layoutParams);
        return gameTextView;
    }

    /**
     * Works like addText, but the text is red and set at three quarters of the configured font
     * size.
     */
    protected GameTextView addRedText(int stringId, int y) {
        DialogParams params = getDialogParams();
        GameTextView gameTextView = new GameTextView(this);
        if (stringId != 0) {
            gameTextView.setText(stringId);
        }
        gameTextView.setTextColor(Color.RED);
        Typeface regularFont = AbstractApplication.getRegularFont();
        gameTextView.setTypeface(regularFont);
        LayoutParams layoutParams = AbstractGameLayout.alignCenterHorizontal(y, params.textWidth, params.textHeight);
        layoutParams.setTextSize(params.fontSize * 0.75f);
        addView(gameTextView, layoutParams);
        return gameTextView;
    }

    /**
     * Uses the string resource id as the view id as well, so a shared listener can tell buttons
     * apart with getId.
     */
    protected void addButton(int stringId, int y, View.OnClickListener listener) {
        addButton(stringId, stringId, y, listener);
    }

    protected void addButton(int stringId, int id, int y, View.OnClickListener listener) {
        DialogParams params = getDialogParams();
        GameButton gameButton = new GameButton(this);
        gameButton.setBackgroundResource(params.buttonBackgroundRes);
        gameButton.setText(stringId);
        gameButton.setId(id);
        gameButton.setOnClickListener(listener);
        gameButton.setTextColor(params.buttonFontColor);
        Typeface regularFont = AbstractApplication.getRegularFont();
        gameButton.setTypeface(regularFont);
        LayoutParams layoutParams = AbstractGameLayout.alignCenterHorizontal(y, params.buttonWidth, params.buttonHeight);
        layoutParams.setTextSize(params.fontSize);
        addView(gameButton, layoutParams);
    }

    /**
     * Lays out two half-width buttons with equal gaps across the content width. The first is
     * labelled and identified by stringId, the second by id, and both share the listener. With
     * buttonWidth 300 and contentWidth 400, each button is 150 wide and the gap is 33. The buttons
     * start at contentLeft plus 33 and plus 216, and integer division leaves any remainder on the
     * right.
     */
    protected void addTwoButtons(int stringId, int id, int y, View.OnClickListener listener) {
        DialogParams params = getDialogParams();
        int buttonWidth = params.buttonWidth / 2;
        int xPadding = (params.contentWidth - 2 * buttonWidth) / 3;
        GameButton gameButton = new GameButton(this);
        gameButton.setBackgroundResource(params.buttonBackgroundRes);
        gameButton.setText(stringId);
        gameButton.setId(stringId);
        gameButton.setOnClickListener(listener);
        gameButton.setTextColor(params.buttonFontColor);
        Typeface regularFont = AbstractApplication.getRegularFont();
        gameButton.setTypeface(regularFont);
        LayoutParams layoutParams = new LayoutParams(params.contentLeft + xPadding, y, buttonWidth, params.buttonHeight);
        layoutParams.setTextSize(params.fontSize);
        addView(gameButton, layoutParams);
        gameButton = new GameButton(this);
        gameButton.setBackgroundResource(params.buttonBackgroundRes);
        gameButton.setText(id);
        gameButton.setId(id);
        gameButton.setOnClickListener(listener);
        gameButton.setTextColor(params.buttonFontColor);
        regularFont = AbstractApplication.getRegularFont();
        gameButton.setTypeface(regularFont);
        layoutParams = new LayoutParams(params.contentLeft + 2 * xPadding + buttonWidth, y, buttonWidth, params.buttonHeight);
        layoutParams.setTextSize(params.fontSize);
        addView(gameButton, layoutParams);
    }

}
