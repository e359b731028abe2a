/*
 * Shows each prepared shirt as a single CardImageView cell, built in code, with the shirt's
 * resource id stored as the view's tag. When the full-version flag is true, a click saves that id
 * through AbstractSettings.setShirtResource and refreshes the grid, so only the matching cell is
 * drawn opaque.
 */
package com.elterel.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elterel.application.AbstractSettings;

/**
 * Адаптер для списка рубашек
 *
 */
class ShirtAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Контекст приложения
     */
    private final Context mContext;
    /**
     * Флаг - полная версия куплена
     */
    private final boolean mIsFullVersion;
    /**
     * Класс загрузчик изображений
     */
    private final MarketImageManager mMarketImageManager;

    /**
     * Создание адаптера списка рубашек
     *
     * @param context            Контекст приложения
     * @param isFullVersion      Признак покупки полной версии
     * @param marketImageManager Подготовленные изображения
     */
    public ShirtAdapter(Context context, boolean isFullVersion,
                        MarketImageManager marketImageManager) {
        mContext = context;
        mIsFullVersion = isFullVersion;
        mMarketImageManager = marketImageManager;
    }

    @Override
    public int getCount() {
        return mMarketImageManager.getShirtCount();
    }

    @Override
    public MarketImageManager.ShirtProperties getItem(int position) {
        return mMarketImageManager.getShirt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketImageManager.ShirtProperties shirtProperties;
        CardImageView imageView;

        shirtProperties = getItem(position);

        if (convertView != null) {
            // The cast holds because getView only ever hands out CardImageView cells.
            imageView = (CardImageView) convertView;
        } else {
            imageView = new CardImageView(mContext);
            imageView.setOnClickListener(this);
        }

        imageView.setBitmap(shirtProperties.bitmap);
        // The tag is rewritten on every bind so a recycled cell's click reports the shirt it now
        // shows.
        imageView.setTag(shirtProperties.resourceId);
        // CardImageView draws unselected cells with reduced alpha, so this comparison decides
        // which cell looks active.
        imageView.setSelected(shirtProperties.resourceId.equals(AbstractSettings.
                getShirtResource()));
        return imageView;
    }

    @Override
    public void onClick(View v) {
        if (!mIsFullVersion) {
            return;
        }
        // Reads the id that getView stored in the tag.
        AbstractSettings.setShirtResource((String) v.getTag());
        notifyDataSetChanged();
    }
}
