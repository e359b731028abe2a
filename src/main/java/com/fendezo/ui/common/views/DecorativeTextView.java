/*
 * Renders a string as a bitmap of filled text over stacked outline layers, tilted by a solved
 * angle, with optional left and right decoration images and a background. The public Builder
 * collects text, colors, layers and images, and build() hands it to a new view. Each buffer
 * repaint creates a LayeredTextDrawer that scales every source measurement by view height over
 * sourceHeight, paints the text bitmap and reports the angle and rotated width, around which
 * onBufferedDraw places the other images.
 */
package com.fendezo.ui.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.fendezo.ui.common.PrefApplication;

import java.util.ArrayList;
import java.util.List;

public class DecorativeTextView extends CommonBufferedView {
    private final static boolean DEBUG = false;
    private Builder mBuilder;

    private DecorativeTextView(Context context) {
        super(context);
    }

    /**
     * Stores the builder by reference and marks the buffer stale, so the next draw repaints from
     * its current fields.
     */
    void setBuilder(Builder builder) {
        mBuilder = builder;
        invalidateBuffer();
    }

    @Override
    public void onBufferedDraw(Canvas canvas, int width, int height) {
        // A new drawer is made on every repaint; getTextBitmap must run before the angle and
        // rotated width are read, since it computes them.
        final LayeredTextDrawer drawer = new LayeredTextDrawer(mBuilder, height);
        final Bitmap textBitmap = drawer.getTextBitmap();

        final float textBitmapWidth = textBitmap.getWidth();
        final float textBitmapHeight = textBitmap.getHeight();

        final float angle = drawer.getAngle();
        final float scale = drawer.getScale();
        final float textWidthAfterRotation = drawer.getTextWidthAfterRotation();

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setFilterBitmap(true);

        // Centered text starts half the spare width in; a non-centered start stays 0 unless a left
        // decoration moves it.
        float textPos = mBuilder.center ? (width - textWidthAfterRotation) / 2 : 0;

        final Rect src = new Rect();
        final Rect dst = new Rect();

        final Resources resources = getResources();

        if (mBuilder.leftDecorResId != 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, mBuilder.leftDecorResId);
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            src.set(0, 0, bitmapWidth, bitmapHeight);

            if (!mBuilder.center) {
                // Reserves room for the left image minus its overlap; e.g. a 40 px image with
                // overlap 10 at scale 0.5 puts the text at 15.
                textPos = (bitmapWidth - mBuilder.leftOverlap) * scale;
            }

            final int scaledBitmapWidth = Math.round(bitmapWidth * scale);
            final int scaledBitmapHeight = Math.round(bitmapHeight * scale);

            dst.set(0, 0, scaledBitmapWidth, scaledBitmapHeight);
            // Places the left image so its right edge reaches leftOverlap*scale into the text:
            // continuing the example, 15 - 20 + 5 gives x 0. Vertically it is centered in the
            // view.
            dst.offset(Math.round(textPos - scaledBitmapWidth + mBuilder.leftOverlap * scale),
                    (height - scaledBitmapHeight) / 2);
            canvas.drawBitmap(bitmap, src, dst, paint);
            bitmap.recycle();
        }

        if (mBuilder.rightDecorResId != 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, mBuilder.rightDecorResId);
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            src.set(0, 0, bitmapWidth, bitmapHeight);

            final int scaledBitmapWidth = Math.round(bitmapWidth * scale);
            final int scaledBitmapHeight = Math.round(bitmapHeight * scale);

