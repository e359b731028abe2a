/*
 * A dialog that shows one HTML help page from the app's assets in a WebView. The page name travels
 * as a string extra, written and read through StartParams.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elterel.R;
import com.elterel.util.ActivityStartIntentWrapper;

public class HelpActivity extends AbstractDialogActivity {
    /**
     * Wraps the launching intent; setPage stores the page file name that onInitDialog appends to
     * the help asset path.
     */
    public static class StartParams extends ActivityStartIntentWrapper {
        private static final String KEY_PAGE = "KEY_PAGE";

        public StartParams(Activity self) {
            super(self, HelpActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }

        public String getPage() {
            return mIntent.getStringExtra(KEY_PAGE);
        }

        public StartParams setPage(String page) {
            mIntent.putExtra(KEY_PAGE, page);
            return this;
        }
    }

    @Override
    protected void onInitDialog() {
        addDecorativeHeader(R.string.help);

        WebView webView = createWebView(this);
        addClientView(webView);

        StartParams startParams = new StartParams(getIntent());
        // The folder under the assets comes from a string resource, and the page comes from the
        // launching intent.
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.asset_folder) + "/help/" + startParams.getPage());
    }
}
