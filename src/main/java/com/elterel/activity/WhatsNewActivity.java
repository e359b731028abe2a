/*
 * Shows the bundled what's-new HTML page in a dialog and records the installed version code as the
 * last one seen.
 */
package com.elterel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.elterel.R;
import com.elterel.application.AbstractSettings;

public class WhatsNewActivity extends AbstractDialogActivity {
    @Override
    protected void onInitDialog() {
        addDecorativeHeader(R.string.whats_new);

        WebView webView = createWebView(this);
        addClientView(webView);
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.asset_folder) + "/whats_new/whats_new.html");

        // set current version as the last version
        int versionCode;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // With Integer.MIN_VALUE the check below is false for any stored value, so nothing is
            // saved when the lookup fails.
            versionCode = Integer.MIN_VALUE;
        }
        // The stored version only ever goes up; an older install never lowers it.
        if (AbstractSettings.getLastVersionCode() < versionCode)
            AbstractSettings.setLastVersionCode(versionCode);
    }
}
