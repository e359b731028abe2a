/*
 * Feeds the decks held by a prepared MarketImageManager into list rows, each row showing a deck's
 * sample cards in up to four CardImageView slots. A row is inflated once, gets a ViewHolder stored
 * in its tag, and is refilled for whatever position it shows. When the full-version flag is true,
 * a click saves that row's deck id through AbstractSettings.setCardsResource and refreshes the
 * list, so every row recomputes whether it is the selected deck.
 */
package com.elterel.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elterel.R;
import com.elterel.application.AbstractSettings;

/**
 * Адаптер для списка колод
 *
 */
class DeckAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Презентер лэйаута каждого элемента списка
     */
    private final LayoutInflater mLayoutInflater;
    /**
     * Флаг - полная версия куплена
     */
    private final boolean mIsFullVersion;
    /**
     * Класс загрузчик изображений
     */
    private final MarketImageManager mMarketImageManager;

    /**
     * Создание адаптера списка колод
     *
     * @param context            Контекст приложения
     * @param isFullVersion      Признак покупки полной версии
     * @param marketImageManager Подготовленные изображения
     */
    public DeckAdapter(Context context, boolean isFullVersion,
                       MarketImageManager marketImageManager) {
        mLayoutInflater = LayoutInflater.from(context);
        mIsFullVersion = isFullVersion;
        mMarketImageManager = marketImageManager;

    }

    @Override
    public int getCount() {
        return mMarketImageManager.getDeckCount();
    }

    @Override
    public MarketImageManager.DeckProperties getItem(int position) {
        return mMarketImageManager.getDeck(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.market_deck_item, null);
            // The listener is set only at inflation; recycled rows keep it, so this adapter
            // handles every row's clicks.
            convertView.setOnClickListener(this);
        }
        // The holder is reused with the row, but apply must run on every call because a recycled
        // row still shows the previous position's deck.
        ViewHolder.get(convertView).apply(getItem(position));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ViewHolder viewHolder;
        if (!mIsFullVersion) {
            return;
        }
        // The tag was set by ViewHolder.get in getView, and mLastResourceId is the deck last
        // applied to this row, so it matches the row that was clicked.
        viewHolder = (ViewHolder) v.getTag();
        AbstractSettings.setCardsResource(viewHolder.mLastResourceId);
        // Rebinds visible rows so the old choice dims and the new one draws opaque.
        notifyDataSetChanged();
    }


    /**
     * Холдер отдельного элемента списка
     */
    static final class ViewHolder {

        /**
         * Array order maps each slot to a bitmap index: imageView1 shows bitmaps[0], imageView4
         * shows bitmaps[3].
         */
        private static final int VIEW_IDs[] = new int[]{R.id.imageView1, R.id.imageView2,
                R.id.imageView3, R.id.imageView4};

        private final CardImageView mImageViews[];
        private String mLastResourceId;

        private ViewHolder(View parent) {
            mImageViews = new CardImageView[VIEW_IDs.length];
            for (int i = 0; i < VIEW_IDs.length; i++) {
                mImageViews[i] = (CardImageView) parent.findViewById(VIEW_IDs[i]);
            }
        }

        public void apply(MarketImageManager.DeckProperties deckProperties) {
            boolean selected;
            int count;

            // A deck with six bitmaps shows only the first four, since only four slots exist.
            count = Math.min(mImageViews.length, deckProperties.bitmaps.length);
            // All slots in a row share one selected state, true only when this deck's id equals
            // the stored cards resource.
            selected = deckProperties.resourceId.equals(AbstractSettings.getCardsResource());
            for (int i = 0; i < count; i++) {
                mImageViews[i].setBitmap(deckProperties.bitmaps[i]);
                mImageViews[i].setSelected(selected);
            }

            // Kept so onClick can tell which deck this row currently shows.
            mLastResourceId = deckProperties.resourceId;
        }

        public static ViewHolder get(View parent) {
            ViewHolder result;

            if (parent.getTag() != null) {
                result = (ViewHolder) parent.getTag();
            } else {
                result = new ViewHolder(parent);
                parent.setTag(result);
            }

            return result;
        }

    }

}
