package obrelix.music.gameg.real.harmoniumfree;

import java.io.File;

class RenameFileAction extends ObrelixActivity.ConfirmCallback {
   final ObrelixActivity activity;

   RenameFileAction(ObrelixActivity owner) {
      owner.super();
      this.activity = owner;
   }

   public void onConfirm() {
      String oldname = (String) this.tag;
      // tag holds the name without extension; .mid is appended here and to the new name.
      File source = new File(SAI.midiDir + oldname + ".mid");
      String newname = this.activity.recordingNameField.getText().toString();
      // A null or empty name, or a rename that fails or would replace another recording, shows an
      // error; an unchanged name does nothing and shows no message.
      if (newname != null && newname.length() > 0) {
         if (!newname.equals(oldname)) {
            File target = new File(SAI.midiDir + newname + ".mid");
            if (!target.exists() && source.renameTo(target))
               this.activity.showMessage("Successfully Renamed", false);
            else
               this.activity.showMessage("Error!", false);
         }
      } else {
         this.activity.showMessage("Error!", false);
      }

   }

   public void onCancel() {
   }
}
