/*
 * Shows a help page in a dialog whose page name travels in the launching intent. A caller creates
 * StartParams from its activity and calls setPage. On the dialog side, onInitDialog wraps its own
 * intent with the Intent constructor, reads the page back and builds a file URL under the help
 * asset folder. A web view loads that URL beneath a decorated title.
 */
package com.fendezo.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.ActivityStartIntentWrapper;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.views.DecorativeTextView;

public class HelpActivity extends DialogActivity {

    private WebView mWebView;

    @Override
    protected void onInitDialog() {
        int contentWidth = 1029;
        int contentHeight = 745;
        mDialogLayout.setBasicSize(contentWidth, contentHeight);

        mDialogLayout.setBackgroundResource(R.drawable.dialog_help_background);

        mWebView = CommonHelper.createWebView(this);
        // The web view covers y 83 to 720 of the 745-high layout, leaving the 0 to 83 band for the
        // title. The title starts at x 55 and has only a right-side decoration.
        mDialogLayout.addView(mWebView, new AbstractGameLayout.LayoutParams(25, 83, 979, 637));

        DecorativeTextView textView =
                new DecorativeTextView.Builder(this, 83, 60.0F, R.string.help)
                        .setGradient(0xffffaa00, 0xffff4b00)
                        .setRightDecoration(R.drawable.dialog_help_decoration_right, 15)
                        .addLayer(0xff000000, 5.0F, -1.5f)
                        .addGradientLayer(0xffffe1d4, 0xffffebe1, 12.0F, 0.0F)
                        .addLayer(0xffe5352d, 7.0F, -1.5f).build();
        mDialogLayout.addView(textView, new AbstractGameLayout.LayoutParams(55, 0, 979, 83));

        // The page name is appended after the help folder unchanged. If no page was set, getPage
        // returns null, and string concatenation turns it into the text "null" in the URL.
        final StartParams params = new StartParams(getIntent());
        String url = "file:///android_asset/" + getResources().getString(R.string.asset_folder)
                + "/help/" + params.getPage();
        mWebView.loadUrl(url);
    }

    public static class StartParams extends ActivityStartIntentWrapper {
        /**
         * The single extra key that setPage writes and getPage reads.
         */
        private static final String KEY_PAGE = "KEY_PAGE";

        public StartParams(Activity activity) {
            super(activity, HelpActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }

        public String getPage() {
            return mIntent.getStringExtra(KEY_PAGE);
        }

        /**
         * Returns this so it can be chained after the constructor.
         */
        public StartParams setPage(String page) {
            mIntent.putExtra(KEY_PAGE, page);
            return this;
        }
    }
}
