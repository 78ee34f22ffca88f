/*
 * Lets the user pick a picture from device storage or take one with the camera, crops it to a
 * requested width and aspect ratio, uploads it, and saves it as the current user's photo or thumb.
 * A background thread queries MediaStore for JPEG and PNG images and groups them by parent folder.
 * It then posts to mHandler, which fills the grid and builds the folder popup on the main thread.
 * Grid position 0 is a camera cell; every later cell is a file path, and both kinds of pick go
 * through startCrop, which writes into cameraFileUri. A finished crop is sent to the bound service
 * for upload, and the service's replies are handled in handleRequestFromService, which updates the
 * stored login data and either finishes or shows an error.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.item.ImageFolder;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.result.UploadResult;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.net.UserUpdater;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.ContentUtil;
import com.smarthome.util.DisplayUtil;
import com.smarthome.util.FileUtil;
import com.smarthome.util.ImageLoaderUtil;
import com.smarthome.util.ImageUtil;
import com.smarthome.widget.CommonDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 选取图片
 */
public class PictureSelectActivity1 extends BaseActivity {
	private static final String CAMERA_FILE_URI = "CAMERA_FILE_URI";
	private static final String CORP_FILE_URI = "CROP_FILE_URI";
	private static final String ASPECT_Y = "ASPECT_Y";
	private static final String CROP_WIDTH = "CROP_WIDTH";
	private static final String FACE_DETECTION = "FACE_DETECTION";
	/**
	 * aspectY is the crop's height-to-width ratio and cropWidth the wanted output width in pixels.
	 * Both come from the intent extras and are carried across recreation through the instance
	 * state.
	 */
	private float aspectY;
	private int cropWidth;

	private final static int PICTURE_CAMERA = 1;
	private final static int PICTURE_CROP = 2;

