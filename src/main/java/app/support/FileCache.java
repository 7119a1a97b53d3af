/*
 * Persists objects as Java-serialized files named key plus ".txt" in a folder under the external
 * files directory, and reads them back. Bitmaps are stored as PNG bytes and decoded again when
 * loadObject is asked for Bitmap.class. The singleton, context and folder live in static fields
 * that both the constructor and getInstance overwrite, so every instance reads and writes the same
 * folder.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class FileCache {

	/**
	 * Created lazily by getInstance; the constructor is public, so other instances can exist, but
	 * they share the static cacheDir.
	 */
	static FileCache instance = null;

	private static Context appContext = null;

	static File cacheDir;

	public FileCache(Context context) {
		appContext = context;
		cacheDir = new File(appContext.getExternalFilesDir(null), "aisPreferece");
		cacheDir.mkdirs();
	}

	public static FileCache getInstance(Context context) {

		appContext = context;

		if (instance == null) {
			instance = new FileCache(context);
		}
		// Recomputed on every call, so mkdirs re-creates the folder if it was removed after the
		// first call; mkdirs changes nothing when it already exists.
		cacheDir = new File(appContext.getExternalFilesDir(null), "aisPreferece");
		cacheDir.mkdirs();

		return instance;
	}

	public Bitmap toBitmap(byte[] array) {
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	/**
	 * Returns null when the file is missing, unreadable or of an unknown class, since each
	 * exception is printed and swallowed; type only matters for Bitmap.class, where the stored
	 * value must be a byte array.
	 */
	public Object loadObject(String fileName, Class type) {
		File cacheFile = new File(cacheDir, fileName + ".txt");
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object s = null;
		try {

			fis = new FileInputStream(cacheFile);
			ois = new ObjectInputStream(fis);
			s = ois.readObject();
			ois.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Example: saveObject("logo", bitmap) stores PNG bytes, so loadObject("logo",
		// Bitmap.class) decodes them, while any other type returns the raw byte array.
		if (type.equals(Bitmap.class) && s != null) {
			return toBitmap((byte[]) s);
		} else {
			return s;
		}

	}

	public boolean saveObject(String fileName, Object object) {

		// Bitmap is not Serializable, so it is first turned into a byte array, which is.
		if (object instanceof Bitmap) {
			object = toPngBytes((Bitmap) object);
		} else {
			if (!(object instanceof Serializable)) {
				Log.e(getClass().getSimpleName(),
						"PutError: You can store serializable objects only. Solution: Create custom class which implements Serializable interface. Make sure the child object of serialzable class must also be serilable. If it is already serializable then Serializable oject must no be inner class. It must be an independent class");
				return false;
			}
		}

		// Any existing file for this key is deleted before the new one is written.
		File cacheFile = new File(cacheDir, fileName + ".txt");
		if (cacheFile.exists())
			cacheFile.delete();

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {

			fos = new FileOutputStream(cacheFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			fos.close();
			oos.close();
			// true is returned only after writeObject completes; every failure path ends in false,
			// and the finally block closes both streams again, which has no effect on streams
			// already closed.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NotSerializableException e) {

			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			Log.e(getClass().getSimpleName(),
					"PutError: You can store serializable objects only. Solution: Create custom class which implements Serializable interface. Make sure the child object of serialzable class must also be serializable. If class and its objects are already serializable then Serializable oject you are storing must not be any inner class. It must be an independent class onyl."
					);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Quality 100 is ignored for PNG, which is lossless, so the bytes reproduce the bitmap's
	 * pixels.
	 */
	public byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
