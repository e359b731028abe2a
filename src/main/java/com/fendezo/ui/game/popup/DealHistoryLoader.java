/*
 * Turns a PortableDealHistory into the rows shown by DealHistoryAdapter, where a null entry stands
 * for a divider. doInBackground first walks the recorded history items into bidding, discard,
 * whist, card and offer rows, and then appends six score rows. publishProgress then has
 * onProgressUpdate hand the finished list to the adapter. Columns are placed through the factory
 * shared with the view, so the rows line up with its header.
 */
package com.fendezo.ui.game.popup;

import com.elterel.activity.AbstractGameActivity;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.history.PortableDealHistory;
import com.fendezo.ui.common.utils.CardStringBuilder;
import com.fendezo.ui.common.utils.SuitSpanFactory;
import com.fendezo.ui.integration.CoreWrapper;

import java.util.ArrayList;
import java.util.List;

public class DealHistoryLoader extends AbstractGameActivity.AbstractLoadingTaskCompat {

  private final List<DealHistoryItem> mData = new ArrayList<DealHistoryItem>();
  private final PortableDealHistory mHistory;
  private final DealHistoryItem.Factory mItemFactory;
  private final DealHistoryAdapter mAdapter;

  public DealHistoryLoader(
      PortableDealHistory history, DealHistoryItem.Factory itemFactory, DealHistoryAdapter adapter) {
    mHistory = history;
    mItemFactory = itemFactory;
    mAdapter = adapter;
  }

  /**
   * Zero shows as a dash: 0 gives "-" and 12 gives "12".
   */
  private static String intToStr(int value) {
    return value == 0 ? "-" : Integer.toString(value);
  }