	PopupWindow mListImageDirPopupWindow = null;
	/**
	 * Holds a new file from FileUtil.getNewImage, created on every grid click. It is the camera
	 * output, the crop output, the upload source, and the file deleteFile removes.
	 */
	private Uri cameraFileUri = null;
	private boolean faceDetection = false;
	/**
	 * initView overwrites this default with getBoolean("userPhoto") whenever extras exist, so a
	 * missing key there gives false, not true.
	 */
	private boolean isUserPhoto = true;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the URI lets onActivityResult find the camera or crop output even if the
		// activity was recreated while that other activity was on top.
		if (savedInstanceState.containsKey(CAMERA_FILE_URI)) {
			cameraFileUri = Uri.parse(savedInstanceState
					.getString(CAMERA_FILE_URI));
		}
		aspectY = savedInstanceState.getFloat(ASPECT_Y);
		cropWidth = savedInstanceState.getInt(CROP_WIDTH);
		faceDetection = savedInstanceState.getBoolean(FACE_DETECTION);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFileUri != null)
			outState.putString(CAMERA_FILE_URI, cameraFileUri.toString());
		outState.putFloat(ASPECT_Y, aspectY);
		outState.putInt(CROP_WIDTH, cropWidth);
		outState.putBoolean(FACE_DETECTION, faceDetection);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doStackRelated() {
	}

	@Override
	protected void initView() {
		// 接收参数
		Bundle bundle = getIntent().getExtras();
		// Absent keys read as 0, 0f or false. For example, with no "width", cropWidth is 0, both
		// ratios in getCropWidth become infinite, it returns 0, and every crop is refused.
		if (bundle != null) {
			cropWidth = bundle.getInt("width");
			aspectY = bundle.getFloat("aspectY");
			faceDetection = bundle.getBoolean("faceDetection");
			isUserPhoto = bundle.getBoolean("userPhoto");
		}

		// 创建自定义标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.picture_select_single);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.picture_select_title);

		LinearLayout layoutBack = (LinearLayout) findViewById(R.id.picture_select_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

		mBottomLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup only exists after the background scan has finished, so taps on the
				// bottom bar before then do nothing.
				if (mListImageDirPopupWindow == null)
					return;
				mListImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity while the folder list is shown; the popup's dismiss listener
				// sets alpha back to 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});

		// 加载图片
		mImgs = new ArrayList<String>();
		// This empty entry at index 0 stands for the camera cell. The adapter and click listener
		// treat position 0 specially, which is why updateImagesDate re-adds it on every refill.
		mImgs.add("");
		// Four columns with three gaps between them. For example, a 1080 px screen with 8 px
		// spacing gives (1080 - 24) / 4 = 264 px square cells.
		cellWidthAndHeight = (DisplayUtil.getScreenWidth(this) - gridView
				.getRequestedHorizontalSpacing() * 3) / 4;
		gridView.setOnItemClickListener(new ShowItemImageOnClickListener());
		getImages();
	}

	private void initListDirPopupWindw() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_dir, null);
		ListView mListDir = (ListView) contentView
				.findViewById(R.id.id_list_dir);
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switches the grid to the chosen folder. A folder deleted since the scan fails
				// the exists check, and the popup then stays open.
				ImageFolder floder = (ImageFolder) mImageFloders.get(position);
				File mImgDir = new File(floder.getDir());
				if (mImgDir.exists()) {
					updateImagesDate(mImgDir);
					pictureAdapter.notifyDataSetChanged();
					mListImageDirPopupWindow.dismiss();
				}
			}
		});
		FloderAdapter ad = new FloderAdapter();
		mListDir.setAdapter(ad);
		ad.notifyDataSetChanged();
		mListImageDirPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (DisplayUtil.getScreenHeight(this) * 0.7));
		// The background drawable together with outside-touchable lets touches outside the popup
		// reach the interceptor, which dismisses it on ACTION_OUTSIDE.
		mListImageDirPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mListImageDirPopupWindow.setTouchable(true);
		mListImageDirPopupWindow.setOutsideTouchable(true);
		mListImageDirPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mListImageDirPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	// 填充数据到View
	private void data2View() {
		// Runs on the main thread after the scan. It closes the loading dialog opened in getImages
		// and shows totalCount, the sum of the per-folder counts.
		CommonDialog.stopLoadingDialog();
		pictureAdapter = new PictureAdapter();
		gridView.setAdapter(pictureAdapter);
		pictureAdapter.notifyDataSetChanged();
		mImageCount.setText(totalCount + "张");
	}

	private int totalCount = 0;
	/**
	 * Deduplication set used only during the scan; it is set to null once the scan ends.
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();
	private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

	private TextView mImageCount;
	private TextView mChooseDir;
	private List<String> mImgs;
	private GridView gridView = null;
	private RelativeLayout mBottomLy;
	private PictureAdapter pictureAdapter = null;
	private int cellWidthAndHeight = 0;

	private void getImages() {
		// Without mounted storage there is no scan and no loading dialog, and the folder popup is
		// never created.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		CommonDialog.showLoadingDialog(this, true);
		// The query and directory listings run off the main thread. They fill mImgs, mImageFloders
		// and totalCount, which the UI reads only after the handler message arrives; the handler
		// ignores the message's what value.
		new Thread(new Runnable() {
			public void run() {
				File mImgDir = null;
				int mPicsSize = 0;
				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PictureSelectActivity1.this
						.getContentResolver();
				// Selects rows whose MIME type is image/jpeg or image/png, ordered by
				// DATE_MODIFIED in the default ascending order.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (firstImage == null)
						firstImage = path;
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					// 每个目录只统计一次
					if (mDirPaths.contains(dirPath))
						continue;
					mDirPaths.add(dirPath);
					ImageFolder imageFloder = new ImageFolder();
					imageFloder.setDir(dirPath);
					// The first row seen for a folder becomes its cover image, which is its oldest
					// indexed image given the sort order.
					imageFloder.setFirstImagePath(path);
					if (parentFile == null)
						continue;
					// The count comes from listing the directory by name suffix, not from
					// MediaStore rows. endsWith is case-sensitive, so a name such as A.JPG is not
					// counted.
					String[] plist = parentFile.list(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					});
					// Folders with no matching names are left out of the list, but their path is
					// already in mDirPaths, so later rows from them are skipped.
					if (plist == null || plist.length == 0)
						continue;
					int picSize = plist.length;
					totalCount += picSize;
					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
					// Keeps the folder with the most pictures as the initial grid; with counts 12
					// and 40 the 40-picture folder wins, and ties keep the earlier one. With no
					// folders, mImgDir stays null and the grid shows only the camera cell.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();
				mDirPaths = null;
				updateImagesDate(mImgDir);
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();
	}

	/**
	 * Rebuilds mImgs as the camera entry followed by full paths built from the folder path and
	 * each matching name. It is called on the worker thread at the end of the scan and on the main
	 * thread after a folder pick.
	 */
	private void updateImagesDate(File floder) {
		mImgs.clear();
		mImgs.add("");
		if (floder != null) {
			List<String> temp = Arrays.asList(floder
					.list(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg"))
								return true;
							return false;
						}
					}));
			if (temp != null) {
				for (String imageName : temp) {
					mImgs.add(floder.getPath() + File.separator + imageName);
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread. The grid
	 * is filled first, then the popup is built from mImageFloders.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			data2View();
			initListDirPopupWindw();
		}
	};

	public class PictureAdapter extends BaseAdapter {
		public int getCount() {
			return mImgs.size();
		}

		public Object getItem(int position) {
			return mImgs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cell size is set only when a view is inflated, and recycled views keep it. The
		 * placeholder is set first so a recycled cell does not show its previous picture while the
		 * new one loads.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(PictureSelectActivity1.this,
						R.layout.picture_select_single_item, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.picture);
				ViewGroup.LayoutParams lp = holder.picture.getLayoutParams();
				lp.height = cellWidthAndHeight;
				lp.width = cellWidthAndHeight;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.picture.setImageResource(R.drawable.ic_placeholder);
			if (position == 0) {
				holder.picture.setTag(null);
				holder.picture.setImageResource(R.drawable.icon_camera_photo);
			} else if (mImgs != null) {
				ImageLoaderUtil.getInstance().loadImage(mImgs.get(position),
						holder.picture);
			}
			return convertView;

		}

		public class ViewHolder {
			public ImageView picture;

		}
	}

	private class ShowItemImageOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {

			// A new output file is made before branching, for camera and gallery alike. A gallery
			// pick is therefore cropped into this new file and the original stays untouched.
			cameraFileUri = Uri.fromFile(FileUtil
					.getNewImage(PictureSelectActivity1.this));

			if (pos == 0) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						cameraFileUri);
				startActivityForResult(openCameraIntent, PICTURE_CAMERA);
			} else {
				// The absolute path is turned into a file URI; startCrop reads it back with
				// getPath.
				startCrop(Uri.parse("file://" + mImgs.get(pos)));
			}
		}
	}

	public class FloderAdapter extends BaseAdapter {
		public int getCount() {
			return mImageFloders.size();
		}

		public Object getItem(int position) {
			return mImageFloders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(PictureSelectActivity1.this,
						R.layout.list_dir_item, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.id_dir_item_image);
				holder.mDir = (TextView) convertView
						.findViewById(R.id.folder_name);
				holder.mImageCount = (TextView) convertView
						.findViewById(R.id.folder_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mDir.setText(mImageFloders.get(position).getDir());
			holder.mImageCount.setText(mImageFloders.get(position).getCount()
					+ "张");
			ImageLoaderUtil.getInstance().loadImage(
					mImageFloders.get(position).getFirstImagePath(),
					holder.picture);
			return convertView;

		}

		public class ViewHolder {
			public ImageView picture;
			public TextView mDir;
			public TextView mImageCount;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed camera or crop step removes whatever was written to cameraFileUri.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICTURE_CAMERA) {
				if (cameraFileUri != null) {
					// The camera output is cropped in place: it is both the crop input and the
					// crop output.
					startCrop(cameraFileUri);
				}
			} else if (requestCode == PICTURE_CROP) {
				// The upload goes through the service. Its reply arrives as
				// MSG_S2H_CMD_UNLOAD_FILE_RESULT in handleRequestFromService, which is also where
				// the loading dialog is closed.
				send(this, XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE, ContentUtil.getPath(this, cameraFileUri));
				CommonDialog.showLoadingDialog(this, true);
			}
		} else {
			deleteFile();
		}
	}

	// 删除拍照/剪切生成的文件
	private void deleteFile() {
		// Any exception during deletion is printed and swallowed, so cleanup never interrupts the
		// caller.
		try {
			if (cameraFileUri != null) {
				File corpFile = new File(cameraFileUri.getPath());
				if (corpFile.exists())
					corpFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doBind() {
		doBindService(XIm99Service.class);
	}

	/**
	 * A null payload is dropped. Otherwise it is forwarded with sendEvent under MSG_U2S_CMD_SEND,
	 * carrying subMsgType as the inner command.
	 */
	public void send(Context context, int subMsgType, Object obj) {
		if (obj == null)
			return;
		this.sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
	}

	@Override
	public void handleRequestFromService(Message msg, int msgType) {
		// Two replies arrive in order: first the upload result, which triggers the user-update
		// request, and then that request's result, which ends the flow.
		switch (msgType) {
		case XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE_RESULT:
			// 图片上传结果
			ResultValuePair result = (ResultValuePair) msg.obj;
			UploadResult updateFileResult = (UploadResult) result.resultValue;
			// Success needs resultCode 0, no error and a non-null id. The stored picture URL is
			// then the upload base followed by that id.
			if (result.resultCode == 0 && updateFileResult.getError() == null
					&& updateFileResult.getId() != null) {
				LoginResult loginResponse = SystemProperty.getLoginResult();
				String url = SystemProperty.getUploadBase()
						+ updateFileResult.getId();
				String userId = SystemProperty.currentUserId();
				// 保存头像，本地缓存，缩略图等
				if (isUserPhoto)
					loginResponse.user.photo = url;
				else
					loginResponse.user.thumb = url;
				// The local field name, "photo" or "thumb", follows isUserPhoto, matching the
				// login field set just above and the server path chosen below.
				UserStorage.updateUserPicture(userId, url, isUserPhoto ? "photo"
						: "thumb");
				SystemProperty.setLoginResult(loginResponse);
				// 更新到服务器
				UserUpdater userUpdater = new UserUpdater();
				userUpdater.url = isUserPhoto ? "/user/update/photo"
						: "/user/update/thumb";
				userUpdater.requestParams = new RequestParams("value", url);
				send(this, XEyeConstants.MSG_S2H_CMD_UPDATE_USER, userUpdater);
			} else {
				CommonDialog.stopLoadingDialog();
				Toast.makeText(this, "更新失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		case XEyeConstants.MSG_H2U_CMD_UPDATE_USER_RESULT:
			result = (ResultValuePair) msg.obj;
			// On success the cropped file is copied into the store folder under the current user
			// id, then the temporary file is deleted and the activity finishes.
			if (result.resultCode == 0) {
				// 复制系统剪切文件到缓存目录（本地缓存某人头像缩略图）
				String oldPicPath = FileUtil.getStoreFolderPath()
						+ File.separator + SystemProperty.currentUserId();
				if (cameraFileUri != null)
					FileUtil.copyFile(cameraFileUri.getPath(), oldPicPath, true);
				deleteFile();
				CommonDialog.stopLoadingDialog();
				finish();
			} else {
				deleteFile();
				CommonDialog.stopLoadingDialog();
				Toast.makeText(this, "更新失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开始剪切
	 * 
	 * @param uri
	 */
	private void startCrop(Uri uri) {
		// Refuses files that are missing or whose dimensions cannot be read, before any crop is
		// requested.
		String path = uri.getPath();
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(this, "无法操作该图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Expected to hold width then height; a value that is not positive means the picture could
		// not be measured.
		int[] wh = ImageUtil.getPictureSize(path);
		if (!(wh[0] > 0 && wh[1] > 0)) {
			Toast.makeText(this, "无法操作该图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// A zero result stops here. Otherwise the crop request below asks for the adjusted width.
		int outWidth = getCropWidth(cropWidth, aspectY * cropWidth, wh[0], wh[1]);
		if (outWidth == 0) {
			Toast.makeText(this, "无法操作该图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", cameraFileUri);
		// The aspect is passed as integers 10 and 10 * aspectY, truncated. With aspectY 0.75 that
		// gives 10:7, while outputY for an outWidth of 400 is 300.
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", (int) (10.0f * aspectY));
		intent.putExtra("outputX", outWidth);
		intent.putExtra("outputY", (int) (outWidth * aspectY));
		intent.putExtra("FaceDetection", faceDetection);
		intent.putExtra("scale", true);
		// The cropped image is written to cameraFileUri rather than returned in the result intent,
		// so onActivityResult works from that file.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PICTURE_CROP);
	}

	/**
	 * 计算截取的图片宽度，如果原图足够大，那么宽度不变，否则改变 ，如果0则表示不能剪切该图片
	 * 
	 * @param targetW
	 *            期望图片的宽
	 * @param targetH
	 *            期望图片的高
	 * @param picW
	 * @param picH
	 * @return
	 */
	private int getCropWidth(float targetW, float targetH, float picW,
			float picH) {
		// Each ratio shows how many times the picture covers the target in that dimension. For a
		// 400x300 target (aspectY 0.75), an 800x600 picture gives 2 and 2, so the width stays 400.
		float wRatio = picW / targetW; // 宽度比例
		float hRatio = picH / targetH; // 高度比例
		int width;
		if (wRatio >= 1 && hRatio >= 1) {
			width = (int) targetW;
		} else {
			width = 0;
			try {
				// Shrinks to whichever dimension limits the crop more. For example, 800x200 gives
				// wRatio 2 and hRatio 0.67, so the width is 200 / 0.75 = 266 and the height is
				// 199, which fits. A 300x600 picture gives a width of 300 and a height of 225.
				if (wRatio > hRatio) {
					width = (int) (picH / aspectY);
				} else {
					width = (int) picW;
				}
			} catch (Exception e) {
			}
		}
		return width;
	}

}
