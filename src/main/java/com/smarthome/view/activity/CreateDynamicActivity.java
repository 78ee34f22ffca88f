/*
 * Composes a post of text plus pictures, uploading each picture through a bound service before the
 * post itself can be published. The picture list always ends with an add-picture tile. Picker
 * results are inserted before that tile in onActivityResult, and onResume then starts a background
 * thread that decodes thumbnails, compresses each pending image and sends an upload request.
 * Service replies reach handleRequestFromService, which matches them to images by compressed file
 * path and either marks them uploaded or resends them until three attempts are used. Publishing is
 * sent only when canDeploy finds every entry uploaded, and a successful publish result closes the
 * screen.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.adapter.DynamicImageAdapter;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ImageStatus;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.result.UploadResult;
import com.smarthome.im99.R;
import com.smarthome.net.HandlerMiniPageBuild;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.LogUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CommonDialog;
import com.smarthome.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateDynamicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private RelativeLayout headerLayout;
    private View backLayout;
    private TextView backText, headerTitle, headerOption;
    private EditText mContent;
    private TextView text_num;

    /**
     * Message code that lets the upload thread ask for a grid refresh; the handler runs it on the
     * thread that created it, which is the main thread because the activity is constructed there.
     */
    public final int notifyDataSetChanged = 10;

    private GridView gridView;
    private DynamicImageAdapter imageAdapter;

    /**
     * Upload attempts allowed per image, counted in ImageStatus.retry by both the first send in
     * uploadFile and every resend after a failure, so each image is sent at most three times
     * before it is marked failed.
     */
    private final int max_retry = 3;

    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case notifyDataSetChanged:
                    imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Backing list of the grid, shared by reference with the adapter; real images come first and
     * the add-picture tile is always last. uploadedStatus 1 means sending, 2 means uploaded (also
     * set on the tile), and 0 or below means failed or not yet sent.
     */
    private List<ImageStatus> imageItem = new ArrayList<ImageStatus>();
    /**
     * Publish payload: the text and the server ids of uploaded images, rebuilt by canDeploy just
     * before sending.
     */
    private HandlerMiniPageBuild.MiniPage dynamicInfo = new HandlerMiniPageBuild.MiniPage();

    /**
     * Progress dialog shown while publishing, kept here so the publish result can dismiss it.
     */
    private CommonDialog m_uploadingDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.micro_subweb);

        context = this;
        headerLayout = (RelativeLayout) findViewById(R.id.create_microweb_header_layout);
        backLayout = headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        backText.setText("返回");
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerTitle.setText("创建动态");
        headerOption = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setText("发布");
        headerOption.setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.add_subweb_content);

        text_num = (TextView) findViewById(R.id.text_num);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast repeats on every change while the text is at or over 500 characters;
                // the "?" in the string resource is replaced by 500, and the counter reads like
                // "120/500".
                if(s != null && s.length() >= 500 ) {
                    Toast.makeText(CreateDynamicActivity.this, getString(R.string.max_input).replace("?", "500"), Toast.LENGTH_SHORT).show();
                }
                text_num.setText( s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mContent.setFocusable(false);
                    mContent.setCursorVisible(false);
                } else {
                    mContent.setCursorVisible(true);
                }
                // Returning false leaves the touch to the EditText's own handling, so focus and
                // cursor placement still work.
                return false;//继续执行点击事件
            }
        });

        gridView = (GridView) findViewById(R.id.gridView);
        // Add-picture tile: status 2 makes the upload loop skip it and lets canDeploy pass it, and
        // with no id it adds nothing to the payload.
        ImageStatus is = new ImageStatus();
        is.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_picture);
        is.uploadedStatus = 2;//add button
        imageItem.add(is);
        imageAdapter = new DynamicImageAdapter(imageItem);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);

        dynamicInfo.desc = null;
        dynamicInfo.ids = new ArrayList<String>();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Set when the picker returns and consumed in onResume, which runs after onActivityResult, so
     * uploading starts once the activity is back in front.
     */
    private boolean needLoad = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // 判断是否选择了相片
            switch (requestCode) {
                // Request code 66 matches the one passed to ImageSelectorActivity.start in
                // onItemClick.
                case 66:
                    List<String> imageSelected = data
                            .getStringArrayListExtra("outputList");
                    // Lift the tile off, append the picked paths, then put the tile back so it
                    // stays last; for example [tile] plus paths a and b gives [a, b, tile].
                    ImageStatus lastis = imageItem.get(imageItem.size() - 1);
                    imageItem.remove(imageItem.size() - 1);
                    for(String path : imageSelected) {
                        ImageStatus is = new ImageStatus();
                        is.localImgPath = path;
                        imageItem.add(is);
                    }
                    imageItem.add(lastis);
                    needLoad = true;
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needLoad) {
            needLoad = false;
            uploadFile(imageItem);
        }
    }

    private void uploadFile(final List<ImageStatus> imageItem) {
        // Iterates a snapshot of the list, but the ImageStatus objects are the ones the grid
        // shows, so status and bitmap changes appear after the refresh.
        final List<ImageStatus> items = new ArrayList<ImageStatus>(imageItem);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(ImageStatus item : items) {
                        if(item.bitmap == null) {
                            // The snapshot's last entry is the tile, decoded from the resource;
                            // photos are decoded with inSampleSize 4, a quarter of the width and
                            // height, as thumbnails.
                            if(items.get(items.size() - 1) == item) {
                                item.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add_picture);
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                item.bitmap = BitmapFactory.decodeFile(item.localImgPath, options);
                            }
                        }
                        // Only images never sent or already failed, with attempts left, are sent,
                        // so adding more pictures does not resend ones that are uploaded or in
                        // flight.
                        if (item.uploadedStatus <= 0 && item.retry < max_retry) {
                            // Scales the photo to the screen size, then compresses it by quality;
                            // the resulting path is stored because the service reply is matched by
                            // it.
                            String tempFilePath = ImageUtil.compressByQuality(ImageUtil.compressBySize(item.localImgPath, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context)), 300);
                            long len = new File(tempFilePath).length();
                            // Logs the size as bytes/1000 and bytes%1000, e.g. 123456 bytes prints
                            // "123.456KB".
                            StringUtil.echoLogs("tempFile.size="+(len / 1000)+"."+(len % 1000)+"KB");
                            item.compressImgPath = tempFilePath;
                            item.uploadedStatus = 1;//uploading
                            item.retry ++;
                            CreateDynamicActivity.this.send(CreateDynamicActivity.this, XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE, tempFilePath);
                        }
                    }

                    // One refresh after the whole snapshot is handled; an exception earlier skips
                    // the rest of the items and this refresh.
                    hander.sendEmptyMessage(notifyDataSetChanged);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks before removing the picture at position; the positive button has no listener and only
     * closes the dialog. Removing an entry leaves its id in dynamicInfo.ids, but canDeploy
     * rebuilds that list before publishing.
     */
    protected void dialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.add_subweb_upload_del_info));
        builder.setTitle(getString(R.string.add_subweb_upload_del_tile));
        builder.setPositiveButton(getString(R.string.add_subweb_upload_del_cancel), null);

        builder.setNegativeButton(getString(R.string.add_subweb_upload_del_cnf),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        imageItem.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void doBind() {
        // Binding sets mBound, which send checks before forwarding anything.
        doBindService(XIm99Service.class);
    }

    @Override
    protected void doStackRelated() {
    }

    @Override
    public void handleRequestFromService(Message msg, int type) {
        switch (type) {
            // Publish result: code 0 closes the screen, while any other code shows the timeout
            // message and leaves the post open so it can be published again.
            case XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD_RESULT: {
                ResultValuePair visitorResult = (ResultValuePair) msg.obj;
                if (m_uploadingDlg != null) {
                    m_uploadingDlg.dismiss();
                }
                if (visitorResult.resultCode == 0) {
                    LogUtil.d("VISITOR is notified with a uploaded file successful");//上传成功
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_LONG).show();
                    finish();

                } else {//发布失败
                    LogUtil.d("VISITOR is notified with a uploaded file failed");
                    Toast.makeText(getApplicationContext(), getString(R.string.server_timeout), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE_RESULT: {
                ResultValuePair result = (ResultValuePair)msg.obj;
                UploadResult updateFileResult = (UploadResult) result.resultValue;
                // Success needs code 0, no error and a server id; the reply's path is compared
                // case-insensitively with each image's compressImgPath to find the image to mark
                // uploaded.
                if (result.resultCode == 0 && updateFileResult.getError() == null && updateFileResult.getId() != null) {
                    //上传成功
                    dynamicInfo.desc = mContent.getText().toString();
                    // Also recorded in the payload, though canDeploy clears and rebuilds ids from
                    // the list before publishing.
                    dynamicInfo.ids.add(updateFileResult.getId());

                    for(ImageStatus item : imageItem) {
                        if (updateFileResult.getPath() != null && !"".equals(updateFileResult.getPath()) && updateFileResult.getPath().equalsIgnoreCase(item.compressImgPath)){
                            item.id = updateFileResult.getId();
                            item.uploadedStatus = 2;//success
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    //上传失败
                    for(ImageStatus item : imageItem) {
                        try {
                            // A reply with no path throws here, and the per-item catch lets the
                            // loop carry on with the next image.
                            if (!TextUtils.isEmpty(item.compressImgPath) && item.compressImgPath.equals(updateFileResult.getPath().trim())) {
                                // Resends the already compressed file without compressing again;
                                // after the third attempt the image is marked failed (0), and
                                // canDeploy then blocks publishing until the user deletes it.
                                if (item.retry < max_retry) {
                                    item.uploadedStatus = 1;//uploading
                                    item.retry++;
                                    send(this, XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE, item.compressImgPath);
                                } else {
                                    item.uploadedStatus = 0;//fail
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void send(Context context, int subMsgType, Object obj) {
        // Requests are dropped without notice while the service is unbound or the payload is null.
        if (mBound && (obj != null)) {
            sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
        }
    }

    /**
     * Shows a cancelable spinner dialog whose window alpha is 0.4, keeping the reference so the
     * publish result can dismiss it.
     */
    private void onUpLoadingProgress() {
        View mView = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
        ImageView spaceshipImage = (ImageView) mView.findViewById(R.id.img_loading);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        m_uploadingDlg = new CommonDialog(this, mView, R.style.common_dialog);
        m_uploadingDlg.show();
        m_uploadingDlg.setCancelable(true);
        m_uploadingDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = m_uploadingDlg.getWindow().getAttributes();
        lp.alpha = 0.4f;// 0~1
        m_uploadingDlg.getWindow().setAttributes(lp);
    }

    /**
     * Clears ids, then collects them in list order; it returns false at the first entry not at
     * status 2, leaving ids only partly filled. For [a(2, id1), b(1), tile] it returns false with
     * ids [id1]; the tile passes without adding an id.
     */
    private boolean canDeploy() {
        dynamicInfo.ids.clear();
        for(ImageStatus item : imageItem) {
            if(item.uploadedStatus != 2) {
                return false;
            } else {
                if(item.id != null && !"".equals(item.id))
                    dynamicInfo.ids.add(item.id);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of closing at once.
        showConfirmDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                showConfirmDialog();
                break;
            case R.id.common_header_extra_tv: {
                String desc = StringUtil.getTextViewValue(mContent, true);
                // size minus one equal to zero means only the tile is present, so with empty text
                // there is nothing to publish.
                if(desc.length() == 0 && imageItem.size() - 1 == 0) {
                    Toast.makeText(this, getString(R.string.add_subweb_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                dynamicInfo.desc = desc;
                if(canDeploy()) {
                    onUpLoadingProgress();
                    send(this, XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD, dynamicInfo);
                } else {
                    Toast.makeText(this, getString(R.string.add_subweb_uploading_progress), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The negative button closes the screen and drops the draft; the positive one only dismisses
     * the dialog.
     */
    private void showConfirmDialog() {
        new CustomDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您要放弃此次编辑吗？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("取消", null
                ).setCancelable(true).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
        // The last position is the add tile and opens the picker; any other position asks to
        // delete that picture.
        if (position == imageItem.size() - 1) {
            // Ten entries mean nine pictures plus the tile, the most this screen allows.
            if(imageItem.size() >= 10) {
                Toast.makeText(this, getString(R.string.add_subweb_upload_full), Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mContent.setCursorVisible(false);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Asks the picker for at most 10 minus the list size pictures; with three pictures
                // the size is 4, so up to 6 more can be chosen.
                ImageSelectorActivity.start(this, 10 - imageItem.size(), 1, true, false, false, 66);
            }
        } else {
            dialog(position);
        }
    }
}
