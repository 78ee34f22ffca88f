package com.smarthome.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.smarthome.util.FileUtil;
import com.smarthome.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Android下载功能封装
 * 用法说明：<br>
 * 1、在 View 的 onDraw 方法中使用 Canvas 类绘制自身，<br>
 * 2、通过 DownloadSupportView.setOption(String url,OnDownloadState onDownloadState) 设置 URL地址以及下载状态的 listener，
 * 若提供 URL 地址是远程地址，则会在 {@link DownloadSupportView#onBeginDownload()} 回调方法中，可以通过 {@link DownloadSupportView#isDownloading()} 和
 * {@link DownloadSupportView#getDownloadPercent()} 方法来获取下载进度，<br>
 * 3、调用 {@link DownloadSupportView#isFileExit()} 来判断文件的存在性<br>
 * 4、调用 {@link DownloadSupportView#download()} 开始下载动作（若是本地文件则直接回调成功状态的 listener）<br>
 * 5、若要用到下载文件的 Uri 请使用 {@link DownloadSupportView#getLocalUri()} <br>
 */
public abstract class DownloadSupportView extends View {
    /**远程 URL 地址、本地文件地址*/
    private String url;
    /**下载回调接口*/
    private OnDownloadState onDownloadState;
    /**已下载的文件*/
    private File downloadedFile = null;
    /**是否正在下载中*/
    private transient volatile boolean downloading = false;
    /**下载进度（当前已下载的字节数/文件内容的总字节数）*/
    private transient volatile int downloadPercent = 0;
    /**临时文件存放路径*/
    private File tempPath;

    /** DEFAULT_CONSTRUCTOR */
    public DownloadSupportView(Context context) {
        this(context, null);
    }

    /**DEFAULT_CONSTRUCTOR */
    public DownloadSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Remote files are stored under this directory; isFileExit builds their paths from it.
        tempPath = new File(FileUtil.getDownloadPath());
    }

    /** 返回当前临时文件存放路径 */
    public File getTempPath() {
        return tempPath;
    }

    /**
     * 获取文件存放的本地的 Uri<br>
     * 若是远程连接，则是下载后的文件地址<br>
     * 若是本地文件，则是提供的文件地址
     * */
    public Uri getLocalUri() {
        if (isRemoteFile()) {
            // downloadedFile is set only by isFileExit, so this is null until that method has run
            // for the current url.
            return downloadedFile == null ? null : Uri.fromFile(downloadedFile);
        } else {
            return Uri.parse(url);
        }
    }

    /**
     * 设置选项<br>
     * @param url 远程 URL 连接或者是本地文件路径<br>
     * @param onDownloadState 下载状态回调接口
     */
    public void setOption(String url, OnDownloadState onDownloadState) {
        this.url = url;
        this.onDownloadState = onDownloadState;
    }

    /**
     * 判断是否是远程文件
     * */
    public boolean isRemoteFile() {
        // setOption must be called first, because a null url throws NullPointerException here.
        // Only the http and https prefixes count as remote, and they are matched case-sensitively.
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * 判断文件是否存在<br>
     * 待判断文件若是远程，则存在于临时文件存放路径<br>
     * 待判断文件若是本地，则由提供的 URL 指定的文件路径
     * */
    public boolean isFileExit() {
        if (isRemoteFile()) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            // startDownload writes to this file, so isFileExit must run before startDownload.
            // download() keeps that order.
            downloadedFile = new File(tempPath, fileName);

            return downloadedFile.exists();
        } else {
            File file = new File(url);

            return file.exists();
        }
    }

    /**
     * 操作入口，开始下载动作<br>
     * 若本地存在相应地址文件或者是本地路径文件，则回调成功<br>
     * 若是远程文件，首先回调 {@link DownloadSupportView#onBeginDownload} 接口方法，
     * 若文件下载完成，则回调成功
     */
    public void download() {
        // An existing file reports success at once on the caller's thread, with isFileExit true.
        // Otherwise the download runs on a new background thread and its results are posted to
        // the main thread.
        if (isFileExit()) {
            if (onDownloadState != null) {
                onDownloadState.onState(OnDownloadState.STATE_SUCCESS, true);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            }).start();
        }
    }

    /**
     * 下载过程是否已经取消，一般不采用此类方法<br>
     * 取冼下载动作提供给继承类使用{@link DownloadSupportView#onBeginDownload}</br>
     */
    public boolean isCancelled() {
        // This is checked once per 4096-byte chunk. Subclasses override it to stop a running
        // download.
        return false;
    }

    /**
     * 提供给继承类的调用，<br>
     * 获取当前下载状态，这通常在 开始下载动作之后调用的<br>
     * 在 {@link DownloadSupportView#onBeginDownload} 方法中刷新 {@link android.view.View} 使其重绘时调用<br>
     * <br>
     * 在每次下载视图重绘中应该有两个步骤发生：<br>
     * 1、在View的onBeginDownload回调中调用View.invalidate()方法<br>
     * 2、在当前View的onDraw回调中根据下载进度绘制进度条，并延时再次刷新<br>
     * */
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 提供给继承类的调用，<br>
     * 获取当前下载进度，这通常在 开始下载动作之后调用的<br>
     * 在 {@link DownloadSupportView#onBeginDownload} 方法中刷新 {@link android.view.View} 使其重绘时调用<br>
     * <br>
     * 在每次下载视图重绘中应该有两个步骤发生：<br>
     * 1、在View的onBeginDownload回调中调用View.invalidate()方法<br>
     * 2、在当前View的onDraw回调中根据下载进度绘制进度条，并延时再次刷新<br>
     * @return the downloadPercent
     */
    public int getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * 抽象方法，实现类在开始下载之前通知下载<br>
     * 若是远程文件，则会调用该方法，实现类可以通过调用 {@link DownloadSupportView#isDownloading()} 和
     * {@link DownloadSupportView#getDownloadPercent()} 方法来判断下载状态和获取下载进度
     */
    protected abstract void onBeginDownload();

    /**
     * Download results are handed to the main thread, since listeners update views.
     */
    private void postState(final int state) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDownloadState.onState(state, false);
            }
        });
    }

    /**
     * 真正开始下载的动作实现
     */
    protected void startDownload() {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        boolean completed = false;

        try {
            URL downUrl = new URL(url);

            StringUtil.echoLogs("\u4e0b\u8f7d\u5730\u5740\uff1a"+url);

            connection = (HttpURLConnection) downUrl.openConnection();
            connection.connect();

            // Any status other than 200 reports failure before downloading is set and before
            // onBeginDownload, so no progress is ever shown.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (onDownloadState != null) {
                    postState(OnDownloadState.STATE_FAIL);
                }
                return;
            }

            downloading = true;
            // This is called on the background thread, so implementations must hand UI work to the
            // main thread.
            onBeginDownload();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(downloadedFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    if (onDownloadState != null) {
                        postState(OnDownloadState.STATE_CANCEL);
                        return;
                    }
                }

                // total is a long so that total * 100 cannot overflow. For example, 1048576 of
                // 4194304 bytes gives 25. When the server gives no length (-1), the percent keeps
                // its previous value.
                total += count;
                // publishing the progress....
                if (fileLength > 0) {
                    // only if total length is known
                    downloadPercent = (int) (total * 100 / fileLength);
                }

                output.write(data, 0, count);
                output.flush();
            }
            completed = true;

            if (onDownloadState != null) {
                postState(OnDownloadState.STATE_SUCCESS);
            }

        } catch (Exception e) {
            // Any exception, including a malformed URL or a write error, is reported as a failure.
            if (onDownloadState != null) {
                postState(OnDownloadState.STATE_FAIL);
            }
        } finally {
            try {

                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }

            if (!completed && output != null) {
                downloadedFile.delete();
            }
            // This is reset on every exit path, after a partial file is gone, so subclasses stop
            // drawing progress and do not take that file for a finished one.
            downloading = false;

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * onState receives isFileExit true only when success came from an existing file. Real
     * downloads always pass false.
     */
    public interface OnDownloadState {
        /**下载进度状态：STATE_FAIL 下载失败*/
        int STATE_FAIL = 0;
        /**下载进度状态：STATE_SUCCESS 下载成功*/
        int STATE_SUCCESS = 1;
        /**下载进度状态：STATE_CANCEL 下载取消*/
        int STATE_CANCEL = 2;

        /**
         * 在下载过程状态改变之后调用此接口方法<br>
         * @param state 分别为 {@link OnDownloadState#STATE_SUCCESS}、{@link OnDownloadState#STATE_FAIL} 和 {@link OnDownloadState#STATE_CANCEL}
         * @param isFileExit 状态为 {@link OnDownloadState#STATE_SUCCESS} 时使用，表示下载文件成功
         * 是由于文件已经存在而触发下载成功接口方法
         */
        void onState(int state, boolean isFileExit);
    }
}
