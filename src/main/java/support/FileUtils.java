package support;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.support.AppUtils;

/**
 * File helpers of the editor: template ids, copies of picked images and temporary folders, all
 * under the app's private files folder.
 */
public class FileUtils {

    /**
     * The folder a template zip unzips to: its file name without ".zip", lower-cased like every
     * entry AppUtils.unzip writes. "https://host/templates/Card7.zip" gives "card7".
     */
    public static String getTemplateId(String cardPath) {
        String name = cardPath.substring(cardPath.lastIndexOf('/') + 1);
        return name.replace(".zip", "").toLowerCase(Locale.US);
    }

    /**
     * Copies the content at uri (file:// or content://) to files/folderName/fileName, creating the
     * folder. Returns false when nothing could be copied.
     */
    public static boolean saveUriToFolder(Context context, Uri uri, String folderName, String fileName) {
        File folder = new File(context.getFilesDir(), folderName);
        folder.mkdirs();
        File dest = new File(folder, fileName);

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.e("FileUtils", "saveUriToFolder " + uri + ": " + e);
            dest.delete();
            return false;
        }
    }

    /**
     * Deletes files/folderName with everything in it.
     */
    public static void deleteFolder(Context context, String folderName) {
        new AppUtils(context).deleteRecursive(new File(context.getFilesDir(), folderName));
    }
}
