package com.smarthome.network;

import com.yolanda.nohttp.Headers;

/**
 * NoHttp下载文件监听对象
 */
public interface NoHttpDownloadListener {

    /**
     * 开始下载。
     * @param isResume       是否是续传的文件
     * @param rangeSize      已经下载的文件大小，用于断点续传
     * @param responseHeaders   响应头
     * @param allCount       文件的总字节数
     */
    void onStart(boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * 下载进度更新。
     * @param progress       当前进度
     * @param allCount       总进度
     */
    void onProgress(int progress, long allCount);

    /**
     * 下载完成
     * @param path           文件路径
     */
    void onFinish(String path);

    /**
     * 下载出错
     * @param e         异常对象
     */
    void onDownloadError(Exception e);

    /**
     * 取消下载
     */
    void onCancel();
}
