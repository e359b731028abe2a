/*
 * Dialog activity that shows a prompt, a five-star rating bar and two buttons, and finishes as
 * soon as the user touches a star or presses a button. The choice goes back to the caller in a
 * Result intent; StartParams carries the store link in, and onRatingChanged copies it into the
 * result so RateBeggar can open the store without keeping the link elsewhere.
 */
package com.elterel.rating;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.elterel.R;
import com.elterel.activity.AbstractDialogActivity;
import com.elterel.activity.DialogParams;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityResultIntentWrapper;
import com.elterel.util.ActivityStartIntentWrapper;

public class RateDialog extends AbstractDialogActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener
{
	public static final int RESULT_RATE = 1;
	public static final int RESULT_DO_NOT_ASK = 2;
	private RatingBar mRatingBar;
	
	
	@Override
	protected DialogParams createDialogParams()
	{
		return DialogParams.getDecorationDefault(this);
	}
	
	
	@Override
	protected void onInitDialog()
	{
		addDecoration();
		final DialogParams dialogParams = getDialogParams();
		
		addText(R.string.ratetext, dialogParams.contentTop);
	
		mRatingBar = new RatingBar(this, null, android.R.attr.ratingBarStyle);
		mRatingBar.setIsIndicator(false);
		mRatingBar.setNumStars(5);
		// Whole-star steps, so the rounded rating is a whole number on the bar's five-star scale.
		mRatingBar.setStepSize(1);
		mRatingBar.setOnRatingBarChangeListener(this);
		
		addView(mRatingBar, AbstractGameLayout.alignCenterHorizontal(dialogParams.contentTop + dialogParams.textHeight, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addButton(R.string.later, 0, dialogParams.contentBottom - ((int) (dialogParams.buttonHeight * 2.5d)), this);
		// onClick reports the clicked view's id as the item; RateBeggar acts only on RESULT_RATE
		// and RESULT_DO_NOT_ASK, so any other id, such as 0, leaves the settings as show left
		// them.
		addButton(R.string.do_not_ask, RESULT_DO_NOT_ASK, dialogParams.contentBottom - dialogParams.buttonHeight, this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		final Result result = new Result().setItemClicked(v.getId());
		setResult(RESULT_OK, result.getIntent());
		finish();
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
    	// Any star change ends the dialog at once with RESULT_RATE; the rating is read from the
    	// bar and rounded, e.g. 4.0f gives 4, and the link is copied from the launch intent.
    	Result res = new Result()	.setItemClicked(RESULT_RATE)
									.setRating(Math.round(mRatingBar.getRating()))
									.setLink(new StartParams(getIntent()).getLink());
		setResult(RESULT_OK, res.getIntent());
		finish();
    }
	
	
	public static class StartParams extends ActivityStartIntentWrapper
	{
		/**
		 * Same key string as Result.RESULT_LINK.
		 */
		private static final String KEY_LINK = "com.elterel.LINK";
		
		public StartParams(Activity startingActivity)
		{
			super(startingActivity, RateDialog.class);
		}
		
		public StartParams(Intent intent)
		{
			super(intent);
		}
		
		public String getLink()
		{
			return mIntent.getStringExtra(KEY_LINK);
		}
		
		public StartParams setLink(String link)
		{
			mIntent.putExtra(KEY_LINK, link);
			return this;
		}
	}
	
	
	/**
	 * Getters fall back to 0 or null when an extra is absent, so a missing item reads as 0, which
	 * matches no known choice.
	 */
	public static class Result extends ActivityResultIntentWrapper
	{
		private static final String RESULT_KEY = "com.elterel.RESULT";
		private static final String RESULT_RATING = "com.elterel.RATING";
		private static final String RESULT_LINK = "com.elterel.LINK";
		
		public Result()
		{
			super();
		}
		
		public Result(Intent intent)
		{
			super(intent);
		}
		
		public int getItemClicked()
		{
			return mIntent.getIntExtra(RESULT_KEY, 0);
		}
		
		public Result setItemClicked(int resultItemClicked)
		{
			mIntent.putExtra(RESULT_KEY, resultItemClicked);
			return this;
		}
		
		public int getRating()
		{
			return mIntent.getIntExtra(RESULT_RATING, 0);
		}

		public Result setRating(int rating)
		{
			mIntent.putExtra(RESULT_RATING, rating);
			return this;
		}
		
		public String getLink()
		{
			return mIntent.getStringExtra(RESULT_LINK);
		}

		public Result setLink(String link)
		{
			mIntent.putExtra(RESULT_LINK, link);
			return this;

		}
	}
	
}
