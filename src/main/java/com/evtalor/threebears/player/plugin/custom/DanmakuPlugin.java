/*
 * Overlays a scrolling-comment view on the video, loads the video's comment file, keeps the
 * overlay in step with player events, and lets the user post new comments. createView must run
 * first: it builds the view and the shared danmakuContext, and installs the callback that starts
 * the overlay once it is prepared. onVideoReady calls loadBarrage, which downloads the file, turns
 * it into a parser with parseBarrage and prepares the view. Later, the lifecycle and playback
 * callbacks pause, resume, seek, hide or release the view. sendBarrage pauses playback and opens
 * the send popup; typed or preset text goes through sendBarrageText, which adds the comment
 * locally and posts it to the server.
 */
package com.evtalor.threebears.player.plugin.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.CommentListRequest;
import com.evtalor.threebears.model.request.DanmakuRequest;
import com.evtalor.threebears.model.resp.ContentItem;
import com.evtalor.threebears.player.plugin.BasePlugin;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.ItemColorView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.FxiongDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 描述：弹幕插件，负责弹幕的加载、显示和发送
 */
public class DanmakuPlugin extends BasePlugin {
	private static final String TAG = DanmakuPlugin.class.getSimpleName();
	private DanmakuView danmakuView; //弹幕视图
	private DanmakuContext danmakuContext; //弹幕配置
	private BaseDanmakuParser barrageParser; //弹幕解析器
	private PopupWindow sendPopup; //发送弹幕面板
	private InputMethodManager inputMethodManager; //软键盘管理
	private RadioGroup colorRadioGroup; //颜色选择
	private RadioGroup locationRadioGroup; //位置选择
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					break;

