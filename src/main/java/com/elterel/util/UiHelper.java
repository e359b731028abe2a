package com.elterel.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elterel.activity.HelpActivity;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;

/**
 * Static helpers shared by the screens. The listeners take the activity from the clicked view's
 * context, so the view must belong to an activity.
 */
public final class UiHelper {
    public interface DialogFactory {
        DialogFragment create();
    }

    private UiHelper() {
    }

    public static View.OnClickListener getStartActivityListener(final Class<? extends Activity> activityClass) {
        return v -> v.getContext().startActivity(new Intent(v.getContext(), activityClass));
    }

    public static View.OnClickListener getHelpListener(final String page) {
        return v -> new HelpActivity.StartParams((Activity) v.getContext()).setPage(page).execute();
    }

    /**
     * Adds one 80x80 flag at x 50. The flag of the stored language is opaque, the others are drawn
     * at alpha 63 of 255. A tap stores the language, applies it and recreates the activity.
     */
    public static void addLanguageButton(AbstractGameLayout parent, int top, final String lang, int imageId) {
        final ImageView button = new ImageView(parent.getContext());
        button.setImageResource(imageId);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageAlpha(AbstractSettings.getLanguage().equals(lang) ? 255 : 63);
        button.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            AbstractSettings.setLanguage(lang);
            AbstractApplication.setAppLocale(lang);
            ((Activity) v.getContext()).recreate();
        });
        parent.addView(button, new AbstractGameLayout.LayoutParams(50, top, 80, 80));
    }

    /**
     * The top-most visible child whose bounds hold the point (in the parent's coordinates), or
     * null.
     */
    public static View getChildViewAt(ViewGroup parent, int x, int y) {
        final Rect rect = new Rect();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Shows the dialog made by the factory unless one with the same tag is already shown, so a
     * double tap or a recreation does not open a second one.
     */
    public static void showDialog(FragmentActivity activity, String tag, DialogFactory factory) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            factory.create().show(fm, tag);
        }
    }
}
