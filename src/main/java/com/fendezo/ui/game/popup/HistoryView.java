/*
 * Shows one piece of deal history in a frame, choosing the child view from the type carried by a
 * NOTIFY_HISTORY event. Widow and discard types, including their after-game forms, become an
 * opened WidowView, the last trick a TrickView and the full history a DealHistoryView.
 * createBackgroundLoader passes through to that child when it needs loading, which is how the full
 * history rows get filled.
 */
package com.fendezo.ui.game.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.elterel.activity.AbstractGameActivity;
import com.fendezo.ui.game.interfaces.ActionDispatcher;
import com.fendezo.ui.game.views.cards.TrickView;
import com.fendezo.ui.game.views.cards.WidowView;
import com.fendezo.ui.service.data.HistoryData;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.ServiceEvent;

public class HistoryView extends FrameLayout implements ActionDispatcher, RequiresBackgroundLoading {

  private View mView;

  public HistoryView(Context context) {
    super(context);
  }

  @Override
  public void dispatchAction(ServiceEvent<?> event, Object arg) {
    // Other events are ignored.
    if (event != ServiceEvent.NOTIFY_HISTORY) {
      return;
    }
    final HistoryData historyData = ServiceEvent.NOTIFY_HISTORY.getValue(arg);
    switch (historyData.type) {
      case EventConsts.HISTORY_WIDOW:
      case EventConsts.HISTORY_DISCARD:
      case EventConsts.HISTORY_WIDOW_AFTER_GAME:
      case EventConsts.HISTORY_DISCARD_AFTER_GAME: {
        final WidowView widowView = new WidowView(getContext());
        widowView.setOpen(true);
        widowView.showWidow(historyData.getCardSet(), true);
        mView = widowView;
        break;
      }
      case EventConsts.HISTORY_LAST_TRICK: {
        final TrickView trickView = new TrickView(getContext());
        trickView.setTrick(historyData.getTrickData());
        mView = trickView;
        break;
      }
      case EventConsts.HISTORY_FULL: {
        final DealHistoryView dealHistoryView = new DealHistoryView(getContext());
        dealHistoryView.setHistory(historyData.getFullHistory());
        mView = dealHistoryView;
        break;
      }
    }
    // A type not listed above builds no child, and then nothing is added.
    if (mView != null) {
      addView(mView);
    }
  }

  @Override
  public AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
    // Null when there is no child or the child needs no loading.
    return mView instanceof RequiresBackgroundLoading
        ? ((RequiresBackgroundLoading) mView).createBackgroundLoader() : null;
  }
}
