/*
 * Shows a list of strings in a dialog that closes when the user touches outside it. The
 * constructor builds the ListView and its adapter, so setContentPadding works before the dialog is
 * first shown. onCreate, which runs on the first show, installs the list and sizes the window.
 */
package com.evtalor.threebears.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtalor.threebears.R;

import java.util.List;

/**
 * 筛选弹框
 * A list of filter titles; a tap goes to the item click listener, which dismisses the popup
 * itself. The popup is widthNumerator / widthDenominator of the screen wide, e.g. 2, 5 gives two
 * fifths.
 */
public class FilterPopup extends Dialog {

    private ListView listView;
    private int widthNumerator;
    private int widthDenominator;

    public FilterPopup(Context context, List<String> titles, AdapterView.OnItemClickListener listener,
                       int widthNumerator, int widthDenominator) {
        super(context, R.style.my_pop_dialog);
        this.widthNumerator = widthNumerator;
        this.widthDenominator = widthDenominator;
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The width multiplies before it divides: a 1080 px screen with 2 and 5 gives 2160 / 5 =
        // 432 px. A denominator of 0 throws ArithmeticException here.
        getWindow().setLayout(screenWidth * widthNumerator / widthDenominator,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Padding around the list, in px.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
    }
}
