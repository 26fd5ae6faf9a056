/*
 * Downloads a file from a URL into a cache directory on a background thread, with a horizontal
 * progress dialog showing percent complete. execute must receive the URL first and the target file
 * name second. onPreExecute builds and shows the dialog on the UI thread. doInBackground streams
 * the response to disk and publishes percentages, which onProgressUpdate applies to the bar.
 * onPostExecute dismisses the dialog and hands the listener the saved File, or null when the
 * transfer failed.
 */
package com.torvolor.date.video.chat.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.elvirio.library.utils.Constants;
import com.elvirio.library.utils.SDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager extends AsyncTask<String, Integer, File> {
    private DownloadListener mDownloadListener;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; onProgressUpdate relies on it
     * already existing.
     */
    private ProgressDialog dialog;
    private Activity mActivity;

    public DownloadManager(Activity activity, DownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The Material light dialog theme only exists from API 21, so older devices get the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new ProgressDialog(mActivity, android.R.style.Theme_Material_Light_Dialog);
        } else {
            dialog = new ProgressDialog(mActivity);
        }
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setTitle("New version update");
        // A max of 100 matches the whole-number percentages that doInBackground publishes.
        dialog.setMax(100);
        dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected File doInBackground(String... params) {
        File apkDir = new File(SDCard.getInteriorFilePath(), Constants.CACHE_APK_PATH);
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // params[1] is the file name inside the cache directory; FileOutputStream overwrites any
        // existing file of that name.
        File apkFile = new File(apkDir, params[1]);
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 ends the task with a null result before anything is
            // written to disk.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength returns -1 when the server sends no length; the loop then still
            // writes data but publishes no progress.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(apkFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // total is a long, so total * 100 cannot overflow for large files; for example
                // 50000 of 200000 bytes gives 5000000 / 200000 = 25 percent.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception ignored) {
                return null;
            }
        }
        return apkFile;
    }

    @Override
    protected void onPostExecute(File file) {
        // Runs on the UI thread; a null file means a non-200 status or an exception while opening,
        // copying or closing.
        dialog.dismiss();
        super.onPostExecute(file);
        mDownloadListener.onPostExecute(file);
    }

    public interface DownloadListener {
        void onPostExecute(File result);
    }

}
