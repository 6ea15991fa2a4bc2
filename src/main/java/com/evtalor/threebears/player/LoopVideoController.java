/*
 * Splits a looping video list into pages of 50 items, maps its 1-based play position to a
 * zero-based page and an offset within that page, and loads pages over HTTP on demand. Loaded
 * pages are cached by zero-based index, with failed loads stored as null. setLoopVideo must run
 * before loadPage or getNextVideo. A different LoopVideo, or reset, bumps a generation counter so
 * that replies to earlier requests are dropped. getNextVideo reads the cache to find the item
 * after the current offset, rolling into the next page and requesting it if it is not yet cached.
 */
package com.evtalor.threebears.player;

import android.content.Context;
import android.text.TextUtils;

import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.PageIdRequest;
import com.evtalor.threebears.model.LoopVideo;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.util.AppUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 循环播放视频数据源控制器，实现分页
 */
public class LoopVideoController implements VideoDataSource, Serializable {
	private String tag = "LoopVideoController";

	private Context context;

	private LoopVideo loopVideo;
	private Map<Integer, List<Video>> pages;
	private int pageCount;
	private String[] pageRanges;
	/** 相对于该页相对位置 */
	private int positionInPage;
	/** 当前页索引 */
	private int currentPage;

	private Video nextVideo;

	/** 数据源变更计数，用于识别旧请求 */
	private int generation;

	public LoopVideoController(Context context) {
		this.context = context;
	}

	public void setLoopVideo(LoopVideo mLoopVideo) {
		if (mLoopVideo == null) {
			reset();
		} else {
			nextVideo = null;
			final int total = AppUtils.parseInt(mLoopVideo.video_num);
			pageCount = 0;
			int mtotal = total >= 0 ? total : 0;
			// For example, 120 videos give 2 + 1 = 3 pages ("1-50", "51-100", "101-120"), 45 give
			// one page, and a count of 0 or below gives none.
			if (mtotal >= 50) {
				pageCount += mtotal / 50;
				pageCount += mtotal % 50 != 0 ? 1 : 0;
			} else if (mtotal != 0) {
				pageCount = 1;
			}
			pageRanges = new String[pageCount];
			currentPage = 0;

			int position = AppUtils.parseInt(mLoopVideo.position);
			for (int i = 1; i <= pageCount; i++) {
				int start = (i - 1) * 50 + 1;
				int end = (i) * 50;
				end = end > total ? total : end;
				pageRanges[i - 1] = start + "-" + end;
				// For example, position 75 lies in "51-100", so currentPage is 1 and
				// positionInPage is 75 - 50 - 1 = 24. A position outside every range leaves page
				// 0.
				if (position >= start && position <= end) {
					currentPage = i - 1;
				}
			}
			positionInPage = position - currentPage * 50 - 1;
			// A position of 0 or below would give a negative offset, so it is clamped to the first
			// item.
			positionInPage = positionInPage > 0 ? positionInPage : 0;
			// Only a LoopVideo that is not equal to the current one discards cached pages; an
			// equal one keeps them while the position is recomputed.
			if (!mLoopVideo.equals(loopVideo)) {
				generation++;
				loopVideo = mLoopVideo;
				if (pages != null) {
					pages.clear();
				} else {
					pages = new HashMap<>();
				}
			}
		}
	}

