/*
 * Holds one row of the deal history table: an optional title, a column for entries with no player,
 * and three player columns. Factory fixes which column each PlayerType fills. It walks from a
 * given first player with next(), so that player gets column 0, the following one column 1 and the
 * next one column 2. Every item it makes shares that one mapping array.
 */
package com.fendezo.ui.game.popup;

import com.fendezo.PrefApplication;
import com.fendezo.core.game.PlayerType;

public class DealHistoryItem {

  /*package*/ static class Column {

    private CharSequence mValue;

    public CharSequence get() {
      return mValue;
    }

    public void set(CharSequence value) {
      mValue = value;
    }
  }

  public static class Factory {

    /**
     * Indexed by PlayerType ordinal, each slot holds that player's column index, 0 to 2.
     */
    private final int[] mValues = new int[3];

    public Factory(PlayerType first) {
      final int size = mValues.length;
      for (int i = 0; i != size; ++i) {
        mValues[first.ordinal()] = i;
        first = first.next();
      }
    }

    public DealHistoryItem newItem() {
      return new DealHistoryItem(mValues);
    }

    /**
     * Subtracts column indexes, so a negative result means the first player's column lies left of
     * the second's.
     */
    public int comparePlayers(PlayerType first, PlayerType second) {
      return mValues[first.ordinal()] - mValues[second.ordinal()];
    }
  }


  private final Column mTitle = new Column();
  private final Column mNullColumn = new Column();
  private final Column[] mColumns = new Column[3];
  private final int[] mPlayerValues;

  /**
   * Keeps the factory's array itself, so every item from one factory maps players the same way.
   */
  DealHistoryItem(int[] playerValues) {
    for (int i = 0, size = mColumns.length; i != size; ++i) {
      mColumns[i] = new Column();
    }
    mPlayerValues = playerValues;
  }

  public CharSequence getTitle() {
    return mTitle.get();
  }

  public void setTitle(CharSequence title) {
    mTitle.set(title);
  }

  public void setTitle(int id) {
    mTitle.set(PrefApplication.getLocalizedResources().getString(id));
  }

  public CharSequence getColumnNull() {
    return mNullColumn.get();
  }

  public CharSequence getColumnLeft() {
    return mColumns[0].get();
  }

  public CharSequence getColumnCenter() {
    return mColumns[1].get();
  }

  public CharSequence getColumnRight() {
    return mColumns[2].get();
  }

  /**
   * A null type writes the no-player column; any other type goes to the left, center or right
   * column chosen by the factory mapping.
   */
  public void setByPlayeType(PlayerType type, CharSequence item) {
    if (type == null) {
      mNullColumn.set(item);
    } else {
      mColumns[mPlayerValues[type.ordinal()]].set(item);
    }
  }

  public void setByPlayeType(PlayerType type, int item) {
    setByPlayeType(type, PrefApplication.getLocalizedResources().getString(item));
  }
}
