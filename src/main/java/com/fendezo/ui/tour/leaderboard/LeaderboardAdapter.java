/*
 * Supplies leaderboard rows to a ListView from a TopList that can be replaced at any time.
 * setTopList swaps the list and notifies the ListView to refresh, and getView reuses
 * LeaderboardItemView rows.
 */
package com.fendezo.ui.tour.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendezo.ui.wrappers.swarm.TopList;
import com.fendezo.ui.wrappers.swarm.TopListItem;

public class LeaderboardAdapter extends BaseAdapter {

  private final Context mContext;
  private TopList mTopList;

  public LeaderboardAdapter(Context context) {
    mContext = context;
  }

  public void setTopList(TopList topList) {
    mTopList = topList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // There are zero rows until a TopList arrives, so the list does not call getItem while
    // mTopList is null.
    return mTopList != null ? mTopList.count() : 0;
  }

  @Override
  public TopListItem getItem(int i) {
    return mTopList.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
    final LeaderboardItemView view;
    if (convertView != null) {
      // Recycled views come from this adapter, which only creates LeaderboardItemView, so the cast
      // holds.
      view = (LeaderboardItemView) convertView;
    } else {
      view = new LeaderboardItemView(mContext);
    }
    final TopListItem item = getItem(i);
    view.setData(item);
    return view;
  }
}
