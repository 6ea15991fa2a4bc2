/*
 * Shows an overlay for the lottery attached to a video: its end time, participant count, note and
 * a vertical list of prizes. onCreate takes the lottery from the arguments and onCreateData
 * replaces it. updateLotteryInfo copies it into the views that initViews created. Each prize row
 * shows one of two states. A drawn prize shows the winner's avatar and name, and a tap opens a
 * popup with the winner's comment. An undrawn prize shows its target number and value. The hosting
 * activity must implement FlashFragmentHost, which the close button calls to hide this overlay.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseRecyclerAdapter;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Prize;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.VideoLottery;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.circular.CircularImage;

/**
 * 视频播放-在线抽奖闪屏
 */
public class FlashLotteryFragment extends BaseFragment{

    private PopupWindow popup;
    private TextView valueText;
    private RecyclerView prizeList;
    private TextView endTimeText;
    private TextView joinNumText;
    private TextView attentionText;

    private VideoLottery lottery;
    private LotteryAdapter prizeAdapter;
    private String logTag = "FragmentPlayerFlashLottery";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle must exist. A missing or null "key_video" leaves lottery null, and
        // updateLotteryInfo then leaves the views untouched.
        Video video = (Video) getArguments().getSerializable("key_video");
        if(video != null){
            lottery =  video.lottery;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lottery,container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Runs after initViews, so the text views and the adapter exist when the lottery is first
        // shown.
        updateLotteryInfo();
    }

