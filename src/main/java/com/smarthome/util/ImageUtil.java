/*
 * compressBySize and compressByQuality decode a source file, re-encode it as JPEG and hand the
 * bytes to save, which writes them to the path FileUtil.getImagePath supplies. readPictureDegree
 * and rotateBitmap let callers turn a photo upright from its EXIF orientation, and getPictureSize
 * reads dimensions without decoding pixels.
 */
package com.smarthome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩放、压缩、旋转与保存。写图片的方法都存为 Image 文件夹（FileUtil.getImagePath）下的
 * 新文件并返回其路径，读不出或写不了时返回 null
 */
public class ImageUtil {

	/**
	 * 按尺寸压缩：解码时按 2 的幂缩小，直到宽高都不超过 width × height，存为新的 jpeg 文件
	 *
	 * @return 新文件的路径，读不出图片时为 null
	 */
	public static String compressBySize(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// A width or height of 0 or less skips scaling. Otherwise the loop keeps doubling while
		// either halved side still reaches its target, so 2000×1500 into 480×480 goes 1, 2, 4 and
		// decodes at 500×375.
		if (width > 0 && height > 0) {
			while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		String newPath = saveBitmap(bitmap);
		// The bitmap is recycled after saveBitmap has encoded it, since only the file path is
		// returned.
		bitmap.recycle();
		return newPath;
	}

	/**
	 * 按质量压缩：降低 jpeg 质量，直到文件不超过 maxSize KB（质量最低到 10）
	 *
	 * @return 新文件的路径，读不出图片时为 null
	 */
	public static String compressByQuality(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Sizes are compared in whole KB by integer division, and quality falls in steps of 10. At
		// quality 10 the loop stops even if the data is still larger than maxSize.
		while (baos.size() / 1024 > maxSize && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		return save(baos);
	}

	/**
	 * 把图片存为 Image 文件夹下的新 jpeg 文件
	 *
	 * @return 文件的路径，bitmap 为 null 或写入失败时为 null
	 */
	public static String saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return save(baos);
	}

	/**
	 * 把压缩好的 jpeg 数据写入 Image 文件夹下的新文件
	 *
	 * @return 文件的路径，写入失败时为 null
	 */
	private static String save(ByteArrayOutputStream baos) {
		// Any IOException from opening or writing gives null. A failed close is ignored.
		String path = FileUtil.getImagePath();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return path;
	}

	/**
	 * 读取图片 EXIF 中记录的旋转角度
	 *
	 * @return 0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped. Flipped, transposed or unknown
			// orientations, and unreadable files, give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片；degree 为 0 时返回原图
	 *
	 * @return 旋转后的图片，失败时为 null
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		// Degree 0 returns the same instance, so in that case recycling the input also recycles
		// the result.
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// Passing true for filter smooths the rotated pixels. Running out of memory gives null
			// instead of throwing.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 读取图片的宽高而不解码像素
	 *
	 * @return {宽, 高}，读不出时为 {-1, -1}
	 */
	public static int[] getPictureSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// With inJustDecodeBounds set, no pixel memory is allocated.
		return new int[] { options.outWidth, options.outHeight };
	}
}
