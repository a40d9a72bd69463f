/*
 * Confirmation callback that finishes the owning activity when confirmed; cancelling does nothing.
 */
package obrelix.music.gameg.real.harmoniumfree;

class ExitAction extends ObrelixActivity.ConfirmCallback {
   final ObrelixActivity activity;

   ExitAction(ObrelixActivity owner) {
      // The inner superclass needs an enclosing instance.
      owner.super();
      this.activity = owner;
   }

   public void onConfirm() {
      this.activity.finish();
   }

   public void onCancel() {
   }
}
