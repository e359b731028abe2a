/*
 * Shows the leaderboard in a dialog. onInitDialog builds a title, a ListView backed by
 * LeaderboardAdapter and a notification text over the same area, then asks SwarmConnect to load
 * the data with this activity as the callback. Each callback maps to a State, and setState shows
 * either the message or the list and starts or ends the background loading indicator.
 */
package com.fendezo.ui.tour.leaderboard;

import android.view.View;
import android.widget.ListView;

import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.DialogActivity;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.views.DecorativeTextView;
import com.fendezo.ui.common.views.GameTextView;
import com.fendezo.ui.wrappers.swarm.SwarmConnect;
import com.fendezo.ui.wrappers.swarm.TopList;

public class LeaderboardActivity extends DialogActivity implements SwarmConnect.LeaderboardCallback {

  /**
   * Each state holds the string resource of the message to show, or 0 when the list should be
   * shown instead.
   */
  private enum State {
    NOT_AVAILABLE(R.string.leaderboard_need_login),
    OFFLINE(R.string.leaderboard_offline),
    UPDATE_STARTED(0),
    UPDATE_FINISHED(0),
    ;

    private final int textId;

    State(int textId) {
      this.textId = textId;
    }
  }

  private LeaderboardAdapter mAdapter;
  private GameTextView mNotifyText;
  private ListView mLeadersList;

  @Override
  protected void onInitDialog() {
    mDialogLayout.setBasicSize(1029, 745);
    mDialogLayout.setBackgroundResource(R.drawable.dialog_help_background);

    final DecorativeTextView title = new DecorativeTextView.Builder(this, 83, 60.0f, R.string.leaderboard)
        .setGradient(0xFFFFAA00, 0xFFFF4B00)
        .setRightDecoration(R.drawable.dialog_help_decoration_right, 15)
        .addLayer(0xFF000000, 5, -1.5f)
        .addGradientLayer(0xFFFFE1D4, 0xFFFFEBE1, 12, 0)
        .addLayer(0xFFE5352D, 7, -1.5f).build();
    mDialogLayout.addView(title, new AbstractGameLayout.LayoutParams(55, 0, 979, 83));

    mAdapter = new LeaderboardAdapter(this);
    mLeadersList = new ListView(this);
    mLeadersList.setDivider(null);
    mLeadersList.setDividerHeight(0);
    mLeadersList.setAdapter(mAdapter);
    mDialogLayout.addView(mLeadersList, new AbstractGameLayout.LayoutParams(25, 108, 979, 612));

    mNotifyText = new GameTextView(this);
    mNotifyText.setTextColor(0xFF172E03);
    mNotifyText.setTypeface(PrefApplication.getRegularFont());
    // This uses the same rectangle as the list, so the two views overlap and setNotification keeps
    // only one of them visible.
    mDialogLayout.addView(mNotifyText, new AbstractGameLayout.LayoutParams(25, 108, 979, 612).setTextSize(45));

    // The load is requested last because the callbacks use mAdapter, mLeadersList and mNotifyText,
    // which must already exist.
    SwarmConnect.loadLeaderboard(this);
  }

  /**
   * A null string hides the text and shows the list. Any non-null string, even an empty one, shows
   * the text and hides the list. Passing null leaves the old text in place.
   */
  private void setNotification(String str) {
    if (str != null)
      mNotifyText.setText(str);
    mNotifyText.setVisibility(str != null ? View.VISIBLE : View.GONE);
    mLeadersList.setVisibility(str != null ? View.GONE : View.VISIBLE);
  }

  private void setState(State state) {
    // A textId of 0 means there is no message. For example, UPDATE_STARTED passes null, so the
    // list stays visible while loading.
    setNotification(state.textId > 0 ? getResources().getString(state.textId) : null);
    switch (state) {
      case NOT_AVAILABLE:
      case OFFLINE:
      case UPDATE_FINISHED:
        backgroundLoadingEnded(null);
        break;

      case UPDATE_STARTED:
        backgroundLoadingStarted(null);
        break;

      default:
        break;
    }
  }

  @Override
  public void onLeaderboardLoadingStarted() {
    setState(State.UPDATE_STARTED);
  }

  @Override
  public void onLeaderboardLoadingFinished(TopList topList) {
    // The state is set first so the list becomes visible, and the adapter then tells it about the
    // new rows.
    setState(State.UPDATE_FINISHED);
    mAdapter.setTopList(topList);
  }

  @Override
  public void onLeaderboardLoadingCancelled() {
    // A cancelled load shows the message that asks the user to log in.
    setState(State.NOT_AVAILABLE);
  }

  @Override
  public void onLeaderboardLoadingOffline() {
    setState(State.OFFLINE);
  }

  @Override
  protected boolean closeOnStop() {
    return false;
  }
}
