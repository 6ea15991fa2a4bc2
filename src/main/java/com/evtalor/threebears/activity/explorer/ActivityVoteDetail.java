/*
 * Shows one vote: it loads the vote's detail by id, then renders the title, the participant count
 * and a grid of image options, and lets a logged-in user pick one option and submit it. The id
 * comes from the intent extra "id" or, when that is empty, from the jump parameters read by getId,
 * so voteId has to be set before loadVoteDetail runs. The detail's has_vote flag drives the
 * screen: "0" enables option taps and the submit button and hides percentages, while "1" shows
 * each option's percentage and marks the option the user chose. Selection lives both in
 * selectedOptionId and in each VoteItem's isShown flag, which the adapter reads when drawing.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.login.ActivityLogin;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.VoteItem;
import com.evtalor.threebears.model.VoteDetail2;
import com.evtalor.threebears.model.request.IdOnlyRequest2;
import com.evtalor.threebears.model.request.VoteRequest;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票详情
 */
public class ActivityVoteDetail extends BaseToolBarActivity {

    /**
     * Latest detail from the server, replaced on each load and again by the submit response; the
     * adapter reads it on every getView.
     */
    private VoteDetail2 voteDetail;
    private GridView optionGrid;
    private VoteOptionAdapter optionAdapter;
    /**
     * Id of the tapped option; it stays null until the user taps a grid cell, and submitVote
     * refuses to send while it is null or empty.
     */
    private String selectedOptionId;
    private String voteId;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger2.info("ActivityVoteDetail", "onCreate");
        setContentView(R.layout.activity_vote_detail);
        voteId = getIntent().getStringExtra("id");
        //如果voteId为空代表使用内部调用方式
        if (TextUtils.isEmpty(voteId)) {
            getId();
        }
        // Runs for both entry paths and sends whatever voteId holds at this point.
        loadVoteDetail();
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.Vote_for_details);
    }

    /**
     * Fetches the detail while a loading dialog is shown, and onComplete dismisses it after
     * success or error. The adapter is created on the first load and only refilled after that, so
     * the grid keeps one adapter instance.
     */
    private void loadVoteDetail() {
        IdOnlyRequest2 request = new IdOnlyRequest2("Find", "voteDetail");
        request.id = voteId;
        AppUtils.showLoading(this);

        getSystem(HttpService.class).sendRequest(this, request,
                new BaseRequestCallback<VoteDetail2>() {

                    @Override
                    public void onSuccess(VoteDetail2 info, ResponseError error) {
                        super.onSuccess(info, error);
                        voteDetail = info;
                        if (optionAdapter == null) {
                            optionAdapter = new VoteOptionAdapter(voteDetail.option_list);
                        } else {
                            optionAdapter.setItems(voteDetail.option_list);
                        }
                        refreshViews();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissLoading();
                    }
                }
        );
    }

    private void refreshViews() {
        bindHeader();
        bindOptionGrid();
    }

    private void bindHeader() {
        TextView title = (TextView) findViewById(R.id.activity_vote_detail_title);
        TextView voteNum = (TextView) findViewById(R.id.activity_vote_detail_num);

        title.setText(voteDetail.title);
        voteNum.setText(getString(R.string.existing) + voteDetail.vote_count + getString(R.string.People_involved_in));
        // The submit button is made visible and wired only in the not-voted state; in any other
        // state it keeps the visibility the layout gives it.
        if ("0".equals(voteDetail.has_vote)) {
            //未投票
            findViewById(R.id.submit).setVisibility(View.VISIBLE);
            findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager manager = getSystem(UserManager.class);
                    // A logged-out user is sent to the login screen instead, and this activity
                    // stays open with its current selection.
                    if (manager.isLoggedIn()) {

                        submitVote();
                    } else {
                        ToastUtils.startActivity(ActivityVoteDetail.this, ActivityLogin.class);
                    }
                }
            });
        }
    }

    /**
     * Sends the chosen option for this vote; the response is a fresh VoteDetail2 that replaces the
     * current one.
     */
    private void submitVote() {
        if (selectedOptionId == null || "".equals(selectedOptionId)) {
            showToast(getString(R.string.Please_choose));
            return;
        }

        VoteRequest request = new VoteRequest("User", "vote");
        request.id = voteId;
        request.option_id = selectedOptionId;
        request.setCacheMode(0);
        AppUtils.showLoading(this);
        getSystem(HttpService.class).sendRequest(this, request,
                new BaseRequestCallback<VoteDetail2>() {

                    @Override
                    public void onSuccess(VoteDetail2 resp, ResponseError error) {
                        super.onSuccess(resp, error);
                        showToast(getString(R.string.Submitted_successfully));
                        voteDetail = resp;
                        // Clears the tap highlight on every option, so in voted mode only
                        // has_vote_option marks the user's choice once the adapter redraws.
                        for (int i = 0; i < voteDetail.option_list.size(); i++) {
                            voteDetail.option_list.get(i).isShown = false;
                        }
                        // Counts the user locally: a vote_count of 12 in the response is shown as
                        // 13.
                        voteDetail.vote_count++;
                        ((TextView) findViewById(R.id.activity_vote_detail_num)).setText(getString(R.string.existing) + voteDetail.vote_count + getString(R.string.People_involved_in));
                        optionAdapter.setItems(voteDetail.option_list);
                        // Removing the tap listener and hiding submit stop a second vote from this
                        // screen.
                        optionGrid.setOnItemClickListener(null);
                        findViewById(R.id.submit).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        super.onError(error);
                        showToast(error.message);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppUtils.dismissLoading();
                    }
                }
        );
    }

    /**
     * Looks the grid up again on each refresh and attaches the shared adapter; taps are handled
     * only while has_vote is "0".
     */
    private void bindOptionGrid() {
        optionGrid = (GridView) findViewById(R.id.choose_grid_view);
        optionGrid.setAdapter(optionAdapter);
        if ("0".equals(voteDetail.has_vote)) {
            //未投票
            optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VoteItem vi = (VoteItem) optionAdapter.getItem(position);
                    selectedOptionId = vi.id;
                    // Marks only the tapped position: tapping cell 2 of 4 sets isShown true for
                    // index 2 and false for 0, 1 and 3, then the grid redraws.
                    for (int i = 0; i < optionAdapter.getItems().size(); i++) {
                        VoteItem item = (VoteItem) optionAdapter.getItem(i);
                        item.isShown = (position == i);
                    }
                    optionAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Draws each option as an image with a check mark and a percentage; rows are recycled through
     * an OptionViewHolder stored as the view's tag.
     */
    class VoteOptionAdapter extends ListBaseAdapter<VoteItem> {

        public VoteOptionAdapter(List<VoteItem> items) {
            super(items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            OptionViewHolder holder = null;
            if (view == null) {
                view = View.inflate(ActivityVoteDetail.this, R.layout.item_vote_detail, null);
                holder = new OptionViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.choose_image);
                holder.percentView = (TextView) view.findViewById(R.id.percent);
                holder.checkedView = (ImageView) view.findViewById(R.id.choosed);
                view.setTag(holder);
            } else {
                holder = (OptionViewHolder) view.getTag();
            }

            VoteItem item = (VoteItem) getItem(position);
            ImageLoader loader = getService(ImageLoader.class);
            loader.displayImage(ActivityVoteDetail.this, holder.imageView, item.image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            // A selected cell shows the check and drops the 10px inset so the image fills the
            // cell; an unselected cell gets the inset back, which a recycled view needs.
            if (item.isShown) {
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.imageView.setPadding(0, 0, 0, 0);
            } else {
                holder.imageView.setPadding(10, 10, 10, 10);
                holder.checkedView.setVisibility(View.GONE);
            }
            // Reads the activity's current voteDetail, not per-item state, so replacing voteDetail
            // after a submit switches every cell at the next redraw.
            if ("0".equals(voteDetail.has_vote)) {
                //未投票
                holder.percentView.setVisibility(View.GONE);
            } else if ("1".equals(voteDetail.has_vote)) {
                //已投票
                holder.percentView.setVisibility(View.VISIBLE);
                holder.percentView.setText((item.option_percent) + getString(R.string.percent));
                // In voted mode the user's own option is marked from server data even though
                // isShown was cleared.
                if ("1".equals(item.has_vote_option)) {
                    holder.checkedView.setVisibility(View.VISIBLE);
                    holder.imageView.setPadding(0, 0, 0, 0);
                }
            }

            return view;
        }


        class OptionViewHolder {
            ImageView imageView;
            TextView percentView;
            ImageView checkedView;
        }
    }

    /**
     * 从跳转uri中获取参数
     */
    public void getId() {
        // Reads vote_id from the jump parameters. A missing key throws JSONException and an empty
        // value is handled the same way: both show the failure toast and close the screen. When
        // there are no jump parameters, nothing is set.
        LoginNavigator navigator = getSystem(LoginNavigator.class);
        JSONObject jsonObject = navigator.getJumpParams((Context) this);
        if (jsonObject != null) {
            try {
                String id = jsonObject.getString("vote_id");
                if (!TextUtils.isEmpty(id)) {
                    ActivityVoteDetail.this.voteId = id;
                } else {
                    showToast(getString(R.string.inner_jump_failed));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.inner_jump_failed));
                finish();
            }
        }
    }
}
