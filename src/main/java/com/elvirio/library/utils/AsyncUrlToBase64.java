/*
 * Downloads the resource at a URL on a background thread and hands its bytes, as a Base64 string,
 * to a listener on the main thread. doInBackground fetches and encodes, and onPostExecute delivers
 * the result. The listener gets null whenever the download does not complete with HTTP 200.
 */
package com.elvirio.library.utils;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @desc 异步的url路径转base64字符串
 */
public class AsyncUrlToBase64 extends AsyncTask<String, String, String> {

    /**
     * May be null, in which case the result is dropped.
     */
    private UrlToBase64Listener urlToBase64Listener;

    public AsyncUrlToBase64(UrlToBase64Listener urlToBase64Listener) {
        this.urlToBase64Listener = urlToBase64Listener;
    }

    @Override
    protected String doInBackground(String... strings) {

        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream outStream = null;
        String base64 = null;

        try {
            // Only the first URL argument is fetched; the connect timeout is 30 seconds.
            connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30 * 1000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                byte[] data = new byte[1024];
                int len;
                in = connection.getInputStream();
                outStream = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until end of stream, holding the whole body in memory
                // before encoding.
                while ((len = in.read(data)) != -1) {
                    outStream.write(data, 0, len);
                }
                // Base64.DEFAULT breaks the output into lines.
                base64 = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            UIHelper.log("获取图片流失败:" + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    UIHelper.log("关闭读取流失败:" + e.getMessage());
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    UIHelper.log("关闭写入流失败:" + e.getMessage());
                }
            }
        }
        return base64;
    }

    @Override
    protected void onPostExecute(String base64) {
        if (urlToBase64Listener != null) {
            urlToBase64Listener.getImageBase64(base64);
        }
        super.onPostExecute(base64);
    }

    public interface UrlToBase64Listener {
        void getImageBase64(String base64);
    }

}
