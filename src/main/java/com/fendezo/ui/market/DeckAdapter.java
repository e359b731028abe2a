/*
 * Feeds the market's deck list: each row shows the sample card bitmaps of one deck from
 * MarketImageManager, and tapping a row makes that deck the chosen cards resource in the full
 * version. Rows are recycled, and a ViewHolder stored in each row's tag keeps the card views and
 * the id of the deck last bound to that row. While MarketImageManager holds no instance the count
 * is zero, so no row is requested.
 */
package com.fendezo.ui.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendezo.R;
import com.fendezo.ui.common.PrefSettings;

class DeckAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;

    public DeckAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return MarketImageManager.getDeckCount();
    }

    @Override
    public MarketImageManager.DeckProperties getItem(int position) {
        return MarketImageManager.getDeck(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.market_deck_item, null);
            // The listener is set once, when the row is inflated; recycled rows keep it, which is
            // why the clicked deck is read from the holder and not from a position.
            convertView.setOnClickListener(this);
        }

        ViewHolder holder = ViewHolder.get(convertView);
        holder.apply(getItem(position));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Outside the full version taps are ignored. After the new resource is saved,
        // notifyDataSetChanged rebinds every row so the highlight moves to that deck.
        if (PrefSettings.isFullVersion()) {
            PrefSettings.setCardsResource(((ViewHolder) v.getTag()).mLastResourceId);
            notifyDataSetChanged();
        }
    }

    /* package */ static final class ViewHolder {

        private static final int[] VIEW_IDs = {
                R.id.imageView1,
                R.id.imageView2,
                R.id.imageView3,
                R.id.imageView4,
                R.id.imageView5
        };

        private String mLastResourceId;
        private final CardImageView[] mImageViews = new CardImageView[VIEW_IDs.length];

        private ViewHolder(View view) {
            for (int i = 0; i < VIEW_IDs.length; i++) {
                mImageViews[i] = (CardImageView) view.findViewById(VIEW_IDs[i]);
            }
        }

        /**
         * Binds up to five sample bitmaps, and all views in the row share one selected state, true
         * when this deck's id equals the stored cards resource. The id is recorded last so that
         * onClick on a recycled row uses the deck now shown.
         */
        public void apply(MarketImageManager.DeckProperties properties) {
            int count = Math.min(mImageViews.length, properties.bitmaps.size());
            boolean selected = properties.resource.getId().equals(PrefSettings.getCardsResource());
            for (int i = 0; i < count; i++) {
                mImageViews[i].setBitmap(properties.bitmaps.get(i));
                mImageViews[i].setSelected(selected);
            }
            mLastResourceId = properties.resource.getId();
        }

        /**
         * Creates the holder on a row's first bind and reuses the cached one afterwards, so
         * findViewById runs once per row.
         */
        public static ViewHolder get(View view) {
            ViewHolder holder;
            if (view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
