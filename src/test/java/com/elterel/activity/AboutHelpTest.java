/*
 * Robolectric tests for the info and help buttons of StartActivity. Each test builds the main
 * menu, clicks a button, checks which activity class the recorded intent targets, and then builds
 * that dialog from the same intent. The assertions read the URL last loaded by the dialog's web
 * view and, for About, the header text through reflection.
 */
package com.elterel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendezo.R;
import com.fendezo.ui.mainscreen.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

/** The info and help buttons of the main menu; the dialogs load asset pages into a web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AboutHelpTest {
    /**
     * The URL prefix of bundled asset pages; loadedAsset strips it to get the path inside the
     * assets.
     */
    private static final String ASSETS = "file:///android_asset/";

    private static <T extends Activity> T openFromMainMenu(int buttonId, Class<T> dialog) {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup, so the menu is settled before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(buttonId).performClick();
        // The click only records the intent; Robolectric does not launch the activity, so the test
        // builds it below.
        final Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(dialog, intent).setup().get();
    }

    private static ViewGroup dialogLayout(Activity activity) {
        // The first child of the content frame is the dialog's own layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page the web view was given, after checking that it is an asset there is. */
    private static String loadedAsset(Activity activity) throws IOException {
        final ViewGroup layout = dialogLayout(activity);
        String url = null;
        // If several web views are present, the last one's URL wins; with none, url stays null and
        // the substring below throws.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                url = shadowOf((WebView) layout.getChildAt(i)).getLastLoadedUrl();
            }
        }
        final String path = url.substring(ASSETS.length());
        // Opening the asset throws IOException when the path names no file, so a link to a missing
        // page fails the test; the stream is opened but never read.
        try (InputStream page = activity.getAssets().open(path)) {
            return path;
        }
    }

    @Test
    public void aboutShowsTheVersionNameAndTheAboutPage() throws Exception {
        final AboutActivity about = openFromMainMenu(R.id.info, AboutActivity.class);

        final String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The header draws its text; the builder it was made from holds it.
        final Object header = ReflectionHelpers.getField(dialogLayout(about).getChildAt(0), "mBuilder");
        assertEquals(about.getString(R.string.about_version, version), ReflectionHelpers.getField(header, "text"));
        assertEquals("en/about/about.html", loadedAsset(about));
    }

    @Test
    public void helpLoadsItsPageFromTheAssets() throws IOException {
        // Help opens on the common page of the English help.
        assertEquals("en/help/common.html", loadedAsset(openFromMainMenu(R.id.help, HelpActivity.class)));
    }
}
