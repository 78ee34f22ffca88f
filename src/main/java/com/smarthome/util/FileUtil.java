/*
 * Manages the app's files on disk: cached avatars, temporary and media file paths, resource URIs
 * and recursive copying. The avatar methods resolve paths against static folders set by init, and
 * department type 5 sends an avatar to the promoter subfolder while any other type uses the main
 * photo folder. Media paths come from getBaseFilePath, which uses external storage when it is
 * mounted and the app's internal files directory otherwise. Each media kind then gets its own
 * subfolder and a random UUID file name. Copy failures leave a reason in the static MESSAGE field.
 */
package com.smarthome.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.smarthome.base.Talk99Application;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtil {

	private static final String BASE_PATH = "Talk99";
	private static final String AUDIO_PATH = "Audio";
	private static final String VIDEO_PATH = "Video";
	private static final String IMAGE_PATH = "Image";
	private static final String DOWNLOAD_PATH = "Download";
	private static final String AUDIO_SUFFIX = ".amr";
	private static final String VIDEO_SUFFIX = ".mp4";
	private static final String IMAGE_SUFFIX = ".jpeg";

	/**
	 * Type codes accepted by createFile to choose an image, audio or video file.
	 */
	public static final int TYPE_IMAGE = 0X1;
	public static final int TYPE_AUDIO = 0X2;
	public static final int TYPE_VIDEO = 0X3;

	public static final String FORESLASH = "/", ANDROID_RESOURCE = "android.resource://";

	private static File storeFolder;// 下载图片时存储路径
	private static File promoterStoreFolder;// 普通用户界面的图片
	private static File chatStoreFolder;// 聊天界面的图片缓存
	/**
	 * Holds the text of the last copy failure that set it; successful copies leave it unchanged.
	 */
	private static String MESSAGE = "";
	/**
	 * Creates photo and chatpicture under path; the promoter folder is set and created only if
	 * photo exists after mkdirs, otherwise promoterStoreFolder keeps its previous value, which is
	 * null on the first call.
	 */
	public static void init(File path) {
		storeFolder = new File(path, "photo");
		Log.i("storeFolder", "ss"+storeFolder.getPath());
		storeFolder.mkdirs();
		if (storeFolder.exists()) {
			promoterStoreFolder = new File(storeFolder, "promoter");
			promoterStoreFolder.mkdirs();
		}

		chatStoreFolder = new File(path, "chatpicture");
		chatStoreFolder.mkdirs();
	}

	/**
	 * @param departmentType
	 *            为5时将普通用户的头像存在普通用户的文件夹内
	 */
	public static void storeUserPhoto(String userId, int departmentType, byte[] data) {
		// A null byte array writes nothing and creates no file.
		if (data == null) {
			return;
		}

		// The name is userId plus .jpg, so user 42 with type 5 is stored as photo/promoter/42.jpg.
		File storedFile = new File(departmentType == 5 ? promoterStoreFolder : storeFolder, userId + ".jpg");
		BufferedOutputStream bos = null;
		// Any open or write error is ignored, so the caller cannot tell whether the avatar was
		// stored.
		try {
			bos = new BufferedOutputStream(new FileOutputStream(storedFile));
			bos.write(data);
			bos.flush();
		} catch (Exception ex) {
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Returns null when no cached avatar exists for this id in the folder chosen by
	 * departmentType.
	 */
	public static Uri getUserPhoto(String userId, int departmentType) {
		Uri uri = null;
		File photo = new File(departmentType == 5 ? promoterStoreFolder : storeFolder,
				userId + ".jpg");
		if (photo.exists()) {
			uri = Uri.fromFile(photo);
		}
		return uri;
	}

	/**
	 * 查看对应ID的图片是否存在
	 * 
	 * @param userId
	 * @param departmentType
	 *            为5时查看普通用户的文件夹
	 */
	public static boolean existUserPhoto(String userId, int departmentType) {
		// userId is trimmed here, so " 42 " checks 42.jpg.
		File photo = new File(departmentType == 5 ? promoterStoreFolder : storeFolder,
				userId.trim() + ".jpg");
		return photo.exists();
	}

	/**
	 * 得到存头像图片的path
	 */
	public static String getStoreFolderPath() {
		// Null until init has run.
		if (storeFolder == null) {
			return null;
		}
		return storeFolder.getPath();
	}

	/**
	 * 得到普通用户头像图片的path
	 */
	public static String getPromoterStoreFolderPath() {
		if (promoterStoreFolder == null) {
			return null;
		}
		return promoterStoreFolder.getPath();
	}

	public static File getTempPath(Context context) {
		// The path is the external storage root, then the package name, then temp; it is returned
		// even when mkdirs fails, which only logs a line.
		final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator
				+ "temp");
		boolean success = true;
		if (!path.exists()) {
			success = path.mkdirs();
		}
		if (!success) {
			LogUtil.d("fail to found storage:" + path.getAbsolutePath());
		}
		return path;
	}

	public static File getNewImage(Context context) {
		// Builds a new jpeg path in the Image folder through getImagePath; the file itself is not
		// created.
		return new File(getImagePath());
	}

	/**
	 * @param suffix
	 *            include dot:.jpg for example
	 */
	public static File getNewFile(Context context, String suffix) {
		// suffix must include the dot, so .jpg gives temp/<uuid>.jpg, and the random UUID keeps
		// each name distinct.
		return new File(getTempPath(context), UUID.randomUUID() + suffix);
	}

	public static Uri resIdToUri(final Context context, final int resId) {
		Uri uri = null;
		try {
			final StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(ANDROID_RESOURCE);
			uriBuilder.append(context.getPackageName());
			uriBuilder.append(FORESLASH);
			uriBuilder.append(resId);
			final String uriString = uriBuilder.toString();
			uri = Uri.parse(uriString);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return uri;
	}

	private static boolean isFileExists(String filePath) {
		// Null or empty paths count as missing without touching the file system.
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		File f = new File(filePath);
		return f.exists();
	}
	
	/**
	 * 复制单个文件
	 * 
	 * @param srcFileName
	 *            待复制的文件名
	 * @param descFileName
	 *            目标文件名
	 * @param overlay
	 *            如果目标文件存在，是否覆盖
	 * @return 如果复制成功，则返回true，否则返回false
	 */
	public static boolean copyFile(String srcFileName, String descFileName,
			boolean overlay) {
		// 判断源文件是否存在
		File srcFile = new File(srcFileName);
		if (!srcFile.exists()) {
			MESSAGE = "源文件：" + srcFileName + "不存在！";
			return false;
		} else if (!srcFile.isFile()) {
			MESSAGE = "复制文件失败，源文件：" + srcFileName + "不是一个文件！";
			return false;
		}

		// 判断目标文件是否存在
		File destFile = new File(descFileName);
		// With overlay false an existing target is kept and the copy fails.
		if (destFile.exists()) {
			if (overlay) {
				new File(descFileName).delete();
			} else {
				MESSAGE = "复制文件失败：目标文件" + descFileName + "已存在！";
				return false;
			}
		} else {
			// Missing parent directories are created; if that fails the method returns false
			// without setting MESSAGE.
			if (!destFile.getParentFile().exists()) {
				if (!destFile.getParentFile().mkdirs()) {
					return false;
				}
			}
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			// Copies in 1 KB chunks until read returns -1 at end of stream, so a zero-byte source
			// yields an empty target.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The finally block closes both streams before this true reaches the caller.
			return true;
		} catch (FileNotFoundException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 复制整个目录的内容
	 * 
	 * @param srcDirName
	 *            待复制目录的目录名
	 * @param destDirName
	 *            目标目录名
	 * @param overlay
	 *            如果目标目录存在，是否覆盖
	 * @return 如果复制成功返回true，否则返回false
	 */
	public static boolean copyDirectory(String srcDirName, String destDirName,
			boolean overlay) {
		// 判断源目录是否存在
		File srcDir = new File(srcDirName);
		if (!srcDir.exists()) {
			MESSAGE = "复制目录失败：源目录" + srcDirName + "不存在！";
			return false;
		} else if (!srcDir.isDirectory()) {
			MESSAGE = "复制目录失败：" + srcDirName + "不是目录！";
			return false;
		}

		// 如果目标文件夹名不以文件分隔符结尾，自动添加文件分隔符
		if (!destDirName.endsWith(File.separator)) {
			destDirName = destDirName + File.separator;
		}
		File destDir = new File(destDirName);
		// 如果目标文件夹存在
		if (destDir.exists()) {
			// 如果允许覆盖则删除已存在的目标目录
			if (overlay) {
				// File.delete removes a directory only when it is empty; either way the copy
				// continues into destDirName, and the same overlay flag is passed to every child.
				new File(destDirName).delete();
			} else {
				MESSAGE = "复制目录失败：目的目录" + destDirName + "已存在！";
				return false;
			}
		} else {
			// 创建目的目录
			System.out.println("目的目录不存在，准备创建。。。");
			if (!destDir.mkdirs()) {
				System.out.println("复制目录失败：创建目的目录失败！");
				return false;
			}
		}

		boolean flag = true;
		// listFiles gives no defined order, so which entry fails first can vary between runs.
		File[] files = srcDir.listFiles();
		// The first failing file or subdirectory stops the loop, and entries copied before it stay
		// in place.
		for (int i = 0; i < files.length; i++) {
			// 复制文件
			if (files[i].isFile()) {
				flag = copyFile(files[i].getAbsolutePath(), destDirName
						+ files[i].getName(), overlay);
				if (!flag)
					break;
			}
			// 复制目录
			else if (files[i].isDirectory()) {
				// Recurses with the target set to destDirName plus the child name, so dest/ and
				// sub give dest/sub.
				flag = copyDirectory(files[i].getAbsolutePath(), destDirName
						+ files[i].getName(), overlay);
				if (!flag)
					break;
			}
		}

		if (!flag) {
			// This summary replaces any more specific message set by the nested call that failed.
			MESSAGE = "复制目录" + srcDirName + "至" + destDirName + "失败！";
			return false;
		} else {
			return true;
		}
	}

	public static boolean sdCardExist() {
		// Only MEDIA_MOUNTED counts, so read-only or absent external storage returns false.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}
	
	/**
	 * Returns the base folder on external storage when mounted, otherwise under the internal files
	 * directory, creating it if needed; the result can change if storage is mounted or unmounted
	 * between calls.
	 */
	public static String getBaseFilePath() {
		File file = null;
		if (sdCardExist()) {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), BASE_PATH);
		} else {
			file = new File(Talk99Application.getInstance().getFilesDir().getAbsolutePath(), BASE_PATH);
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 获取图片的存放路径
	 */
	public static String getImagePath() {
		String imageDirPath = getBaseFilePath();
		File imageDir = new File(imageDirPath, IMAGE_PATH);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}

		// Each call returns a new UUID-named path; the file is not created here.
		File imageFile = new File(imageDir, UUID.randomUUID() + IMAGE_SUFFIX);

		StringUtil.echoLogs("图片文件的路径：" + imageFile.getAbsolutePath());
		return imageFile.getAbsolutePath();
	}
	
	/**
	 * 获取音频的存放路径
	 */
	public static String getAudioPath() {
		String audioDirPath = getBaseFilePath();
		File audioDir = new File(audioDirPath, AUDIO_PATH);
		if (!audioDir.exists()) {
			audioDir.mkdirs();
		}
		File audioFile = new File(audioDir, UUID.randomUUID() + AUDIO_SUFFIX);
		
		StringUtil.echoLogs("音频文件的路径：" + audioFile.getAbsolutePath());
		return audioFile.getAbsolutePath();
	}
	
	/**
	 * 获取视频的存放路径
	 */
	public static String getVideoPath() {
		String videoDirPath = getBaseFilePath();
		File videoDir = new File(videoDirPath, VIDEO_PATH);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		File videoFile = new File(videoDir, UUID.randomUUID() + VIDEO_SUFFIX);
		
		StringUtil.echoLogs("视频文件的路径：" + videoFile.getAbsolutePath());
		return videoFile.getAbsolutePath();
	}

	/**
	 * 获取下载文件的存放路径
     */
	public static String getDownloadPath(){
		// Unlike the media getters, this returns the folder itself rather than a file inside it.
		String audioDirPath = getBaseFilePath();
		File downLoadDir = new File(audioDirPath, DOWNLOAD_PATH);
		if(!downLoadDir.exists()){
			downLoadDir.mkdirs();
		}
		StringUtil.echoLogs("视频文件的文件夹路径：" + downLoadDir.getAbsolutePath());
		return downLoadDir.getAbsolutePath();
	}
	

	/**
	 * Maps a TYPE_ code to the matching path getter and creates an empty file there; IOException
	 * from createNewFile is only printed.
	 */
	public static File createFile(int type) {
		File file = null;
		switch (type) {
		case TYPE_VIDEO:
			file = new File(getVideoPath());
			break;
		case TYPE_AUDIO:
			file = new File(getAudioPath());
			break;
		case TYPE_IMAGE:
			file = new File(getImagePath());
			break;
		}
		try {
			// createNewFile returns false without an error if the name already exists.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