            dst.set(0, 0, scaledBitmapWidth, scaledBitmapHeight);
            // Starts the right image at the rotated text's right end, pulled back by
            // rightOverlap*scale, and centers it vertically.
            dst.offset(Math.round(textPos + textWidthAfterRotation - mBuilder.rightOverlap * scale),
                    (height - scaledBitmapHeight) / 2);
            canvas.drawBitmap(bitmap, src, dst, paint);
            bitmap.recycle();
        }

        // Painted after both decorations, so it covers them where they overlap; stretched to the
        // full view height with only its width scaled.
        if (mBuilder.backgroundId != 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, mBuilder.backgroundId);
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            src.set(0, 0, bitmapWidth, bitmapHeight);

            final int scaledBitmapWidth = Math.round(bitmapWidth * scale);
            dst.set(0, 0, scaledBitmapWidth, height);

            if (mBuilder.center) {
                dst.offset((width - scaledBitmapWidth) / 2, 0);
            }

            canvas.drawBitmap(bitmap, src, dst, paint);
            bitmap.recycle();
        }

        // The translate is applied, and later undone, only for a positive start; centered text
        // wider than the view gets a negative start and is drawn from the left edge.
        if (textPos > 0) {
            canvas.save();
            canvas.translate(textPos, 0);
        }

        canvas.save();
        // The pivot is the text bitmap's top-right corner, and the drawer's angle is applied
        // negated, so a positive solved angle turns the text counter-clockwise on screen.
        canvas.rotate(-angle, textBitmapWidth, 0);
        canvas.drawBitmap(textBitmap, 0, 0, paint);
        canvas.restore();

        if (textPos > 0) {
            canvas.restore();
        }
    }

    /**
     * Single-use helper: the constructor fixes scale and text size, and getTextBitmap measures,
     * builds layer paints, solves the tilt and paints.
     */
    final static class LayeredTextDrawer {
        private final Builder mBuilder;
        private final String mText;
        private final int mLayerCount;
        private final int mHeight;
        private final float mScale;
        private final float mTextSize;
        private final Rect tempRect = new Rect();
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        private float mAngle;
        private float mTextWidthAfterRotation;
        private int mTextWidth;
        private int mTextHeight;
        private int mBaselineX;
        private int mBaselineY;

        public LayeredTextDrawer(Builder builder, int height) {
            mTextPaint.setTypeface(PrefApplication.getSemiboldFont());
            mTextPaint.setStyle(Paint.Style.FILL);
            mBuilder = builder;
            mHeight = height;
            mText = builder.text;
            mLayerCount = builder.layerList.size();

            // Float division maps source units to the target; e.g. sourceHeight 100 drawn at 60 px
            // gives scale 0.6, so a source text size of 30 becomes 18.
            mScale = (float) height / mBuilder.sourceHeight;
            mTextSize = mBuilder.sourceTextSize * mScale;
        }

        private void calcTextBounds() {
            mTextPaint.getTextBounds(mText, 0, mText.length(), tempRect);
            mTextWidth = tempRect.width();
            mTextHeight = tempRect.height();
            // Bounds are relative to the baseline origin, so top is normally negative; absolute
            // values give the ink's extent left of and above that origin.
            mBaselineX = Math.abs(tempRect.left);
            mBaselineY = Math.abs(tempRect.top);
        }

        // Finds the angle at which the rotated text box fits into the given height
        private void calcTextRotation(int totalTextWidth, int totalTextHeight, int heightLimit) {
            final float a, b, c;
            final double alpha;
            // Substituting t = tan(α/2) into a·sin α + b·cos α = c gives (b+c)t² − 2at + (c−b) =
            // 0, and the root (a − d)/(b+c) is used. E.g. a 100, b 10, c 20: d ≈ 98.49, α ≈ 5.76°,
            // and the rotated width a·cos α + b·sin α ≈ 100.5.
            a = totalTextWidth;
            b = totalTextHeight;
            c = heightLimit;
            final double d = Math.sqrt(b * b - c * c + a * a);
            alpha = 2 * Math.atan((a - d) / (b + c));
            mAngle = (float) Math.toDegrees(alpha);
            final double xRotated = a * Math.cos(alpha) + b * Math.sin(alpha);
            mTextWidthAfterRotation = (float) xRotated;
        }

        private float initLayers(List<Paint> list) {
            final int start;
            float offsetXY = 0f;

            start = 0;

            for (int i = start; i < mLayerCount; ++i) {
                final Layer layer = mBuilder.layerList.get(i);
                // Offsets accumulate, so each stroke is as wide as all thicknesses so far and
                // covers every earlier layer; e.g. thicknesses 2 and 3 at scale 0.5 give strokes 1
                // and 2.5, and 2.5 is returned to enlarge the box.
                offsetXY += layer.thickness * mScale;
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

                if (layer.gradient) {
                    final Shader shader = new LinearGradient(0, 0, mTextWidth + offsetXY, mTextHeight + offsetXY,
                            layer.colorStart, layer.colorEnd, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                } else {
                    paint.setColor(layer.color);
                }
                paint.setStrokeWidth(offsetXY);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setTypeface(PrefApplication.getSemiboldFont());
                paint.setTextSize(mTextSize);
                paint.setStyle(Paint.Style.STROKE);

                list.add(paint);
            }

            return offsetXY;
        }

        private Bitmap paintTextAndLayers(List<Paint> list, int totalTextWidth, int totalTextHeight) {
            // Centers the glyph box in the enlarged bitmap; x backs off by the left bearing and y
            // adds the ascent to get a drawText origin.
            final int x = (totalTextWidth - mTextWidth) / 2 - mBaselineX;
            final int y = (totalTextHeight - mTextHeight) / 2 + mBaselineY;
            final float centerX = totalTextWidth / 2f;
            final float centerY = totalTextHeight / 2f;

            final Bitmap bitmap = Bitmap.createBitmap(totalTextWidth, totalTextHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Layers paint from last (widest stroke) to first so narrower strokes stay visible on
            // top, and the plain fill goes last; with no layers the list is null but this loop
            // does not run.
            for (int i = mLayerCount - 1; i >= 0; --i) {
                final Paint paint = list.get(i);
                final Layer layer = mBuilder.layerList.get(i);
                canvas.save();
                final double rotation = layer.rotation * mScale;
                // Tilts the layer about the bitmap centre so its end at half-width shifts by
                // rotation*scale; e.g. rotation 4 at scale 0.5 with centerX 50 gives atan(2/50) ≈
                // 2.29°.
                final float angle = (float) Math.toDegrees(Math.atan(rotation / centerX));
                canvas.rotate(angle, centerX, centerY);
                canvas.drawText(mText, x, y, paint);
                canvas.restore();
            }
            canvas.drawText(mText, x, y, mTextPaint);
            return bitmap;
        }

        public Bitmap getTextBitmap() {
            // Size must be set before measuring, and the measured box must exist before the
            // shaders and layers use it; the tilt is solved only after the layer offset has
            // enlarged the box.
            mTextPaint.setTextSize(mTextSize);
            calcTextBounds();

            if (mBuilder.gradient) {
                final Shader shader = new LinearGradient(0, 0, mTextWidth, mTextHeight, mBuilder.colorStart,
                        mBuilder.colorEnd, Shader.TileMode.CLAMP);
                mTextPaint.setShader(shader);
            } else {
                mTextPaint.setColor(mBuilder.color);
            }

            List<Paint> list = null;
            int totalTextWidth = mTextWidth;
            int totalTextHeight = mTextHeight;
            if (mLayerCount > 0) {
                list = new ArrayList<Paint>(mLayerCount);
                final float offsetXY = initLayers(list);
                totalTextWidth += Math.round(offsetXY);
                totalTextHeight += Math.round(offsetXY);
            }
            calcTextRotation(totalTextWidth, totalTextHeight, mHeight);
            return paintTextAndLayers(list, totalTextWidth, totalTextHeight);
        }

        public float getAngle() {
            return mAngle;
        }

        public float getScale() {
            return mScale;
        }

        public float getTextWidthAfterRotation() {
            return mTextWidthAfterRotation;
        }
    }

    /**
     * One outline layer, solid or gradient as chosen by the constructor; thickness and rotation
     * are in source units and are multiplied by the drawer's scale.
     */
    final static class Layer {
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
     * Collects settings in source units. A resource id of 0 for the background or a decoration
     * means none, and setColor and setGradient override each other, so the last call decides the
     * fill.
     */
    public final static class Builder {
        final Context context;
        final String text;
        final int sourceHeight;
        final float sourceTextSize;
        boolean gradient;
        boolean center;
        int color;
        int colorStart;
        int colorEnd;
        final List<Layer> layerList = new ArrayList<Layer>();

        int backgroundId;
        int leftDecorResId;
        int rightDecorResId;

        int leftOverlap;
        int rightOverlap;

        public Builder(Context context, int sourceHeight, float sourceTextSize, String text) {
            this.context = context;
            this.sourceHeight = sourceHeight;
            this.sourceTextSize = sourceTextSize;
            this.text = text;
        }

        public Builder(Context context, int sourceHeight, float sourceTextSize, int resourceId) {
            this(context, sourceHeight, sourceTextSize, context.getResources().getString(resourceId));
        }

        public Builder setBackground(int resId) {
            backgroundId = resId;
            return this;
        }

        public Builder setCenter() {
            center = true;
            return this;
        }

        public Builder setColor(int color) {
            this.gradient = false;
            this.color = color;

            return this;
        }

        public Builder setGradient(int colorStart, int colorEnd) {
            this.gradient = true;
            this.colorStart = colorStart;
            this.colorEnd = colorEnd;

            return this;
        }

        public Builder setLeftDecoration(int resId, int overlap) {
            leftDecorResId = resId;
            leftOverlap = overlap;
            return this;
        }

        public Builder setRightDecoration(int resId, int overlap) {
            rightDecorResId = resId;
            rightOverlap = overlap;
            return this;
        }

        public Builder addLayer(int color, float thickness, float rotation) {
            layerList.add(new Layer(color, thickness, rotation));

            return this;
        }

        public Builder addGradientLayer(int startColor, int endColor, float thickness, float rotation) {
            layerList.add(new Layer(startColor, endColor, thickness, rotation));

            return this;
        }

        public DecorativeTextView build() {
            final DecorativeTextView view = new DecorativeTextView(context);
            view.setBuilder(this);

            return view;
        }
    }
}
