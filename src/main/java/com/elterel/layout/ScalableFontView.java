package com.elterel.layout;

/**
 * Implemented by views whose text size is set in absolute pixels.
 */
public interface ScalableFontView {
	/**
	 * Sets the text size for a scalable font view. The parameter is an absolute text size in pixels.
	 * @param textSize Text size in pixels. 
	 */
	public void setTextSize(float textSize);
}
