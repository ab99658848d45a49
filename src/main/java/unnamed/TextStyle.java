/*
 * A mutable holder for text styling with public fields and matching getters and setters. textColor
 * starts as Color.TRANSPARENT and the rest at Java defaults, null or 0. No accessor checks or
 * converts its value, so callers decide what size and style mean.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

public class TextStyle {
	public String title;
	public Typeface typeface;
	public String subtitle;
	public int size;
	public int textColor = Color.TRANSPARENT;
	public int style;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Typeface getTypeface() {
		return typeface;
	}
	
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public int getStyle() {
		return style;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}

}
