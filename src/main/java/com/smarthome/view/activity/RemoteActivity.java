/*
 * Hosts a remote H5 module page in a WebView and lets the page drive the header: its title, share
 * button and options menu are set through a script bridge registered as "mobileClient". The start
 * URL is the intent's moduleKey when that is an absolute http(s) URL; otherwise it is built from
 * the last linked server and the stored token. Each non-script load, and each link the WebView
 * client intercepts, clears the page menu and hides the share and options buttons until the new
 * page sets them again. Page file inputs open a gallery/camera chooser, and the compressed image
 * goes back through a callback also kept on the application object.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.smarthome.base.BasalActivity;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.im99.R;
import com.smarthome.listener.SharePopupSupport;
import com.smarthome.util.FileUtil;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.webview.DynamicJavascriptInterface;
import com.smarthome.webview.ReWebChromeClient;
import com.smarthome.webview.TelSupportWebViewClient;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.SharePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程H5业务窗口
 */
public class RemoteActivity extends BasalActivity implements ReWebChromeClient.OpenFileChooserCallBack, SharePopupSupport, View.OnClickListener {

    /**
     * Preference key that holds the camera output path, so a capture started before the activity
     * was recreated can still be found when its result arrives.
     */
    private static final String CAMERA_FILE = "setting_fragment_camera_file";

    /**
     * Request codes are told apart in onActivityResult by parity, where odd means camera, and only
     * codes below 10 are answered to the page's upload callback.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;

    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    private CustomDialog customDialog;

    private RelativeLayout headerLayout;

    private TextView headerTitle;

    private ImageView headerOption;

    private LinearLayout backLayout;

    private TextView backText;

    private TextView shareButton;

    /**
     * Pending file-input callback from the page; every path that answers it clears it afterwards,
     * so a callback is not answered twice.
     */
    private ValueCallback<Uri> mUploadMsg;

    private WebView webView;

    private ProgressBar progressBar;

    /**
     * Last image handed back to the page, already pointing at the compressed copy.
     */
    private Uri uri;

    /**
     * 相机获取图片
     */
    private Uri cameraFileUri;

    private String moduleName;

    private String moduleKey;

    /**
     * First URL loaded into the WebView, derived from moduleKey in viewOptions.
     */
    private String distinctionUrl;

    /**
     * Set only by the page through setBackUrl and read when the back key or the header back button
     * is pressed.
     */
    private String backUrl;

    /**
     * Set by the page through setShare and read by the share popup through getWebUrl.
     */
    private String shareUrl;

    private String shareTitle;

    private SharePopupWindow sharePopupWindow;

    private DynamicJavascriptInterface miniPageJavascriptInterface;

    /**
     * Parsed page menu; dropMenuText holds the labels in the same order, so a dialog index picks
     * the matching item here.
     */
    private List<MenuItem> dropMenu;

    private List<String> dropMenuText = new ArrayList<>();

    /**
     * Intent flag; when true, a back press with a back URL set closes the activity instead of
     * loading that URL.
     */
    private boolean directClose = false;