				default:
					break;
			}
		}

	};

	@Override
	public void createView()
	{
		FrameLayout layout = new FrameLayout(context);
		danmakuView = new DanmakuView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		danmakuView.setLayoutParams(params);
		layout.addView(danmakuView);
		view = layout;

		initDanmakuConfig();
	}

	@Override
	public int getPriority()
	{
		return 3;
	}

	@Override
	public void onVideoReady()
	{
		super.onVideoReady();
		// Comments are loaded only for videos that are neither live nor a selected stream.
		// Otherwise the view is never prepared, so the isPrepared checks in onSeekTo and onInfo
		// skip their work.
		if (!currentVideo.isSelectedStream && !currentVideo.isLive)
		{
			loadBarrage(currentVideo.barrageUrl);
		}
	}

	@Override
	public void setBarrageEnabled(boolean enable)
	{
		super.setBarrageEnabled(enable);
		log("onEnableBarrage(),enable=" + enable);
		if (danmakuView != null)
		{
			try
			{
				if (enable)
				{
					danmakuView.show();
					// The hidden view was paused and cleared, so it is first moved to the player's
					// position; if the player is not playing, it is paused again at once so
					// comments do not run ahead of the picture.
					danmakuView.seekTo(player.getCurrentPosition());
					if (!player.isPlaying())
					{
						danmakuView.pause();
					}
				}
				else
				{
					danmakuView.hide();
					danmakuView.pause();
					// Clearing the visible items stops stale comments from reappearing when the
					// overlay is shown again.
					danmakuView.clearDanmakusOnScreen();
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	@Override
	public void sendBarrage()
	{
		log("onSendBarrage()");
		// The panel opens only while isHideAdvert is true; the suspension set here is cleared
		// again in sendBarrageText.
		if (danmakuView != null && player.isHideAdvert())
		{
			player.pause();
			player.setSuspended(true);
			showSendPanel(view);
		}
	}

	@Override
	public void onActivityPause()
	{
		super.onActivityPause();
		Logger2.debug("zsh", "onActivityPause");
		if (sendPopup != null)
		{
			// Dismissing fires the popup's dismiss listener, which calls player.start().
			sendPopup.dismiss();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		log("onStart()");
		if (danmakuView != null)
		{
			try
			{
				// Uses the same isIdle and isHideAdvert condition that the prepared callback uses
				// to decide whether the overlay is shown.
				if(isIdle && player.isHideAdvert()){
					danmakuView.resume();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onPause()
	{
		log("onPause()");
		if (danmakuView != null)
		{
			try
			{
				if (danmakuView.isShown())
				{
					danmakuView.pause();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onSeekTo(long position)
	{
		log("onSeekTo(),ms=" + position);
		// Seeking an unprepared view is skipped; the prepared callback later starts it at the
		// player's current position anyway.
		if (danmakuView != null && danmakuView.isPrepared())
		{
			try
			{
				if (danmakuView.isShown())
				{
					danmakuView.seekTo(position);
					if (!player.isPlaying())
					{
						danmakuView.pause();
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onRelease()
	{
		Logger2.debug(TAG, "onRelease()");
		if (danmakuView != null)
		{
			try
			{
				danmakuView.release();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onInfo(int what)
	{
		Logger2.debug(TAG, "onInfo()");
		if (danmakuView != null)
		{
			if (danmakuView.isPrepared())
			{
				switch (what)
				{
					case 701: // 开始缓冲
				        /*
				         * 除了需要暂停解码线程外
				         * 还需要将弹幕移到暂停时的位置
				         */
						try
						{
							if (danmakuView.isShown())
							{
								danmakuView.pause();
							}
						}
						catch (Exception e)
						{
						}
						break;
					case 702: // 缓冲结束
						try
						{
							// Resumes only under the same idle and advert-hidden condition as
							// onStart, so a hidden overlay stays paused after buffering.
							if(isIdle && player.isHideAdvert()){
								danmakuView.resume();
							}
						}
						catch (Exception e)
						{
						}
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public void onError(boolean fromInside)
	{
		Logger2.debug(TAG, "onError()");
		if (danmakuView != null)
		{
			try
			{
				if (danmakuView.isShown()) danmakuView.pause();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onCompletion()
	{
		Logger2.debug(TAG, "onCompletion()");
		if (danmakuView != null)
		{
			try
			{
				danmakuView.release();

			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onOrientationChanged(int newScreen)
	{
		super.onOrientationChanged(newScreen);
		Logger2.debug(TAG, "onScreenChange(),screen=" + newScreen);
		if (danmakuView != null)
		{
			try
			{
				// When idle and adverts are hidden, the overlay is shown and is either started at
				// the current position (play status 1) or paused. When not idle, it is paused,
				// hidden and cleared. While an advert shows, nothing changes.
				if(isIdle){
					if(player.isHideAdvert()){
						danmakuView.show();
						if (danmakuView.isPrepared())
						{
							if(player.getPlayStatus()==1){
								danmakuView.start(player.getCurrentPosition());
							}else{
								danmakuView.pause();
							}
						}
					}
				}else{
					danmakuView.pause();
					danmakuView.hide();
					danmakuView.clearDanmakusOnScreen();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		// Once the handler is null, the prepared callback skips its body, so a load that finishes
		// after destroy does not start the view.
		handler = null;
	}

	/**
	 * 获取当前弹幕所在位置对应的弹幕位置类型
	 *
	 * @return
	 */
	public String getLocationType() {
		// Gives the string code sent as the statistics label in postBarrage: "1" top, "2" center,
		// "3" bottom. A missing group or an unmatched id falls back to "2", matching the default
		// of getSelectedLocation.
		if (locationRadioGroup != null) {
			switch (locationRadioGroup.getCheckedRadioButtonId()) {
				case R.id.rb_damu_top:
					return "1";
				case R.id.rb_damu_center:
					return "2";
				case R.id.rb_damu_bottom:
					return "3";
			}
		}
		return "2";
	}


	/**
	 * 初始化弹幕配置
	 */
	private void initDanmakuConfig()
	{
		try
		{
			HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
			// Only right-to-left scrolling comments get a line cap; the other types use the
			// library defaults.
			maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
			// 设置是否禁止重叠
			HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
			overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
			overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
			//弹幕配置
			danmakuContext = DanmakuContext.create();
			//弹幕样式
			danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
					.setDuplicateMergingEnabled(false)
					.setScrollSpeedFactor(1.2f).setScaleTextSize(1f)
					.setMaximumLines(maxLinesPair)
					.preventOverlapping(overlappingEnablePair);
			// Only prepared() does work: it is where the overlay first starts, after each
			// loadBarrage call.
			danmakuView.setCallback(new DrawHandler.Callback()
			{
				@Override
				public void updateTimer(DanmakuTimer timer)
				{
				}

				@Override
				public void drawingFinished()
				{
				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku)
				{
				}

				@Override
				public void prepared()
				{
					Logger2.debug(TAG, "prepared()");
					if (handler != null)
					{
						handler.sendEmptyMessage(0);
						// The view always starts at the player's position first, then is hidden
						// and paused unless the plugin is idle and adverts are hidden. A visible
						// overlay is also paused when the play status is not 1.
						danmakuView.start(player.getCurrentPosition());
						if(isIdle){
							if(player.isHideAdvert()){
								danmakuView.show();
								if(player.getPlayStatus()!=1){
									danmakuView.pause();
								}
							}else{
								danmakuView.hide();
								danmakuView.pause();
							}
						}else{
							danmakuView.hide();
							danmakuView.pause();
						}

					}
				}
			});
			danmakuView.showFPS(false);
			danmakuView.enableDanmakuDrawingCache(true);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * 加载弹幕
	 */
	private void loadBarrage(String barrageUrl) {
		Logger2.debug(TAG, "loadBarrage(),barrageUrl=" + barrageUrl);
		try {
			// An empty URL still prepares the view with an empty parser, so the prepared callback
			// runs and locally added comments can be shown.
			if (TextUtils.isEmpty(barrageUrl)) {
				Logger2.warn(TAG, "loadBarrage(),barrage url is null");
				//没有弹幕，则填充空数据
				barrageParser = parseBarrage((InputStream) null);
				danmakuView.prepare(barrageParser, danmakuContext);
			} else {
				//加载弹幕文件
				HttpRequest request = new HttpRequest();
				request.setMethod(0);
				request.setUrl(barrageUrl);
				request.setTag("load danmaku");
				request.setParseResponse(false);
				ServiceLocator.getInstance().getService(HttpService.class).request(context, request, new BaseRequestCallback<String>() {
					@Override
					public void onSuccess(String response, ResponseError error) {
						super.onSuccess(response, error);
						InputStream in = null;
						try {
							Logger2.debug(TAG, "load successful");
							//获得流
							in = new ByteArrayInputStream(response.getBytes());
						} catch (Exception e) {
							Logger2.error(TAG, "load error,e=" + e.getMessage());
							e.printStackTrace();
						}
						//准备弹幕
						barrageParser = parseBarrage(in);
						danmakuView.prepare(barrageParser, danmakuContext);

					}

					@Override
					public void onFailure(ResponseError error) {
						super.onFailure(error);
						Logger2.error(TAG, "load error,resp.msg=" + error.msg);
						// Network failure falls back to the same empty parser as a missing URL, so
						// the view is still prepared.
						barrageParser = parseBarrage((InputStream) null);
						danmakuView.prepare(barrageParser, danmakuContext);
					}
				});
			}
		} catch (Exception e) {
		}
	}



	/**
	 * 弹幕数据转换成弹幕解析器
	 *
	 * @param stream
	 * @return
	 */
	private BaseDanmakuParser parseBarrage(InputStream stream)
	{
		// A null stream yields an anonymous parser whose parse() returns an empty Danmakus. Any
		// other stream is read by the ACFUN-tagged loader, and its data source is handed to
		// FxiongDanmakuParser.
		BaseDanmakuParser parser = null;
		try
		{
			ILoader loader = null;
			if (stream == null)
			{
				parser = new BaseDanmakuParser()
				{
					@Override
					protected IDanmakus parse()
					{
						return createEmptyDanmakus();
					}

					protected Danmakus createEmptyDanmakus()
					{
						return new Danmakus();
					}
				};
				return parser;
			}
			else
			{
				loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
				if (loader == null)
				{
					return null;
				}
				// If this load throws, parser is still null and null is returned; if parser.load
				// throws, the already created parser is returned.
				loader.load(stream);
				parser = new FxiongDanmakuParser();
				IDataSource<?> dataSource = loader.getDataSource();
				parser.load(dataSource);
				return parser;
			}
		}
		catch (IllegalDataException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
		}
		// 解析器已创建时即使加载失败也返回它
		return parser;
	}





	/**
	 * 填充当前的弹幕颜色
	 */
	private void fillColorOptions()
	{
		// Adds one ItemColorView per entry of the colour array, each a 30dp square with a 15dp
		// left margin. Each view gets the id base plus its index, so the ids differ and
		// getSelectedColor can find the checked view by id. The first colour starts checked, so
		// colors[0] is the default.
		int[] colors = context.getResources().getIntArray(R.array.damuColors);
		for (int i = 0; i < colors.length; i++)
		{
			ItemColorView v = new ItemColorView(context);
			v.setColor(colors[i]);
			int size = AppUtils.dp2px(30.0f);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(size, size);
			params.leftMargin = AppUtils.dp2px(15.0f);
			v.setId(268011535 + i);
			v.setButtonDrawable(null);
			colorRadioGroup.addView(v, params);
			if (i == 0)
			{
				v.setChecked(true);
			}
			v.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}

	/**
	 * 获得选中的弹幕颜色
	 *
	 * @return
	 */
	private int getSelectedColor()
	{
		if (colorRadioGroup != null)
		{
			// Falls through to white when the group has not been built yet or when no view is
			// checked.
			ItemColorView radio = (ItemColorView) colorRadioGroup.findViewById(colorRadioGroup.getCheckedRadioButtonId());
			if (radio != null)
				return radio.getColor();
		}
		return Color.WHITE;
	}

	/**
	 * 获取弹幕字体大小
	 *
	 * @return
	 */
	public float getTextSize() {
		// Subtracts 0.6 from the screen density and scales the 25 base size, then truncates.
		// Density 3.0 gives 2.4 × 25 = 60 px; density 2.0 gives 1.4 × 25 = 35 px.
		float scaleDensity = (context.getResources().getDisplayMetrics().density - 0.6f);
		int fontSizeInPixels = (int) (25 * scaleDensity);
		return fontSizeInPixels;
	}

	/**
	 * 获得选中的弹幕位置
	 *
	 * @return
	 */
	private int getSelectedLocation()
	{
		// Maps the position buttons to comment types: top fixed, center scrolling, bottom fixed.
		// Scrolling is also the default, which matches the "2" default of getLocationType.
		if (locationRadioGroup != null)
		{
			switch (locationRadioGroup.getCheckedRadioButtonId())
			{
				case R.id.rb_damu_top:
					return BaseDanmaku.TYPE_FIX_TOP;
				case R.id.rb_damu_center:
					return BaseDanmaku.TYPE_SCROLL_RL;
				case R.id.rb_damu_bottom:
					return BaseDanmaku.TYPE_FIX_BOTTOM;
			}
		}
		return BaseDanmaku.TYPE_SCROLL_RL;
	}

	/**
	 * 加载弹幕预设
	 */
	private void loadPresetWords(final ViewGroup parent, final EditText editText) {
		// Old preset entries are removed first, and the request may be answered from cache.
		parent.removeAllViews();
		CommentListRequest request = new CommentListRequest("Base", "presetBarrage");
		request.setUseCache(true);
		request.setListResult(true);
		request.id = currentVideo.videoId;
		ServiceLocator.getInstance().getService(HttpService.class).request(context, request, new BaseRequestCallback<List<ContentItem>>() {
			@Override
			public void onSuccess(final List<ContentItem> result, ResponseError error) {
				super.onSuccess(result, error);
				// One TextView is inflated per returned item; an empty list leaves the area blank.
				// Only the last entry has its compound drawables removed.
				for (int index = 0; index < result.size(); index++) {
					final ContentItem item = result.get(index);
					TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_danmu_word_view, parent, false);
					tv.setText(item.content);
					parent.addView(tv);
					if (index == result.size() - 1) {
						tv.setCompoundDrawables(null, null, null, null);
					}
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ServiceLocator.getInstance().getService(StatisticsService.class).onEvent("preset_barrage", item.id, null);
							// A preset goes through the same path as typed text, after recording a
							// statistics event with the item id.
							sendBarrageText(item.content, editText);
						}
					});
				}
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
			}
		});
	}

	/**
	 * 发送弹幕文本
	 */
	private void sendBarrageText(String content, EditText editText) {
		// Empty text shows a toast and returns, leaving the popup open and the player suspended.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show("弹幕不能为空");
			return;
		}

		// The popup is dismissed before the comment is added, so its dismiss listener restarts
		// playback. The comment is then shown locally and posted to the server independently; a
		// failed post does not remove the local one.
		player.setSuspended(false);
		editText.setText("");
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
		sendPopup.dismiss();
		addDanmaku(content);
		postBarrage(content);
	}

	/**
	 * 添加弹幕
	 *
	 * @param content 弹幕内容
	 */
	private void addDanmaku(String content) {
		// The comment type comes from the selected position. If the factory returns null or there
		// is no view, nothing is added.
		BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(getSelectedLocation());
		if (danmaku == null || danmakuView == null) {
			return;
		}
		danmaku.text = content;
		danmaku.padding = 5;
		danmaku.priority = 1;
		danmaku.isLive = false;
		// Scheduled 1200 ms after the overlay's current time, so a view at 30000 ms shows the
		// comment at 31200 ms.
		danmaku.time = danmakuView.getCurrentTime() + 1200;
		danmaku.textSize = getTextSize();
		danmaku.textColor = getSelectedColor();
		danmaku.borderColor = Color.GREEN;
		danmakuView.addDanmaku(danmaku);
		Logger2.debug(TAG, "addDanmaku,content=" + content + ",time=" + danmaku.time + " ,size=" + danmaku.textSize + " color"
				+ danmaku.textColor + " hexColor=" + AppUtils.toHexString(danmaku.textColor));
	}

	/**
	 * 把弹幕发送到服务器
	 */
	private void postBarrage(String st) {
		DanmakuRequest request = new DanmakuRequest("User", "sendBarrage");
		request.id = currentVideo.videoId;
		// Position in whole seconds: 75500 ms becomes "75".
		request.node_time = String.valueOf(player.getCurrentPosition() / 1000);
		request.style = "1";
		// The reported size is the fixed base 25 that getTextSize scales for the screen, not the
		// pixel size used locally.
		request.size = String.valueOf(25);
		request.color = "" + AppUtils.toHexString(getSelectedColor());
		// Strings longer than six characters lose their first two characters, so an
		// eight-character "ff00ff00" becomes "00ff00".
		if (request.color.length() > 6) {
			request.color = request.color.substring(2);
		}
		request.content = st; // 获得内容
		// The server receives the comment type constant, while the statistics event below receives
		// the "1"/"2"/"3" code from getLocationType.
		request.location_type = getSelectedLocation(); // 获得弹幕显示位置
		ServiceLocator.getInstance().getService(StatisticsService.class).onEvent("barrage", getLocationType(), request.color);

		ServiceLocator.getInstance().getService(HttpService.class).request(context, request, new BaseRequestCallback<String>() {
			@Override
			public void onSuccess(String result, ResponseError error) {
				super.onSuccess(result, error);
				Logger2.debug(TAG, "发送弹幕 onSuccess");
			}

			@Override
			public void onFailure(ResponseError error) {
				super.onFailure(error);
				Logger2.error(TAG, "发送弹幕成 onFailure");
			}
		});
	}

	/**
	 * 显示弹幕发送面板
	 */
	private void showSendPanel(View parent) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Toggles the soft keyboard as the panel opens.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// An existing popup that is not showing is shown again with its previous colours, position
		// and presets. Otherwise a new popup and its content are built.
		if (sendPopup != null && !sendPopup.isShowing()) {
			sendPopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
		} else {
			ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pop_send_damaku, null);
			// The last argument makes the popup focusable, so the edit text can receive keyboard
			// input.
			sendPopup = new PopupWindow(content, AppUtils.getScreenWidth(context), ViewGroup.LayoutParams.MATCH_PARENT, true);
			sendPopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.touming_black_color));
			final ViewGroup wordsLayout = (ViewGroup) content.findViewById(R.id.layout_words); // 获得word布局
			final EditText editText = (EditText) content.findViewById(R.id.fragment_play_page_comment_et_msg); // 获得编辑框
			loadPresetWords(wordsLayout, editText); // 填充常用弹幕
			editText.setFocusable(true);
			colorRadioGroup = (RadioGroup) content.findViewById(R.id.rg_colors);
			locationRadioGroup = (RadioGroup) content.findViewById(R.id.rg_location);
			fillColorOptions();
			View sendButton = content.findViewById(R.id.comment_btn_send);
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = editText.getText().toString(); // 获得内容
					sendBarrageText(content, editText);
				}
			});

			// The content view is detached from any previous parent before showing, because a view
			// can belong to only one parent.
			View c = sendPopup.getContentView();
			if (c != null && c.getParent() != null) {
				((ViewGroup) c.getParent()).removeView(c);
			}
			sendPopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
			// Any dismissal restarts playback: send, the back button or onActivityPause.
			sendPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					player.start();
				}
			});

			content.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
					sendPopup.dismiss();
				}
			});

			locationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				// Remembers the last accepted position, starting at center, so a rejected choice
				// can be undone.
				private int selectedId = R.id.rb_damu_center;

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int level = 0;
					try {
						// If the level lookup throws, level stays 0 and both top and bottom are
						// refused.
						level = ServiceLocator.getInstance().getService(UserManager.class).getUserLevel();
					} catch (Exception e) {
					}
					if (checkedId == R.id.rb_damu_top) {
						if (level < 2) { // 如果是二级或以上，则显示
							AppUtils.showToast(R.string.damu_level_msg_1);
							// Checking the previous id fires this listener again with an id that
							// was already accepted, so it passes. For example, a level-3 user may
							// pick top but is sent back from bottom.
							locationRadioGroup.check(selectedId);
							return;
						}
					} else if (checkedId == R.id.rb_damu_bottom) {
						if (level < 4) {
							AppUtils.showToast(R.string.damu_level_msg_2);
							locationRadioGroup.check(selectedId);
							return;
						}
					}
					selectedId = checkedId;
				}
			});
		}
	}

}
