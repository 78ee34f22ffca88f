/*
 * Turns byte counts reported by AndroidMultiPartEntity into a whole percentage and publishes it as
 * progress of the owning UploadFileTask.
 */
package com.smarthome.task;

import com.smarthome.net.AndroidMultiPartEntity;

/**
 * 功能描述:	 监听上传的进度
 */
class UploadProgressListener implements AndroidMultiPartEntity.ProgressListener
{
    final UploadFileTask uploadFileTask;
    final long contentLength;

    UploadProgressListener(UploadFileTask uploadFileTask, long contentLength)
    {
        this.uploadFileTask = uploadFileTask;
        this.contentLength = contentLength;
    }

    @Override
    public void transferred(long num) {
        // Float division avoids integer truncation; for example, 512 of 2048 bytes gives 0.25 *
        // 100 = 25.
        uploadFileTask.publishProgress(new Integer[]{(int) ((num / (float) contentLength) * 100)});
    }

}
