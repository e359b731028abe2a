/*
 * Inflates a row layout into itself and shows one DealHistoryItem in it: title, no-player column
 * and the left, center and right player columns. The layout can be chosen per instance. The title
 * and no-player views are optional, while the three player columns must exist. setTypeface applies
 * one font to every text view that is present.
 */
package com.fendezo.ui.game.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendezo.R;

public class DealHistoryItemView extends LinearLayout {

  private final TextView mTitle;
  private final TextView mNullColumn;
  private final TextView mLeftColumn;
  private final TextView mCenterColumn;
  private final TextView mRightColumn;

  public DealHistoryItemView(Context context) {
    this(context, null);
  }

  public DealHistoryItemView(Context context, int layout) {
    this(context, null, layout);
  }

  public DealHistoryItemView(Context context, AttributeSet attrs) {
    this(context, attrs, R.layout.deal_history_item);
  }

  /**
   * Every public constructor ends here. Inflating with this view as root adds the layout's views
   * as children, which is what lets the findViewById lookups below find them.
   */
  private DealHistoryItemView(Context context, AttributeSet attrs, int layout) {
    super(context, attrs);
    inflate(context, layout, this);
    mTitle = (TextView) findViewById(R.id.title);
    mNullColumn = (TextView) findViewById(R.id.column_null);
    mLeftColumn = (TextView) findViewById(R.id.column_left);
    mCenterColumn = (TextView) findViewById(R.id.column_center);
    mRightColumn = (TextView) findViewById(R.id.column_right);
  }

  /**
   * Layouts without this view are skipped. A null text makes the view INVISIBLE, so it still keeps
   * its space and the columns stay aligned.
   */
  private void setOptionalText(TextView view, CharSequence text) {
    if (view != null) {
      view.setText(text);
      view.setVisibility(text != null ? VISIBLE : INVISIBLE);
    }
  }

  public void setHistoryItem(DealHistoryItem item) {
    setOptionalText(mTitle, item.getTitle());
    setOptionalText(mNullColumn, item.getColumnNull());
    // Player columns are set with no null check, so every layout used here must define all three
    // ids.
    mLeftColumn.setText(item.getColumnLeft());
    mCenterColumn.setText(item.getColumnCenter());
    mRightColumn.setText(item.getColumnRight());
  }

  /**
   * Only the title's typeface is compared, so repeated calls with the same font do nothing when the
   * layout has a title.
   */
  public void setTypeface(Typeface typeface) {
    if (mTitle != null && mTitle.getTypeface() == typeface) {
      return;
    }
    if (mTitle != null) {
      mTitle.setTypeface(typeface);
    }
    if (mNullColumn != null) {
      mNullColumn.setTypeface(typeface);
    }
    mLeftColumn.setTypeface(typeface);
    mCenterColumn.setTypeface(typeface);
    mRightColumn.setTypeface(typeface);
  }
}
