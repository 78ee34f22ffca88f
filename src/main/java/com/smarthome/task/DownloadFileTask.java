/*
 * Downloads a file over HTTP for an Activity and reports the outcome through an OnDownloadProcess
 * callback. The Activity is held weakly. getHttpFile opens the URL, and only while the Activity is
 * still alive asks FileUtil for a new image file and copies the stream into it with
 * inputstreamtofile; otherwise it returns null. onPostExecute wraps the background result in a
 * DownResult and passes it to onFinish.
 */
package com.smarthome.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.smarthome.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述:	 下载文件的任务
 */
public class DownloadFileTask extends AsyncTask<String,Integer,Boolean> {

    private WeakReference<Activity> mActivity;
    private String url;

    public DownloadFileTask(Activity activity, String url, OnDownloadProcess onDownloadProcess) {
        this.mActivity = new WeakReference<>(activity);
        this.url = url;
        this.onDownloadProcess = onDownloadProcess;
    }

    private OnDownloadProcess onDownloadProcess;

//    定义一个接口,去 监听下载进度
    public interface OnDownloadProcess{
        void updateProcess(int persent);
        void onFinish(DownResult downResult);
    }

    public static class DownResult{
        public boolean isSuccess=false;
        public String fileSavePath;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Only isSuccess is filled from the result; fileSavePath is not set here.
        DownResult downResult = new DownResult();
        downResult.isSuccess = result;
        // The callback is used without a null check, so a non-null listener must be passed to the
        // constructor.
        onDownloadProcess.onFinish(downResult);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

//    通过url去下载文件
    public File getHttpFile(String url)
    {
        URL u;
        File file = null;
        InputStream is = null; //获得图片的数据流
        try {
            u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Only the connect timeout is set, to 6000 ms.
            conn.setConnectTimeout(6000); //设置超时间为6秒
            conn.setDoInput(true);
            conn.setUseCaches(false); //不缓存数据
            is = conn.getInputStream();//获得图片的数据流
            // Errors opening the URL or connection are printed and null is returned. Copy errors
            // are caught inside inputstreamtofile, so a file can come back even if the copy
            // stopped early.
            if(mActivity.get() != null)
            {
                file = FileUtil.getNewImage(mActivity.get());
                inputstreamtofile(is, file);
            }
        } catch (Exception e) {
                e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }


    /*将一个InputStream里面的数据写入到文件*/
    public void inputstreamtofile(InputStream ins,File file) {
        OutputStream os = null;
        try {
            try {
                os = new FileOutputStream(file);
                int bytesRead = 0;
                int len = 8192;
                byte[] buffer = new byte[len];
                while ((bytesRead = ins.read(buffer, 0, len)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.close();
                ins.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
