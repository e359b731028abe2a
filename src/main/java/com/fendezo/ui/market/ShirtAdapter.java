/*
 * Feeds the market's card-back grid: each cell is a bare CardImageView showing one back from
 * MarketImageManager, tagged with its resource id and highlighted when that id is the stored shirt
 * resource. In the full version a tap stores the tagged id and rebinds all cells so the highlight
 * moves; otherwise taps do nothing.
 */
package com.fendezo.ui.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendezo.ui.common.PrefSettings;

class ShirtAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;

    public ShirtAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return MarketImageManager.getShirtCount();
    }

    @Override
    public MarketImageManager.ShirtProperties getItem(int position) {
        return MarketImageManager.getShirt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketImageManager.ShirtProperties item = getItem(position);

        CardImageView view;
        if (convertView != null) {
            view = (CardImageView) convertView;
        } else {
            view = new CardImageView(mContext);
            view.setOnClickListener(this);
        }

        view.setBitmap(item.bitmap);
        // The tag is rewritten on every bind, so a recycled cell reports the back it currently
        // shows.
        view.setTag(item.resource.getId());
        view.setSelected(item.resource.getId().equals(PrefSettings.getShirtResource()));

        return view;
    }

    @Override
    public void onClick(View v) {
        if (PrefSettings.isFullVersion()) {
            PrefSettings.setShirtResource((String) v.getTag());
            notifyDataSetChanged();
        }
    }
}
