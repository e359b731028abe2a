/*
 * Shows a full deal history as a list. It has a fixed header with player names, a list header with
 * each player's dealt cards and the widow, and rows that DealHistoryLoader fills later. setHistory
 * must run first: it builds the column mapping from getHand1, sets up both headers and attaches an
 * empty adapter. createBackgroundLoader returns null until then, and afterwards a loader that
 * shares the same history, factory and adapter.
 */
package com.fendezo.ui.game.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elterel.activity.AbstractGameActivity;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.history.PortableDealHistory;
import com.fendezo.ui.common.utils.CardStringBuilder;
import com.fendezo.ui.integration.CoreWrapper;

public class DealHistoryView extends LinearLayout implements RequiresBackgroundLoading {

  /**
   * The two arrays are parallel: entry i of PLAYER_NAMES names entry i of PLAYER_TYPES. The column
   * each name lands in still comes from the factory, not from this order.
   */
  private static final PlayerType[] PLAYER_TYPES = {
    PlayerType.RIGHT, PlayerType.BOTTOM, PlayerType.LEFT
  };
  private static final int[] PLAYER_NAMES = {
    R.string.right_player, R.string.bottom_player, R.string.left_player
  };

  private final ListView mListView;
  private DealHistoryAdapter mAdapter;
  private PortableDealHistory mHistory;
  private DealHistoryItem.Factory mItemFactory;

  public DealHistoryView(Context context) {
    super(context);

    inflate(context, R.layout.deal_history_view, this);
    mListView = (ListView) findViewById(R.id.list_view);
    mListView.setDivider(null);
  }

  /**
   * Each player's cell has one line per suit holding cards: the suit, then its ranks in ascending
   * order, each followed by a space. Empty suits are skipped, and no newline comes before the
   * first line.
   */
  private void addHeader(Context context) {
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    final SuitSpannable.Factory spanFactory = new SuitSpannable.Factory();
    final DealHistoryItem item = mItemFactory.newItem();
    for (PlayerType type : PLAYER_TYPES) {
      final CardStringBuilder csb = new CardStringBuilder(spanFactory);
      final ICardSet cards = mHistory.getDealCards(type);
      boolean first = true;
      for (Suit suit : Suit.SUITS) {
        final Card[] suitCards = cards.listAsc(suit);
        if (suitCards.length != 0) {
          if (first) {
            first = false;
          } else {
            csb.append('\n');
          }
          csb.append(suit);
          for (Card card : suitCards) {
            csb.append(CoreWrapper.getRankCaption(card.rank));
            csb.append(' ');
          }
        }
      }
      item.setByPlayeType(type, csb.build());
    }
    // The widow goes into the title, its cards separated by newlines.
    item.setTitle(
        new CardStringBuilder(spanFactory).append(mHistory.getWidow(), "\n").build());
    final DealHistoryItemView itemView =
        new DealHistoryItemView(context, R.layout.deal_history_header);
    itemView.setTypeface(PrefApplication.getRegularFont());
    itemView.setHistoryItem(item);
    // Both header views are added before setHistory calls setAdapter, which older ListView
    // releases require.
    mListView.addHeaderView(itemView);
    mListView.addHeaderView(layoutInflater.inflate(R.layout.deal_history_divider, null));
  }

  private DealHistoryItem getPlayerNamesItem() {
    final DealHistoryItem item = mItemFactory.newItem();
    for (int i = 0; i != PLAYER_TYPES.length; ++i) {
      item.setByPlayeType(PLAYER_TYPES[i], PLAYER_NAMES[i]);
    }
    return item;
  }

  /**
   * Fills the layout's list_header row, which sits outside the list, in the semibold font.
   */
  private void initHeader() {
    final DealHistoryItemView headerView = (DealHistoryItemView) findViewById(R.id.list_header);
    headerView.setTypeface(PrefApplication.getSemiboldFont());
    headerView.setHistoryItem(getPlayerNamesItem());
  }

  /**
   * Order matters: the factory must exist before either header is built, and the headers before
   * the adapter is set.
   */
  public void setHistory(PortableDealHistory history) {
    mHistory = history;
    mItemFactory = new DealHistoryItem.Factory(mHistory.getHand1());
    initHeader();
    addHeader(getContext());
    mAdapter = new DealHistoryAdapter(getContext());
    mListView.setAdapter(mAdapter);
  }

  @Override
  public AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
    if (mHistory != null && mAdapter != null) {
      return new DealHistoryLoader(mHistory, mItemFactory, mAdapter);
    }
    return null;
  }
}
