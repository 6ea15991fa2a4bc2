/*
 * Shows a paged list of albums in one of two modes chosen by the "type" argument: 0 lists the
 * user's own albums and offers a create button, and 1 lists collected albums. loadData builds the
 * request for the current mode from the refresh layout's page state. Its callback either replaces
 * the adapter contents or appends to them. When setEditMode turns edit mode on, taps select rows
 * by position into selectedPositions, and the delete button deletes those albums on the server
 * (mode 0) or uncollects them (mode 1), then drops them locally on success. Outside edit mode a
 * long press deletes a single row after confirmation, while event bus messages and activity
 * results reset paging and reload.
 */
package com.evtalor.threebears.fragment.module.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityMyPlaySingle;
import com.evtalor.threebears.activity.user.userinfo.ActivityPlayAlbumInfo;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.activity.user.userinfo.CreatePlayTableActivity;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.MultiIdRequest;
import com.evtalor.threebears.model.request.PagedOnlyRequest;
import com.evtalor.threebears.model.request.TypedIdPagedRequest;
import com.evtalor.threebears.system.LoginListener;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.Placeholder;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 播单
 */
public class PlaySingleFragment extends BaseFragment implements
		OnClickListener {

	private TextView newButton;
	private LinearLayout editLayout;
	private PlaySingleAdapter adapter;
	private boolean editMode = false;
	/**
	 * Holds adapter positions chosen in edit mode. They are indices into adapter.getItems() and
	 * are read back against that list when deleting.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private Placeholder pageHelper = new Placeholder();
	private AutoLoadRefreshLayout refreshLayout;
	/**
	 * Set from the arguments in initViews. It picks the request, the create button's visibility,
	 * the owner row and the statistics codes.
	 */
	private int type;// 播单类型

	/**
	 * initViews reads the mode back from the arguments with getInt("type"), so the fragment gets
	 * its mode only through this bundle.
	 */
	public static PlaySingleFragment newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		PlaySingleFragment fragment = new PlaySingleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Both events reset paging and reload from the first page.
	 */
	@Subscriber(tag = "add_album_success")
	public void whileAddAlbumSuccess(PlaySingleEntity entity) {
		// Paging must be reset before loadData so the request asks for the first page and the
		// callback sees isFirstPage, replacing the list instead of appending to it.
		refreshLayout.resetPaging();
		loadData();
	}

	@Subscriber(tag = "edit_play_album_is_success")
	public void whileEditPalyAlbumSuccess(Boolean isSuccess) {
		refreshLayout.resetPaging();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_play_single,
				container, false);
		// Views are set up before loadData because loadData reads paging from refreshLayout and
		// its callback fills the adapter. The register call pairs with the unregister in
		// onDestroy.
		initViews(view);
		EventBus.getDefault().register(this);
		// The loading dialog shown here is dismissed in the request callback's onFinish.
		AppUtils.showLoadingDialog(getActivity());
		loadData();
		return view;
	}

	/**
	 * Sends one page request for the current mode. Page number and size come from refreshLayout at
	 * call time, so callers that want page one reset paging first.
	 */
	private void loadData() {
		BaseRequestCallback callback = new BaseRequestCallback<List<PlaySingleEntity>>() {

			@Override
			public void onSuccess(List<PlaySingleEntity> list, ResponseError e) {
				super.onSuccess(list, e);
				// 数据绑定适配
				refreshLayout.setLoadOver(list);
				// The first page replaces the adapter contents, and later pages are appended after
				// the existing rows.
				if (refreshLayout.isFirstPage()) {
					adapter.setItems(list);
				} else {
					adapter.addItems(list);
				}
			}

			@Override
			public void onFailure(ResponseError e) {
				super.onFailure(e);
				refreshLayout.finishLoad();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				AppUtils.dismissLoadingDialog();
			};
		};

		// Mode 0 sends the signed-in user's id with the page. Every other type value requests
		// collected albums without an id.
		if (type == 0) {
			TypedIdPagedRequest request = new TypedIdPagedRequest("Mine",
					"myAlbum");
			request.id = getSystem(UserManager.class).user.getId();
			// Paging fields are sent as strings, so a page count of 2 and a size of 20 go out as
			// "2" and "20".
			request.page = refreshLayout.getPageCount() + "";
			request.pagesize = refreshLayout.getPageSize() + "";
			getSystem(HttpService.class).sendRequest(getActivity(), request, callback);
		} else {
			PagedOnlyRequest request = new PagedOnlyRequest("Mine",
					"myCollectAlbum");
			request.page = refreshLayout.getPageCount() + "";
			request.pagesize = refreshLayout.getPageSize() + "";
			getSystem(HttpService.class).sendRequest(getActivity(), request, callback);
		}
	}

	private void initViews(View view) {
		newButton = (TextView) view.findViewById(R.id.play_single_new);
		editLayout = (LinearLayout) view.findViewById(R.id.play_single_edit);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// type is only known after this line runs, so loadData must not run before initViews.
		type = getArguments().getInt("type");
		// Only mode 0 shows the create button, and values other than 0 and 1 keep the layout's own
		// visibility.
		switch (type) {
		case 0:
			newButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			newButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// The ListView's direct parent is cast to the refresh layout, so the layout file must nest
		// the list directly inside it.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		refreshLayout
				.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {

					@Override
					public void onRefresh() {
						loadData();
					}

					@Override
					public void onLoadMore(AutoLoadRefreshLayout loadLayout, View view,
							int headerCountInclude2Pull) {
						loadData();
					}
				});

		adapter = new PlaySingleAdapter();
		listView.setAdapter(adapter);
		newButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "2");
				ToastUtils.startActivity(getContext(), CreatePlayTableActivity.class, bundle);
			}
		});

		((TextView) view.findViewById(R.id.play_single_delete))
				.setOnClickListener(PlaySingleFragment.this);

		((TextView) view.findViewById(R.id.play_single_all))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adds every index not already selected, so repeated presses add no
						// duplicates. A null or empty list leaves the selection and the rows
						// untouched.
						List<PlaySingleEntity> list = adapter.getItems();
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								if (!selectedPositions.contains(i)) {
									selectedPositions.add(i);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	public void setEditMode(boolean edit) {
		// The flag is stored before the null check so that getView uses it even when this runs
		// before the views exist. In that case the visibility changes are skipped.
		editMode = edit;
		if (editLayout == null || newButton == null || refreshLayout == null)
			return;
		if (edit) {
			editLayout.setVisibility(View.VISIBLE);
			newButton.setVisibility(View.GONE);
			refreshLayout.finishLoad();
		} else {
			editLayout.setVisibility(View.GONE);
			// Leaving edit mode restores the create button only for mode 0 and clears the
			// selection, so edit mode always starts again with nothing selected.
			if(type == 0){
				newButton.setVisibility(View.VISIBLE);
			}
			selectedPositions.clear();
		}
		// Redraws the rows so getView swaps tap handlers and shows or hides the selection icons.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 0 that carries data reloads from page one, whatever the
		// result code is.
		if (requestCode == 0 && data != null) {
			refreshLayout.resetPaging();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreateView, so the tagged subscribers stop receiving events
		// once the fragment is destroyed.
		EventBus.getDefault().unregister(this);
	}

	// 播单适配器
	private class PlaySingleAdapter extends
			ListBaseAdapter<PlaySingleEntity> {

		/**
		 * Reuses recycled rows through the ViewHolder tag but rebinds every listener on each call,
		 * because the handlers capture this row's position and entity.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_play_single,
						null);
				holder = new ViewHolder();
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.play_single_delete_icon);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.play_single_logo);
				holder.title = (TextView) convertView
						.findViewById(R.id.play_single_title);
				holder.videoNum = (TextView) convertView
						.findViewById(R.id.play_single_video_num);
				holder.nickname = (TextView) convertView.findViewById(R.id.play_single_name);
				holder.userArea = convertView
						.findViewById(R.id.play_single_user);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PlaySingleEntity entity = (PlaySingleEntity) getItem(position);
			// Covers longer than six characters are loaded through the image loader, and shorter
			// values fall back to the bundled cover drawable.
			if (entity.getCover().length() > 6) {
				ServiceLocator
						.getInstance()
						.getService(ImageLoader.class)
						.displayImage(getActivity(), holder.logo, entity.getCover(), R.drawable.play_single_cover,
								R.drawable.play_single_cover, R.drawable.play_single_cover);
			}else{
				holder.logo.setImageDrawable(getResources().getDrawable(R.drawable.play_single_cover));
			}

			// In edit mode a tap toggles this position in the selection and shows the selection
			// icon. Outside edit mode a tap records a statistics event and opens the album detail.
			if (editMode) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Boxing the position makes remove act on the value rather than on the
						// element at that index, so tapping row 3 removes the entry 3 wherever it
						// sits in the list.
						Integer pos = Integer.valueOf(position);
						if (selectedPositions.contains(pos)) {
							selectedPositions.remove(pos);
						} else {
							selectedPositions.add(pos);
						}
						notifyDataSetChanged();
					}
				});
				holder.logo.setClickable(false);
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event code is "31" for own albums and "32" for any other mode.
						getService(StatisticsService.class).recordEvent(
								"album",
								entity.getId(),
								type == 0 ? "31"
										: "32");
						Bundle bundle = new Bundle();
						// The detail screen receives the signed-in user's id along with the album
						// id.
						bundle.putString("uid",getService(UserManager.class).user.getId());
						bundle.putString("play_id", entity.getId());
						ToastUtils.startActivity(getContext(), ActivityPlayAlbumInfo.class, bundle);
					}
				});
				holder.deleteIcon.setVisibility(View.GONE);
			}

			// The icon reflects whether this position is in selectedPositions; it is visible only
			// in edit mode.
			if (selectedPositions.contains(Integer
					.valueOf(position))) {
				holder.deleteIcon
						.setImageResource(R.drawable.icon_choose_blue);
			} else {
				holder.deleteIcon
						.setImageResource(R.drawable.icon_choose_gray);
			}

			holder.title.setText(ToastUtils.formatText(entity.getTitle()));
			holder.videoNum.setText(getString(R.string.video_num) + entity.getVideoNum());

			// Own albums hide the owner row. Other modes show the owner's nickname, coloured from
			// nickname_color when it is set and from a default colour resource otherwise, and
			// tapping it opens that user's space.
			if (type == 0) {
				holder.userArea.setVisibility(View.GONE);
			} else {
				holder.userArea.setVisibility(View.VISIBLE);
				holder.nickname.setText(ToastUtils.formatText(entity.getNickname()));
				if(TextUtils.isEmpty(entity.nickname_color)){
					holder.nickname.setTextColor(getService(ColorProvider.class).getColor(R.color.text_color_80));
				}else{
				AppUtils.setTextColor(holder.nickname, entity.nickname_color);
				}
		
				holder.userArea.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getService(StatisticsService.class).recordEvent("user_zone",
								entity.getUserId(), "3");
						Bundle bundle = new Bundle();
						bundle.putString("userId",entity.getUserId());
						bundle.putString("skipType", "3");
						ToastUtils.startActivity(getActivity(), ActivityUserSpace.class, bundle);
						
					}
				});
			}

			// 播单长安监听
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The confirmation dialog opens only outside edit mode. The method returns
					// true in every case, so the long press is consumed.
					if (!editMode) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(R.string.whether_or_not_to_delete);
						builder.setTitle(R.string.prompt);
						builder.setPositiveButton(R.string.text_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Mode 0 deletes this album on the server with a
										// one-element id list, mode 1 uncollects it, and any other
										// mode does nothing.
										if (type == 0) {
											MultiIdRequest request;
											request = new MultiIdRequest(
													"User", "albumDel");
											request.multi = new MultiIdRequest.MultiId[1];
											MultiIdRequest.MultiId mid = request.new MultiId();
											mid.id = getItems().get(position).getId();
											request.multi[0] = mid;
											getService(HttpService.class).sendRequest(
													getActivity(),
													request,
													new BaseRequestCallback<String>() {
														@Override
														public void onSuccess(
																String response,
																ResponseError e) {
															super.onSuccess(response,
																	e);
															showToast(e.msg);
															// The row is removed locally only after the request
															// succeeds. On failure the server message is shown
															// and the list stays unchanged.
															getItems().remove(position);
															adapter.notifyDataSetChanged();
												
														}

														@Override
														public void onFailure(ResponseError e) {
															super.onFailure(e);
															showToast(e.msg);
														}
													});
										} else if (type == 1) {
											// Records operation "4" for the uncollect, then passes
											// the entity, with collect_status set to "1", to
											// collectAlbum through its listener.
											getService(StatisticsService.class)
													.recordOperation("album_oprate",
															 getItems().get(position).getId(),
															"1", "4");
											entity.collect_status = "1";
											getService(UserManager.class)
													.collectAlbum(
															getContext(),
															new LoginListener(
																	entity) {
																@Override
																public void onSuccess(
																		Object obj,
																		ResponseError e) {
																	super.onSuccess(
																			obj,
																			e);
																	super.onSuccess(
																			obj,
																			e);
																	// On success the uncollected row is removed by its
																	// captured position and the list is redrawn.
																	getItems().remove(position);
																	adapter.notifyDataSetChanged();
																	
																}

																@Override
																public void onFailure(
																		ResponseError e) {
																	super.onFailure(e);
																	showToast(e.msg);
																}
															});
										}
										
									}
								});
						builder.setNegativeButton(R.string.text_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					return true;
				}
			});

			return convertView;
		}

		class ViewHolder {
			private TextView title;// 播单标题
			private TextView videoNum;// 播单视频数量
			private ImageView logo;// 封面图片
			private ImageView deleteIcon;// 删除点击图标
			private View userArea;
			private TextView nickname;
		}
	}

	/**
	 * Handles the delete-selected button and does nothing while no row is selected.
	 */
	@Override
	public void onClick(View v) {
		// 删除选中按钮
		if (selectedPositions.size() > 0) {
			// The success callbacks gather the selected entities here and then remove them by
			// object. Removing them by index one at a time would shift the later positions.
			final List<PlaySingleEntity> removed = new ArrayList<PlaySingleEntity>(); // 被删除的对象
			// 我的播单删除
			if (type == 0) {
				MultiIdRequest request = new MultiIdRequest("User", "albumDel");
				// The request carries one id per selected position, in the order the rows were
				// selected.
				request.multi = new MultiIdRequest.MultiId[selectedPositions
						.size()];
				for (int i = 0; i < selectedPositions.size(); i++) {
					MultiIdRequest.MultiId mid = request.new MultiId();
					mid.id = adapter.getItems()
							.get(selectedPositions.get(i)).getId();
					request.multi[i] = mid;
				}
				// The statistics step is wrapped in a try block so an exception there still lets
				// the delete request go out. It joins ids with commas, so ids 12 and 15 become
				// "12,15".
				try {
					PlaySingleEntity[] plist = new PlaySingleEntity[selectedPositions
							.size()];
					String idValue = "";
					for (int i = 0; i < selectedPositions.size(); i++) {
						plist[i] = adapter.getItems().get(selectedPositions.get(i));
						plist[i].collect_status = "1";
						idValue = (i == 0) ? idValue +adapter.getItems().get(selectedPositions.get(i)).getId()
								: idValue+ ","
										+ adapter.getItems()
												.get(selectedPositions.get(i)).getId();
					}
					// Own-album deletion is recorded as operation "3", while the collection branch
					// below uses "4".
					getSystem(StatisticsService.class).recordOperation("album_oprate",
							idValue, "1", "3");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				getSystem(HttpService.class).sendRequest(getActivity(), request,
						new BaseRequestCallback<String>() {

							@Override
							public void onSuccess(String response, ResponseError e) {
								super.onSuccess(response, e);
								showToast(e.msg);
								for (int i = 0; i < selectedPositions.size(); i++) {
									removed.add(adapter.getItems().get(
											selectedPositions.get(i)));
								}
								// After removing the rows by object, the callback calls setEdit on
								// the host activity, cast to ActivityMyPlaySingle, so any other
								// host activity throws ClassCastException at this point.
								for (int i = 0; i < removed.size(); i++) {
									adapter.getItems().remove(
											removed.get(i));
								}
								((ActivityMyPlaySingle)getActivity()).setEdit();
							};

							@Override
							public void onFailure(ResponseError e) {
								super.onFailure(e);
								showToast(e.msg);
							};
						});

			} else if (type == 1) {
				// 我的收藏删除
				PlaySingleEntity[] plist = new PlaySingleEntity[selectedPositions
						.size()];
				String idValue = "";
				// Builds the same comma-joined id string as mode 0 and marks each selected
				// entity's collect_status "1". The array then goes to collectAlbum's LoginListener
				// instead of a delete request.
				for (int i = 0; i < selectedPositions.size(); i++) {
					plist[i] = adapter.getItems().get(selectedPositions.get(i));
					plist[i].collect_status = "1";
					idValue = (i == 0) ? idValue + ((PlaySingleEntity) adapter
							.getItems().get(selectedPositions.get(i))).getId()
							: idValue
									+ ","
									+ ((PlaySingleEntity) adapter.getItems()
											.get(selectedPositions.get(i)))
											.getId();
				}
				getSystem(StatisticsService.class).recordOperation("album_oprate", idValue,
						"1", "4");
				getSystem(UserManager.class).collectAlbum(
						getContext(), new LoginListener(plist) {

							@Override
							public void onSuccess(Object obj, ResponseError e) {
								super.onSuccess(obj, e);

								super.onSuccess(obj, e);

								// Uses the same collect-then-remove-by-object pattern as mode 0,
								// then calls setEdit on the host activity.
								for (int i = 0; i < selectedPositions.size(); i++) {
									removed.add(adapter.getItems().get(
											selectedPositions.get(i)));
								}

								for (int i = 0; i < removed.size(); i++) {
									adapter.getItems().remove(
											removed.get(i));
								}
								((ActivityMyPlaySingle)getActivity()).setEdit();
							}

							@Override
							public void onFailure(ResponseError e) {
								super.onFailure(e);
								showToast(e.msg);
							}
						});
			}
		}
	}
}
