/*
 * Pops up a vertical list of text choices built from a list of strings, colouring the row at
 * selectedIndex with main_color and the rest white. Rows are built in onCreate, so the items,
 * padding and gravity must be set before the dialog is first shown. Tapping a row first tells the
 * OnItemClickListener, then recolours the rows to mark the tapped one, then dismisses. With
 * highlightOnClick, row 1 is marked only for a logged-in user.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.system.UserManager;

import java.util.List;

public class ExplorerDialog extends Dialog {
    private List<String> items;
    /**
     * 选中项的索引
     */
    private int selectedIndex;
    /**
     * Applied to the FrameLayout params of the row container, placing the list within the dialog
     * layout.
     */
    private int gravity;
    private LinearLayout container;
    /**
     * When true, row 1 is highlighted only after a login check; other rows are highlighted either
     * way.
     */
    private boolean highlightOnClick = false;

    private OnItemClickListener itemClickListener;
    private Context context;

    /**
     * Padding in pixels applied to every row; change it through setItemPadding before show().
     */
    private int paddingLeft = 60;
    private int paddingTop = 40;
    private int paddingRight = 60;
    private int paddingBottom = 40;
    /**
     * highlightItem recolours rows only while this is true; it starts true.
     */
    private boolean highlightEnabled = true;

    public ExplorerDialog(Context context, List<String> items,
                          OnItemClickListener l, int selectedIndex, int gravity) {
        super(context, R.style.my_pop_dialog);
        this.context = context;
        this.itemClickListener = l;
        this.items = items;
        this.gravity = gravity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explorer);
        // A tap outside closes the list without calling the item listener.
        setCanceledOnTouchOutside(true);
        populateItems();
    }

    public void setHighlightOnClick(boolean highlightOnClick) {
        this.highlightOnClick = highlightOnClick;
    }

    private void populateItems() {
        // A null list leaves the layout empty and container unset.
        if (items != null) {
            container = (LinearLayout) findViewById(R.id.parent);
            for (int index = 0; index < items.size(); ++index) {
                ExplorerTextView textView = new ExplorerTextView(context);
                // setDraLine(false) is applied only to the last row.
                if (index == items.size() - 1) {
                    textView.setDraLine(false);
                }
                // The view id equals the row index, so ids run from 0 to size-1.
                textView.setId(index);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                textView.setLayoutParams(params);
                textView.setPadding(paddingLeft, paddingTop, paddingRight,
                        paddingBottom);
                textView.setText(items.get(index));

                // Example: three items with selectedIndex 1 colour only the middle row main_color;
                // an index outside the list leaves every row white.
                if (index == selectedIndex) {
                    textView.setTextColor(context.getResources().getColor(R.color.main_color));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.color_white));
                }
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(new ExplorerItemClickListener(index));
                container.addView(textView);
            }

            // The cast requires the view with id parent to sit inside a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
                    .getLayoutParams();
            params.gravity = gravity;
        }
    }

    public interface OnItemClickListener {
        /**
         * 处理点击事件
         *
         * @param position 索引
         * @param v        控件
         * @param dialog   当前dialog
         */
        void onItemClick(int position, View v, Dialog dialog);
    }

    class ExplorerItemClickListener implements
            android.view.View.OnClickListener {

        /**
         * Row index captured at build time, reported to the listener and used to pick the row to
         * highlight.
         */
        private int position;

        public ExplorerItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing: no highlight and no dismiss.
            if (itemClickListener != null) {
                // The listener runs before the highlight and the dismiss, so it still gets the
                // open dialog.
                itemClickListener.onItemClick(position, v, ExplorerDialog.this);
                if (highlightOnClick) {
                    // A logged-out user tapping row 1 gets a toast and keeps the old highlight,
                    // but the listener has already been called and the dialog still closes.
                    if (position == 1) {
                        if (ServiceLocator.getInstance().getService(
                                UserManager.class).isLoggedIn()) {
                            highlightItem(position);
                        } else {
                            ToastUtils.show("请先登录!");
                        }
                    } else {
                        highlightItem(position);
                    }
                } else {
                    highlightItem(position);
                }
                dismiss();
            }
        }
    }

    /**
     * Only rows built afterwards use these values, so call this before the first show().
     */
    public void setItemPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /**
     * 高亮处理点击事件的元素
     *
     * @param index 子视图索引
     */
    private void highlightItem(int index) {
        if (highlightEnabled) {
            // Relies on the row index matching the child position in container, which holds
            // because populateItems adds rows in list order.
            for (int i = 0; i < container.getChildCount(); ++i) {
                if (i == index) {
                    ((TextView) container.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.main_color));
                } else {
                    ((TextView) container.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.color_white));
                }
            }
        }
    }
}
