package obrelix.music.gameg.real.harmoniumfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class PressImageView extends ImageView {

	Bitmap normalBitmap;
	Bitmap pressedBitmap;
	boolean pressed = false; 
	
	public PressImageView(Context context, Bitmap nb, Bitmap pb) {
		super(context);
		normalBitmap = nb;
		pressedBitmap = pb;
		
		this.setImageBitmap(normalBitmap);
	}
	
	/**
	 * Both images are replaced, but the current press state stays shown.
	 */
	public void setBitmaps(Bitmap nb, Bitmap pb){
		normalBitmap = nb;
		pressedBitmap = pb;
		
		if(pressed){
			this.setImageBitmap(pressedBitmap);
		}else{
			this.setImageBitmap(normalBitmap);
		}
	}
	
	public void setPress(boolean pr)
	{
		// The image is only redrawn on a change of state. pressed is stored either way.
		if(pr != pressed)
		{
			if(pr)
				this.setImageBitmap(pressedBitmap);
			else
				this.setImageBitmap(normalBitmap);
		}
		pressed = pr;
	}

}
