package obrelix.music.gameg.real.harmoniumfree;

import android.content.DialogInterface;

class LengthChoiceListener implements DialogInterface.OnClickListener {
   final ObrelixActivity activity;

   LengthChoiceListener(ObrelixActivity owner) {
      this.activity = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      // which is zero-based, so the first choice gives couplerMode 1; choosing also turns the
      // coupler on.
      this.activity.couplerMode = which + 1;
      this.activity.couplerControl.setChecked(true);
      this.activity.updateCouplerDisplay();
   }
}
