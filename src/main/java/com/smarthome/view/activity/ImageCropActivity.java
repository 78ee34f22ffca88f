/*
 * Crops an image for a calling activity. startCrop launches it for a result with the source path.
 * initDatas decodes a screen-sized copy of the file and rotates it by the degree that
 * ImageUtil.readPictureDegree reports, and viewOptions puts the bitmap into a ClipImageLayout. The
 * "使用" button clips, saves the crop, and returns its path under OUTPUT_PATH with RESULT_OK. Back
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.widget.ClipImageLayout;

/**
 * Use <code>ImageCropActivity.startCrop()</code>,
 * then <code>onActivityResult()</code> receive a intent,
 * you can getStringExtra(ImageCropActivity.OUTPUT_PATH) for path.
 */
public class ImageCropActivity extends BasalActivity implements View.OnClickListener {

    /**
     * Request code used by startCrop; the caller matches it in onActivityResult.
     */
    public static final int REQUEST_CROP = 0x45;

    public static final String EXTRA_PATH = "extraPath";
    public static final String OUTPUT_PATH = "outputPath";

    // 头部布局
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView headerTitle;
    private TextView doneText;

    // 内容布局
    private ClipImageLayout clipImageLayout;

    // 其它变量
    private Bitmap bitmap;
    private String imagePath;
    /**
     * Rotation read from the source file and applied once in initDatas.
     */
    private int degree;


    /**
     * startActivityForResult is called on the given activity, so that activity's onActivityResult
     * receives the cropped path.
     */
    public static void startCrop(Activity activity, String imagePath) {

        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_PATH, imagePath);
        activity.startActivityForResult(intent, REQUEST_CROP);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_crop;
    }

    @Override
    protected void initDatas() {

        imagePath = getIntent().getStringExtra(EXTRA_PATH);
        degree = ImageUtil.readPictureDegree(imagePath);
        // The file is first reduced to about the screen's width and height through compressBySize,
        // and the path it returns is what gets decoded.
        Bitmap tempBitmap = BitmapFactory.decodeFile(ImageUtil.compressBySize(imagePath, ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext())));

        // 摆正图片
        bitmap = ImageUtil.rotateBitmap(tempBitmap, degree);
        // If rotation yields null, the unrotated bitmap is shown instead.
        if (bitmap == null) bitmap = tempBitmap;
        // The source is recycled only when rotation produced a separate bitmap; recycling a shared
        // one would destroy the image about to be displayed.
        if (bitmap != tempBitmap) {
            tempBitmap.recycle();
        }

    }

    @Override
    protected void initViews() {

        headerLayout = (RelativeLayout) findViewById(R.id.image_crop_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        doneText = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.image_clip_layout);
    }

    @Override
    protected void viewOptions() {

        backText.setText("返回");
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);

        headerTitle.setText("图片剪裁");
        doneText.setText("使用");
        doneText.setVisibility(View.VISIBLE);
        doneText.setOnClickListener(this);

        clipImageLayout.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_tv:
                // This local bitmap shadows the field. It is recycled only after saveBitmap has
                // written it, and the path is returned as saveBitmap gives it.
                Bitmap bitmap = clipImageLayout.clip();
                String outPath = ImageUtil.saveBitmap(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }

                Intent intent = new Intent();
                intent.putExtra(OUTPUT_PATH, outPath);
                // The result is set before finish so it is delivered to the caller.
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
