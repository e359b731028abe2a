/*
 * Dialog that lets the player pick a card deck and a card back from lists filled by DeckAdapter
 * and ShirtAdapter. onCreate sets the card size in MarketImageManager from the screen scale, the
 * background Loader loads all sample bitmaps, and onRefreshUI makes both adapters rebind. Without
 * the full version the dialog shows a warning and a buy button; with it, an OK button. The loaded
 * bitmaps are released when the activity finishes or is destroyed.
 */
package com.fendezo.ui.market;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameActivity;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.common.views.DecorativeTextView;
import com.fendezo.ui.common.views.GameButton;
import com.fendezo.ui.common.views.GameTextView;

import java.io.IOException;

public class MarketActivity extends DialogActivity implements View.OnClickListener {

    private final DeckAdapter mDeckAdapter = new DeckAdapter(this);
    private final ShirtAdapter mShirtAdapter = new ShirtAdapter(this);

    @Override
    protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
        return new Loader();
    }

    @Override
    protected void onRefreshUI() {
        mDeckAdapter.notifyDataSetChanged();
        mShirtAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the smaller of the two scale factors keeps the card's aspect ratio and makes it
        // fit in both directions; e.g. factors 1.5 and 1.2 scale the cards by 1.2.
        float cardScaleFactor = Math.min(mDialogLayout.getScreenScaleFactorX(), mDialogLayout.getScreenScaleFactorY());
        MarketImageManager.init(cardScaleFactor);
    }

    @Override
    protected void onPause() {
        // Releasing as soon as the activity is finishing frees the bitmaps before onDestroy; the
        // later release in onDestroy finds no instance and only bumps the generation.
        super.onPause();
        if (isFinishing()) {
            MarketImageManager.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers destruction without a finishing pause; release bumps the generation as well,
        // so a Loader still running discards what it loads.
        MarketImageManager.release();
    }

    @Override
    protected void onInitDialog() {
        mDialogLayout.setBasicSize(1029, 745);
        mDialogLayout.setBackgroundResource(R.drawable.dialog_help_background);

        DecorativeTextView title = new DecorativeTextView.Builder(this, 83, 60f, R.string.market)
                .setGradient(0xFFFFAA00, 0xFFFF4B00)
                .setRightDecoration(R.drawable.dialog_help_decoration_right, 15)
                .addLayer(0xFF000000, 5, -1.5f)
                .addGradientLayer(0xFFFFE1D4, 0xFFFFEBE1, 12, 0)
                .addLayer(0xFFE5352D, 7, -1.5f)
                .build();
        mDialogLayout.addView(title, new AbstractGameLayout.LayoutParams(55, 0, 979, 83));

        View marketLayout = LayoutInflater.from(this).inflate(R.layout.market, null);

        // Without the full version the market view is added with other bounds and is followed by a
        // red warning text and a buy button.
        if (!PrefSettings.isFullVersion()) {
            mDialogLayout.addView(marketLayout, new AbstractGameLayout.LayoutParams(25, 93, 979, 437));

            GameTextView text = new GameTextView(this);
            text.setText(R.string.premium_warning);
            text.setTextColor(0xFFFF0000);
            mDialogLayout.addView(text, AbstractGameLayout.alignCenterHorizontal(550, 879, 80).setTextSize(32));

            GameButton button = new GameButton(this);
            button.setBackgroundResource(R.drawable.whist_button);
            button.setText(R.string.premium_buy_now);
            // The string resource ids double as view ids, so onClick can tell the two possible
            // buttons apart.
            button.setId(R.string.premium_buy_now);
            button.setOnClickListener(this);
            button.setTextColor(0xFF172E03);
            button.setTypeface(PrefApplication.getRegularFont());
            mDialogLayout.addView(button, AbstractGameLayout.alignCenterHorizontal(640, 500, 80).setTextSize(45));
        } else {
            mDialogLayout.addView(marketLayout, new AbstractGameLayout.LayoutParams(25, 93, 979, 527));

            GameButton button = new GameButton(this);
            button.setBackgroundResource(R.drawable.whist_button);
            button.setText(android.R.string.ok);
            button.setId(android.R.string.ok);
            button.setOnClickListener(this);
            button.setTextColor(0xFF172E03);
            button.setTypeface(PrefApplication.getRegularFont());
            mDialogLayout.addView(button, AbstractGameLayout.alignCenterHorizontal(640, 300, 80).setTextSize(45));
        }

        ListView deckList = (ListView) marketLayout.findViewById(R.id.deck_list);
        deckList.setAdapter(mDeckAdapter);

        GridView shirtGrid = (GridView) marketLayout.findViewById(R.id.shirt_grid);
        shirtGrid.setAdapter(mShirtAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.string.ok:
                finish();
                break;
            case R.string.premium_buy_now:
                // RESULT_OK without data tells the caller, which started this activity for a
                // result, that the player asked to buy; the OK button finishes without setting a
                // result.
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
        }
    }

    private static final int BUTTON_HEIGHT = 80;

    private static final class Loader extends AbstractGameActivity.AbstractLoadingTask {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Loads the bitmaps off the main thread; an IOException is printed and reported as
                // FALSE to the base loading task.
                MarketImageManager.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
    }
}
