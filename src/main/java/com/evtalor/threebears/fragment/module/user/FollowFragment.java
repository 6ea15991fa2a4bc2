/*
 * Shows a paged list of the users that one user follows, inside an overlay that closes back onto
 * the user space screen. onCreateView reads the user id and the isMySelf and isBlock flags from
 * the arguments. initViews then sets the title and wires the list before loadFollows sends the
 * first request, because loadFollows reads refreshLayout's paging state. Each response either
 * replaces or extends the adapter's rows, and pull-to-refresh and load-more both call loadFollows
 * again. On the viewer's own list, a row button unfollows that user through UserManager and
 * removes the row when the call succeeds.
 */
package com.evtalor.threebears.fragment.module.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.ActivityUserSpace;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.model.request.IdPagedListRequest;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 关注列表
 *
 */
public class FollowFragment extends BaseFragment {

    /**
     * Id of the user whose follow list is shown, sent as the request id.
     */
    private String userId;
    /**
     * Supplies the page counters and the first-page flag, and shows the empty state; it is taken
     * from the ListView's parent in initListView.
     */
    private AutoLoadRefreshLayout refreshLayout;
    private FollowAdapter adapter;
    /**
     * When true, rows get an unfollow button and the title reads as the viewer's own list.
     */
    private boolean isMySelf;
    /**
     * When true, no request is ever sent and the list stays empty.
     */
    private boolean isBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_space_fans_follow, container, false);

        // getArguments() must be non-null; both boolean flags default to false when absent.
        userId = getArguments().getString("id");
        isMySelf = getArguments().getBoolean("isMySelf", false);

        isBlock = getArguments().getBoolean("isBlock", false);
        // initViews must run first, since loadFollows dereferences refreshLayout, which
        // initListView assigns.
        initViews();
        loadFollows();
        return rootView;
    }

    /**
     * Requests the page that the refresh layout currently points at, sending the page number and
     * page size as strings. When isBlock is set, it only ends the loading state.
     */
    private void loadFollows() {
        if (isBlock) {
            refreshLayout.finishLoad();
            return;
        }
        IdPagedListRequest idPagedListRequest = new IdPagedListRequest("Mine", "followList");
        idPagedListRequest.id = userId;
        idPagedListRequest.page = refreshLayout.getPageCount() + "";
        idPagedListRequest.pagesize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).execute(getActivity(), idPagedListRequest, new BaseRequestCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data, ResponseError error) {
                super.onSuccess(data, error);

                // setLoadOver gets the page first; isFirstPage then decides between replacing all
                // rows after a refresh and appending the page when loading more.
                refreshLayout.setLoadOver(data);
                if (refreshLayout.isFirstPage()) {
                    adapter.setItems(data);
                } else {
                    adapter.addItems(data);
                }
            }

            @Override
            public void onError(ResponseError responseError) {
                super.onError(responseError);
                // On failure the loading indicator stops, the shown rows are kept, and the server
                // message appears.
                refreshLayout.finishLoad();
                showToast(responseError.message);
            }
        });
    }

    /**
     * The lookup result is used without a check, so the layout must contain R.id.listView nested
     * directly inside an AutoLoadRefreshLayout.
     */
    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        refreshLayout.setEmptyDrawable(R.drawable.icon_no_focus);
        refreshLayout.setEmptyText(getString(R.string.empty_user_follow));
        // The adapter starts empty; the first response fills it through setItems.
        adapter = new FollowAdapter(null);
        listView.setAdapter(adapter);
        // Refresh and load-more share one loader; which page is fetched comes from the layout's
        // page counter.
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadFollows();
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                loadFollows();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Opens the tapped user's space with their id and skipType "1".
                bundle.putString("userId", adapter.getItem(position).getUserId());
                bundle.putString("skipType", "1");

                ToastUtils.startActivity(getActivity(), ActivityUserSpace.class, bundle);
            }
        });
    }

    private void initViews() {
        // Pops this fragment with the slide-out animation and clears the host's isFollowShow flag;
        // the cast requires the host to be ActivityUserSpace.
        rootView.findViewById(R.id.cancel_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSystem(FragmentManagerHelper.class).popFragment((Context) getActivity(), FollowFragment.class,
                        R.anim.fragment_out_from_y);
                ((ActivityUserSpace) getActivity()).isFollowShow = false;
            }
        });

        // 拦截点击，避免穿透到下层
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // Both branches set the title, so the layout's own text is always replaced.
        if (isMySelf) {
            titleView.setText(getString(R.string.user_focus_for_you));
        } else {
            titleView.setText(getString(R.string.user_focus_for_other));
        }

        initListView();
    }


    /**
     * Binds followed users into the shared attention-item layout, caching the found views in a
     * holder kept as the row's tag.
     */
    class FollowAdapter extends ListBaseAdapter<User> {

        public FollowAdapter(List<User> items) {
            super(items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FollowViewHolder followViewHolder;
            // Views are looked up only for a new row; hiding the button at inflation covers
            // recycled rows too, because isMySelf is fixed for the fragment's lifetime.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_my_attention, null);
                followViewHolder = new FollowViewHolder();
                followViewHolder.logoView = (CircularImage) view.findViewById(R.id.my_attention_logo);
                followViewHolder.nameView = (LabelTextView) view.findViewById(R.id.my_attention_name);
                followViewHolder.contentView = (TextView) view.findViewById(R.id.my_attention_context);
                followViewHolder.cancelView = (TextView) view.findViewById(R.id.my_attention_cancel);

                if (!isMySelf) {
                    followViewHolder.cancelView.setVisibility(View.GONE);
                }
                view.setTag(followViewHolder);
            } else {
                followViewHolder = (FollowViewHolder) view.getTag();
            }
            User user = getItem(position);

            // A new listener is attached on each bind so a recycled row unfollows the user it now
            // shows. A follow_status of "1" switches the button to the gray cancel-attention
            // style; other values leave its text and colors as they already are.
            if (isMySelf) {
                followViewHolder.cancelView.setOnClickListener(new FollowCancelListener(user));

                if ("1".equals(user.follow_status)) {
                    followViewHolder.cancelView.setText(getString(R.string.cancel_attention));
                    followViewHolder.cancelView.setTextColor(getResources().getColor(R.color.text_color2));
                    followViewHolder.cancelView.setBackgroundResource(R.drawable.shape_gray_conner_5);
                }
            }

            followViewHolder.logoView.setSkinUri(user.approve_icon);
            getService(ImageLoader.class).display(FollowFragment.this,
                    followViewHolder.logoView,
                    user.image,
                    R.drawable.default_img,
                    R.drawable.default_img,
                    R.drawable.default_img);
            followViewHolder.nameView.setText(user.nickname);
            followViewHolder.nameView.setLabelImg(user.approve_title_icon);
            // level has to be a decimal integer string for Integer.parseInt.
            followViewHolder.nameView.setLevel(Integer.parseInt(user.level));
            followViewHolder.nameView.setTextColor(user.nickname_color);

            // Shows the follow count and fans count joined by a separator string, with labels from
            // string resources.
            followViewHolder.contentView.setText(
                    getString(R.string.user_focus_num)
                            + user.follow_num
                            + getString(R.string.line)
                            + getString(R.string.user_fans_num)
                            + user.fans_num);

            return view;
        }


        /**
         * Sends an unfollow request for one row's user through a FollowCallback built with false
         * and that user, showing a loading dialog until onFinish.
         */
        class FollowCancelListener implements View.OnClickListener {

            private User user;

            public FollowCancelListener(User user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                AppUtils.showLoading(getActivity());
                getService(UserManager.class).followUsers(getActivity(), new FollowCallback(false, user) {
                    @Override
                    public void onSuccess(Object data, ResponseError error) {
                        super.onSuccess(data, error);
                        super.onSuccess(data, error);
                        showToast(error.message);
                        // Removing the same User object that was bound to this row, then notifying
                        // the adapter, drops the unfollowed user from the list without reloading
                        // the page.
                        adapter.getItems().remove(FollowCancelListener.this.user);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(ResponseError responseError) {
                        super.onError(responseError);
                        super.onError(responseError);
                        showToast(responseError.message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();

                    }
                }, user);
            }
        }

        /**
         * Caches a row's avatar, name label, counts text and unfollow button.
         */
        class FollowViewHolder {
            private CircularImage logoView;
            private LabelTextView nameView;
            private TextView contentView;
            private TextView cancelView;
        }
    }

}
