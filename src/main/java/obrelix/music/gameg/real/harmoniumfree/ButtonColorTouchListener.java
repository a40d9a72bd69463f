package obrelix.music.gameg.real.harmoniumfree;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class ButtonColorTouchListener implements View.OnTouchListener {
   final ObrelixActivity activity;

   ButtonColorTouchListener(ObrelixActivity owner) {
      this.activity = owner;
   }

   public boolean onTouch(View v, MotionEvent event) {
      int action = event.getAction();
      // Down turns the text white and up or cancel restores black. Moves change nothing, and
      // every event is consumed.
      if (action != MotionEvent.ACTION_DOWN) {
         if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
         }

         ((TextView)v).setTextColor(Color.BLACK);
      } else {
         ((TextView)v).setTextColor(Color.WHITE);
      }

      return true;
   }
}
