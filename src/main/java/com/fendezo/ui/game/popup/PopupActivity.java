/*
 * Dialog activity that shows either a history view or the pool view, chosen by the event type and
 * data in its start intent. StartParams writes the event by enum name and the payload as a
 * Serializable extra, and reads them back. createDialogParams enlarges the dialog for the full
 * history. onInitDialog adds a caption, the client view and an optional premium hint, and then
 * forwards the payload to the view.
 */
package com.fendezo.ui.game.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.AbstractGameActivity;
import com.elterel.activity.DialogParams;
import com.elterel.util.ActivityStartIntentWrapper;
import com.fendezo.R;
import com.fendezo.ui.game.interfaces.ActionDispatcher;
import com.fendezo.ui.game.views.PoolView;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;

import java.io.Serializable;

public class PopupActivity extends AbstractDialogActivity {

  /**
   * Set only in onInitDialog, and stays null for an event type not handled there;
   * createBackgroundLoader then returns null.
   */
  private View mView;

  public static final class StartParams extends ActivityStartIntentWrapper {

    private static final String KEY_EVENT = "PopupActivity.StartParams.EVENT";
    private static final String KEY_DATA = "PopupActivity.StartParams.DATA";

    public StartParams(Activity parent) {
      super(parent, PopupActivity.class);
    }

    public StartParams(Intent intent) {
      super(intent);
    }

    public ServiceEventType getEvent() {
      // The event is stored by name, so valueOf restores the same constant.
      return ServiceEventType.valueOf(mIntent.getStringExtra(KEY_EVENT));
    }

    public StartParams setEvent(ServiceEventType event) {
      mIntent.putExtra(KEY_EVENT, event.name());
      return this;
    }

    public Serializable getData() {
      return mIntent.getSerializableExtra(KEY_DATA);
    }

    public StartParams setData(Serializable value) {
      mIntent.putExtra(KEY_DATA, value);
      return this;
    }
  }

  @Override
  protected DialogParams createDialogParams() {
    DialogParams params = super.createDialogParams();
    final Intent intent = getIntent();
    if (intent != null) {
      final StartParams startParams = new StartParams(intent);
      // Because of the && order, the payload is read as history data only for history events.
      if (startParams.getEvent() == ServiceEventType.NOTIFY_HISTORY
          && ServiceEvent.NOTIFY_HISTORY.getValue(startParams.getData()).type == EventConsts.HISTORY_FULL) {
        // The full history gets its own background and a width and height from integer resources;
        // every other case keeps the base params.
        params = params.buildUpon()
            .background(R.drawable.dialog_history_background).dimensions(
                getResources().getInteger(R.integer.history_dialog_width),
                getResources().getInteger(R.integer.history_dialog_height)).build();
      }
    }
    return params;
  }

  @Override
  protected void onInitDialog() {
    final Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    final StartParams startParams = new StartParams(intent);
    final ServiceEventType type = startParams.getEvent();
    final Serializable data = startParams.getData();
    // A captionId of 0 means no header is added. squared selects addSquaredClientView, which only
    // the pool uses.
    int captionId = 0;
    boolean premium = false;
    boolean squared = false;
    switch (type) {
      case NOTIFY_HISTORY: {
        final int historyType = ServiceEvent.NOTIFY_HISTORY.getValue(data).type;
        switch (historyType) {
          case EventConsts.HISTORY_NOT_AVAILABLE:
            captionId = R.string.history_not_available;
            break;
          case EventConsts.HISTORY_WIDOW:
          case EventConsts.HISTORY_WIDOW_AFTER_GAME:
            captionId = R.string.widow;
            break;
          case EventConsts.HISTORY_DISCARD:
          case EventConsts.HISTORY_DISCARD_AFTER_GAME:
            captionId = R.string.discard;
            break;
          case EventConsts.HISTORY_LAST_TRICK:
            captionId = R.string.last_trick;
            break;
          case EventConsts.HISTORY_FULL:
            captionId = R.string.history;
            break;
        }
        // bit 0x1000000 marks history shown only in the premium version
        premium = (historyType & EventConsts.AFTER_GAME_FLAG) == EventConsts.AFTER_GAME_FLAG;
        mView = new HistoryView(this);
        break;
      }
      case NOTIFY_POOL: {
        captionId = R.string.pool;
        squared = true;
        mView = new PoolView(this);
        break;
      }
    }
    if (captionId != 0) {
      addDecorativeHeader(captionId);
    }
    if (mView != null) {
      if (squared) {
        addSquaredClientView(mView);
      } else {
        addClientView(mView);
      }
      if (premium) {
        final DialogParams dialogParams = getDialogParams();
        // The hint sits above the button area, at the content bottom minus the button height.
        addRedText(R.string.premium_history_hint, dialogParams.contentBottom - dialogParams.buttonHeight);
      }
    }
    // The payload is dispatched after the view is added, so HistoryView builds its child while
    // already in the dialog.
    if (mView instanceof ActionDispatcher) {
      ((ActionDispatcher) mView).dispatchAction(ServiceEvent.fromType(type), data);
    }
  }

  @Override
  protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
    // For the full history this goes from HistoryView to DealHistoryView, which returns a
    // DealHistoryLoader.
    return mView instanceof RequiresBackgroundLoading
        ? ((RequiresBackgroundLoading) mView).createBackgroundLoader() : null;
  }
}
