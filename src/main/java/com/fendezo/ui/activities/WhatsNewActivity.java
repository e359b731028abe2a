/*
 * Shows a What's New dialog in which a web view loads the bundled whats_new page under a decorated
 * title. Opening it also raises the stored last version code to the installed one. onInitDialog
 * does the sizing, the version bookkeeping, the title and the page load in one pass.
 */
package com.fendezo.ui.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.common.views.DecorativeTextView;

public class WhatsNewActivity extends DialogActivity {

    private WebView mWebView;

    @Override
    protected void onInitDialog() {
        int contentWidth = 747;
        int contentHeight = 678;
        mDialogLayout.setBasicSize(contentWidth, contentHeight);

        mDialogLayout.setBackgroundResource(R.drawable.dialog_menu_background);

        mWebView = CommonHelper.createWebView(this);
        // The title band fills y 0 to 85 of the 747 x 678 basic space, and the web view starts
        // right under it.
        mDialogLayout.addView(mWebView, new AbstractGameLayout.LayoutParams(25, 85, 697, 568));

        // Sentinel for a failed lookup: no stored value is less than Integer.MIN_VALUE, so the
        // check below cannot pass and the settings stay untouched.
        int versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only ever raises the stored code. For example, stored 5 with installed 7 stores 7, while
        // stored 9 with installed 7 leaves 9.
        if (PrefSettings.getLastVersionCode() < versionCode) {
            PrefSettings.setLastVersionCode(versionCode);
        }

        DecorativeTextView textView =
                new DecorativeTextView.Builder(this, 85, 60.0F, R.string.whats_new)
                        .setCenter()
                        .setLeftDecoration(R.drawable.dialog_decoration_left, 50)
                        .setRightDecoration(R.drawable.dialog_decoration_right, 45)
                        .setBackground(R.drawable.dialog_decoration_light)
                        .setGradient(0xffffaa00, 0xffff4b00)
                        .addLayer(0xff000000, 5.0F, -1.5f)
                        .addGradientLayer(0xffffe1d4, 0xffffebe1, 12.0F, 0.0F)
                        .addLayer(0xffe5352d, 7.0F, -1.5f).build();
        mDialogLayout.addView(textView, new AbstractGameLayout.LayoutParams(25, 0, 697, 85));

        // The path is built from the asset_folder string resource, giving
        // <asset_folder>/whats_new/whats_new.html in the APK assets.
        mWebView.loadUrl("file:///android_asset/" + getResources().getString(R.string.asset_folder)
                + "/whats_new/whats_new.html");
    }
}
