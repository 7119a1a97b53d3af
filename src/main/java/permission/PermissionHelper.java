package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Runtime permissions by request code: 10 reads images from the gallery, 9 writes to the public
 * Pictures folder. A permission already held is reported at once; otherwise the system dialog is
 * shown and the answer arrives through BaseActivity.onRequestPermissionsResult.
 */
public class PermissionHelper {

    /**
     * The only code that asks for storage writes; every other code asks for image reads.
     */
    private static final int WRITE_STORAGE = 9;

    /**
     * One waiting callback per request code; a second request with the same code replaces the
     * first.
     */
    private static final HashMap<Integer, PermissionCallback> pending = new HashMap<>();

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, boolean granted);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        String permission = getPermission(requestCode);

        // Already held: the callback runs synchronously, before this method returns, and nothing
        // is stored in pending.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(requestCode, true);
            return;
        }

        // Stored before the system dialog is requested, so the answer always finds its callback.
        synchronized (pending) {
            pending.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Delivers the system answer to the callback waiting for requestCode. An empty result (the
     * dialog was interrupted) counts as refused.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            // Removed so each callback fires at most once; an answer for a code with nothing
            // waiting is ignored.
            callback = pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }

        // Granted only when the result is non-empty and every entry is granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callback.onPermissionResult(requestCode, granted);
    }

    /**
     * Any code other than 9 maps to the image-read permission of the running Android version.
     */
    private static String getPermission(int requestCode) {
        if (requestCode == WRITE_STORAGE) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        // Android 13 split image access out of the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
