/*
 * Lets the user write a post with text and up to nine pictures, then publish it to the server.
 * Pictures chosen in the image selector return through onActivityResult and are appended to the
 * shared path list behind the grid adapter. Each picture is then compressed and uploaded on its
 * own thread, and each upload that returns an id adds a MomentImage pairing the local path with
 * that id to serverImageUrls. A data-set observer and onItemClick drop ids whose picture has left
 * the grid. Publishing waits until the grid and the uploaded list are the same size, then sends
 * the text and the ids in one POST.
 */
package com.smarthome.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.smarthome.adapter.CreateMomentPictureAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.MomentImage;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.im99.R;
import com.smarthome.network.NoHttpRequest;
import com.smarthome.network.NoHttpResponse;
import com.smarthome.network.RequestParams;
import com.smarthome.util.ImageUtil;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.ScreenUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的介绍: 创建动态
 */
public class CreateMomentActivity extends BasalActivity
									implements View.OnClickListener,
									AdapterView.OnItemClickListener{
	
	/**
	 * MAX_NUMBER only drives the counter text and a toast in the watcher; nothing here cuts the
	 * input short.
	 */
	private static final int MAX_NUMBER = 500;
	/**
	 * The selector is asked for MAX_SELECTED minus the pictures already chosen; for example, 9 - 4
	 * = 5 more.
	 */
	private static final int MAX_SELECTED = 9;
	
	/**
	 * Time in ms of the last publish request sent; starting at 0 lets the first tap pass the 2000
	 * ms check.
	 */
	private long lastTime = 0;
	
	// 请求网络的对象
	private NoHttpRequest request;
	
	private String token;					// 用户令牌
	private String uploadUrl;				// 图片上传地址
	
	private View rootLayout;				// 根部容器
	// 标题栏
	private View headerLayout;				// 导航栏容器
	private View backLayout;				// 返回按钮容器
	private TextView backText;				// 返回
	private TextView title;					// 标题
	private TextView publish;				// 发布
	
	// 编辑栏
	private EditText editor;				// 输入框
	private TextView inputNote;				// 输入字数容器
	
	private GridView pictures;					// 图片列表
	private TextView notice;				// 说明
	
	private CreateMomentPictureAdapter createMomentPictureAdapter;
	
	/**
	 * The same list instance is handed to the adapter, so adding or removing paths here changes
	 * the grid once notifyDataSetChanged runs.
	 */
	private List<String> imageSelected;		// 已选择的图片
	/**
	 * Filled from upload response callbacks; comparing its size with the grid's tells whether
	 * uploads are still pending.
	 */
	private List<MomentImage> serverImageUrls;	// 用来保存在服务器的imageUrl
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_create_moment;
	}

	// 初始化数据
	@Override
	protected void initDatas() {
		request = NoHttpRequest.getInstance();
		token = SystemProperty.getProperty("token", "");
		uploadUrl = SystemProperty.getUploadUrl();
		
		imageSelected = new ArrayList<String>();
		serverImageUrls = new ArrayList<MomentImage>();
	}
	// 初始化控件
	@Override
	protected void initViews() {
		// 根部
		rootLayout = findViewById(R.id.add_moment_root_layout);
		// 标题栏
		headerLayout = findViewById(R.id.create_moment_header_layout);
		backLayout = headerLayout.findViewById(R.id.common_header_back_layout);
		backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
		title = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
		publish = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
		
		// 编辑栏
		editor = (EditText) findViewById(R.id.create_moment_editor_input_et);
		inputNote = (TextView) findViewById(R.id.create_moment_editor_count_tv);
		
		pictures = (GridView) findViewById(R.id.create_moment_pictures_nsgv);
		notice = (TextView) findViewById(R.id.create_moment_note_tv);
	}
	// 设置数据
	@Override
	protected void viewOptions() {
		rootLayout.setOnClickListener(this);
		
		// 标题栏
		backText.setText("返回");
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
		
		title.setText("创建动态");
		publish.setVisibility(View.VISIBLE);
		publish.setText("发布");
		publish.setOnClickListener(this);
		
		// 编辑栏
		editor.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if( (null != s)
						&& (s.length() >= MAX_NUMBER)){
					StringUtil.showToast(getContext(), "您最多能输入" + MAX_NUMBER + "个字符哦！");
				}
				// The counter shows the remaining room; for example, 120 characters gives 500 -
				// 120 = 380.
				inputNote.setText("您还可以输入" + (MAX_NUMBER-s.length()) + "/" + MAX_NUMBER + "字");
			}
		});
		
		editor.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below leaves the touch to the EditText's own handling, so typing
				// and selection still work after the cursor changes.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					editor.setFocusable(false);
					editor.setCursorVisible(false);
				} else {
					editor.setCursorVisible(true);
				}
				return false;
			}
		});
		
		// 图片列表
		createMomentPictureAdapter = new CreateMomentPictureAdapter(imageSelected);
		pictures.setAdapter(createMomentPictureAdapter);
		pictures.setOnItemClickListener(this);
		// The picture's × removes only its path, so its uploaded id goes when the grid changes.
		createMomentPictureAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				dropRemovedUploads();
			}
		});
		notice.setText(getContext().getResources().getString(R.string.addsubweb_info));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// A tap on the background hides the soft keyboard.
		case R.id.add_moment_root_layout:
			KeyboardUtil.hideSoftInput(rootLayout.getContext(), rootLayout);
			break;
		case R.id.common_header_back_layout:
			showCancelDialog();
			break;	
		case R.id.common_header_extra_tv:
			// Taps within 2000 ms of the last publish request are ignored and the button stays
			// clickable; lastTime is set only after a request is sent.
			if(System.currentTimeMillis() - lastTime < 2000){
				StringUtil.echoLogs("您连续两次点击的速度过快哦！");
				publish.setClickable(true);
				break;
			}
			// Publishing needs non-blank text or at least one picture whose upload has returned an
			// id.
			if( (editor.getText().toString().trim().length() > 0)
					|| (serverImageUrls.size() > 0)){			
				StringUtil.echoLogs("adapter.size=" + createMomentPictureAdapter.getImageList().size());
				StringUtil.echoLogs("server.size=" + serverImageUrls.size());
				// Example: the grid shows 3 pictures but only 2 ids are back, so the user sees a
				// toast and no request is sent until the third upload returns.
				if(createMomentPictureAdapter.getImageList().size() != serverImageUrls.size()){
					StringUtil.showToast(getContext(), "奋力上传图片中......");
					break;
				}
				
				final View view = v;
				// Because trim() never yields null, desc is always the editor text as typed,
				// untrimmed.
				String desc = editor.getText().toString().trim() == null ? "" : editor.getText().toString();
				String url = SystemProperty.getLastLinkedServer() + "/moments/create";
				RequestParams params = new RequestParams(getContext(), url);
				params.setRequestMethod(RequestParams.RequestMethod.POST);			
				List<ParameterValuePair> parameterValuePairList = new ArrayList<ParameterValuePair>();	
				parameterValuePairList.add(new ParameterValuePair("token", token));
				parameterValuePairList.add(new ParameterValuePair("desc", desc));
				// The MomentImage list itself is passed as ids; how it is written into the request
				// is up to RequestParams.
				parameterValuePairList.add(new ParameterValuePair("ids", serverImageUrls));
				params.setParameters(parameterValuePairList);

				params.setResponse(new NoHttpResponse(){

					@Override
					public void onSucceed(Response response) {
						if(null != response){
							String result = response.get().toString();
							StringUtil.echoLogs("result=" + result);
							String errorInfo;
							try {
								errorInfo = new JSONObject(result).getString("error");
								// Only "success" closes the screen; any other reply makes the
								// button clickable again.
								switch (errorInfo) {
								case "success":
									finish();
									break;
									
								case "err.offline":									
									StringUtil.showToast(getContext(), "发布失败， 您已经处于离线状态！");
									view.setClickable(true);
									break;

								default:
									StringUtil.showToast(getContext(), "发布失败，请稍后重试！");
									view.setClickable(true);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								StringUtil.showToast(getContext(), "发布失败，请稍后重试！");
								view.setClickable(true);
							}
						}						
					}

					@Override
					public void onFailed(int what, Response response) {
						StringUtil.echoLogs("request for connecting server is failed in CreateMomentActivity.onClick()");
						view.setClickable(true);
					}					
				});
				request.requestString(params);
				// The button stays disabled until the server answers anything but "success" or the
				// request fails.
				v.setClickable(false);
				lastTime = System.currentTimeMillis();
			} else {
				StringUtil.echoLogs("请选择说点什么或者至少选择一张图片");
			}
			break;
		default:
			break;
		}
	}

	/** Drops the uploaded ids whose picture is no longer in the grid. */
	private void dropRemovedUploads(){
		// An empty grid clears every id at once.
		if(createMomentPictureAdapter.getImageList().size() <= 0){
			serverImageUrls.clear();
		}
		
		// Pruning runs whenever there are uploaded entries, and
		// drops the entries whose picture is no longer in the grid.
		if(!serverImageUrls.isEmpty()){
			StringUtil.echoLogs("server.size=" + serverImageUrls.size() + ", adapter.size=" + createMomentPictureAdapter.getImageList().size());
			for(int i=0; i<serverImageUrls.size(); i++){
				if(!createMomentPictureAdapter.getImageList().contains(serverImageUrls.get(i).getLocalPath())){
					// The i-- keeps the index on the element that shifted into slot i; for
					// example, removing index 1 of [a, b, c] moves c to index 1, and c is checked
					// next.
					serverImageUrls.remove(i--);
				}
			}
		}
	}

	/** Drops a picture whose upload failed: its temporary file and its cell, with a toast. */
	private void dropFailedUpload(String tempFilePath, String filePath){
		// Removing the path and calling notifyDataSetChanged fires the observer, which runs
		// dropRemovedUploads and drops any id stored for this path.
		new File(tempFilePath).delete();
		imageSelected.remove(filePath);
		createMomentPictureAdapter.notifyDataSetChanged();
		StringUtil.showToast(getContext(), "图片上传失败，请重新选择！");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		boolean enableSelect = false;
		// Only a position equal to the number of selected pictures, one past the last picture,
		// opens the selector; a tap on a picture just runs the pruning.
		if(position == imageSelected.size()){
			enableSelect = true;
		} 
		
		dropRemovedUploads();
		
		if(enableSelect){
			// The request code 0x42 is the one matched in onActivityResult.
			ImageSelectorActivity.start(this,
										MAX_SELECTED - imageSelected.size(),
										1,
										true,
										false,
										false,
										0x42);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Joins the strings with commas, for example [a, b, c] gives "a,b,c"; an empty list gives "".
	 */
	private String getImageUrls(List<String> lists) {
		String ids = "";
		if(lists.size() > 0){
			StringBuilder stringBuilder = new StringBuilder();
			for(int i = 0; i < lists.size(); i++){
				if(i < lists.size() - 1){
					stringBuilder.append(lists.get(i)).append(",");
				} else {
					stringBuilder.append(lists.get(i));
				}
			}
			ids = stringBuilder.toString();
		}
		return ids;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data goes on to the switch.
		if(resultCode != RESULT_CANCELED
				&& null != data){
			if(resultCode != RESULT_OK){
				return ;
			}
			switch (requestCode) {
			case 0x42:
				/** 选择完成的图片的集合 */
				List<String> list = data.getStringArrayListExtra("outputList");

				/** 已经选择的图片集合 */
				imageSelected.addAll(list);

				// Notifying before the uploads start shows the new pictures at once; the pruning
				// this triggers keeps existing ids, because their paths are still in the grid.
				createMomentPictureAdapter.notifyDataSetChanged();

				/** 开始上传新选择的图片 */
				uploadFile(list);	
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 上传图片
	 * @param imagePaths
	 */
	private void uploadFile(List<String> imagePaths){	
		// Each path gets its own thread, so uploads run side by side and finish in any order;
		// serverImageUrls then follows completion order, not grid order.
		for(String imagePath : imagePaths){
			(new UploadFileThread(imagePath)).start();
		}
	}
	/**
	 * Compresses one picture and uploads the compressed file; the response callback records the
	 * server id, deletes the temporary file, or retries and finally drops the picture.
	 */
	public class UploadFileThread extends Thread{
		private String filePath;			// 上传图片的本地路径
		public UploadFileThread(String filePath){
			this.filePath = filePath;
		}
		
		@Override
		public void run(){
			RequestParams params = new RequestParams(getContext(), uploadUrl);
			params.setRequestMethod(RequestParams.RequestMethod.POST);		
			SortedMap<String, String> sortedMap = new TreeMap<String, String>();

			// The picture is first scaled against the screen's width and height, and that result
			// is then compressed by quality; the returned path is the file that is uploaded and
			// later deleted.
			String tempFilePath = ImageUtil.compressByQuality(ImageUtil.compressBySize(filePath, ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext())), 300);
			long len = (new File(tempFilePath)).length();
			// The size is logged in KB with three decimals; for example, 123456 bytes logs
			// "123.456KB".
			StringUtil.echoLogs("tempFile.size=" + len/1000 + "." + String.format("%03d", len%1000) + "KB");
			sortedMap.put("filePath", tempFilePath);
			params.setParams(sortedMap);

			params.setResponse(new NoHttpResponse(){
				// a failed upload is sent again 2 s later, 3 times at most
				private int retries;

				@Override
				public void onSucceed(Response response) {
					if(null != response){
						String result = response.get().toString();
						String fileName;
						try {
							// A reply without an "id" field throws JSONException and the picture
							// is dropped.
							fileName = new JSONObject(result).getString("id");
							serverImageUrls.add(new MomentImage(filePath, fileName));
							// The temporary file is deleted once the server returns an id, or on failure below.
							new File(tempFilePath).delete();
						} catch (JSONException e) {
							e.printStackTrace();
							dropFailedUpload(tempFilePath, filePath);
						}
					}				
				}

				@Override
				public void onFailed(int what, Response response) {
					// retries is incremented before it is passed, so the first failure passes 1.
					NoHttpRequest.resendLater(++retries, new Runnable() {
						@Override
						public void run() {
							request.requestUploadFile(params);
						}
					});
					// after the last try the picture is dropped as for an unreadable reply
					if(retries > 3){
						dropFailedUpload(tempFilePath, filePath);
					}
				}					
			});
			// Later attempts reuse these params and this response object, so retries carries over
			// from one attempt to the next.
			request.requestUploadFile(params);
		}
	}
	
	@Override
	public void onBackPressed(){
		// The back key goes through the same confirm dialog as the header back button.
		showCancelDialog();
	}
	
	/**
	 * 显示取消对话框
	 */
	private void showCancelDialog(){
		// Only the button labelled 确认 finishes the screen; the one labelled 取消 has no listener.
		new CustomDialog.Builder(getContext())
						.setTitle("温馨提示")
						.setMessage("您确认放弃编辑吗？")
						.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setPositiveButton("取消", null)
						.setCancelable(true)
						.create()
						.show();
	}
}
