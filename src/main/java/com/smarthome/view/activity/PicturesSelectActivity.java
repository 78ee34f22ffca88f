/*
 * Lets the user pick up to 9 minus uploadNumber images from the device's external image store, or
 * take a new photo, and returns the chosen file paths to the calling activity as the "filePaths"
 * string list. onCreate starts a CursorLoader whose cursor, newest photo first, feeds
 * GalleryAdapter. The grid shows a camera cell at position 0 and moves every cursor row down one
 * place. Taps on a cell's select icon go into the shared selectImage map, keyed by grid position,
 * and the title button turns that map into the result. Tapping the camera cell starts a capture
 * into cameraFileUri, which survives recreation through the saved instance state and is resolved
 * to a path in onActivityResult.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.XEyeConstants;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.ContentUtil;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.FileUtil;
import com.smarthome.util.FrescoImageLoader;
import com.smarthome.widget.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PicturesSelectActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Bundle key under which the camera output URI is saved as a string.
	 */
	private static final String CAMERA_FILE_URI = "CAMERA_FILE_URI";
	/**
	 * Loader id handled by onCreateLoader; PICTURE_CAMERA below is the request code for the
	 * capture activity.
	 */
	private static final int SELECT_FILE = 1001;
	private final int PICTURE_CAMERA = 1002;

	/**
	 * Side length in pixels of each square grid cell, computed in onCreate and applied in
	 * bindImageHolder.
	 */
	private int cellWidthAndHeight = 0;
	private LinearLayout layoutBack = null;

	private TextView title_save = null;
	/**
	 * Output location handed to the camera app; set before the capture starts and read back in
	 * onActivityResult.
	 */
	private Uri cameraFileUri = null;

	private CommonDialog m_loadingDlg = null;
	private GridView listView = null;
	private CursorAdapter mAdapter;
	private AdapterView.OnItemClickListener imageClickListener = null;
	/**
	 * Number of images the caller already holds; the pick limit is 9 - uploadNumber, so
	 * uploadNumber 3 allows at most 6 picks.
	 */
	private int uploadNumber = 0;

	/**
	 * Grid position to filesystem path for each ticked image; position 0 is the camera cell, so
	 * the first photo is key 1. Its size drives the counter on the title button.
	 */
	Map<Integer, String> selectImage = new HashMap<Integer, String>();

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

	/**
	 * Does nothing when obj is null. When mService is still null, one send is scheduled on a Timer
	 * thread 200 ms later and happens whether or not the service has connected by then. The task
	 * cancels its own timer, so the thread ends after that single run.
	 */
	@Override
	public void send(Context context, int subMsgType, final Object obj) {
		if (obj != null) {
			Log.e("Tester", "sending");
			if (null == mService) {
				// we have not been connected yet so create timer task to
				// re-schedule
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
						timer.cancel();
					}
				}, 200);

			} else {
				sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the URI lets a capture that outlived this activity instance still be resolved
		// in onActivityResult.
		if (savedInstanceState.containsKey(CAMERA_FILE_URI)) {
			cameraFileUri = Uri.parse(savedInstanceState
					.getString(CAMERA_FILE_URI));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFileUri != null) {
			outState.putString(CAMERA_FILE_URI, cameraFileUri.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.picture_select);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.picture_select_title);
		try
		{
			uploadNumber = getIntent().getIntExtra("uploadNumber", 0);
		}
		catch(Exception e){}
		listView = (GridView) findViewById(R.id.picture_list);

		// Four columns share the screen width after ten spacings are taken off; for example a 1080
		// px screen with 10 px spacing gives (1080 - 100) / 4 = 245 px per cell.
		cellWidthAndHeight = (DisplayUtil.getScreenWidth(this) - listView.getRequestedHorizontalSpacing() * 10) / 4;

		// The adapter starts without a cursor and shows only the camera cell until onLoadFinished
		// supplies rows.
		mAdapter = new GalleryAdapter(this, null, false);
		listView.setAdapter(mAdapter);
		getSupportLoaderManager().initLoader(SELECT_FILE, null, this);

		imageClickListener = new ShowItemImageOnClickListener();
		listView.setOnItemClickListener(new ShowItemImageOnClickListener());
		layoutBack = (LinearLayout) findViewById(R.id.picture_select_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		title_save = (TextView) findViewById(R.id.picture_select_save);
		title_save.setVisibility(View.VISIBLE);
		// The label reads picked/allowed; uploadNumber 3 starts it at 0/6.
		title_save.setText("0/" + (9 - uploadNumber) + " " + "确定");
		title_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked, a toast is shown and the activity stays open.
				if(selectImage.size()==0) {
					Toast.makeText(PicturesSelectActivity.this, "至少选择一张图片",
							Toast.LENGTH_LONG).show();
					}else{
					ArrayList<String> paths = new ArrayList<String>();
					// Paths come out in HashMap iteration order, not in the order they were
					// picked.
					Iterator<Map.Entry<Integer, String>> iter = selectImage.entrySet().iterator();
					while(iter.hasNext()){
						Map.Entry<Integer, String> entry = iter.next();
						Integer key = entry.getKey() ;
						Object val = entry.getValue();
						paths.add((String)val);
					}
					Intent it = new Intent();
					it.putStringArrayListExtra("filePaths", paths);
					PicturesSelectActivity.this.setResult(Activity.RESULT_OK, it);
					PicturesSelectActivity.this.finish();
				}

			}
		});

		// Loading dialog that can be cancelled, with a transparent window background drawn at 60%
		// alpha.
		m_loadingDlg = new CommonDialog(this, LayoutInflater.from(this)
				.inflate(R.layout.loading_dialog, null), R.style.common_dialog);
		m_loadingDlg.setCancelable(true);
		m_loadingDlg.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		WindowManager.LayoutParams lp = m_loadingDlg.getWindow().getAttributes();
		lp.alpha = 0.6f;
		m_loadingDlg.getWindow().setAttributes(lp);
	}

	@Override
	public void handleRequestFromService(Message msg, int type) {
		switch (type) {

			default:
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
			case SELECT_FILE:
				// DATA holds the file path that bindView turns into the image URL.
				String projection[] = new String[]{MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID,
						MediaStore.Images.Media.ORIENTATION};
				// A null selection takes every image, sorted newest DATE_TAKEN first; any id other
				// than SELECT_FILE gets a null loader.
				loader = new CursorLoader(this,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, null, null,
						MediaStore.Images.Media.DATE_TAKEN + " DESC");
				break;
		}
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor reduces the grid to the camera cell alone.
		mAdapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor after swapping in the new one.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves this activity open with no result set.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {

			case PICTURE_CAMERA:
				try {
					// If the URI cannot be resolved to a path, no result is set and the activity
					// stays open; exceptions are only printed.
					String picturePath = ContentUtil.getPath(
							PicturesSelectActivity.this, cameraFileUri);
					if (picturePath != null) {
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(picturePath);
						Intent it = new Intent();
						it.putStringArrayListExtra("filePaths", paths);
						PicturesSelectActivity.this.setResult(Activity.RESULT_OK,
								it);
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private static class ViewHolder {
		public SimpleDraweeView picture;
		public ImageView select;
		public Uri uri;
	}
	/**
	 * Wraps the image cursor and adds a leading camera cell: getItemId, getItem and getView map
	 * grid position p to cursor row p - 1 and answer position 0 without the cursor. c_position
	 * records the position getView is building, for bindImageHolder to read within that same call.
	 */
	private class GalleryAdapter extends CursorAdapter {
		int c_position = -1;

		public GalleryAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		// one extra leading cell for the camera entry
		@Override
		public int getCount() {
			// With no cursor or an empty one the base count is 0, so the grid still has its single
			// camera cell.
			int count = super.getCount();
			return count + 1;
		}

		@Override
		public long getItemId(int position) {
			return position == 0 ? 0 : super.getItemId(position - 1);
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			if (position == 0) {
				buildFirstView(position, convertView, parent);
			}
			return super.getDropDownView(position - 1, convertView, parent);
		}

		@Override
		public Object getItem(int position) {

			return position == 0 ? null : super.getItem(position - 1);
		}


		protected View buildFirstView(int position, View convertView,
									  ViewGroup parent) {
			// Reuses a recycled cell or builds one through newView, which ignores its cursor
			// argument.
			if (convertView == null) {
				convertView = newView(PicturesSelectActivity.this, null, parent);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A non-zero resId makes bindImageHolder clear the image tag, so a recycled cell that
			// later shows a photo reloads it.
			bindImageHolder(holder, null, R.drawable.icon_camera_photo);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Must be set before super.getView, which calls bindView and then bindImageHolder
			// synchronously; bindView receives no position of its own.
			c_position = position;
			return position == 0 ? buildFirstView(position, convertView, parent)
					: super.getView(position - 1, convertView, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			// The holder is kept in the view's tag so that bindView and buildFirstView can reach
			// its child views.
			View contentView = View.inflate(context,
					R.layout.picture_select_grid_item2,
					null);
			PicturesSelectActivity.ViewHolder holder = new PicturesSelectActivity.ViewHolder();
			holder.picture = (SimpleDraweeView) contentView
					.findViewById(R.id.picture_list_image);
			holder.select = (ImageView) contentView.findViewById(R.id.select);
			contentView.setTag(holder);
			return contentView;
		}

		/**
		 * Toggles selection for one grid position; position and url are fixed when the cell is
		 * bound.
		 */
		public class SelectOnClickListener implements View.OnClickListener
		{
			int position = -1;
			String url;
			public SelectOnClickListener(int position,String url)
			{
				this.position = position;
				this.url = url;
			}

			@Override
			public void onClick(View v) {
				// The limit is checked only when adding; an already ticked image can always be
				// unticked. With a limit of 6 and 6 ticked, a seventh is refused.
				if(selectImage.size() >= (9-uploadNumber) && !selectImage.containsKey(position))
				{
					Toast.makeText(PicturesSelectActivity.this, "上传数量已最大", Toast.LENGTH_SHORT).show();
					return;
				}
				if(selectImage.containsKey(position))
				{
					((ImageView)v).setImageResource(R.drawable.picture_select_no);
					 selectImage.remove(position);
				}else
				{
					((ImageView)v).setImageResource(R.drawable.picture_select_yes);
					 selectImage.put(position,Uri.parse(url).getPath());
				}
				title_save.setText(selectImage.size() + "/" + (9 - uploadNumber) + " " + "确定");
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null) {
				try {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						int dataColumnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);

						if (dataColumnIndex < cursor.getColumnCount()) {
							String originalUrl = cursor
									.getString(dataColumnIndex);

							String url = "file://" + originalUrl;
							bindImageHolder(holder, url, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		/**
		 * Shared binder for the camera cell (null url, icon resId) and for photo cells (url, resId
		 * 0).
		 */
		private void bindImageHolder(ViewHolder holder, String url, int resId) {
			holder.picture.setAspectRatio(1);
			ViewGroup.LayoutParams layoutParams = holder.picture
					.getLayoutParams();
			if (layoutParams != null) {
				// Forces the drawee to a square of cellWidthAndHeight.
				if (layoutParams.width != cellWidthAndHeight) {
					layoutParams.width = cellWidthAndHeight;
				}
				if (layoutParams.height != cellWidthAndHeight) {
					layoutParams.height = cellWidthAndHeight;
				}
			}
			if (url != null) {
				Object oldImageUrl = holder.picture.getTag();
				// The tag holds the last URL loaded into this view, so rebinding a recycled cell
				// with the same URL skips a new Fresco request.
				if (oldImageUrl == null || !oldImageUrl.equals(url)) {
					holder.picture.setTag(url);
					FrescoImageLoader.bindCommonPic(holder.picture, url,
							cellWidthAndHeight, cellWidthAndHeight);
					holder.uri = Uri.parse(url);
				}
			}
			if (resId != 0) {
				holder.picture.setTag(null);
				holder.picture.setImageResource(resId);
			}

			// The camera cell hides the tick icon. Other cells reset it to unticked before
			// checking the map, because a recycled view may still show another position's state.
			if(c_position == 0)
			{
				holder.select.setVisibility(View.GONE);
			}else {
				holder.select.setVisibility(View.VISIBLE);
				holder.select.setImageResource(R.drawable.picture_select_no);

				if (selectImage.containsKey(c_position)) {
					holder.select.setImageResource(R.drawable.picture_select_yes);
				}
				// A new listener is attached on each bind so it carries the current position and
				// url.
				holder.select.setOnClickListener( new SelectOnClickListener(c_position,url));
			}
		}
	}
	private class ShowItemImageOnClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id){
			// Only the camera cell reacts to item clicks; photos are selected through the select
			// icon's listener.
			if (pos == 0) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File file = FileUtil.getNewImage(PicturesSelectActivity.this);
				// The URI is kept in a field before launching so that onSaveInstanceState and
				// onActivityResult can use it.
				cameraFileUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						cameraFileUri);
				startActivityForResult(openCameraIntent, PICTURE_CAMERA);
			}
		}
	}
}
