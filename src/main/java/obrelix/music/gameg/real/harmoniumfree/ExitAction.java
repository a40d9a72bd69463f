package obrelix.music.gameg.real.harmoniumfree;

class ExitAction extends ObrelixActivity.ConfirmCallback {
   final ObrelixActivity activity;

   ExitAction(ObrelixActivity a) {
      a.super();
      this.activity = a;
   }

   /**
    * Confirming finishes the activity; cancelling leaves it running.
    */
   public void onConfirm() {
      this.activity.finish();
   }

   public void onCancel() {
   }
}
