/*
 * Binds PlaySingleEntity albums into a header/footer recycler adapter using the
 * item_user_create_album layout. The constructor computes one cover height from the screen width.
 * Every AlbumHolder applies that height to its cover when created, so all covers share it. Binding
 * loads the cover, sets the nickname, the title and the video_num label followed by the count, and
 * forwards row taps to the ItemClickListener when one is set.
 */
package com.evtalor.threebears.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.BaseViewHolder;
import com.evtalor.threebears.adapter2.HeadFootRecyclerAdapter;
import com.evtalor.threebears.model.PlaySingleEntity;

public class UserCreateVideoAdapter2 extends HeadFootRecyclerAdapter<UserCreateVideoAdapter2.AlbumHolder, PlaySingleEntity> {

    private Context context6;
    private ItemClickListener itemClickListener;
    /**
     * Half the screen width minus 10 dp; for example, a 1080 px wide screen where 10 dp is 30 px
     * gives 1080/2 - 30 = 510 px.
     */
    private int coverHeight;

    /**
     * Base-class factory hook that delegates to createHolder.
     */
    @Override
    public BaseViewHolder newViewHolder(View view, int viewType) {
        return createHolder(view, viewType);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public UserCreateVideoAdapter2(Context context) {
        super(R.layout.item_user_create_album);
        context6 = context;
        coverHeight = ToastUtils.getScreenWidth() / 2 - ToastUtils.dp2px(10.0F);
    }

    public AlbumHolder createHolder(View view, int type) {
        return new AlbumHolder(view);
    }

    @Override
    public void bindItemView(AlbumHolder myHolder, final int position, int type) {
        final PlaySingleEntity item = getItem(position);
        ServiceLocator.getInstance().getService(ImageLoader.class)
                .loadImage(context6, myHolder.cover, item.getCover(), R.drawable.icon_user_default,
                        R.drawable.icon_user_default, R.drawable.icon_user_default);
        myHolder.nameText.setText(item.getNickname());
        myHolder.titleText.setText(item.getTitle());
        myHolder.numsText.setText(context6.getString(R.string.video_num) + item.getVideoNum());

        if (itemClickListener != null) {
            myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time.
                    itemClickListener.onItemClick(position);
                }
            });
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A non-static inner class, so it reads coverHeight from the adapter instance that creates it.
     */
    class AlbumHolder extends BaseViewHolder {

        ImageView cover;
        TextView nameText;
        TextView titleText;
        TextView numsText;
        View rootView;

        public AlbumHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            nameText = (TextView) itemView.findViewById(R.id.name);
            numsText = (TextView) itemView.findViewById(R.id.nums);
            titleText = (TextView) itemView.findViewById(R.id.title);
            rootView = itemView;

            cover.getLayoutParams().height = coverHeight;
        }
    }
}
