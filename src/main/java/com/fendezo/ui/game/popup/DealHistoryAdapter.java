/*
 * Backs a list of deal history rows with two row kinds, chosen per position by whether the entry
 * is null. Keeping the kinds separate means a recycled view is only ever reused for a row of its
 * own kind.
 */
package com.fendezo.ui.game.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendezo.PrefApplication;
import com.fendezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the deal history list; a null entry is a divider. The list is for display only.
 */
class DealHistoryAdapter extends BaseAdapter {

  private static final int TYPE_ITEM = 0;
  private static final int TYPE_DIVIDER = 1;

  private final Context mContext;
  /**
   * Starts empty so the list shows no rows before setData. setData keeps the caller's list without
   * copying it, and only its notifyDataSetChanged call makes the list redraw.
   */
  private List<DealHistoryItem> mData = new ArrayList<DealHistoryItem>();

  DealHistoryAdapter(Context context) {
    mContext = context;
  }

  void setData(List<DealHistoryItem> data) {
    mData = data;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public DealHistoryItem getItem(int position) {
    return mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Must equal the number of distinct values getItemViewType returns, TYPE_ITEM and
    // TYPE_DIVIDER.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return mData.get(position) == null ? TYPE_DIVIDER : TYPE_ITEM;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Returning false for every position means no row can be tapped or selected.
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final DealHistoryItem item = mData.get(position);
    if (item == null) {
      // Because dividers have their own view type, a non-null convertView here is a divider view
      // and is returned unchanged.
      return convertView != null ? convertView
          : LayoutInflater.from(mContext).inflate(R.layout.deal_history_divider, parent, false);
    }
    // The cast holds because a recycled view passed here comes from an item row.
    DealHistoryItemView view = (DealHistoryItemView) convertView;
    if (view == null) {
      view = new DealHistoryItemView(mContext);
      // The font is set only when the view is created; a recycled view keeps the font it already
      // has.
      view.setTypeface(PrefApplication.getRegularFont());
    }
    view.setHistoryItem(item);
    return view;
  }
}
