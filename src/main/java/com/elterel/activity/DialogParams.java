/*
 * Holds the fixed set of dialog measurements, resources and colors, created through a fluent
 * Builder. The constructor also derives the content rectangle from padding, header or decoration
 * height, and overall size. buildUpon turns an instance back into a builder so callers can change
 * a few values. The static factories fill in the standard sizes and resources; the decoration
 * variant differs only in a 130-unit decoration height, which moves the content top down.
 */
package com.elterel.activity;

import android.content.Context;
import android.content.res.Resources;

import com.elterel.R;

public class DialogParams {
    /**
     * Any field left unset stays 0; a decoration height of 0 means there is no decoration.
     */
    public static class Builder {
        int backgroundRes;
        float fontSize;
        int width;
        int height;
        int padding;
        int headerHeight;
        int closeButtonResId;
        int closeButtonSize;
        int buttonBackgroundRes;
        int buttonWidth;
        int buttonHeight;
        int buttonFontColor;
        int textWidth;
        int textHeight;
        int textFontColor;
        int decorationHeight;

        public Builder background(int resource) {
            backgroundRes = resource;
            return this;
        }

        public Builder font(float size) {
            fontSize = size;
            return this;
        }

        public Builder dimensions(int width_, int height_) {
            width = width_;
            height = height_;
            return this;
        }

        public Builder padding(int padding_) {
            padding = padding_;
            return this;
        }

        public Builder header(int height_) {
            headerHeight = height_;
            return this;
        }

        public Builder closeButton(int resource, int size) {
            closeButtonResId = resource;
            closeButtonSize = size;
            return this;
        }

        public Builder button(int resource, int width_, int height_, int fontColor) {
            buttonBackgroundRes = resource;
            buttonWidth = width_;
            buttonHeight = height_;
            buttonFontColor = fontColor;
            return this;
        }

        public Builder text(int width_, int height_, int fontColor) {
            textWidth = width_;
            textHeight = height_;
            textFontColor = fontColor;
            return this;
        }

        public Builder decoration(int height_) {
            decorationHeight = height_;
            return this;
        }

        /**
         * Each call takes a new snapshot, so later changes to the builder do not affect instances
         * already built.
         */
        public DialogParams build() {
            return new DialogParams(this);
        }
    }

    public final int backgroundRes;
    public final float fontSize;
    public final int width;
    public final int height;
    public final int padding;
    public final int headerHeight;
    public final int closeButtonResId;
    public final int closeButtonSize;
    public final int buttonBackgroundRes;
    public final int buttonWidth;
    public final int buttonHeight;
    public final int buttonFontColor;
    public final int textWidth;
    public final int textHeight;
    public final int textFontColor;
    public final int decorationHeight;

    /*
     * Computed before hand
     */
    public final int contentLeft;
    /**
     * With the default values, contentTop is 91, contentBottom 675, contentWidth 720 and
     * contentHeight 584; with the decoration default, the top becomes 130 and the height 545.
     */
    public final int contentTop;
    public final int contentBottom;
    public final int contentWidth;
    public final int contentHeight;

    DialogParams(Builder builder) {
        backgroundRes = builder.backgroundRes;
        fontSize = builder.fontSize;
        width = builder.width;
        height = builder.height;
        padding = builder.padding;
        headerHeight = builder.headerHeight;
        closeButtonResId = builder.closeButtonResId;
        closeButtonSize = builder.closeButtonSize;
        buttonBackgroundRes = builder.buttonBackgroundRes;
        buttonWidth = builder.buttonWidth;
        buttonHeight = builder.buttonHeight;
        buttonFontColor = builder.buttonFontColor;
        textWidth = builder.textWidth;
        textHeight = builder.textHeight;
        textFontColor = builder.textFontColor;
        decorationHeight = builder.decorationHeight;

        contentLeft = padding;
        // A non-zero decoration height replaces the header height as the content top, and no
        // padding is added at the top.
        contentTop = decorationHeight != 0 ? decorationHeight : headerHeight;
        contentBottom = height - padding;
        contentWidth = width - 2*padding;
        // Measured from the content top down to the bottom padding: for example 700 - 25 - 91 =
        // 584.
        contentHeight = height - padding - contentTop;
    }

    /**
     * Copies back every stored field; the derived content values are worked out again by the next
     * build().
     */
    public Builder buildUpon() {
        return new Builder()
                .background(backgroundRes)
                .font(fontSize)
                .dimensions(width, height)
                .padding(padding)
                .header(headerHeight)
                .closeButton(closeButtonResId, closeButtonSize)
                .button(buttonBackgroundRes, buttonWidth, buttonHeight, buttonFontColor)
                .text(textWidth, textHeight, textFontColor)
                .decoration(decorationHeight);
    }

    /**
     * Sizes are given in the dialog's own layout units. The text color reuses the button color,
     * and no decoration is set.
     */
    public static Builder getDefaultBuilder(Context context) {
        Resources res = context.getResources();
        int buttonFontColor = res.getColor(R.color.standard_button_color);
        return new Builder()
                .background(R.drawable.dialog_menu_background)
                .font(res.getInteger(R.integer.standard_button_text_size))
                .dimensions(770, 700)
                .header(91)
                .padding(25)
                .closeButton(R.drawable.dialog_close_button, 58)
                .button(R.drawable.standard_button, 500, 80, buttonFontColor)
                .text(500 + 200, 100, buttonFontColor);
    }

    public static DialogParams getDefault(Context context) {
        return getDefaultBuilder(context).build();
    }

    public static DialogParams getDecorationDefault(Context context) {
        // Decoration height 130 overrides the header height of 91 as the content top, so the
        // content area shrinks to 545.
        return getDefaultBuilder(context).decoration(130).build();
    }
}
