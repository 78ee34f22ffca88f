package com.smarthome.task;

import android.os.AsyncTask;

import com.smarthome.net.AndroidMultiPartEntity;

import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as the multipart field "file" to the given upload URL and reports the share
 * sent in percent (UploadProgressListener calls {@link #publishProgress(Integer[])} while the body
 * is written) and the server's reply.
 */
public class UploadFileTask extends AsyncTask<String, Number, String> {

    private String url;
    private OnUploadProcess onUploadProcess;

    public UploadFileTask(String url, OnUploadProcess onUploadProcess) {
        this.url = url;
        this.onUploadProcess = onUploadProcess;
    }

    // Told of the upload's progress and result.
    public interface OnUploadProcess {
        void updateProcess(int persent);

        /**
         * @param result the server's reply, null when the upload failed
         */
        void onFinish(String result);
    }

    /**
     * Progress from the upload entity, which writes on this task's background thread.
     */
    void publishProgress(Integer[] values) {
        super.publishProgress(values);
    }

    /**
     * @param paths paths[0] is the file to upload
     */
    @Override
    protected String doInBackground(String... paths) {
        HttpURLConnection connection = null;
        try {
            File file = new File(paths[0]);
            // progress is counted against the file's size
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new UploadProgressListener(this, file.length()));
            entity.addPart("file", new FileBody(file));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            connection.setFixedLengthStreamingMode(entity.getContentLength());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Number... values) {
        super.onProgressUpdate(values);
        if (onUploadProcess != null) {
            onUploadProcess.updateProcess(values[0].intValue());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (onUploadProcess != null) {
            onUploadProcess.onFinish(result);
        }
    }
}
