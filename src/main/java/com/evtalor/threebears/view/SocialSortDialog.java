/*
 * Offers three sort orders for the community list and reports the one picked to a SortListener. A
 * touch outside closes this dialog, unlike the other dialogs in this package.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evtalor.threebears.R;

/**
 * 社区排序弹框
 */

public class SocialSortDialog extends Dialog {

    private Context context;
    private SortListener listener;

    public SocialSortDialog(Context context, SortListener listener) {
        super(context, R.style.my_pop_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_social);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        // The first argument is a display label and the second is the key send, reply or hot.
        // Clicks do not dismiss the dialog, so the listener has to close it.
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortSelected("最新发帖", "send");
            }
        });

        findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortSelected("最新回复", "reply");
            }
        });

        findViewById(R.id.hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSortSelected("热门帖子", "hot");
            }
        });
    }

    public interface SortListener {
        void onSortSelected(String type, String sortName);
    }
}