    /**
     * 上一次加载页面
     */
    private String lastLoadUrl = "";

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A file named after the package plus "_preferences" is the one
        // PreferenceManager.getDefaultSharedPreferences opens, so viewOptions reads back what is
        // written here; the key is removed when no capture is pending, so a finished capture's
        // path is not restored later.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (cameraFileUri != null)
            editor.putString(CAMERA_FILE, cameraFileUri.getPath());
        else
            editor.remove(CAMERA_FILE);
        editor.commit();
    }

    /**
     * Rebuilds the options dialog from the current labels each time, replacing any dialog still
     * showing.
     */
    private void showMenu() {
        dismissCustomDialog();
        customDialog = new CustomDialog.Builder(this.getContext()).setCancelable(true).setTitle(R.string.options).setItems(dropMenuText.toArray(new String[0]), new CustomDialog.Builder.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                MenuItem item = dropMenu.get(index);
                String link = item.link;
                if (!TextUtils.isEmpty(link)) {
                    // http and javascript links run in the WebView, and a javascript: link keeps
                    // the current menu; tel: and smsto: links go to the system and close this
                    // screen; links with any other scheme do nothing.
                    if (link.startsWith("http") || link.startsWith("javascript")) {
                        loadUrl(link);
                    } else if (link.startsWith("tel:") || link.startsWith("smsto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }).setCancelable(true)
                .create();
        customDialog.setCanceledOnTouchOutside(true);
        if (!isFinishing())
            customDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog stays referenced
     * until the next call replaces it.
     */
    private void dismissCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
            customDialog = null;
        }
    }

    @Override
    public Activity getParentContext() {
        return this.getActivity();
    }

    @Override
    public String getWebUrl() {
        return shareUrl;
    }

    @Override
    public String getWebTitle() {
        return shareTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote;
    }

    @Override
    protected void initDatas() {
        // moduleKey is required, since viewOptions calls startsWith on it without a null check.
        moduleName = getIntent().getStringExtra("moduleName");
        moduleKey = getIntent().getStringExtra("moduleKey");
        directClose = getIntent().getBooleanExtra("directClose", false);

        StringUtil.echoLogs("moduleName=" + moduleName + ", moduleKey=" + moduleKey);
        sharePopupWindow = new SharePopupWindow(this, webView, this);

    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) this.findViewById(R.id.remote_header_layout);
        headerTitle = (TextView) headerLayout.findViewById(R.id.title_picture_select);
        headerOption = (ImageView) headerLayout.findViewById(R.id.picture_select_button);
        backLayout = (LinearLayout) headerLayout.findViewById(R.id.picture_select_back);
        backText = (TextView) headerLayout.findViewById(R.id.picture_select_back_text);
        shareButton = (TextView) headerLayout.findViewById(R.id.chat_msg_share);
        webView = (WebView) this.findViewById(R.id.remote_webview_wb);
        progressBar = (ProgressBar) this.findViewById(R.id.remote_progress_pb);
    }

    @Override
    protected void viewOptions() {
        webView.getSettings().setJavaScriptEnabled(true);

        headerOption.setImageResource(R.drawable.icon_title_more);
        backText.setText("返回");
        backLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        headerOption.setOnClickListener(this);
        headerTitle.setText(moduleName);

        // Page scripts reach the inner JavascriptInterface methods as window.mobileClient, which
        // is why JavaScript is enabled above.
        webView.addJavascriptInterface(new JavascriptInterface(), "mobileClient");


        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new ReWebChromeClient(this, progressBar));

        webView.setWebViewClient(new RestMenuWebViewClient(this));

        if (moduleKey.startsWith("http://") || moduleKey.startsWith("https://")) {
            distinctionUrl = moduleKey;
        } else
            distinctionUrl = SystemProperty.getLastLinkedServer() + "/user/module/" + moduleKey + "?token=" + SystemProperty.getProperty("token", "");

        loadUrl(distinctionUrl);

        // Restores the camera output path saved by onPause, so a camera result delivered to a
        // recreated activity still knows which file holds the photo.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.contains(CAMERA_FILE)) {
            cameraFileUri = Uri.fromFile(new File(pref.getString(CAMERA_FILE, "")));
        }
    }

    /**
     * A javascript: URL runs inside the current page, so the menu it set is kept; any other URL
     * starts a new page, whose menu and share state must be set again.
     */
    private void loadUrl(String url) {
        if (!url.startsWith("javascript"))
            resetMenu();
        webView.loadUrl(url);
    }

    private void resetMenu() {
        // Touches header views, so the work is posted to the UI thread whatever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dropMenu = null;
                dropMenuText.clear();
                headerOption.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving and restoring the WebView state keeps its page and history across recreation.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is also parked on the application object, so onActivityResult and
        // onSelectFileFail can recover it if this instance was recreated while the chooser was
        // open.
        mUploadMsg = uploadMsg;
        Talk99Application.getInstance().setValueCallback(uploadMsg);
        showOptions(true);
    }

    /**
     * 文件选择失败
     */
    private void onSelectFileFail(int requestCode) {
        // Only upload request codes are answered; the page gets null so its file input is
        // released, and the application copy is cleared first so it is not reused.
        if (requestCode < 10) {
            if (mUploadMsg == null)
                mUploadMsg = Talk99Application.getInstance().getValueCallback();
            Talk99Application.getInstance().setValueCallback(null);
            if (mUploadMsg != null)
                mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
    }

    /**
     * A non-content URI, such as the camera's file URI, already holds a path; a content URI is
     * resolved through its DATA column, falling back to the URI path when there is no cursor or no
     * row.
     */
    private String getImagePath(Uri imageUri) {
        if (!"content".equals(imageUri.getScheme()))
            return imageUri.getPath();
        Cursor cursor = getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            return imageUri.getPath();
        try {
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
        return imageUri.getPath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            onSelectFileFail(requestCode);
        } else {
            // The callback is taken from the application object rather than the field, since the
            // field is empty if the activity was recreated.
            mUploadMsg = Talk99Application.getInstance().getValueCallback();
            Talk99Application.getInstance().setValueCallback(null);
            // Example: code 1 (camera) uses the file saved in cameraFileUri, because the capture
            // intent wrote to it, and code 0 (gallery) uses the URI returned in data.
            if (requestCode % 2 == 1)
                uri = cameraFileUri;
            else
                uri = data.getData();

            // The image is first scaled down to the screen size, then recompressed by quality, and
            // the page receives a file URI for the final copy.
            String newPath = ImageUtil.compressBySize(getImagePath(uri), ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext()));
            newPath = ImageUtil.compressByQuality(newPath, 300);
            uri = Uri.fromFile(new File(newPath));

            if (requestCode < 10) {
                if (mUploadMsg != null)
                    mUploadMsg.onReceiveValue(uri);
            }
            // Clearing this makes onPause drop the saved camera path, so a later creation does not
            // restore a used file.
            cameraFileUri = null;
        }
    }

    /**
     * Both branches offer the same two choices: 0 picks from the gallery and 1 captures to a new
     * file, whose URI is kept for the result. They differ only in the dialog class used, and
     * cancelling either answers the page with null.
     */
    private void showOptions(boolean isOlder) {
        if (isOlder) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("操作").setItems(R.array.options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                            break;
                        case 1:
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Create a file to save the image
                            File file = FileUtil.getNewImage(RemoteActivity.this);
                            cameraFileUri = Uri.fromFile(file);
                            // Specify the output.
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                            startActivityForResult(openCameraIntent, REQUEST_CODE_IMAGE_CAPTURE);
                            break;
                    }
                }
            }).setOnCancelListener(new ReOnCancelListener()).create();
            if (!isFinishing())
                alertDialog.show();
        } else {
            StringUtil.echoLogs("======================>RemoteActivity.showOptions().");
            dismissCustomDialog();
            customDialog = new CustomDialog.Builder(this.getActivity()).setTitle("操作").setCancelable(true).setItems(R.array.options, new CustomDialog.Builder.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                        case 0:
                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                            break;
                        case 1:
                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Create a file to save the image
                            File file = FileUtil.getNewImage(RemoteActivity.this);
                            cameraFileUri = Uri.fromFile(file);
                            // Specify the output.
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                            startActivityForResult(openCameraIntent, REQUEST_CODE_IMAGE_CAPTURE);
                            break;
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(null);
                        mUploadMsg = null;
                    }
                }
            }).create();
            customDialog.setCanceledOnTouchOutside(true);
            if (!isFinishing())
                customDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picture_select_button:
                showMenu();
                break;
            case R.id.picture_select_back:
                setLoadUrl();
                break;
            case R.id.chat_msg_share:
                if (sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                } else {
                    sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    sharePopupWindow.update();
                }
                break;
        }
    }

    /**
     * 供页面脚本调用的接口
     */
    private class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void close() {
            finish();
        }

        @android.webkit.JavascriptInterface
        public void setTitle(final String title) {
            // Bridge methods are called on a WebView background thread, so the header change is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     headerTitle.setText(title);
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void setShare(final String url, String title) {
            // A non-null URL shows the share button and null hides it; the fields below are read
            // when the share popup asks for them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url != null)
                        shareButton.setVisibility(View.VISIBLE);
                    else
                        shareButton.setVisibility(View.GONE);
                }
            });
            shareUrl = url;
            shareTitle = title;
        }

        @android.webkit.JavascriptInterface
        public void setMenu(final String menuString) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder().create();
                        try {
                            // Expects a JSON array of objects with text and link, for example
                            // [{"text":"Call","link":"tel:123"}], which yields one label "Call". A
                            // parse failure leaves the menu null, and the icon is then hidden.
                            dropMenu = gson.fromJson(menuString, new TypeToken<List<MenuItem>>() {
                            }.getType());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dropMenu = null;
                        }
                        dropMenuText.clear();
                        if (dropMenu != null && dropMenu.size() > 0) {
                            for (MenuItem i : dropMenu) {
                                dropMenuText.add(i.text);
                            }
                        }
                        if (dropMenuText.size() > 0)
                            headerOption.setVisibility(View.VISIBLE);
                        else
                            headerOption.setVisibility(View.GONE);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @android.webkit.JavascriptInterface
        public void setBackUrl(String backUrl) {
            RemoteActivity.this.backUrl = backUrl;
        }
    }

    @Override
    public void onBackPressed() {
       // Back follows the page-supplied back URL instead of the WebView history.
       setLoadUrl();
    }

    /**
     * With a back URL, the activity closes when directClose is set, when the URL equals the last
     * one loaded this way, or when moduleKey is "promoterReport"; otherwise it loads the URL. For
     * example, the first press loads X, and a second press with X unchanged closes. Without a back
     * URL, only moduleKey "broadcast" reloads its module start page, and other keys close.
     */
    private void setLoadUrl() {
        // only the path is logged, the query may carry the token
        StringUtil.echoLogs("RemoteModuleActivity.loadUrl = " + (backUrl != null ? Uri.parse(backUrl).getPath() : null));
        if (backUrl != null) {
            if(directClose || lastLoadUrl.equals(backUrl) || moduleKey.equals("promoterReport")) {
                finish();
                return;
            }
            // These two suffixes are swapped for module URLs built from the last linked server and
            // the saved token before loading.
            if (backUrl.endsWith("wemall/mobile/shop/mgt")) {
                backUrl = SystemProperty.getLastLinkedServer() + "/user/module/store?token=" + SystemProperty.getProperty("token", "");
            }
            if (backUrl.endsWith("report/phone400/index")) {
                backUrl = SystemProperty.getLastLinkedServer() + "/user/module/vcard?token=" + SystemProperty.getProperty("token", "");
            }
        } else {
            if (moduleKey.equals("broadcast")) {
                backUrl = SystemProperty.getLastLinkedServer() + "/user/module/" + moduleKey + "?token=" + SystemProperty.getProperty("token", "");
            } else
                finish();
        }
        if (backUrl != null)
            loadUrl(backUrl);
        // Recorded even when null, so the next comparison uses the target of this press.
        lastLoadUrl = backUrl;
    }

    /**
     * Gson fills these fields by name from each object of the menu JSON.
     */
    private static class MenuItem {
        public String text;
        public String link;
    }

    /**
     * Releases the page's pending file input with null when the chooser is dismissed without a
     * choice.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    private class RestMenuWebViewClient extends TelSupportWebViewClient {

        public RestMenuWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            resetMenu();
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
