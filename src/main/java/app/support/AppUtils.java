/*
 * Collects app helpers: keyboard hiding, ZIP extraction into a directory, recursive folder
 * deletion, image-cache eviction, and int and string preferences. The preference methods share one
 * SharedPreferences file opened by the constructor, so they need an instance; the other helpers
 * use no instance fields. unzip sends every entry name through entryFile before creating anything
 * for it.
 */
package app.support;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import listener.UnzipListener;
import com.solsalin.christmasgreetingcards.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtils {

	private Context context;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	/**
	 * The pattern gives a sortable stamp of date and time joined by an underscore; Locale.US keeps
	 * the digits ASCII whatever the device locale.
	 */
	public  static SimpleDateFormat timestampFormat = new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.US);

	/**
	 * Shared display settings: images are cached in memory and on disk, EXIF orientation is
	 * honoured, and the placeholder drawable shows while an image loads.
	 */
	public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.resetViewBeforeLoading(false)
			.considerExifParams(true)
			.showImageOnLoading(R.drawable.placeholder_thumb)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

	public AppUtils(Context context) {
		this.context = context;
		// One private preferences file named after the package backs every get and put method of
		// this class.
		prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void hideKeyboard(Activity activity) {

		// getCurrentFocus returns null when no view has focus, and there is then no window token
		// to hide the keyboard from.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);

		}
	}

	/**
	 * Extracts list/fileName into list, lowercasing every entry path, then deletes the archive and
	 * calls listener.onFinished(true). Returns true on success; on any exception it logs, skips
	 * the listener and returns false.
	 */
	public static boolean unzip(String list, String fileName, UnzipListener listener){

		boolean result = false;


		File temp = new File(list + File.separator + fileName);

		// Makes a folder named after the archive without its extension, e.g. cards.zip gives
		// list/cards; the entries themselves are resolved against list by entryFile.
		File file = new File(list, fileName.replace(".zip", ""));
		if (!file.exists()){
			file.mkdirs();
		}

		ZipInputStream zipInput = null;
		FileOutputStream fileOutput = null;
		try{
			zipInput = new ZipInputStream(
					new BufferedInputStream(new FileInputStream(list + File.separator + fileName)));
			ZipEntry entry = null;
			byte[] buf = new byte[5 * 1024];
			int len = 0;
			while ((entry = zipInput.getNextEntry()) != null){

				String name = entry.getName().toLowerCase();

				if(entry.isDirectory()){
					entryFile(list, name.toLowerCase()).mkdirs();
					continue;
				} else {

					fileOutput = new FileOutputStream(entryFile(list, name.toLowerCase()));
					// read returns -1 at the end of the current entry, so each output file
					// receives exactly that entry's bytes through the 5 KB buffer.
					while ((len = zipInput.read(buf)) != -1){
						fileOutput.write(buf, 0, len);
					}
					fileOutput.close();
					zipInput.closeEntry();
				}
			}
			zipInput.close();

			// The archive is deleted only after every entry was written without an exception.
			if(temp.exists())
				temp.delete();

			if(listener != null)
				listener.onFinished(true);
			result =  true;
		}catch (Exception e){
			Log.e("TAG", "unzippack exception:"+e.toString());
			e.printStackTrace();
		}finally {
			try {
				if (fileOutput != null) fileOutput.close();
				if (zipInput != null) zipInput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Resolves an entry name under list and throws IOException when its canonical path leaves that
	 * directory, e.g. "../x" resolves to the parent of list and is rejected, which ends unzip with
	 * false. Adding the separator to the prefix stops a sibling such as list2 from matching list.
	 */
	private static File entryFile(String list, String name) throws IOException {
		File target = new File(list + File.separator + name);
		String dirPath = new File(list + File.separator).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		if (!targetPath.equals(dirPath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	/**
	 * Depth-first: each subfolder is emptied before its own delete, since File.delete fails on a
	 * non-empty directory. Returns whether the folder itself was removed, and false if it did not
	 * exist.
	 */
	public boolean deleteRecursive(File folder) {
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteRecursive(file);
					}
					boolean deleted = file.delete();
					Log.e("TAG", "Deleted " + file.getAbsolutePath() + ": " + deleted);
				}
			}
			boolean folderDeleted = folder.delete();
			Log.e("TAG", "Deleted folder " + folder.getAbsolutePath() + ": " + folderDeleted);
			return folderDeleted;
		} else {
			Log.e("TAG", "Folder does not exist: " + folder.getAbsolutePath());
			return false;
		}
	}

	/**
	 * Missing keys read as 0 here and as an empty string in getStringPref.
	 */
	public int getIntPref(String name) {
		return prefs.getInt(name, 0);
	}

	public String getStringPref(String name) {
		return prefs.getString(name, "");
	}

	/**
	 * Evicts the given key from Universal Image Loader's memory and disk caches so the next
	 * display reloads it.
	 */
	public void clearCache(String path){
		ImageLoader loader = ImageLoader.getInstance();
		loader.getMemoryCache().remove(path);
		loader.getDiskCache().remove(path);
	}

	/**
	 * commit writes synchronously, so the value is on disk when the method returns.
	 */
	public void putIntPref(String name, int value) {
		editor = prefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public void putStringPref(String name, String value) {
		editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}
}
