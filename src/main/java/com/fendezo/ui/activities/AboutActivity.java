/*
 * Shows an About dialog in which a web view loads a bundled about page from the app's assets,
 * under a decorated title. onInitDialog sizes the layout, places the web view and the title band
 * at fixed coordinates, and builds the title text from the installed version name when the package
 * lookup returns one.
 */
package com.fendezo.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.views.DecorativeTextView;

public class AboutActivity extends DialogActivity {

    private WebView mWebView;

    @Override
    protected void onInitDialog() {
        // The coordinates below are in this 747 x 678 basic space: the title band fills y 0 to 85,
        // and the web view starts right under it at y 85, 568 high.
        int contentWidth = 747;
        int contentHeight = 678;
        mDialogLayout.setBasicSize(contentWidth, contentHeight);

        mDialogLayout.setBackgroundResource(R.drawable.dialog_menu_background);

        mWebView = CommonHelper.createWebView(this);
        mDialogLayout.addView(mWebView, new AbstractGameLayout.LayoutParams(25, 85, 697, 568));

        // Starts empty so that a failed package lookup falls through to the plain about title at
        // the check below.
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A non-empty version name is passed as the argument of the about_version format string;
        // an empty or null one selects the plain about string instead.
        String title = !TextUtils.isEmpty(versionName)
                ? getResources().getString(R.string.about_version, versionName)
                : getResources().getString(R.string.about);
        DecorativeTextView textView =
                new DecorativeTextView.Builder(this, 85, 60.0F, title)
                        .setCenter()
                        .setLeftDecoration(R.drawable.dialog_decoration_left, 50)
                        .setRightDecoration(R.drawable.dialog_decoration_right, 45)
                        .setBackground(R.drawable.dialog_decoration_light)
                        .setGradient(0xffffaa00, 0xffff4b00)
                        .addLayer(0xff000000, 5.0F, -1.5f)
                        .addGradientLayer(0xffffe1d4, 0xffffebe1, 12.0F, 0.0F)
                        .addLayer(0xffe5352d, 7.0F, -1.5f).build();
        mDialogLayout.addView(textView, new AbstractGameLayout.LayoutParams(25, 0, 697, 85));

        // The folder name comes from the asset_folder string resource, so the loaded page is
        // <asset_folder>/about/about.html inside the APK assets.
        mWebView.loadUrl("file:///android_asset/" + getResources().getString(R.string.asset_folder)
                + "/about/about.html");
    }
}
