/*
 * Shows a paged list of one user's fans inside an overlay that closes back onto the user space
 * screen. onCreateView reads the user id and the isBlock and isMySelf flags from the arguments.
 * initViews then wires the close button, the title and the list before loadFans sends the first
 * request, so refreshLayout already exists when its paging state is read. Each response either
 * replaces or extends the adapter's rows, and pull-to-refresh and load-more both call loadFans
 * again. On the viewer's own list, each row carries a button that blocks or unblocks that fan
 * through UserManager and then redraws the list.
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
import com.evtalor.threebears.model.request.IdPageRequest;
import com.evtalor.threebears.system.FollowCallback;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.LabelTextView;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

/**
 * 粉丝列表
 *
 */
public class FansFragment extends BaseFragment {

    /**
     * Id of the user whose fans are listed, read from the "id" argument and sent as the request
     * id.
     */
    private String userId;
    // 是否屏蔽他
    private boolean isBlock = false;

    /**
     * Holds the paging counters and the first-page flag that loadFans reads, and shows the empty
     * state; it is assigned in initListView as the ListView's parent.
     */
    private AutoLoadRefreshLayout refreshLayout;
    private FansAdapter adapter;
    /**
     * When true, each row shows a block button and the layout's default title is kept; it is read
     * from arguments once and never changed.
     */
    private boolean isMySelf = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_space_fans_follow, container, false);

        // getArguments() must be non-null here; "isBlock" and "isMySelf" default to false when
        // absent.
        userId = getArguments().getString("id");

        isBlock = getArguments().getBoolean("isBlock", false);
        isMySelf = getArguments().getBoolean("isMySelf", false);
        // Order matters: loadFans dereferences refreshLayout, which only initListView (reached
        // through initViews) assigns.
        initViews();
        loadFans();
        return rootView;
    }

    /**
     * When isBlock is set, no request is sent and the layout is only told the load finished, so
     * the list shows its empty state. Otherwise the page number and page size are taken from the
     * refresh layout's counters and sent as strings.
     */
    private void loadFans() {
        if (isBlock) {
            refreshLayout.finishLoad();
            return;
        }
        IdPageRequest idPageRequest = new IdPageRequest("Mine", "fansList");
        idPageRequest.id = userId;
        idPageRequest.page = refreshLayout.getPageCount() + "";
        idPageRequest.pagesize = refreshLayout.getPageSize() + "";
        getSystem(HttpService.class).execute(getActivity(), idPageRequest, new BaseRequestCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data, ResponseError error) {
                super.onSuccess(data, error);
                // The page is handed to setLoadOver before the adapter changes; isFirstPage then
                // picks between replacing every row (a refresh) and appending the page after the
                // existing rows (load more).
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
                // A failed page only stops the loading indicator and shows the server message;
                // rows already loaded stay in the adapter.
                refreshLayout.finishLoad();
                showToast(responseError.message);
            }
        });
    }

    private void initViews() {
        // Closing pops this fragment with the slide-out animation and clears the host's isFansShow
        // flag; the cast requires the host activity to be ActivityUserSpace.
        rootView.findViewById(R.id.cancel_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSystem(FragmentManagerHelper.class).popFragment((Context) getActivity(), FansFragment.class,
                        R.anim.fragment_out_from_y);

                ((ActivityUserSpace) getActivity()).isFansShow = false;
            }
        });

        // 拦截点击，避免穿透到下层
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // Another user's list gets its own title string; the viewer's own list keeps the title set
        // in the layout.
        if (!isMySelf) {
            titleView.setText(getString(R.string.user_fans_for_other));
        }

        initListView();
    }

    /**
     * Nothing here runs when the layout has no list view, in which case refreshLayout and adapter
     * stay unassigned.
     */
    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        if (listView != null) {
            // The cast requires the layout to nest the ListView directly inside an
            // AutoLoadRefreshLayout.
            refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
            refreshLayout.setEmptyDrawable(R.drawable.icon_no_fans);
            refreshLayout.setEmptyText(getString(R.string.empty_user_fans));
            // The adapter starts without items; the first successful response fills it through
            // setItems.
            adapter = new FansAdapter(null);
            listView.setAdapter(adapter);
            // Both callbacks call the same loader; the refresh layout's own page counter decides
            // which page is requested.
            refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
                @Override
                public void onRefresh() {
                    loadFans();
                }

                @Override
                public void onLoadMore(AutoLoadRefreshLayout autoLoadRefreshLayout, View view, int i) {
                    loadFans();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Tapping a row opens that fan's user space, passing their id and skipType
                    // "1".
                    bundle.putString("userId", adapter.getItem(position).getUserId());
                    bundle.putString("skipType", "1");

                    ToastUtils.startActivity(getActivity(), ActivityUserSpace.class, bundle);
                }
            });
        }
    }


    /**
     * Binds User rows into the shared attention-item layout and keeps the found views in a holder
     * stored as the row's tag.
     */
    class FansAdapter extends ListBaseAdapter<User> {

        public FansAdapter(List<User> items) {
            super(items);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FansViewHolder fansViewHolder;
            // Views are looked up only when a row is inflated. Hiding the button here is enough
            // because a recycled row always comes from this same list, and isMySelf never changes.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_my_attention, null);
                fansViewHolder = new FansViewHolder();
                fansViewHolder.logoView = (CircularImage) view.findViewById(R.id.my_attention_logo);
                fansViewHolder.nameView = (LabelTextView) view.findViewById(R.id.my_attention_name);
                fansViewHolder.contentView = (TextView) view.findViewById(R.id.my_attention_context);
                fansViewHolder.cancelView = (TextView) view.findViewById(R.id.my_attention_cancel);

                if (!isMySelf) {
                    fansViewHolder.cancelView.setVisibility(View.GONE);
                }
                view.setTag(fansViewHolder);
            } else {
                fansViewHolder = (FansViewHolder) view.getTag();
            }
            User user = getItem(position);

            // A new listener is attached on every bind so that a recycled row acts on the fan it
            // shows now. An is_block of "1" gets the gray unblock style; any other value gets the
            // blue block style.
            if (isMySelf) {
                fansViewHolder.cancelView.setOnClickListener(new FansShieldListener(user));

                if ("1".equals(user.is_block)) {
                    fansViewHolder.cancelView.setText(getString(R.string.user_cancel_shield));
                    fansViewHolder.cancelView.setTextColor(getResources().getColor(R.color.text_color2));
                    fansViewHolder.cancelView.setBackgroundResource(R.drawable.shape_gray_conner_5);
                } else {
                    fansViewHolder.cancelView.setText(getString(R.string.user_shield));
                    fansViewHolder.cancelView.setTextColor(getResources().getColor(R.color.main_color));
                    fansViewHolder.cancelView.setBackgroundResource(R.drawable.shape_blue_conner_5);
                }
            }

            fansViewHolder.logoView.setSkinUri(user.approve_icon);
            getService(ImageLoader.class).display(
                    FansFragment.this,
                    fansViewHolder.logoView,
                    user.image,
                    R.drawable.default_img,
                    R.drawable.default_img,
                    R.drawable.default_img);

            fansViewHolder.nameView.setText(user.nickname);
            fansViewHolder.nameView.setLabelImg(user.approve_title_icon);
            // level must be a decimal integer string, since it is parsed with Integer.parseInt.
            fansViewHolder.nameView.setLevel(Integer.parseInt(user.level));
            fansViewHolder.nameView.setTextColor(user.nickname_color);

            // The second line joins the follow count, a separator string and the fans count, each
            // label coming from string resources.
            fansViewHolder.contentView.setText(
                    getString(R.string.user_focus_num)
                            + user.follow_num
                            + getString(R.string.line)
                            + getString(R.string.user_fans_num)
                            + user.fans_num);
            return view;
        }


        /**
         * Sends a block request for one fan through a FollowCallback built with true and that
         * user. On success it shows the server message and redraws the rows so getView reads
         * is_block again.
         */
        class FansShieldListener implements View.OnClickListener {

            private User user;

            public FansShieldListener(User user) {
                this.user = user;
            }

            @Override
            public void onClick(View v) {
                // The loading dialog opened here is closed in onFinish below.
                AppUtils.showLoading(getActivity());
                getService(UserManager.class).blockUsers(getActivity(), new FollowCallback(true, user) {
                    @Override
                    public void onSuccess(Object data, ResponseError error) {
                        super.onSuccess(data, error);
                        super.onSuccess(data, error);
                        showToast(error.message);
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
         * Caches a row's avatar, name label, counts text and block button.
         */
        class FansViewHolder {
            private CircularImage logoView;
            private LabelTextView nameView;
            private TextView contentView;
            private TextView cancelView;
        }
    }

}
