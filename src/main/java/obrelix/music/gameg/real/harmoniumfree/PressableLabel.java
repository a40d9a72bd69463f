/*
 * A centred text label whose background and text colour switch between a normal pair and a pressed
 * pair. setPress applies whichever pair matches the new state.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PressableLabel extends LinearLayout {
	TextView label;
	Drawable normalBackground;
	Drawable pressedBackground;
	private boolean pressed = false;
	int textColor, pressedTextColor;
	public PressableLabel(Context context,  String text, int textColor, int pressedColor, Drawable normalDrawable, Drawable pressedDrawable) { 
		super(context);
		
		normalBackground = normalDrawable;
		pressedBackground = pressedDrawable;
		this.textColor = textColor;
		pressedTextColor = pressedColor;
		
		label = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setGravity(Gravity.CENTER);
		this.addView(label, params);

		// A null drawable means a transparent background. The same rule applies to both states in
		// setPress.
		if(normalDrawable != null)
			SAI.applyBackground(PressableLabel.this, normalBackground);
		else
			this.setBackgroundColor(Color.TRANSPARENT);
		
		label.setTextColor(textColor);
		label.setText(text);
	} 
	
	public boolean getPress() {
		return pressed;
	}
	
	public void setPress(boolean press) {
		pressed = press;
		if(pressed)
		{
			if(pressedBackground != null)
				SAI.applyBackground(PressableLabel.this, pressedBackground);
			else
				this.setBackgroundColor(Color.TRANSPARENT);
			// A pressed colour of 0 leaves the current text colour in place. Because of this, a
			// fully transparent black cannot be used as the pressed colour.
			if(pressedTextColor != 0)
				label.setTextColor(pressedTextColor);
		}
		else
		{
			if(normalBackground != null)
				SAI.applyBackground(PressableLabel.this, normalBackground);
			else
				this.setBackgroundColor(Color.TRANSPARENT);
			
			label.setTextColor(textColor);
		}
	}
}
