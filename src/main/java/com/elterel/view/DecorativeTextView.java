/*
 * Draws a decorative text banner into a buffered canvas. The text and its stacked outline layers
 * are scaled from a reference height and tilted so their bounding box fits the view height.
 * Optional left and right decoration bitmaps and a background are placed around it. Builder
 * collects the settings, and build() creates the view bound to that builder. Each onBufferedDraw
 * makes a new LayeredTextDrawer, which measures the text, widens the bitmap by the layer strokes,
 * computes the tilt and paints the layers and fill. The view then uses the drawer's angle, scale
 * and rotated width to place the decorations and to draw the bitmap turned about its top-right
 * corner.
 */
package com.elterel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DecorativeTextView extends CommonBufferedView {

	private static final boolean DEBUG = false;

	private Builder mBuilder;

	private DecorativeTextView(Context context) {
		super(context);
	}

	/**
	 * The builder is stored by reference, not copied, so later changes to it are read at the next
	 * onBufferedDraw; the constructor is private, and build() calls this before returning the
	 * view, so a built view always has a builder.
	 */
	void setBuilder(Builder builder) {
		this.mBuilder = builder;
		invalidateBuffer();
	}

	@Override
	public void onBufferedDraw(final Canvas canvas, final int canvasWidth, final int canvasHeight) {
		// getTextBitmap must run before getAngle and getTextWidthAfterRotation are read, because
		// it is what fills the angle and the rotated width; the canvas height is passed as the
		// board height the tilted text must fit.
		final LayeredTextDrawer drawer = new LayeredTextDrawer(this.mBuilder, canvasHeight);
		final Bitmap bitmap = drawer.getTextBitmap();
		// The bitmap's right edge is used as the rotation pivot below, so the top-right corner
		// stays in place while the rest of the bitmap turns.
		final float baseX = bitmap.getWidth();
		float dx = 0;

		final float angle = drawer.getAngle();
		final float scale = drawer.getScale();
		final float wd = drawer.getTextWidthAfterRotation();

		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setFilterBitmap(true);

		// With centring, the rotated width is centred: a canvas of 400 and a width of 302 give dx
		// 49. If the text is wider than the canvas, dx is negative and the translate below is
		// skipped, so the text starts at x 0.
		if (this.mBuilder.center) dx = (canvasWidth - wd) / 2;

		final Rect src = new Rect();
		final Rect dst = new Rect();
		final Resources res = getResources();

		if (this.mBuilder.leftDecorResId != 0) {
			final Bitmap dbm = BitmapFactory.decodeResource(res, this.mBuilder.leftDecorResId);
			final int w = dbm.getWidth(), h = dbm.getHeight();
			src.set(0, 0, w, h);

			// Without centring, the text starts where the scaled decoration ends, pulled back by
			// the scaled overlap. For example, w 100, overlap 20 and scale 0.5 give dx 40.
			if (!this.mBuilder.center) dx = (w - this.mBuilder.leftOverlap) * scale;
			final int rw = Math.round(w * scale);
			final int rh = Math.round(h * scale);
			dst.set(0, 0, rw, rh);
			// With those numbers, rw is 50 and x = 40 - 50 + 10 = 0. The decoration sits at the
			// left edge, and its last 10 px lie under the start of the text. The vertical offset
			// centres it using integer division.
			dst.offset(Math.round(dx - rw + this.mBuilder.leftOverlap * scale), (canvasHeight - rh) / 2);
			canvas.drawBitmap(dbm, src, dst, p);
			// Decoration and background bitmaps are decoded on every draw and recycled right after
			// being drawn, so none of them is kept between draws.
			dbm.recycle();
		}
		if (this.mBuilder.rightDecorResId != 0) {
			final Bitmap dbm = BitmapFactory.decodeResource(res, this.mBuilder.rightDecorResId);
			final int w = dbm.getWidth(), h = dbm.getHeight();
			src.set(0, 0, w, h);

			final int rw = Math.round(w * scale);
			final int rh = Math.round(h * scale);
			dst.set(0, 0, rw, rh);
			// The right decoration's left edge overlaps the rotated text's right edge by the
			// scaled overlap. For example, dx 40, wd 302, overlap 20 and scale 0.5 place it at x
			// 332.
			dst.offset(Math.round(dx + wd - this.mBuilder.rightOverlap * scale), (canvasHeight - rh) / 2);
			canvas.drawBitmap(dbm, src, dst, p);

			dbm.recycle();
		}
		// The background is drawn after both decorations, so it covers them where they meet. Its
		// width follows the scale, but its height is stretched to the full canvas. It sits at x 0
		// unless centring is on.
		if (this.mBuilder.backgroundId != 0) {
			final Bitmap bg = BitmapFactory.decodeResource(res, this.mBuilder.backgroundId);
			final int w = bg.getWidth(), h = bg.getHeight();
			src.set(0, 0, w, h);

			final int rw = Math.round(w * scale);
			dst.set(0, 0, rw, canvasHeight);
			if (this.mBuilder.center) dst.offset((canvasWidth - rw) / 2, 0);
			canvas.drawBitmap(bg, src, dst, p);
			bg.recycle();
		}

		// The translate is applied only for a positive dx, and the restore below checks the same
		// condition, so each save is matched by exactly one restore.
		if (dx > 0) {
			canvas.save();
			canvas.translate(dx, 0);
		}

		canvas.save();
		// A negative angle turns the bitmap counterclockwise on screen about its top-right corner.
		// The angle from calcTextRotation makes the turned box exactly as tall as the canvas
		// whenever such an angle exists.
		canvas.rotate(-angle, baseX, 0);
		canvas.drawBitmap(bitmap, 0, 0, p);
		canvas.restore();

		if (dx > 0) canvas.restore();
	}

	/**
	 * Builds the text bitmap for one board height and reports the tilt and rotated width found
	 * while building it. Because getTextBitmap sets the fill paint's size and shader and fills the
	 * measured fields, it must be called before the getters that depend on it.
	 */
	static final class LayeredTextDrawer {

		private final Builder mBuilder;
		private final int mLayerCount;
		private final int mHeight;
		// Prepared text for draw
		private final String mText;
		private final Typeface mFont;
		private final float mTextSize; // textSize for draw
		// Paint for final text layer
		private final Paint mTextPaint;
		private final float mScale;

		/**
		 * See {@link #calcTextBounds()} method.
		 */
		private final Rect tempRect = new Rect();
		private int mTextWidth;
		private int mTextHeight;
		private int mBaselineX;
		private int mBaselineY;

		/**
		 * See {@link #calcTextRotation(int, int, int)} method.
		 */
		private float mAngle; // Rotation for make a text matches the drawing board under giving from builder height.
		private float mTextWidthAfterRotation; // Calculated horizontal size of text bitmap after rotation.

		public LayeredTextDrawer(Builder builder, int height) {
			this.mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			this.mBuilder = builder;
			this.mHeight = height;
			this.mText = builder.text;
			this.mLayerCount = builder.layerList.size();
			// The scale maps the builder's reference height onto the board height: sourceHeight
			// 200 on a board of 100 gives 0.5, so a sourceTextSize of 60 draws at 30 px. Layer
			// thickness, layer rotation and the decoration overlaps are scaled by the same factor.
			this.mScale = height / (float) builder.sourceHeight;
			this.mTextSize = builder.sourceTextSize * this.mScale;
			this.mFont = builder.font;

			this.mTextPaint.setTypeface(this.mFont);
			this.mTextPaint.setStyle(Paint.Style.FILL);

		}

		/**
		 * Calculate each part of text size: whole text, left shift and top shift
		 */
		private void calcTextBounds() {
			// bounds == text rect
			this.mTextPaint.getTextBounds(this.mText, 0, this.mText.length(), this.tempRect);
			this.mTextWidth = this.tempRect.width();
			this.mTextHeight = this.tempRect.height();
			// for fix bounds for center align and draw with correct y coord.
			this.mBaselineX = Math.abs(this.tempRect.left);
			// getTextBounds measures from a drawing origin on the baseline, so top is negative for
			// glyphs above it. The absolute values tell paintTextAndLayers how far to move the
			// origin so the glyph box lands where wanted. This only works after the text size has
			// been set on mTextPaint.
			this.mBaselineY = Math.abs(this.tempRect.top);
		}

		/**
		 * Calculates the angle of rotation that fits the text bitmap into the board height,
		 * then fills {@link #mAngle} (degrees) and {@link #mTextWidthAfterRotation}.
		 *
		 * @param width       text bitmap width (including layers)
		 * @param height      text bitmap height (including layers)
		 * @param boardHeight height of the drawing board
		 */
		private void calcTextRotation(int width, int height, int boardHeight) {
			final float w = width;
			final float h = height;
			final float bh = boardHeight;
			// Solves w*sin(a) + h*cos(a) = bh by the half-angle substitution, so the rotated box
			// is exactly bh tall. When bh exceeds sqrt(w*w + h*h) no angle reaches it; the root is
			// then taken as 0, giving 2*atan(w / (bh + h)), a smaller tilt the taller the board.
			// Example: w 300, h 40 and bh 100 give about 11.7 degrees and a rotated width of about
			// 302.
			final double angle = 2 * Math.atan((w - Math.sqrt(Math.max(0, h * h - bh * bh + w * w))) / (bh + h));
			this.mAngle = (float) Math.toDegrees(angle);
			// The rotated width is the horizontal extent of the turned box; onBufferedDraw uses it
			// for centring and for placing the right decoration.
			this.mTextWidthAfterRotation = (float) (w * Math.cos(angle) + h * Math.sin(angle));
		}

		/**
		 * Initialize background and outer text layers
		 * @param layerPaintList where to store layer's paints
		 * @return total stroke width of all layers
		 */
		private float initLayers(final List<Paint> layerPaintList) {
			float strokeWidthSum = 0;
			for (int i = 0; i < this.mLayerCount; i++) {
				final Layer layer = this.mBuilder.layerList.get(i);
				// Each layer's stroke width is the running total, so every later layer is wider.
				// For example, thicknesses 2 then 3 at scale 0.5 give widths 1 and 2.5. A stroke
				// straddles the glyph outline, so the returned total adds half of itself on each
				// side, which matches what getTextBitmap adds to the bitmap size.
				strokeWidthSum += layer.thickness * this.mScale;

				final Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

				if (layer.gradient) {
					// The layer gradient runs from the top-left corner to the text box grown by
					// the running stroke total, so wider layers spread their colours over a larger
					// area.
					layerPaint.setShader(new LinearGradient(0, 0, this.mTextWidth + strokeWidthSum, this.mTextHeight + strokeWidthSum, layer.colorStart, layer.colorEnd,
							Shader.TileMode.CLAMP));
				} else {
					layerPaint.setColor(layer.color);
				}

				layerPaint.setStrokeWidth(strokeWidthSum);
				layerPaint.setStrokeJoin(Paint.Join.ROUND);
				layerPaint.setTypeface(this.mFont);
				layerPaint.setTextSize(this.mTextSize);
				layerPaint.setStyle(Paint.Style.STROKE);

				// Paints are added in layer order, so index i here matches layerList index i when
				// paintTextAndLayers pairs them.
				layerPaintList.add(layerPaint);
			}
			return strokeWidthSum;
		}

		private Bitmap paintTextAndLayers(final List<Paint> layerPaintList, final int canvasWidth, final int cacheHeight) {
			// These offsets centre the glyph box in the bitmap, with y given as a baseline. For a
			// 120x50 bitmap, a 100x30 text box with bounds left 2 and top -24 gives offsetX 10 - 2
			// = 8 and offsetY 10 + 24 = 34.
			final int offsetX = (canvasWidth - this.mTextWidth) / 2 - this.mBaselineX;
			final int offsetY = (cacheHeight - this.mTextHeight) / 2 + this.mBaselineY;
			final float cx = canvasWidth / 2f;
			final float cy = cacheHeight / 2f;

			final Bitmap cache = Bitmap.createBitmap(canvasWidth, cacheHeight, Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(cache);

			// Layers are drawn from last to first, so the widest stroke is at the bottom and each
			// narrower one is painted over it.
			for (int i = this.mLayerCount - 1; i >= 0; i--) {
				final Paint pt = layerPaintList.get(i);
				final Layer l = this.mBuilder.layerList.get(i);

				c.save();
				// Each layer is tilted about the bitmap centre by the angle whose tangent is its
				// scaled rotation over the half-width. For example, rotation 10, scale 0.5 and cx
				// 60 give atan(5 / 60), about 4.76 degrees.
				c.rotate((float) Math.toDegrees(Math.atan((double) (l.rotation * this.mScale) / cx)), cx, cy);
				c.drawText(this.mText, offsetX, offsetY, pt);
				c.restore();
			}

			// The fill is drawn last and without tilt, so it sits on top of every layer, using the
			// shader or colour chosen in getTextBitmap.
			c.drawText(this.mText, offsetX, offsetY, this.mTextPaint);

			return cache;
		}

		public Bitmap getTextBitmap() {
			// The constructor does not set the text size on mTextPaint, so this must come before
			// calcTextBounds, or the bounds would be measured at the paint's default size.
			this.mTextPaint.setTextSize(this.mTextSize);
			this.calcTextBounds();

			if (this.mBuilder.gradient) {
				final Shader shader = new LinearGradient(0, 0, this.mTextWidth, this.mTextHeight, this.mBuilder.colorStart, this.mBuilder.colorEnd, Shader.TileMode.CLAMP);
				this.mTextPaint.setShader(shader);
			} else this.mTextPaint.setColor(this.mBuilder.color);

			int cacheWidth = this.mTextWidth;
			int cacheHeight = this.mTextHeight;
			// Draw stroke first.
			List<Paint> layerPaintList = null;
			final float strokeWidthSum;
			// With no layers the list stays null and the bitmap is exactly the text box; the layer
			// loop in paintTextAndLayers then does not run, so the null list is never read.
			if (this.mLayerCount > 0) {
				layerPaintList = new ArrayList<>(this.mLayerCount);
				strokeWidthSum = initLayers(layerPaintList);
				cacheWidth += Math.round(strokeWidthSum);
				cacheHeight += Math.round(strokeWidthSum);
			}

			// Fix text rotation by the size of full text - including outer layers.
			calcTextRotation(cacheWidth, cacheHeight, this.mHeight);

			return paintTextAndLayers(layerPaintList, cacheWidth, cacheHeight);
		}

		public float getAngle() {
			return this.mAngle;
		}

		public float getScale() {
			return this.mScale;
		}

		public float getTextWidthAfterRotation() {
			return this.mTextWidthAfterRotation;
		}

	}

	/**
	 * One outline ring around the text. The constructor used sets the gradient flag, which decides
	 * between the solid colour and the two gradient colours; the colour fields for the other
	 * choice stay 0. Thickness and rotation are in the builder's reference units and are scaled by
	 * the drawer.
	 */
	static final class Layer {
		final boolean gradient;
		final int color;
		final int colorStart;
		final int colorEnd;
		final float thickness;
		final float rotation;

		public Layer(int color, float thickness, float rotation) {
			this.gradient = false;
			this.color = color;
			this.colorStart = 0;
			this.colorEnd = 0;
			this.thickness = thickness;
			this.rotation = rotation;
		}

		public Layer(int colorStart, int colorEnd, float thickness, float rotation) {
			this.gradient = true;
			this.color = 0;
			this.colorStart = colorStart;
			this.colorEnd = colorEnd;
			this.thickness = thickness;
			this.rotation = rotation;
		}
	}

	/**
	 * Collects the banner settings, with sizes given relative to sourceHeight. A resource id of 0
	 * means no decoration or background. If neither setColor nor setGradient is called, the fill
	 * uses colour 0, which is fully transparent. Each call to build() creates a new view that
	 * shares this same builder.
	 */
	public static final class Builder {

		// Mandatory
		final Context context;
		final int sourceHeight;
		final float sourceTextSize;
		final String text;
		final Typeface font;

		// Optional

		final List<Layer> layerList = new ArrayList<Layer>();
		int leftOverlap;
		int leftDecorResId;
		int rightOverlap;
		int rightDecorResId;
		int backgroundId;
		boolean center;
		boolean gradient;
		int colorStart;
		int colorEnd;
		int color;

		public Builder(final Context context, final int sourceHeight, final float sourceTextSize, final String text, final Typeface font) {
			this.context = context;
			this.sourceHeight = sourceHeight;
			this.sourceTextSize = sourceTextSize;
			this.text = text;
			this.font = font;
		}

		public Builder(final Context context, final int sourceHeight, final float sourceTextSize, final int textResId, final Typeface font) {
			// The string is resolved from resources once, when the builder is made.
			this(context, sourceHeight, sourceTextSize, context.getResources().getString(textResId), font);
		}

		public Builder setBackground(final int resourceId) {
			this.backgroundId = resourceId;
			return this;
		}

		/**
		 * Centring changes three placements in onBufferedDraw: the text offset, the left
		 * decoration's position and the background's horizontal position.
		 */
		public Builder setCenter() {
			this.center = true;
			return this;
		}

		/**
		 * setColor and setGradient switch the gradient flag, so whichever is called last wins; the
		 * colours from the other call remain stored but unused.
		 */
		public Builder setColor(final int color) {
			this.gradient = false;
			this.color = color;
			return this;
		}

		public Builder setGradient(final int colorStart, final int colorEnd) {
			this.gradient = true;
			this.colorStart = colorStart;
			this.colorEnd = colorEnd;
			return this;
		}

		/**
		 * @param overlap left offset correction
		 */
		public Builder setLeftDecoration(final int resourceId, final int overlap) {
			this.leftDecorResId = resourceId;
			this.leftOverlap = overlap;
			return this;
		}

		/**
		 * @param overlap right offset correction
		 */
		public Builder setRightDecoration(final int resourceId, final int overlap) {
			this.rightDecorResId = resourceId;
			this.rightOverlap = overlap;
			return this;
		}

		/**
		 * Layers added earlier get narrower strokes and are drawn over the later ones.
		 */
		public Builder addLayer(final int color, final float thickness, final float rotation) {
			this.layerList.add(new Layer(color, thickness, rotation));
			return this;
		}

		public Builder addGradientLayer(final int colorStart, final int colorEnd, final float thickness, final float rotation) {
			this.layerList.add(new Layer(colorStart, colorEnd, thickness, rotation));
			return this;
		}

		public DecorativeTextView build() {
			final DecorativeTextView view = new DecorativeTextView(this.context);
			view.setBuilder(this);
			return view;
		}
	}

}
