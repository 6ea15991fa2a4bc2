/*
 * Shows the logged-in user's subscribed anchors with a live search box, and shows a login prompt
 * when no user is logged in. allAnchors holds everything loaded, and shownAnchors holds the
 * filtered subset that backs the adapter; filterAnchors rebuilds the subset from the full list.
 * loadAnchors appends to both lists, so every caller clears them first. If the subscription
 * request fails, a recommendation list is loaded into the same adapter instead, with its own
 * subscribe action. Login and logout events arrive through EventBus, which is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.evtalor.threebears.fragment.module.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter.AnchorListAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.LazyLoadFragment;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.SubscribeItem;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.BaseRequest;
import com.evtalor.threebears.model.request.TypeRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AnchorFragment extends LazyLoadFragment {

	private TextView hintText;

	private ImageView loginImg;

	private final List<SubscribeItem> allAnchors = new ArrayList<SubscribeItem>();
	private final List<SubscribeItem> shownAnchors = new ArrayList<SubscribeItem>();
	private ListView listView;

	private AnchorListAdapter adapter;

	/**
	 * This flag is set false when the subscribed list loads and true when it fails. It is public,
	 * so other classes can read it.
	 */
	public boolean loadFailed;
	private EditText searchEdit;

	private View searchHead;
	private View headTxt;
	private SwipeRefreshLayout	refreshLayout;
	public static AnchorFragment newInstance()
	{
		return new AnchorFragment();
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_anchor_self, container,
				false);

		// Registration must come before any login or logout event can arrive; it is paired with
		// the unregister call in onDestroyView.
		EventBus.getDefault().register(this);

		initViews(v);

		// resetViews starts every section hidden; loadAnchors or the logout handler then decides
		// which section to show.
		resetViews();

		return v;
	}

	@Subscriber(tag = "loginCallBack")
	private void login(User u) {


		if (null != loginImg) {
			loginImg.setVisibility(View.GONE);
		}
		// Both lists are cleared before loadAnchors because its success handler appends rather
		// than replaces.
		allAnchors.clear();
		shownAnchors.clear();


		resetViews();
		loadAnchors();

		listView.smoothScrollToPosition(0);
		if (null != searchEdit) {
			// Clearing the text fires the TextWatcher, which runs filterAnchors("") and copies
			// allAnchors into shownAnchors.
			searchEdit.setText("");
		}

	}

	 
	@Subscriber(tag = "action_logout")
	private void logout(String s) {
		 
		// The lists are left as they are here; the next login event clears them before it reloads.
		resetViews();
		if (refreshLayout!=null) {
			refreshLayout.setVisibility(View.GONE);
			if (loginImg!=null) {
			loginImg.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initViews(View v) {
		hintText = (TextView) v.findViewById(R.id.txt_hint_self);
		searchEdit = (EditText) v.findViewById(R.id.search_txt);


		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterAnchors(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard();
				}
			}

			private void hideKeyboard() {
				if (null != searchEdit) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				}
			}
		});

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_anchor_self);
		refreshLayout.setColorSchemeResources(R.color.main_color);

		listView = (ListView) v.findViewById(R.id.list_anchor_self);   
		// The cursor is hidden until the user taps the field, so the search box does not look
		// active when the screen opens.
		searchEdit.setCursorVisible(false);
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setCursorVisible(true);
			}
		});

		searchHead = v.findViewById(R.id.head_search);
		headTxt = v.findViewById(R.id.head_txt);

		loginImg = (ImageView) v.findViewById(R.id.anchor_self_login_img);

		loginImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.startActivity(getContext(),
						ActivityLogin.class);
			}
		});

		adapter = new AnchorListAdapter(getContext(), shownAnchors);
		listView.setAdapter(adapter);
		
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() { 
				// The text is cleared before the lists because setText fires filterAnchors, which
				// would otherwise copy the old allAnchors back into shownAnchors.
				searchEdit.setText("");
				allAnchors.clear(); 
				shownAnchors.clear();
				loadAnchors();
			}
		});
		
		
		


	}

	/**
	 * Matching is case-sensitive; contains already covers every startsWith match. For example,
	 * "ab" matches "xabc" and "abd" but not "AB". An empty keyword restores the full list.
	 */
	private void filterAnchors(String keyword) {
		shownAnchors.clear();
		if (TextUtils.isEmpty(keyword)) {
			shownAnchors.addAll(allAnchors);
		} else {
			for (SubscribeItem c : allAnchors) {
				if (c.getName().contains(keyword)
						|| c.getName().startsWith(keyword)) {
					shownAnchors.add(c);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void resetViews() {
		if (hintText.getVisibility() != View.GONE) {
			hintText.setVisibility(View.GONE);
		}
		if (searchHead.getVisibility() != View.GONE) {
			searchHead.setVisibility(View.GONE);
		}
		if (headTxt.getVisibility() != View.GONE) {
			headTxt.setVisibility(View.GONE);
		}
		if (refreshLayout.getVisibility() != View.GONE) {
			refreshLayout.setVisibility(View.GONE);
		}

	}

	private void loadAnchors() {

		UserManager um = getSystem(UserManager.class);

		// A logged-out user gets only the login image and no request, so no loading indicator
		// should be running at this point (see loadData).
		if (!um.isLoggedIn()) {

			loginImg.setVisibility(View.VISIBLE);

			return;
		} else {
			if (refreshLayout.getVisibility() != View.VISIBLE) {
				refreshLayout.setVisibility(View.VISIBLE);
			}
		}

		BaseRequest request = new BaseRequest("Mine", "anchorList");

		getSystem(HttpService.class).sendRequest(AnchorFragment.this.getActivity(),
				request,
				new BaseRequestCallback<List<SubscribeItem>>() {
					@Override
					public void onSuccess(List<SubscribeItem> anchors,
							ResponseError error) {
						super.onSuccess(anchors, error);

						loadFailed = false;

						// The lists are appended to, which relies on the caller having cleared
						// them first.
						allAnchors.addAll(anchors);
						shownAnchors.addAll(allAnchors);
						adapter.notifyDataSetChanged();
						refreshLayout.setRefreshing(false);
						

						if (searchHead.getVisibility()!=View.VISIBLE) {

							searchHead.setVisibility(View.VISIBLE);
						}

						if (headTxt.getVisibility()!=View.GONE) {
							headTxt.setVisibility(View.GONE);
						}

						if (searchEdit.getVisibility()!=View.VISIBLE) {
							searchEdit.setVisibility(View.VISIBLE);
						}

						if (hintText.getVisibility()!=View.GONE) {
							hintText.setVisibility(View.GONE);
						}
						

						// This listener replaces any recommendation listener set earlier by
						// appendAnchors, so buttons act on subscriptions once the real list has
						// loaded.
						adapter.setListener(new AnchorListAdapter.OnSubscribeClickListener() {

							@Override
							public void onSubscribeClick(
									View subscribeBtn,
									SubscribeItem c,
									final int position) {

								AppUtils.showLoading(getActivity());

								getSystem(UserManager.class)
										.orderAnchors(getContext(),
												new BaseRequestCallback<String>() {
													@Override
													public void onSuccess(
															String r,
															ResponseError error) {
														super.onSuccess(r, error);


														// The list may have changed while the request was
														// running, so the captured position is checked
														// against the current size before removing. The
														// removed item is also dropped from allAnchors, so
														// the next filter does not bring it back.
														if (position < shownAnchors.size()) {
															allAnchors.remove(shownAnchors.remove(position));

															if (shownAnchors.size() > 0) {
																adapter.notifyDataSetChanged();
															} else {
																// reload everything
																allAnchors.clear();
																shownAnchors.clear();
																searchEdit.setText("");
																resetViews();
																loadAnchors();
															}
														}

													}

													@Override
													public void onFinish() {
														super.onFinish();
														AppUtils.hideLoading();

													}

													@Override
													public void onError(
															ResponseError e) {
														super.onError(e);
														showToast(e.msg);
													}
												}, ToastUtils.convert(c,
														Anchor.class));

							}
						});

					}

					@Override
					public void onError(ResponseError e) {
						super.onError(e);
						// The failure is handled by fetching recommendations instead, with the
						// header text shown and the search box hidden.
						loadFailed = true;

						TypeRequest recRequest = new TypeRequest("Mine", "recOrder");
						recRequest.type = "1";
						getSystem(HttpService.class).sendRequest(getActivity(),
								recRequest,
								new BaseRequestCallback<List<SubscribeItem>>() {

									@Override
									public void onSuccess(
											List<SubscribeItem> r,
											ResponseError error) {
										super.onSuccess(r, error);


										
										if (headTxt.getVisibility()!=View.VISIBLE) {
											headTxt.setVisibility(View.VISIBLE);
										}
										
										if (searchEdit.getVisibility()!=View.GONE) {
											searchEdit.setVisibility(View.GONE);
										}
										appendAnchors(r,error);

									}

									@Override
									public void onError(
											ResponseError e) {
										super.onError(e);
										showToast(e.msg);
									}

									@Override
									public void onFinish() {
										super.onFinish();
										// The pull-to-refresh spinner is stopped here for the
										// fallback path; on the main path it is stopped in
										// onSuccess.
										refreshLayout.setRefreshing(false);
									}
								});

					}

					@Override
					public void onFinish() {
						super.onFinish();
						AppUtils.hideLoading();
					}
				});
	}

	private void appendAnchors(List<SubscribeItem> r, ResponseError error) {
		// Recommendations go only into shownAnchors, not allAnchors; the search box is hidden in
		// this mode, so filterAnchors does not run over them.
		shownAnchors.addAll(r);

		adapter.setListener(new AnchorListAdapter.OnSubscribeClickListener() {
			@Override
			public void onSubscribeClick(
					View subscribeBtn,
					final SubscribeItem c,
					int position) {
				StatisticsService statisticsService = getSystem(StatisticsService.class);
				statisticsService.report("order",c.getId(),"31");


				final TextView subscribeText = (TextView) subscribeBtn;
				final UserManager um = getSystem(UserManager.class);
				um.orderAnchors(getContext(),
						new BaseRequestCallback<String>() {
							@Override
							public void onSuccess(String r,
									ResponseError error) {
								super.onSuccess(r, error);



								if (hintText.getVisibility()!=View.VISIBLE) {
									hintText.setVisibility(View.VISIBLE);
								}

								// The clicked item and its button are updated in place without
								// notifyDataSetChanged, so the row changes at once without
								// redrawing the list.
								c.setOrderStatus("0");

								subscribeText.setText(R.string.have_subscribed);
								subscribeText
								.setBackgroundResource(R.drawable.shape_rectangle_circular_main_gray);

							}

							@Override
							public void onError(ResponseError e) {
								super.onError(e);
								showToast(e.msg);
							}
						}, ToastUtils.convert(c, Anchor.class));

			}
		});

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void loadData() {
		// The loading indicator is shown only for a logged-in user, because loadAnchors returns
		// early otherwise and no onFinish would hide it.
		if (getSystem(UserManager.class).isLoggedIn()) {
			AppUtils.showLoading(getActivity());
		}
		loadAnchors();

	}

}
