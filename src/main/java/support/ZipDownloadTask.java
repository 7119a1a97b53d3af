/*
 * execute starts one background thread that runs download, then posts the boolean result to the
 * listener through runOnUiThread. While bytes arrive, showProgress posts each label separately to
 * the UI thread, because progressText may only be touched there. The connection is disconnected on
 * every exit from download, and the file is deleted on any IOException.
 */
package support;

import android.app.Activity;
import android.util.Log;

import com.solsalin.christmasgreetingcards.customview.CTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.UnzipListener;

/**
 * Downloads a template zip to destZipPath on a background thread. progressText shows the
 * percentage (or the kilobytes when the size is unknown) while it runs; the listener then gets
 * true on the main thread, or false when the download failed, in which case no partial file is
 * left behind. Unzipping is the caller's next step.
 */
public class ZipDownloadTask {

    private final Activity activity;
    private final String url;
    private final String destZipPath;
    private final CTextView progressText;
    private final UnzipListener listener;

    public ZipDownloadTask(Activity activity, String url, String destZipPath, CTextView progressText, UnzipListener listener) {
        this.activity = activity;
        this.url = url;
        this.destZipPath = destZipPath;
        this.progressText = progressText;
        this.listener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after every progress post queued earlier on the UI thread, since
                        // both go through runOnUiThread.
                        listener.onFinished(success);
                    }
                });
            }
        }, "ZipDownloadTask").start();
    }

    private boolean download() {
        File dest = new File(destZipPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is a failure; the file has not been opened yet, so nothing
            // is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("ZipDownloadTask", url + ": HTTP " + connection.getResponseCode());
                return false;
            }

            // The parent folders must exist before FileOutputStream opens the file; if they cannot
            // be made, the open throws and the catch below handles it.
            dest.getParentFile().mkdirs();
            // getContentLength is -1 when the server sends no length, which routes progress to the
            // kilobyte branch.
            long total = connection.getContentLength();
            long done = 0;
            // Starts at -1 so that even a first 0% is posted.
            int shownPercent = -1;

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // The product is taken in long arithmetic, so large files don't overflow:
                        // 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
                        int percent = (int) (done * 100 / total);
                        // A label is posted only when the whole percentage changes, which caps the
                        // posts at 101 however many reads there are.
                        if (percent != shownPercent) {
                            shownPercent = percent;
                            showProgress(percent + "%");
                        }
                    } else {
                        // Without a known size, a label is posted after every read, for example
                        // 40,000 bytes shows "39 KB".
                        showProgress(done / 1024 + " KB");
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("ZipDownloadTask", url + ": " + e);
            // Also reached when the failure happens before the file was created; deleting a
            // missing file just returns false.
            dest.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showProgress(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(text);
            }
        });
    }
}
