/*
 * Backs a picture picker grid. Each path in imageList shows as a downsampled bitmap with a delete
 * button, and one extra trailing cell shows the add-picture icon. A delete button carries its row
 * position in its tag. onClick removes that path from the list and refreshes the grid.
 * getImageList creates the list on demand, so callers add paths to the same list the grid shows.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.smarthome.im99.R;

import java.util.ArrayList;
import java.util.List;

public class CreateMomentPictureAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<String> imageList;
	private int index;

	public CreateMomentPictureAdapter(List<String> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		// There is always one more cell than there are paths, for the add cell; a null or empty
		// list gives 1 cell, 3 paths give 4.
		return (imageList != null && imageList.size() > 0 ? imageList.size() + 1 : 1);
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		context = parent.getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_create_moment_picture_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.show = (ImageView) convertView.findViewById(R.id.item_add_moment_picture_list_show_iv);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_add_moment_picture_list_progress_pb);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_add_moment_picture_list_delete_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cell at index imageList.size() is the add-picture cell. At position 9, meaning nine
		// images are already listed, it is hidden; every other cell shows its picture again.
		viewHolder.show.setVisibility(View.VISIBLE);
		// With a null list the only cell, position 0, is drawn as the add cell.
		if (imageList == null || position == imageList.size()) {
			viewHolder.show.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add_picture));
			if (position == 9) {
				viewHolder.show.setVisibility(View.GONE);
			}
			viewHolder.show.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			// Each picture is decoded from its path on every bind, downsampled toward a 200 pixel
			// longest side.
			viewHolder.show.setImageBitmap(compressImage(imageList.get(position), 200));// 压缩图片进行显示
		}
		if (imageList != null && position != imageList.size()) {
			viewHolder.delete.setVisibility(View.VISIBLE);
			// The tag lets the single listener, this adapter, tell which path to remove; it is set
			// again on every bind so recycled buttons point to their current row.
			viewHolder.delete.setTag(position);
			viewHolder.delete.setOnClickListener(this);
		}
		else
		{
			viewHolder.delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_add_moment_picture_list_delete_iv:
			// Removing the path shifts every later path down by one; notifyDataSetChanged rebinds
			// the cells so their tags match the new positions.
			index = (Integer) v.getTag();
			imageList.remove(index);
			CreateMomentPictureAdapter.this.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public class ViewHolder {
		ImageView show;
		ProgressBar progressBar;
		ImageView delete;
	}

	/**
	 * Never returns null; the returned list is the one the adapter shows, so additions appear
	 * after the grid is notified.
	 */
	public List<String> getImageList() {
		if (imageList == null) {
			imageList = new ArrayList<String>();
		}
		return imageList;
	}

	// 压缩图片并返回压缩后的图片
	@SuppressWarnings("deprecation")
	private Bitmap compressImage(String path, int REQUEST_SIZE) {
		// The first decode reads only the bounds. The sample size is then the longer side divided
		// by REQUEST_SIZE in integer division, and the second decode uses it. With 1600x1200 and
		// 200 the size is 8. A 300x250 picture gives 1, and a 150x100 picture stays at 1 because
		// neither side exceeds 200. The decoder rounds sizes such as 5 down to a power of two,
		// here 4.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888,使用RGB_565更省内存
		options.inDither = true;
		// With inJustDecodeBounds set this returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);

		// 获取原始图片大小
		int width = options.outWidth;
		int height = options.outHeight;
		int size = 1;
		if (width >= height && width > REQUEST_SIZE) {// 如果宽度大的话根据宽度固定大小缩放
			size = width / REQUEST_SIZE;
		} else if (height > width && height > REQUEST_SIZE) {// 如果高度高的话根据高度固定大小缩放
			size = height / REQUEST_SIZE;
		}
		// 开始压缩图片，注意此时已经把options.inJustDecodeBounds 设回false了
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;
		options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		options.inPurgeable = true;
		Bitmap bitmap = null;
		// An OutOfMemoryError yields null, which setImageBitmap then shows as an empty image.
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
