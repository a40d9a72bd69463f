/*
 * An ImageView that shows one of two bitmaps depending on a pressed flag. setBitmaps swaps both
 * images and redraws for the current state.
 */
package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class PressImageView extends ImageView {

	Bitmap normalBitmap;
	Bitmap pressedBitmap;
	boolean pressed = false; 
	
	public PressImageView(Context context, Bitmap normalImage, Bitmap pressedImage) {
		super(context);
		normalBitmap = normalImage;
		pressedBitmap = pressedImage;
		
		this.setImageBitmap(normalBitmap);
	}
	
	public void setBitmaps(Bitmap normalImage, Bitmap pressedImage){
		normalBitmap = normalImage;
		pressedBitmap = pressedImage;
		
		if(pressed){
			this.setImageBitmap(pressedBitmap);
		}else{
			this.setImageBitmap(normalBitmap);
		}
	}
	
	public void setPress(boolean press)
	{
		// The image is reset only when the state actually changes, so repeated calls with the same
		// value skip setImageBitmap.
		if(press != pressed)
		{
			if(press)
				this.setImageBitmap(pressedBitmap);
			else
				this.setImageBitmap(normalBitmap);
		}
		pressed = press;
	}

}
