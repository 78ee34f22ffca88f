/*
 * Fills a grid of picked images from ImageStatus items, showing each bitmap with a text for its
 * upload state. For uploadedStatus 0, 1 and 2 the text reads upload failed, uploading and upload
 * succeeded. The last item always gets an empty status.
 */
package com.smarthome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.data.bean.ImageStatus;
import com.smarthome.im99.R;

import java.util.List;

public class DynamicImageAdapter extends BaseAdapter {

	private List<ImageStatus> imageList;

	public DynamicImageAdapter(List<ImageStatus> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		// The list must not be null; it is read directly.
		return imageList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.item_grid_add_pic, null);
			holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.status = (TextView) convertView.findViewById(R.id.uploadStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageStatus imageStatus = imageList.get(position);
		holder.img.setImageBitmap(imageStatus.bitmap);
		// The last item gets no status text; with 4 items, index 3 shows an empty label.
		if (position == imageList.size() - 1) {
			holder.status.setText("");
		} else {
			// Values other than 0, 1 and 2 set no text, so a recycled cell keeps the status of the
			// image it showed before.
			if (imageStatus.uploadedStatus == 0) {
				holder.status.setText("上传失败");
			} else if (imageStatus.uploadedStatus == 1) {
				holder.status.setText("上传中");
			} else if (imageStatus.uploadedStatus == 2) {
				holder.status.setText("上传成功");
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView img = null;
		public TextView status = null;
	}

}
