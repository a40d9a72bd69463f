package obrelix.music.gameg.real.harmoniumfree;

import android.content.DialogInterface;

class InstrumentChoiceListener implements DialogInterface.OnClickListener {
   final ObrelixActivity activity;

   InstrumentChoiceListener(ObrelixActivity owner) {
      this.activity = owner;
   }

   public void onClick(DialogInterface dialog, int which) {
      // Stores the zero-based item index as chordIndex and marks it set before checking the switch
      // and redrawing.
      this.activity.chordEnabled = true;
      this.activity.chordIndex = which;
      this.activity.chordSwitch.setChecked(true);
      this.activity.updateCouplerDisplay();
   }
}