	public String getPageRange(int position) {
		return pageRanges[position];
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public String[] getFormats() {
		return pageRanges;
	}

	@Override
	public int getCurrentPage() {
		// Returns the zero-based index of the current page.
		return currentPage;
	}

	@Override
	public int getPositionInPage() {
		return positionInPage;
	}

	@Override
	public void loadPage(final int page, final LoadCallback callback) {
		final StringBuilder sb = new StringBuilder("请求pge=" + page);
		if (loopVideo != null && !TextUtils.isEmpty(loopVideo.id)) {
			if (pages != null && pages.containsKey(page)) {
				List<Video> containsKey = pages.get(page);
				// A cached null marks a failed load, so it falls through and the page is requested
				// again.
				if (containsKey != null) {
					if (callback != null) {
						callback.onFinished(false);
						callback.onLoaded(containsKey, page);
					}
					Logger2.log(tag, sb.append(" containsKey.size=" + containsKey.size()).toString());
					return;
				}
			}

			if (callback != null) {
				// The callback gets true when a network request follows and false on a cache hit.
				callback.onFinished(true);
			}
			PageIdRequest loopVideoListRequest = new PageIdRequest("Base", "loopVideos");
			loopVideoListRequest.id = loopVideo.id;
			// The server counts pages from 1, while this class counts them from 0.
			loopVideoListRequest.page = (page + 1) + "";
			loopVideoListRequest.pagesize = "50";
			final int requestGeneration = generation;
			ServiceLocator.getInstance().getService(HttpService.class).sendRequest(context, loopVideoListRequest, new BaseRequestCallback<List<Video>>() {
				@Override
				public void onSuccess(List<Video> object, ResponseError error) {
					super.onSuccess(object, error);
					// The generation was captured when the request was sent; a mismatch means the
					// data source changed meanwhile, so the reply is ignored.
					if (requestGeneration != generation) {
						return;
					}
					if (callback != null) {
						callback.onLoaded(object, page);
					}
					if (pages == null) {
						pages = new HashMap<Integer, List<Video>>();
					}
					pages.put(page, object);
					sb.append(" onSuccess.size=" + AppUtils.size(object));
					Logger2.log(tag, "onSuccess: " + sb.toString());
				}

				@Override
				public void onFailure(ResponseError error) {
					super.onFailure(error);
					if (requestGeneration != generation) {
						return;
					}
					if (callback != null) {
						callback.onLoaded(null, page);
					}
					if (pages == null) {
						pages = new HashMap<Integer, List<Video>>();
					}
					// Storing null makes containsKey true, so getNextVideo does not request this
					// page again, although loadPage still will.
					pages.put(page, null);
					Logger2.log(tag, "onFailure: " + sb.toString());
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			if (callback != null) {
				callback.onLoaded(null, page);
			}

			Logger2.log(tag, sb.append(" mLoopVideo.id==null" + loopVideo).toString());
		}
	}

	public Video getNextVideo() {
		try {
			if (pages != null && pages.size() > 0) {
				List<Video> page = pages.get(getCurrentPage());
				if (AppUtils.isEmpty(page)) {
					return null;
				} else {
					// The computed next video is kept until setLoopVideo or reset clears it.
					if (nextVideo == null) {
						int nextPosition = getPositionInPage() + 1;
						// For example, with 50 items and offset 49, nextPosition becomes 0 in the
						// following page. If that page is not cached and still within range, it is
						// requested and this call returns null.
						if (page.size() <= nextPosition) {
							nextPosition -= page.size();
							int nextPage = getCurrentPage() + 1;
							// 下一页未加载时先发起请求
							if (!pages.containsKey(nextPage) && nextPage < getCount()) {
								loadPage(nextPage, null);
								page = null;
							} else {
								page = pages.get(nextPage);
							}
							if (AppUtils.isEmpty(page) || nextPosition >= page.size()) {
								return null;
							}
						}
						Logger2.log(tag, "getNextVideo: nextPosition=" + nextPosition + " video=" + page.get(nextPosition));
						nextVideo = page.get(nextPosition);
					}
					return nextVideo;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void reset() {
		generation++;
		if (pages != null) {
			// The lists are the same objects passed to onLoaded, so callers holding them see them
			// emptied.
			for (List<Video> childPages : pages.values()) {
				if (childPages != null) {
					childPages.clear();
				}
			}
			pages.clear();
		}
		pages = null;
		pageRanges = null;

		nextVideo = null;
		positionInPage = 0;
		currentPage = 0;
		pageCount = 0;
	}
}
