/*
 * Lets the user pick gallery pictures or take a photo, and returns the chosen file paths as the
 * activity result. initDatas reads the options from the Intent and loads every existing gallery
 * image path, newest first, into images; the grid adapter shows them after an optional camera tile
 * at position 0. Taps go through onItemClick: single mode returns or crops at once, while multiple
 * mode toggles selectedImages up to maxSelectNum and the done button hands that list to
 * onSelectDone. Camera and crop results come back through onActivityResult, with cameraPath kept
 * across recreation in the saved state.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;
import com.smarthome.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery, or takes one with the camera.
 * Use <code>ImageSelectorActivity.start()</code> (or an Intent with the EXTRA_* keys), then read
 * the ArrayList of file paths under REQUEST_OUTPUT in <code>onActivityResult()</code>.
 * In single mode with crop on, the picked picture goes through ImageCropActivity first and the
 * cropped file is returned.
 */
public class ImageSelectorActivity extends BasalActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    /**
     * Request code of the camera capture; onActivityResult switches on it next to
     * ImageCropActivity.REQUEST_CROP.
     */
    public static final int REQUEST_CAMERA = 67;

    /**
     * Key of the result Intent under which onSelectDone puts the ArrayList of picked paths.
     */
    public static final String REQUEST_OUTPUT = "outputList";

    /**
     * Keys read by initDatas. start() fills all five; a missing one falls back to 9,
     * MODE_MULTIPLE, camera shown, no preview and no crop.
     */
    public static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    public static final String EXTRA_SELECT_MODE = "selectMode";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_ENABLE_PREVIEW = "enablePreview";
    public static final String EXTRA_ENABLE_CROP = "enableCrop";

    // header
    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView headerTitle;
    private TextView doneText;

    // content
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;

    // others
    private int maxSelectNum = 9;
    private int selectMode = MODE_MULTIPLE;
    private boolean showCamera = true;
    private boolean enablePreview = false;
    private boolean enableCrop = false;
    /**
     * Paths of the gallery pictures in grid order after the camera tile; filled once in initDatas
     * and only read afterwards.
     */
    private List<String> images = new ArrayList<String>();
    /**
     * Selected paths in tap order; its size drives the done label and the maxSelectNum limit, and
     * in multiple mode it is the list returned.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * File the camera was told to write to; read back when the camera result arrives, and saved in
     * onSaveInstanceState because the activity may be recreated while the camera app is in front.
     */
    private String cameraPath;

    /**
     * Opens the selector; the picked paths arrive in the caller's onActivityResult with
     * requestCode, under REQUEST_OUTPUT.
     *
     * @param mode MODE_MULTIPLE (1) or MODE_SINGLE (2)
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow,
                             boolean enablePreview, boolean enableCrop, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShow);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_selector;
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        enablePreview = intent.getBooleanExtra(EXTRA_ENABLE_PREVIEW, false);
        enableCrop = intent.getBooleanExtra(EXTRA_ENABLE_CROP, false);

        // every picture of the gallery, newest first
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null; then the grid holds only the camera tile, if that is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null DATA column, or whose file no longer exists on disk, are
                // skipped, so each loaded path pointed at an existing file at load time.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
            cursor.close();
        }
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.image_selector_header_layout);
        // The header controls are looked up inside the header layout, not the whole window.
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        doneText = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
        imageGrid = (GridView) findViewById(R.id.image_selector_grid_gv);
    }

    @Override
    protected void viewOptions() {
        backText.setText("返回");
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);

        headerTitle.setText("选择图片");
        // single mode returns on the first tap and needs no done button
        doneText.setVisibility(selectMode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
        doneText.setOnClickListener(this);
        // Sets the first label before any selection; with the default maximum it shows 0/9 and is
        // disabled.
        updateDoneText();

        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
    }

    private void updateDoneText() {
        doneText.setText("完成(" + selectedImages.size() + "/" + maxSelectNum + ")");
        // Done is enabled only once at least one picture is selected.
        doneText.setEnabled(selectedImages.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
            case R.id.common_header_extra_tv:
                onSelectDone(selectedImages);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera tile shown, position 0 is the tile and every later position is shifted
        // by one into images; getItem undoes that shift.
        if (showCamera && position == 0) {
            startCamera();
            return;
        }
        String path = (String) imageAdapter.getItem(position);
        if (selectMode == MODE_SINGLE) {
            onSinglePicked(path);
        } else if (enablePreview) {
            // shows the picture large; the mark in the cell's corner selects it
            startActivity(new Intent(this, ZoomPictureActivity.class).setData(Uri.fromFile(new File(path))));
        } else {
            toggleSelect(path);
        }
    }

    /**
     * Removes a selected path, or adds an unselected one unless maxSelectNum is reached; at the
     * limit it only shows a toast and leaves the grid and label unchanged. With maxSelectNum 9 and
     * nine selected, a tenth picture is refused, but tapping one of the nine deselects it.
     */
    private void toggleSelect(String path) {
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else if (selectedImages.size() >= maxSelectNum) {
            Toast.makeText(this, "你最多可以选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(path);
        }
        // Redraws the cells so each check mark matches selectedImages, then refreshes the count
        // label.
        imageAdapter.notifyDataSetChanged();
        updateDoneText();
    }

    private void startCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The absolute path is remembered because ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT writes
        // the photo to that file, and onActivityResult reads the path from here rather than from
        // the result Intent.
        File cameraFile = FileUtil.getNewImage(this);
        cameraPath = cameraFile.getAbsolutePath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * With crop on, control passes to ImageCropActivity and the result arrives later as
     * REQUEST_CROP; otherwise the one path is returned at once.
     */
    private void onSinglePicked(String path) {
        if (enableCrop) {
            ImageCropActivity.startCrop(this, path);
        } else {
            ArrayList<String> result = new ArrayList<String>();
            result.add(path);
            onSelectDone(result);
        }
    }

    /**
     * Ends the activity with RESULT_OK and the given paths under REQUEST_OUTPUT; each route that
     * returns pictures (done button, single pick, camera, crop) ends here, while the back button
     * finishes without a result.
     */
    private void onSelectDone(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(REQUEST_OUTPUT, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or crop run leaves the selector open as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // the photo taken is the picked picture (cropped first in single mode with crop on)
                if (selectMode == MODE_SINGLE) {
                    onSinglePicked(cameraPath);
                } else {
                    // In multiple mode the photo is returned alone; it is not added to
                    // selectedImages.
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(cameraPath);
                    onSelectDone(result);
                }
                break;
            case ImageCropActivity.REQUEST_CROP:
                ArrayList<String> result = new ArrayList<String>();
                // The crop result carries the cropped file's path under
                // ImageCropActivity.OUTPUT_PATH, and that path is returned in place of the picked
                // one.
                result.add(data.getStringExtra(ImageCropActivity.OUTPUT_PATH));
                onSelectDone(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraPath = savedInstanceState.getString("cameraPath");
    }

    /**
     * The camera tile (when shown) at position 0, then the gallery's pictures, each with a
     * select mark in multiple mode.
     */
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera tile when it is shown; for example, 20 pictures with
            // the camera give 21 cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Position 0 maps to null for the camera tile, which getView draws as the camera icon;
            // otherwise position - 1 indexes images, so position 3 gives images.get(2).
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every field below is set again on each call, including the
            // mark's visibility and its listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageSelectorActivity.this)
                        .inflate(R.layout.item_image_selector, parent, false);
            }
            ImageView picture = (ImageView) convertView.findViewById(R.id.item_image_selector_picture_iv);
            ImageView check = (ImageView) convertView.findViewById(R.id.item_image_selector_check_iv);
            final String path = (String) getItem(position);
            // A null path is the camera tile: it gets the camera icon and no mark.
            if (path == null) {
                Glide.with(ImageSelectorActivity.this).load(R.drawable.icon_image_selector_camera).into(picture);
                check.setVisibility(View.GONE);
                return convertView;
            }
            Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(picture);
            check.setVisibility(selectMode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
            // The mark's selected state mirrors selectedImages. Tapping the mark toggles the
            // picture directly, which is how pictures are selected when preview is on and a cell
            // tap opens ZoomPictureActivity instead.
            check.setSelected(selectedImages.contains(path));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(path);
                }
            });
            return convertView;
        }
    }
}
