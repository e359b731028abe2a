/*
 * About screen that shows a header with the app's version when it can be read, then loads a
 * bundled HTML page into a WebView that fills the dialog's content area.
 */
package com.elterel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elterel.R;

public class AboutActivity extends AbstractDialogActivity {

    @Override
    protected void onInitDialog() {
        String version;
        try {
            final String packageName = getPackageName();
            final PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot be found, the version is left empty, and the empty version
            // selects the plain about title below.
            version = "";
        }
        // add header
        String title = !TextUtils.isEmpty(version)
                ? getResources().getString(R.string.about_version, version)
                : getResources().getString(R.string.about);
        addDecorativeHeader(title);

        WebView webView = createWebView(this);
        addClientView(webView);
        // Points at about/about.html inside the asset subfolder named by the asset_folder string
        // resource.
        final String filePath = "file:///" + "android_asset" + "/" + getResources().getString(R.string.asset_folder) + "/about/about.html";
        webView.loadUrl(filePath);
    }
}
