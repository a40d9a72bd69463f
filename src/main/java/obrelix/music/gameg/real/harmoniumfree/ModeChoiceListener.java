package obrelix.music.gameg.real.harmoniumfree;

import android.content.DialogInterface;

class ModeChoiceListener implements DialogInterface.OnClickListener {
   final ObrelixActivity activity;

   ModeChoiceListener(ObrelixActivity owner) {
      this.activity = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Stores the zero-based choice, then updates the display and layout so both reflect the new
      // scaleIndex.
      this.activity.scaleEnabled = true;
      this.activity.scaleIndex = which;
      this.activity.scaleSwitch.setChecked(true);
      this.activity.updateCouplerDisplay();
      this.activity.updateLayout();
   }
}
