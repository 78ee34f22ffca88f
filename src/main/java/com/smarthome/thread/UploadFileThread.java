package com.smarthome.thread;

import android.content.Context;
import android.text.TextUtils;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.UploadResult;
import com.smarthome.listener.UploadListener;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Used to upload file to server
 * 
 */
public class UploadFileThread extends Thread {

    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_AUDIO = 2;
    public static final int FILE_TYPE_VIDEO = 3;
    public static final int FILE_TYPE_OTHER = 4;

    private Context context;
    private String filePath;
    private String uploadUrl;
    private String tempFilePath;
    private int fileType;
    private UploadListener uploadListener;
    private boolean needDelete;
    private NoHttpRequest noHttpRequest;

    /**
     * Constructor for UploadFileThread
     *
     * @param context        the instance for Context
     * @param filePath       the path of File to upload
     * @param fileType       the type of File to upload
     * @param needDelete     whether to delete the uploaded file after a successful request
     * @param uploadListener for callback after uploading file to specific server
     */
    public UploadFileThread(Context context, String filePath, int fileType, boolean needDelete,
                            UploadListener uploadListener) {
        this.context = context;
        this.filePath = filePath;
        this.uploadListener = uploadListener;
        this.fileType = fileType;
        this.needDelete = needDelete;
        noHttpRequest = NoHttpRequest.getInstance();
        uploadUrl = SystemProperty.getUploadUrl();
    }

    @Override
    public void run() {

        final RequestParams params = new RequestParams(context, uploadUrl);
        params.setRequestMethod(RequestParams.RequestMethod.POST);
        SortedMap<String, String> reqParams = new TreeMap<String, String>();

        switch (fileType) {
            case FILE_TYPE_IMAGE:
                // Images are scaled to the screen size and then recompressed with the 300
                // argument, so tempFilePath names the compressed output. Other types upload the
                // original file.
                tempFilePath = ImageUtil.compressBySize(filePath, ScreenUtil.getScreenWidth(context),
                        ScreenUtil.getScreenHeight(context));
                tempFilePath = ImageUtil.compressByQuality(tempFilePath, 300);
                break;

            default:
                tempFilePath = filePath;
                break;
        }

        long size = new File(tempFilePath).length();
        // Uses 1000-byte units, so 12345 bytes logs as "12.345KB".
        StringUtil.echoLogs("the size of file after compressed is:" + size / 1000 + "." + String.format("%03d", size % 1000) + "KB");

        // The file goes into the request by its path, under the "filePath" key.
        reqParams.put("filePath", tempFilePath);
        params.setParams(reqParams);
        params.setAccept("application/json,text/javascript,*/*;q=0.01");
        params.setContentType("application/octet-stream");

        params.setResponse(new NoHttpResponse() {

            @Override
            public void onSucceed(Response response) {
                if (response != null) {
                    String result = response.get().toString();

                    if(!TextUtils.isEmpty(result)) {
                        UploadResult uploadResult = GsonHelper.fromJson(result, UploadResult.class);
                        if(uploadResult != null) {
                            // A non-empty error is passed on as an empty result, which callers
                            // take as a failed upload; otherwise the file's URL is passed on. If
                            // neither is set, or the body is empty, the listener is not called.
                            if(!TextUtils.isEmpty(uploadResult.getError())) {
                                uploadListener.onSuccess("");
                            } else if(!TextUtils.isEmpty(uploadResult.getId())) {
                                String companyId = SystemProperty.getCompany().getId();
                                // File.separator is "/" on Android, so the URL ends in
                                // companyId/id. The host is the setting upload_file_host.
                                String urlAddr = SystemProperty.getProperty("upload_file_host", "http://a.upload.example") + "//" + companyId + File.separator + uploadResult.getId();
                                StringUtil.echoLogs("the url of file in server is:" + urlAddr);
                                uploadListener.onSuccess(urlAddr);
                            }
                        }
                    }
                }

                // Runs after any successful response, whatever it contained. For non-image types,
                // tempFilePath is the original filePath, so that file is the one deleted.
                if(needDelete) {
                    new File(tempFilePath).delete();
                }
            }

            @Override
            public void onFailed(int returnCode, Response response) {
                // A failure is logged and passed on as an empty result, so the message is marked
                // failed; the file is not deleted.
                StringUtil.echoLogs("request for connecting server is failed in UploadFileThread.run()");
                uploadListener.onSuccess("");
            }
        });

        noHttpRequest.requestUploadFile(params);
    }
}
