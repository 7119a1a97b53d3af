package support;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

import app.share.ShareHelper;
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
        // lastIndexOf gives -1 when there is no slash, so the whole string is taken as the name.
        String name = cardPath.substring(cardPath.lastIndexOf('/') + 1);
        // replace drops every ".zip", not only a trailing one: "a.zip.zip" gives "a". Locale.US
        // keeps lower-casing the same on every device locale.
        return name.replace(".zip", "").toLowerCase(Locale.US);
    }

    /**
     * Copies the content at uri (file:// or content://) to files/folderName/fileName, creating the
     * folder. Returns false when nothing could be copied.
     */
    public static boolean saveUriToFolder(Context context, Uri uri, String folderName, String fileName) {
        // The destination always lies under getFilesDir(); uri is passed in its string form.
        File dest = new File(new File(context.getFilesDir(), folderName), fileName);
        return new ShareHelper(context).copyFile(context, String.valueOf(uri), dest.getPath());
    }

    /**
     * Deletes files/folderName with everything in it.
     */
    public static void deleteFolder(Context context, String folderName) {
        new AppUtils(context).deleteRecursive(new File(context.getFilesDir(), folderName));
    }
}
