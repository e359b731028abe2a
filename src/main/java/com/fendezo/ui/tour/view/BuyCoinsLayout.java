/*
 * Lays out the coin shop screen on a fixed design grid. Five BillingItem offers each get a title
 * text, a picture and a buy button, and the screen also has a balance view and a back button. The
 * constructor places every view with explicit x, y, width and height LayoutParams. Pictures and
 * buttons are kept in lists and tagged with their BillingItem, so setButtonListener can attach one
 * listener to all of them and the listener can tell which offer was tapped.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.DecorativeTextView;
import com.elterel.view.GameButton;
import com.fendezo.R;
import com.fendezo.ui.common.BillingItem;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.settings.PrefSettings;

import java.util.ArrayList;
import java.util.List;

public class BuyCoinsLayout extends AbstractGameLayout {
    
    private List<ImageView> mImages;
    private List<GameButton> mBuyBtns;
    private CashView mCashView;
    
    public BuyCoinsLayout(Context context) {
        this(context, null);
    }

    public BuyCoinsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);        
        
        setBackgroundResource(R.drawable.new_game_background);
        
        mBuyBtns = new ArrayList<GameButton>();
        mImages = new ArrayList<ImageView>();
        
        // The arguments are the item, the picture, the title stroke colour, then the title and
        // picture positions as x, y, width, height. These coin-pack positions are scaled
        // proportionally.
        addCashImage(BillingItem.COINS_BIG_PACK,
                R.drawable.coins_big,
                0xff96bf0b,
                new LayoutParams(256, 81, 250, 70).scaleProportional(),
                new LayoutParams(290, 110, 258, 153).scaleProportional());
        
        addCashImage(BillingItem.COINS_HUGE_PACK,
                R.drawable.coins_huge,
                0xffe6352f,
                new LayoutParams(666, 69, 296, 70).scaleProportional(),
                new LayoutParams(664, 90, 391, 191).scaleProportional());
        
        addCashImage(BillingItem.COINS_MEDIUM_PACK,
                R.drawable.coins_medium,
                0xff004411,
                new LayoutParams(131, 364, 209, 70).scaleProportional(),
                new LayoutParams(144,398, 184, 125).scaleProportional());
        
        addCashImage(BillingItem.COINS_SMALL_PACK,
                R.drawable.coins_small,
                0xff004411,
                new LayoutParams(528, 404, 180, 70).scaleProportional(),
                new LayoutParams(548,447, 130, 78).scaleProportional());
        
        // Unlike the four coin packs above, the positions for this item are used unscaled.
        addCashImage(BillingItem.MAGIC_COIN,
                R.drawable.coin_x2,
                0xff004411,
                new LayoutParams(861, 350, 357, 70),
                new LayoutParams(861,412, 357, 120));
        
        // Buttons
        
        addButton(BillingItem.COINS_BIG_PACK, 0, 290, 259, 258);
        addButton(BillingItem.COINS_HUGE_PACK, 0, 664, 259, 391);
        addButton(BillingItem.COINS_MEDIUM_PACK, 0, 131, 529, 209);
        addButton(BillingItem.COINS_SMALL_PACK, 0, 528, 529, 180);
        // When PrefSettings reports the magic coin as already owned, the button shows the
        // purchased caption. Otherwise a resId of 0 makes addButton build the price caption.
        addButton(BillingItem.MAGIC_COIN,
                PrefSettings.getMagicCoin() ? R.string.purchased : 0,
                861, 529, 357);
        
        // The balance text is filled in only when updateCash is called.
        mCashView = new CashView(context);        
        mCashView.addTo(this, 644);
        
        CommonHelper.addBackButton(this);
        
    }

    /**
     * Each button sits in a CenterAligner of the given width and a fixed height of 100, which
     * centres it horizontally. A resId greater than 0 supplies the caption directly. Otherwise
     * marketItem.price is formatted into the buy_coins_btn_caption string.
     */
    private void addButton(BillingItem marketItem, int resId, int x, int y,
            int width) {
        GameButton btn = new GameButton(getContext());
        btn.setTypeface(PrefApplication.getSemiboldFont());
        btn.setBackgroundResource(R.drawable.start_screen_button);
        btn.setTextColor(0xff002609);
        if (resId > 0) {
            btn.setText(resId);
        } else {
            String caption = String.format(
                getResources().getString(R.string.buy_coins_btn_caption),
                marketItem.price);
            btn.setText(caption);
        }
        btn.setTag(marketItem);
        CenterAligner centerAligner = new CenterAligner(getContext());
        centerAligner.setBasicDimensions(width, 100);
        centerAligner.addView(btn, alignCenterHorizontal(0, -2, -2)
                        .setTextSize(52));
        addView(centerAligner, new LayoutParams(x, y, width, 100));
                
        // Keeping the button in mBuyBtns is what lets setButtonListener reach it later.
        mBuyBtns.add(btn);
    }

    /**
     * Items with a positive coinsCount get a title formatted from that count at text size 70.
     * Other items get the double_win string at size 35. Both titles are white with a stroke layer
     * in strokeColor, and the image is tagged so that taps on it also identify the item.
     */
    private void addCashImage(BillingItem marketItem, int resId,
            int strokeColor, LayoutParams textLp, LayoutParams imageLp) {

        Resources res = getContext().getResources();
        String title = null;
        float textSize;
        if (marketItem.coinsCount > 0) {
            title = String.format("%s",
                    String.format(res.getString(R.string.cash_title_formatted)
                            , marketItem.coinsCount));
            textSize = 70;
        } else {
            title = res.getString(R.string.double_win);
            textSize = 35;
        }
        DecorativeTextView.Builder viewBuilder =
                new DecorativeTextView.Builder(getContext(),
                        70, textSize , title, PrefApplication.getSemiboldFont());
        DecorativeTextView textView = viewBuilder
                .setCenter()
                .setColor(0xffffffff)
                .addLayer(strokeColor, 7f, -1.5f)
                .build();
        addView(textView, textLp);


        ImageView imgView = new ImageView(getContext());
        imgView.setImageResource(resId);
        imgView.setTag(marketItem);
        addView(imgView, imageLp);
        mImages.add(imgView);
    }
    
    /**
     * Only views already in mBuyBtns and mImages receive the listener, so call this after
     * construction.
     */
    public void setButtonListener(final View.OnClickListener listener) {
        for (GameButton btn : mBuyBtns) {
            btn.setOnClickListener(listener);
        }
        for (ImageView imgView : mImages) {
            imgView.setOnClickListener(listener);
        }
    }
    
    /**
     * Re-reads the coin count from settings through CashView. Call it after a purchase changes the
     * balance.
     */
    public void updateCash() {
        mCashView.update();
    }
    
    /**
     * Lets the caller set the base layout's mBasicWidth and mBasicHeight, so addButton can give
     * each wrapper the same size as its slot.
     */
    private static class CenterAligner extends AbstractGameLayout {

        public CenterAligner(Context context) {
            super(context);
        }
        
        public void setBasicDimensions(int width, int height) {
            mBasicWidth = width;
            mBasicHeight = height;
        }
        
    }
}
