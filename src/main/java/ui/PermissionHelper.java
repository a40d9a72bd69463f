/*
 * Checks and asks for the write-external-storage permission through the AndroidX compat helpers,
 * with one request code shared by every request.
 */
package ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import obrelix.music.gameg.real.harmoniumfree.ObrelixActivity;

/**
 * Storage permission for reading and writing the recordings. From Android 10 on the recordings
 * folder (the app's own external files folder) needs no permission, so there it always counts as
 * granted. The answer to a request arrives in ObrelixActivity.onRequestPermissionsResult with
 * request code REQUEST_STORAGE.
 */
public class PermissionHelper
{
    public static final int REQUEST_STORAGE = 1;

    public static boolean hasStoragePermission(ObrelixActivity activity)
    {
        // Q is API 29. Below it, the runtime check of WRITE_EXTERNAL_STORAGE alone decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Both callers pass false; the flag's meaning is not shown by the code, so it asks for writing.
    public static void requestStoragePermission(ObrelixActivity activity, boolean readOnly)
    {
        // Returns at once. The user's answer comes later, so the outcome cannot be read from this
        // call.
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_STORAGE);
    }
}
