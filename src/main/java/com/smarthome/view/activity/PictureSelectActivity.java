/*
 * Shows the device's images in a four-column grid, newest first, with a camera cell at the front.
 * A tapped image, or a new photo from the camera, is cropped by the system crop activity into a
 * fresh file and uploaded through the bound service. On upload success the user's photo or thumb
 * is pointed at the new URL and an update request is sent. When that update succeeds, the cropped
 * file is copied into the store folder and the screen closes. cameraFileUri carries the working
 * file through every step, and onActivityResult and handleRequestFromService chain the steps in
 * order.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.result.UploadResult;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.net.UserUpdater;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.ContentUtil;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.FileUtil;
import com.smarthome.util.FrescoImageLoader;
import com.smarthome.widget.CommonDialog;

import java.io.File;

public class PictureSelectActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Bundle keys for onSaveInstanceState and onRestoreInstanceState, so the working file and crop
	 * settings survive if this activity is recreated while the camera or crop activity is in
	 * front.
	 */
	private static final String ASPECT_Y = "ASPECT_Y";

	private static final String CAMERA_FILE_URI = "CAMERA_FILE_URI";
	private static final String CORP_FILE_URI = "CROP_FILE_URI";
	private static final String CROP_WIDTH = "CROP_WIDTH";
	private static final String FACE_DETECTION = "FACE_DETECTION";
	
	/**
	 * Request codes that let onActivityResult tell a finished crop (upload next) from a finished
	 * capture (crop next).
	 */
	private static final int PICTURE_CROPPED = 1;
	private static final int PICTURE_CAPTURED = 2;
	
	public final int UpLoadFile=1001;
	/**
	 * Loader id passed to initLoader and matched in onCreateLoader; any other id gets no loader.
	 */
	private static final int SELECT_FILE = 1001;
	
	
	private static final Intent SERVICE_INTENT = new Intent();
	
	/**
	 * Edge length of one square grid cell, set in onCreate and used by bindImageHolder for both
	 * the view size and the Fresco decode size.
	 */
	private int cellWidthAndHeight = 0;
	private LinearLayout layoutBack = null;
	private boolean faceDetection = false;
	/**
	 * Crop height as a fraction of width; startCrop scales it by 10 for the aspect extras and by
	 * cropWidth for the output height.
	 */
	private float aspectY;
	private int cropWidth;
	/**
	 * File created anew on each grid tap; it is the camera output, the crop output, the upload
	 * source and the copy source, and deleteFile removes it on cancel or failure.
	 */
	private Uri cameraFileUri = null;
	/**
	 * Chooses the photo or thumb field, storage column and update path; it is not saved in
	 * instance state, so onCreate always rereads it from the intent.
	 */
	private boolean isUserPhoto = true;
	private Bitmap bitmap = null;
	private CursorAdapter mAdapter;
	private GridView gridView = null;
	private String fileBase=null;
	private AdapterView.OnItemClickListener imageClickListener = null;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			}
		}
	};
	
	static{
		SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack", "com.smarthome.xim99.XIm99Service"));
	}
	
	public PictureSelectActivity(){
		super();
		// URL prefix to which the id returned by the upload is appended.
		fileBase=SystemProperty.getUploadBase();
	}
	
	@Override
	protected void initView() {
		
	}
	
	@Override
	protected void doBind() {
		doBindService(XIm99Service.class);
	}
	
	@Override
	protected void doStackRelated() {

	}
	
	@Override
	public void send(Context context, int subMsgType, Object obj) {
		// A null payload is dropped without sending anything.
		if(obj != null){
			sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key exists only when a non-null uri was saved, which leaves cameraFileUri null
		// otherwise.
		if(savedInstanceState.containsKey(CAMERA_FILE_URI)){
			cameraFileUri =Uri.parse( savedInstanceState.getString(CAMERA_FILE_URI));
		}
		aspectY = savedInstanceState.getFloat(ASPECT_Y);
		cropWidth = savedInstanceState.getInt(CROP_WIDTH);
		faceDetection = savedInstanceState.getBoolean(FACE_DETECTION);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(cameraFileUri != null){
			outState.putString(CAMERA_FILE_URI, cameraFileUri.toString());
		}
		outState.putFloat(ASPECT_Y, aspectY);
		outState.putInt(CROP_WIDTH, cropWidth);
		outState.putBoolean(FACE_DETECTION, faceDetection);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.picture_select);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.picture_select_title);
        
        this.gridView = (GridView)this.findViewById(R.id.picture_list);
		// Four columns share the screen width less three gaps; for example, a 1080 px width with 8
		// px spacing gives (1080 - 24) / 4 = 264.
		this.cellWidthAndHeight = (DisplayUtil.getScreenWidth(this) - this.gridView.getRequestedHorizontalSpacing() * 3) / 4;
		// Starts with no cursor; onLoadFinished supplies it once the MediaStore query completes.
		this.mAdapter = new GalleryAdapter(this, null, false);
		this.gridView.setAdapter(mAdapter);
        
		this.getSupportLoaderManager().initLoader(SELECT_FILE, null, this);
		
		this.imageClickListener = new ShowItemImageOnClickListener();
        this.gridView.setOnItemClickListener(new ShowItemImageOnClickListener());
        
        this.layoutBack = (LinearLayout) this.findViewById(R.id.picture_select_back);
        this.layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// Missing keys read as 0, 0f or false, so a bundle without "userPhoto" makes this update
		// the thumb.
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null){
			this.cropWidth = bundle.getInt("width");
			this.aspectY = bundle.getFloat("aspectY");
			this.faceDetection = bundle.getBoolean("faceDetection");
			this.isUserPhoto = bundle.getBoolean("userPhoto");
		}
	}

	@Override
	public void handleRequestFromService(Message msg, int msgType) {
		switch(msgType){
			// picture upload finished
			case XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE_RESULT:
				ResultValuePair result1 = (ResultValuePair)msg.obj;
				UploadResult updateFileResult =(UploadResult) result1.resultValue;
				// Success needs all three conditions; the new URL is then written to the cached
				// login result and to UserStorage before the server request is sent, and its reply
				// comes back as MSG_H2U_CMD_UPDATE_USER_RESULT.
				if(result1.resultCode==0&&updateFileResult.getError()==null&&updateFileResult.getId()!=null){
					LoginResult loginResponse=SystemProperty.getLoginResult();
					String url= fileBase+updateFileResult.getId();	
					String id=SystemProperty.currentUserId();
					if(this.isUserPhoto){
						loginResponse.user.photo = url;
					}else{
						loginResponse.user.thumb = url;
					}
					UserStorage.updateUserPicture(id, url, this.isUserPhoto?"photo" : "thumb");
					SystemProperty.setLoginResult(loginResponse);
					UserUpdater userUpdater = new UserUpdater();
					userUpdater.url = this.isUserPhoto ? "/user/update/photo" : "/user/update/thumb";
					userUpdater.requestParams = new RequestParams("value", url);
					send(this, XEyeConstants.MSG_S2H_CMD_UPDATE_USER,userUpdater);
				}else{
					// The loading dialog opened after cropping is closed here or in the
					// update-result case.
					CommonDialog.stopLoadingDialog();
					Toast.makeText(this, "更新失败！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// user picture update finished
			case XEyeConstants.MSG_H2U_CMD_UPDATE_USER_RESULT:
				ResultValuePair result = (ResultValuePair)msg.obj;
				if(result.resultCode==0){
					// The cropped image is copied to a file named after the current user id before
					// the temporary file is deleted.
					String oldPicPath=FileUtil.getStoreFolderPath()+File.separator+SystemProperty.currentUserId();
					FileUtil.copyFile(cameraFileUri.getPath(), oldPicPath,true);
					deleteFile();
					CommonDialog.stopLoadingDialog();
					finish();
				}else{
					deleteFile();
					CommonDialog.stopLoadingDialog();
					Toast.makeText(this, "更新失败！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		String [] columns;
		switch (id) {
			case SELECT_FILE:
				// DATA is the file path that bindView reads; ordering by datetaken descending puts
				// the newest image right after the camera cell.
				columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION};
				cursorLoader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "datetaken DESC");
				break;
		}
		
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// changeCursor closes the previous cursor, so each reload replaces the grid contents
		// without leaking the old one.
		mAdapter.changeCursor(data);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Capture leads to crop and crop leads to upload; a cancelled or failed result at either
		// stage deletes the working file.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case PICTURE_CROPPED:
					// The uri is converted to a file path for the upload, and the loading dialog
					// stays up until the service answers.
					send(this, XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE, ContentUtil.getPath(this, cameraFileUri));
					CommonDialog.showLoadingDialog(this, true);
					break;
				case PICTURE_CAPTURED:
					this.startCrop(cameraFileUri);
					break;
			}
		}else{
			deleteFile();
		}
	}
	
	/**
	 * Exceptions are swallowed; with no working file this does nothing.
	 */
	private void deleteFile(){
		try{
			if(cameraFileUri != null){
				File file = new File(cameraFileUri.getPath());
				if(file.exists())
					file.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void startCrop(Uri imageUri){
		// The crop writes to cameraFileUri instead of returning data; after a capture the input
		// and output are the same file. With cropWidth 300 and aspectY 1.5 the extras are aspect
		// 10:15 and output 300x450.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("output", cameraFileUri);
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", (int)(10 * aspectY));
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", (int)(cropWidth * aspectY));
        intent.putExtra("FaceDetection", faceDetection);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
		startActivityForResult(intent, PICTURE_CROPPED);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	
	/**
	 * Forces a square cell, then binds either a URL or a resource. The tag holds the URL that is
	 * currently bound, so a recycled view showing the same image is not reloaded. A resource
	 * binding clears the tag, so the next URL binding always loads.
	 */
	private void bindImageHolder(ViewHolder holder, String url, int rid){
		holder.picture.setAspectRatio(1);
		ViewGroup.LayoutParams params = holder.picture.getLayoutParams();
		if(params != null){
			if (params.width != cellWidthAndHeight)
	            params.width = cellWidthAndHeight;
	        if (params.height != cellWidthAndHeight)
	            params.height = cellWidthAndHeight;
		}
		
		if(url != null){
			Object oldImageUrl = holder.picture.getTag();
			if (oldImageUrl == null || !oldImageUrl.equals(url)) {
				holder.picture.setTag(url);
				FrescoImageLoader.bindCommonPic(holder.picture, url, cellWidthAndHeight, cellWidthAndHeight);
				// holder.uri changes only with a new URL; on an unchanged tag it already holds
				// this image's uri from the earlier bind.
				holder.uri = Uri.parse(url);
			}
		}
		
		if(rid != 0){
			holder.picture.setTag(null);
			holder.picture.setImageResource(rid);
			holder.picture.setBackground(getResources().getDrawable(R.drawable.transparent));
		}
	}
	
	private static class ViewHolder{
		public SimpleDraweeView picture;
		public Uri uri;
	}
	
	private class GalleryAdapter extends CursorAdapter{
		
		public GalleryAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		/**
		 * Shifts every cursor row down one so position 0 is the camera cell; five images give a
		 * count of six, and position 3 shows cursor row 2.
		 */
		@Override
		public int getCount() {//GridView需要加一行
			return super.getCount() + 1;
		}
		
		@Override
		public long getItemId(int position) {
			if(position == 0){
				return 0;
			}
			return super.getItemId(position - 1);
		}
		
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if(position == 0){
				return buildFirstView(position, convertView, parent);
			}
			return super.getDropDownView(position - 1, convertView, parent);
		};
		
		@Override
		public Object getItem(int position) {
			if(position == 0){
				return null;
			}
			return super.getItem(position - 1);
		}
		
		/**
		 * Reuses the recycled view or inflates one through newView with no cursor, then shows the
		 * camera icon.
		 */
		protected View buildFirstView(int position, View convertView,
				ViewGroup parent){
			if (convertView == null) {
				convertView = newView(PictureSelectActivity.this, null, parent);
            }
			
			ViewHolder picBinder = (ViewHolder)convertView.getTag();
			bindImageHolder(picBinder, null, R.drawable.icon_camera_photo);
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == 0){
				return buildFirstView(position, convertView, parent);
			}
			return super.getView(position - 1, convertView, parent);
		}
			
			
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			
			View contentView = View.inflate(context, R.layout.picture_select_grid_item, null);
			ViewHolder holder = new ViewHolder();
			holder.picture = (SimpleDraweeView)contentView.findViewById(R.id.picture_list_image);
			contentView.setTag(holder);
			return contentView;
		}
		
		
		@Override
	    public void bindView(View view, Context context, Cursor cursor) {
			if(cursor != null){
				try{
					ViewHolder holder = (ViewHolder)view.getTag();
					if(holder != null){
						int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (dataIndex < cursor.getColumnCount()) {
							String path = cursor.getString(dataIndex);
							String url = "file://" + path;
							bindImageHolder(holder, url, 0);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private class ShowItemImageOnClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A new working file is made on every tap; position 0 has the camera write into it,
			// and any other cell crops the tapped image into it.
			cameraFileUri = Uri.fromFile(FileUtil.getNewImage(PictureSelectActivity.this));
			if(position == 0){
	        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
	        	startActivityForResult(intent, PICTURE_CAPTURED);
	        }else{
	        	ViewHolder holder = (ViewHolder)view.getTag();
	        	// holder.uri is the file uri that bindImageHolder stored for this cell.
	        	startCrop(holder.uri);
	        }
		}
	}
}