    private void initViews() {
        // The activity is cast to FlashFragmentHost, so a host that does not implement it throws
        // ClassCastException when this is tapped.
        rootView.findViewById(R.id.cancel_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlashFragmentHost)getActivity()).hideFlashFragment();
            }
        });

        // An empty listener still makes the root view clickable, so taps on the overlay are
        // consumed here instead of reaching the views beneath it.
        rootView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        endTimeText = (TextView) rootView.findViewById(R.id.day_over);
        joinNumText= (TextView) rootView.findViewById(R.id.nums);
        attentionText= (TextView) rootView.findViewById(R.id.attention);
        prizeList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        prizeList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        prizeAdapter = new LotteryAdapter();
        prizeList.setAdapter(prizeAdapter);
    }

    /**
     * Creates the popup on first use and reuses it, together with valueText, on later taps. Each
     * call only updates the text and the placement.
     */
    private void showValuePopup(View clickView,String value) {
        if(popup == null){
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_lottery,null);
            popup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
            valueText = (TextView) contentView.findViewById(R.id.value);
            popup.setFocusable(true);
            // Outside touches dismiss a PopupWindow only while a background drawable is set; the
            // next line sets a transparent one.
            popup.setOutsideTouchable(true);
            popup.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.color_transparency));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popup.dismiss();
                }
            });
        }
        valueText.setText(ToastUtils.formatText(value));

        // Measures the content with UNSPECIFIED specs so it reports its natural size. The popup is
        // WRAP_CONTENT and has no size before it is shown.
        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int pWidth = popup.getContentView().getMeasuredWidth();
        int pHeight = popup.getContentView().getMeasuredHeight();

        // Centres the popup horizontally on the tapped view. For a view 200 px wide and a popup
        // 120 px wide, xoff = 100 - 60 = 40. Integer division drops odd halves.
        int xoff = clickView.getWidth() / 2 - pWidth / 2;

        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        int x = location[0] + xoff;
        // Puts the popup's bottom edge on the tapped view's top edge. A view at screen y 500 with
        // a popup 80 px tall gives y = 420.
        int y = location[1] - pHeight;

        // With NO_GRAVITY, x and y are absolute screen coordinates.
        popup.showAtLocation(clickView, Gravity.NO_GRAVITY, x , y);
    }

    private void updateLotteryInfo() {
        if(lottery != null){
            endTimeText.setText(getString(R.string.left_parenthesis) + lottery.end_time + getString(R.string.As_of));
            // Appending "" turns the count into a String whatever its type. This makes setText
            // take the text overload rather than the one that reads an int as a string resource
            // id.
            joinNumText.setText(lottery.join_num+"");
            attentionText.setText(lottery.note);
            View background = rootView.findViewById(R.id.bg_lottery);
            if (AppUtils.isTrue(lottery.finish)){
                background.setBackgroundResource(R.color.text_color_gray);
            }
            if (prizeAdapter != null){
                prizeAdapter.setItems(lottery.prize_list);
            }
        }
    }

    @Override
    public void onCreateData(Bundle data) {
        super.onCreateData(data);
        Video video = (Video) data.getSerializable("key_video");
        if (video != null) {
            lottery = video.lottery;
            updateLotteryInfo();
        }
    }

    /**
     * Binds each Prize row. Rows are recycled, so each branch below resets the visibility,
     * colours, texts and click listener that the other branch sets.
     */
    class LotteryAdapter extends BaseRecyclerAdapter {
        public LotteryAdapter() {
            super(R.layout.item_flash_lottery_view);
        }

        @Override
        public LotteryViewHolder newViewHolder(View view,int viewType) {
            return new LotteryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LotteryViewHolder holder = (LotteryViewHolder) viewHolder;
            // items is the base adapter's list and is cast to Prize here, so it must hold only
            // Prize objects.
            final Prize prize = (Prize) items.get(position);
            // 奖品图片
            ImageLoader imageLoader = FlashLotteryFragment.this.getService(ImageLoader.class);
            imageLoader.loadImage(FlashLotteryFragment.this,holder.lotteryImage,prize.image,R.drawable.default_img);
            // 更新头像或奖品名称
            if (AppUtils.isTrue(prize.status)){
                holder.isOpenText.setText(prize.winner_comment);
                holder.isOpenText.setTextColor(ServiceLocator.getInstance().getService(ColorProvider.class).getColor(R.color.text_color_default));
                holder.userAvatar.setVisibility(View.VISIBLE);
                // 中奖者头像
                FlashLotteryFragment.this.getService(ImageLoader.class).loadImage(FlashLotteryFragment.this,holder.userAvatar,prize.winner_image,R.drawable.default_img);

              holder.targetNumBadge.setVisibility(View.GONE);
                holder.lotteryNumLabel.setText(R.string.winners);
                holder.lotteryNameText.setTextColor(getResources().getColor(R.color.color_orange_red));
                holder.lotteryNameText.setText(String.format(getString(R.string.congratulations),prize.winner,prize.num+prize.prize));
                // 更换为查看留言
                holder.prizeText.setText(R.string.Comment_on_the_content);
                // The listener captures this row's prize, so tapping opens the popup above the
                // tapped text with this winner's comment. The other branch clears the listener so
                // that a recycled row cannot show an old comment.
                holder.isOpenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showValuePopup(v,prize.winner_comment);
                    }
                });
            }else{
                holder.userAvatar.setVisibility(View.GONE);
                holder.isOpenText.setOnClickListener(null);
                holder.targetNumBadge.setVisibility(View.VISIBLE);
                holder.isOpenText.setTextColor(getResources().getColor(R.color.color_orange_red));
                holder.lotteryNumLabel.setText(R.string.comment_on_the_number_of);
                holder.isOpenText.setText(getString(R.string.did_not_open));
                holder.prizeText.setText(String.format(getString(R.string.The_value_of),prize.price));
                holder.lotteryNameText.setText(prize.title);
                holder.lotteryNameText.setTextColor(ServiceLocator.getInstance().getService(ColorProvider.class).getColor(R.color.text_color_default));

                // The first two rows each get their own badge background, and all later rows share
                // a third. For example, positions 0, 1 and 5 use bg_lottery_text,
                // bg_lottery_text_b and bg_lottery_text_a.
                if(position == 0){
                    holder.targetNumBadge.setBackgroundResource(R.drawable.bg_lottery_text);
                }else if(position == 1){
                    holder.targetNumBadge.setBackgroundResource(R.drawable.bg_lottery_text_b);
                }else{
                    holder.targetNumBadge.setBackgroundResource(R.drawable.bg_lottery_text_a);
                }
                // As with join_num, appending "" turns the value into text before setText is
                // called.
                holder.targetNumBadge.setText(prize.target_num+"");
            }

            // The arrow is hidden only on the row whose position equals getItemCount() minus one.
            // It is set both ways because rows are recycled.
            if (position == getItemCount()-1){
                holder.arrowImage.setVisibility(View.GONE);
            }else{
                holder.arrowImage.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding a row needs no
         * findViewById calls.
         */
        class LotteryViewHolder extends BaseViewHolder {
            private CircularImage userAvatar;
            private TextView targetNumBadge;
            private TextView lotteryNumLabel;
            private ImageView arrowImage;
            private ImageView lotteryImage;
            private TextView lotteryNameText;
            private TextView prizeText;
            private TextView isOpenText;

            public LotteryViewHolder(View itemView) {
                super(itemView);
                userAvatar = (CircularImage) itemView.findViewById(R.id.ci_user);
                targetNumBadge = (TextView) itemView.findViewById(R.id.lottery_num);
                lotteryNumLabel = (TextView) itemView.findViewById(R.id.tv_lottery_num);
                arrowImage = (ImageView) itemView.findViewById(R.id.iv_arrow);
                lotteryImage = (ImageView) itemView.findViewById(R.id.iv_lottery);
                lotteryNameText = (TextView) itemView.findViewById(R.id.tv_lottery_name);
                prizeText = (TextView) itemView.findViewById(R.id.tv_prize);
                isOpenText = (TextView) itemView.findViewById(R.id.tv_is_open);
            }
        }
    }
}
