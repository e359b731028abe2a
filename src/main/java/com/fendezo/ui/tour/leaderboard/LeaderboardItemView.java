/*
 * Draws one leaderboard row as a horizontal strip of rank icon, name and score, with a dashed line
 * along its bottom edge. The constructor builds the three children and the paint once. setData
 * refills them for each item so that a recycled row shows only the latest item, and onDraw strokes
 * the bottom line.
 */
package com.fendezo.ui.tour.leaderboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendezo.R;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.wrappers.swarm.TopListItem;

public class LeaderboardItemView extends LinearLayout {

  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path mPath;
  private final ImageView mIcon;
  private final TextView mName;
  private final TextView mScore;

  public LeaderboardItemView(Context context) {
    super(context);

    mPaint.setARGB(255, 133, 133, 170);
    mPaint.setStrokeWidth(1);
    mPaint.setStyle(Paint.Style.STROKE);
    // Dashes are 10 px on and 10 px off, starting at phase 0.
    mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    mPath = new Path();

    setOrientation(HORIZONTAL);
    // LinearLayout skips onDraw by default, so without this call the bottom line would never
    // appear.
    setWillNotDraw(false);

    final Typeface typeface = PrefApplication.getRegularFont();
    LayoutParams lp;

    mIcon = new ImageView(context);
    mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    addView(mIcon, lp);

    mName = new TextView(context);
    mName.setTextSize(20);
    mName.setTypeface(typeface);
    mName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // Weight 1 gives the name all the width left after the icon and the score, which pushes the
    // score to the right edge.
    lp.weight = 1;
    lp.setMargins(10, 0, 0, 0);
    addView(mName, lp);

    mScore = new TextView(context);
    mScore.setTextSize(20);
    mScore.setTypeface(typeface);
    mScore.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    lp.setMargins(0, 0, 10, 0);
    addView(mScore, lp);
  }

  public void setData(TopListItem item) {
    final int iconId;
    switch (item.rank) {
      case 1:
        iconId = R.drawable.leaderboard_first;
        break;
      case 2:
        iconId = R.drawable.leaderboard_second;
        break;
      case 3:
        iconId = R.drawable.leaderboard_third;
        break;
      default:
        // Ranks past the top three get the player icon on the current user's row and the empty
        // icon on other rows.
        iconId = item.isUser() ? R.drawable.leaderboard_player : R.drawable.leaderboard_empty;
        break;
    }

    if (iconId > 0)
      mIcon.setImageResource(iconId);
    // Red marks the user's own row and black marks the others. Both colors are set on every call
    // so a recycled row never keeps the previous item's color.
    mName.setTextColor(item.isUser()? 0xFFFF0000 : 0xFF000000);
    mScore.setTextColor(item.isUser()? 0xFFFF0000 : 0xFF000000);
    mName.setText(item.rank + ". " + item.name);
    mScore.setText(getContext().getResources().getString(R.string.cash_title_formatted, item.score));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Height minus one puts the 1 px line on the last visible row of pixels, because a line at y
    // equal to the height would fall outside the view.
    final int y = getHeight() - 1;
    final int width = getWidth();
    mPath.reset();
    mPath.moveTo(0, y);
    mPath.lineTo(width, y);
    canvas.drawPath(mPath, mPaint);
  }

}
