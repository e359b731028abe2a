/*
 * Gathers constants and static helpers shared by the app's screens: pool size limits and step
 * sizes, save directory names, base card sizes, and builders that place back, help and settings
 * buttons at fixed spots on an AbstractGameLayout. The nested Cheat enum fills a context menu with
 * debug actions, most of which flip or reset PrefSettings values. addToMenu must run before any
 * click, because it stores the activity that each later click acts on. The outer class cannot be
 * instantiated.
 */
package com.fendezo.ui.common;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.rating.RateBeggar;
import com.elterel.util.UiHelper;
import com.elterel.view.GameButton;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.assets.ResourceConstants.Color;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.mainscreen.StartActivity;

import java.lang.ref.WeakReference;

public final class CommonHelper {

    private static final boolean DEBUG = false;

    /**
     * Lower bound of the pool size range; POOL_BIGSTEP_VALUE is tied to it.
     */
    public static final int POOL_MIN_VALUE = 5;

    public static final int POOL_MAX_VALUE = 100;

    /**
     * The large step is defined as the minimum, so both are 5 and the small step is 1; changing
     * POOL_MIN_VALUE also changes the large step.
     */
    public static final int POOL_BIGSTEP_VALUE = POOL_MIN_VALUE;

    public static final int POOL_STEP_VALUE = 1;

    public static final boolean CHEATS_ENABLED = false;

    /**
     * Each constant supplies its own execute and is its own menu listener. Its ordinal is used as
     * the menu item id, so reordering the constants changes which id maps to which action.
     */
    public enum Cheat implements MenuItem.OnMenuItemClickListener {
        NEW_SINGLE ("New single game") {
            @Override
            protected void execute(Activity ctx) {
                PrefSettings.setSingleGameStarted(false);
            }
        },
        NEW_TOURN ("New tourn game") {
            @Override
            protected void execute(Activity ctx) {
                PrefSettings.setTourGameStarted(false);
            }
        },
        SWITCH_FULL ("Switch full version") {
            @Override
            protected void execute(Activity ctx) {
                PrefSettings.setFullVersion(!PrefSettings.isFullVersion());
            }
        },
        SWITCH_GP_RATED ("Switch GP rated") {
            @Override
            protected void execute(Activity ctx) {
                PrefSettings.setGooglePlayRated(!PrefSettings.isGooglePlayRated());
            }
        },
        FORCE_RATE ("Force rate") {
            @Override
            protected void execute(Activity ctx) {
                RateBeggar.show(ctx, StartActivity.GOOGLE_PLAY_LINK);
            }
        },
        WHATS_NEW ("Show what's new") {
            @Override
            protected void execute(Activity ctx) {
                PrefSettings.setLastVersionCode(0);
            }
        }
        ;

        /**
         * Shared by all constants and written only by addToMenu. It is weak because enum constants
         * live for the whole process, and a strong reference would keep a finished activity from
         * being garbage collected.
         */
        private static WeakReference<Activity> sActivityRef;

        public final String title;

        Cheat(String title) {
            this.title = title;
        }

        public static void addToMenu(Activity ctx, ContextMenu menu) {
            // Replaced on every call, so a click acts on the activity that opened the menu most
            // recently.
            sActivityRef = new WeakReference<Activity>(ctx);
            menu.setHeaderTitle("Cheats");
            for (Cheat cheat : values()) {
                // Group 0 and order 0 for every item, so the menu shows them in the order of
                // values(). The item id is the ordinal, which onMenuItemClick turns back into a
                // constant.
                menu.add(0, cheat.ordinal(), 0, cheat.title).setOnMenuItemClickListener(cheat);
            }
        }

        protected abstract void execute(Activity ctx);

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            // Read into a local so the field is read only once, even if addToMenu replaces it
            // meanwhile.
            final WeakReference<Activity> activityRef = sActivityRef;
            final Activity activity = activityRef != null ? activityRef.get() : null;
            // If addToMenu never ran or the activity was collected, nothing runs, but true is
            // still returned, so the click counts as handled.
            if (activity != null) {
                // Looks up the action by item id rather than using this. For example, SWITCH_FULL
                // has ordinal 2, so item id 2 maps back to it.
                values()[item.getItemId()].execute(activity);
            }
            return true;
        }
    }

    public static final String GAME_SAVE_DIR    = "game";

    public static final String TOUR_SAVE_DIR    = "tour";

    /**
     * Base card size in unscaled units, 127 by 185, giving a height-to-width ratio of about 1.46;
     * package-private.
     */
    static final float BASIC_CARD_WIDTH  = 127f;

    static final float BASIC_CARD_HEIGHT = 185f;

    static final float BASIC_SUIT_HEIGHT = 35f;

    private CommonHelper() {
    }

    /**
     * Builds a back button whose click finishes the hosting activity. It is placed at 26,677 with
     * size 285 by 102 and text size 55, then scaled with the layout. The button is returned so the
     * caller can change it further.
     */
    public static final GameButton addBackButton(AbstractGameLayout parent) {
        final GameButton button = new GameButton(parent.getContext());
        button.setTextColor(Color.NEW_GAME_BUTTON);
        button.setTypeface(PrefApplication.getSemiboldFont());
        button.setText(R.string.back);
        button.setBackgroundResource(R.drawable.start_screen_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) {
                    return;
                }
                ((Activity) view.getContext()).finish();
            }
        });
        parent.addView(button, new AbstractGameLayout.LayoutParams(26, 677, 285, 102).setTextSize(55f).scaleProportional());
        return button;
    }

    public static Button addHelpButton(AbstractGameLayout parent, String path) {
        // The back button spans x from 26 to 311, so the help button at 331 sits 20 units to its
        // right in the same row at y 677.
        return addHelpButton(parent, 331, 677, path);
    }

    private static Button addHelpButton(AbstractGameLayout parent, int x, int y, String path) {
        final Button button = new Button(parent.getContext());
        button.setBackgroundResource(R.drawable.help_button);
        button.setOnClickListener(UiHelper.getHelpListener(path));
        // Square 102 by 102, the same height as the back button. The click opens the help page
        // given by path through UiHelper.
        parent.addView(button, new AbstractGameLayout.LayoutParams(x, y, 102, 102).scaleProportional());
        return button;
    }

    public static Button addSettingsButton(AbstractGameLayout parent, Class<? extends Activity> activityClass) {
        final Button button = new Button(parent.getContext());
        button.setBackgroundResource(R.drawable.new_game_button_pref);
        button.setOnClickListener(UiHelper.getStartActivityListener(activityClass));
        // Same row and size as the help button, but at x 847. The click starts activityClass
        // through UiHelper.
        parent.addView(button, new AbstractGameLayout.LayoutParams(847, 677, 102, 102).scaleProportional());
        return button;
    }

}
