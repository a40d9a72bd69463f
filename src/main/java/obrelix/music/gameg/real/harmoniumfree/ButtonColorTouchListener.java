package obrelix.music.gameg.real.harmoniumfree;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class ButtonColorTouchListener implements View.OnTouchListener {
   final ObrelixActivity activity;

   ButtonColorTouchListener(ObrelixActivity a) {
      this.activity = a;
   }

   public boolean onTouch(View v, MotionEvent event) {
      v.getId();
      int action = event.getAction();
      // Down (0) turns the text white and up (1) or cancel (3) restores black. Moves change
      // nothing, and every event is consumed.
      if (action != 0) {
         if (action != 1 && action != 3) {
            return true;
         }

         ((TextView)v).setTextColor(-16777216);
      } else {
         ((TextView)v).setTextColor(-1);
      }

      return true;
   }
}