  /**
   * Adds one row per score field, each with every player's value in that player's column: tricks,
   * pool, mountain, whists, total and delta. The whists cell joins left and right whists, so 0 and
   * 7 give "- / 7".
   */
  private void addScoreItems() {
    final PlayerType[] types = PlayerType.values();
    DealHistoryItem item = mItemFactory.newItem();
    item.setTitle(R.string.deal_history_tricks);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).trickCount));
    }
    mData.add(item);
    item = mItemFactory.newItem();
    item.setTitle(R.string.pool);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).pool));
    }
    mData.add(item);
    item = mItemFactory.newItem();
    item.setTitle(R.string.deal_history_mountain);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).mountain));
    }
    mData.add(item);
    item = mItemFactory.newItem();
    item.setTitle(R.string.deal_history_whists);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).whistLeft)
          + " / " + intToStr(mHistory.getScore(type).whistRight));
    }
    mData.add(item);
    item = mItemFactory.newItem();
    item.setTitle(R.string.deal_history_total);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).total));
    }
    mData.add(item);
    item = mItemFactory.newItem();
    item.setTitle(R.string.deal_history_delta);
    for (PlayerType type : types) {
      item.setByPlayeType(type, intToStr(mHistory.getScore(type).totalDelta));
    }
    mData.add(item);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // Log rows come before score rows, and the adapter gets the list only after both are built.
    addLogItems(new SuitSpannable.Factory());
    addScoreItems();
    // The progress value is not read; onProgressUpdate passes the whole list.
    publishProgress(0);
    return true;
  }

  /**
   * Appends a null divider unless the list already ends with one, so dividers never double up. On
   * an empty list it still adds one.
   */
  private void addDivider() {
    if (0 == mData.size() || mData.get(mData.size() - 1) != null) {
      mData.add(null);
    }
  }

  /**
   * A row gathers successive entries of one type, one per player column. A row closes when the
   * type changes, when the entry has no player, or when its player's column is left of the
   * previous player's, meaning the round wrapped. Only the first two cases add a divider and let
   * the next row take a title; a wrap just starts an untitled row. With columns A, B, C, bids by
   * A, B, C and then A fill one titled row, and the second A bid opens an untitled row.
   */
  private void addLogItems(SuitSpanFactory spanFactory) {
    int cardNumber = 0;
    DealHistoryItem item = null;
    PlayerType prevPlayer = null;
    PortableDealHistory.ItemType prevItemType = null;
    // True while the next row opens a section and should receive a title. It starts true, so a
    // first entry that has a player gets one.
    boolean sectionCreated = true;
    for (int i = 0, size = mHistory.getHistoryItemCount(); i != size; ++i) {
      final PortableDealHistory.BasicHistoryItem basicItem = mHistory.getHistoryItem(i);
      // False for the first entry, which has no earlier type to compare with.
      final boolean itemTypeChanged = prevItemType != null && prevItemType != basicItem.type;
      if (itemTypeChanged || basicItem.playerType == null
          || prevPlayer != null && mItemFactory.comparePlayers(basicItem.playerType, prevPlayer) < 0) {
        if (item != null) {
          mData.add(item);
          if (itemTypeChanged || basicItem.playerType == null) {
            addDivider();
            sectionCreated = true;
          } else {
            sectionCreated = false;
          }
        } else {
          // No open row yet, so nothing is added and the new row gets no title.
          sectionCreated = false;
        }
        item = null;
      }
      if (item == null) {
        item = mItemFactory.newItem();
      }
      switch (basicItem.type) {
        // Bids and contracts are filled the same way; only the title differs.
        case BID:
        case CONTRACT: {
          final Bid bid = ((PortableDealHistory.BidHistoryItem) basicItem).bid;
          if (sectionCreated) {
            item.setTitle(basicItem.type == PortableDealHistory.ItemType.CONTRACT
                ? R.string.deal_history_contract : R.string.deal_history_bidding);
          }
          item.setByPlayeType(
              basicItem.playerType, new CardStringBuilder(spanFactory)
                  .append(CoreWrapper.getBidCaption(bid)).append(bid.trump).build());
          break;
        }
        case DISCARD: {
          final ICardSet discard = ((PortableDealHistory.DiscardHistoryItem) basicItem).getDiscard();
          if (sectionCreated) {
            item.setTitle(R.string.deal_history_discard);
          }
          item.setByPlayeType(
              basicItem.playerType, new CardStringBuilder(spanFactory).append(discard, "").build());
          break;
        }
        case WHIST: {
          final Whist whist = ((PortableDealHistory.WhistHistoryItem) basicItem).whist;
          if (sectionCreated) {
            item.setTitle(R.string.deal_history_whisting);
          }
          item.setByPlayeType(basicItem.playerType, CoreWrapper.getWhistCaption(whist));
          break;
        }
        case CARD: {
          final Card card = ((PortableDealHistory.CardHistoryItem) basicItem).card;
          // Entries without a player count up cardNumber. A valid card fills the no-player column.
          // Any other card starts a section titled with the count so far, such as "3." for the
          // third such entry. The divider call adds nothing when closing the previous row already
          // added one.
          if (basicItem.playerType == null) {
            ++cardNumber;
            if (card.isValidCard) {
              item.setByPlayeType(null, new CardStringBuilder(spanFactory).append(card).build());
            } else {
              addDivider();
              item.setTitle(Integer.toString(cardNumber) + ".");
            }
          } else {
            item.setByPlayeType(
                basicItem.playerType, new CardStringBuilder(spanFactory).append(card).build());
          }
          break;
        }
        // An offer of 5 shows as "= 5".
        case OFFER: {
          final int offer = ((PortableDealHistory.OfferHistoryItem) basicItem).count;
          if (sectionCreated) {
            item.setTitle(R.string.deal_history_offer);
          }
          item.setByPlayeType(basicItem.playerType, String.format("= %d", offer));
        }
      }
      // Remembered for the next entry's grouping test.
      prevItemType = basicItem.type;
      prevPlayer = basicItem.playerType;
    }
    // Flushes the last open row and ends the log with a divider before the score rows.
    if (item != null) {
      mData.add(item);
    }
    addDivider();
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    mAdapter.setData(mData);
  }
}
