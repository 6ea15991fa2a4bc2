/*
 * Shows an anchor's shops as an image list on an overlay panel, and opens a shop's link in
 * whichever app handles ACTION_VIEW when its row is tapped. The Anchor comes from the "anchor"
 * argument. If it is missing, an empty Anchor is used, and shops takes that anchor's shop_list.
 * The close button removes this fragment with a slide-out animation and clears
 * ActivityAnchorZone.isShop, which the recommend tab set when it opened the panel.
 */
package com.evtalor.threebears.fragment.module.anchor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtalor.framework.system.FragmentManagerHelper;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.anchor.ActivityAnchorZone;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.Anchor;
import com.evtalor.threebears.model.Shop;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class AnchorShopFragment extends BaseFragment {
    private List<Shop> shops;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_anchor_space_shop, container, false);
        Anchor anchor = (Anchor) getArguments().getSerializable("anchor");
        // A missing argument falls back to a blank Anchor, so shops becomes whatever a new Anchor
        // holds in shop_list.
        if (anchor == null) {
            anchor = new Anchor();
        }
        shops = anchor.shop_list;
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cancel_fragment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this panel with the slide-out animation, then clears the host
                        // flag that AnchorRecommendFragment set when it opened the panel.
                        getSystem(FragmentManagerHelper.class)
                                .removeFragment(
                                        (Context) getActivity(),
                                        AnchorShopFragment.class,
                                        R.anim.fragment_out_from_y);
                        ((ActivityAnchorZone) getActivity()).isShop = false;
                    }
                });
        rootView.findViewById(R.id.parent).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // consumes clicks so they do not reach the views below
                    }
                });
        initShopList();
    }

    private void initShopList() {
        ListView list = (ListView) rootView.findViewById(R.id.listView);
        AutoLoadRefreshLayout loadView = (AutoLoadRefreshLayout) list
                .getParent();
        // The shop list is already in memory, so pull-to-refresh is turned off and finishLoad is
        // called right after setting the adapter to end the layout's loading state.
        loadView.setEnabled(false);
        ShopAdapter shopAdapter = new ShopAdapter(shops);
        list.setAdapter(shopAdapter);
        shopAdapter.notifyDataSetChanged();
        loadView.finishLoad();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // There is no header here, so position indexes shops directly. A null or empty
                // link makes the tap do nothing.
                if (shops.get(position).link != null
                        && !shops.get(position).link.equals("")) {
                    // Uri.parse does not check the link, so a malformed value only fails later,
                    // when no app matches the intent.
                    Uri uri = Uri.parse(shops.get(position).link);
                    // 创建Intent意图
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app can open this link
                    }
                }

            }
        });
    }

    class ShopAdapter extends ListBaseAdapter<Shop> {

        public ShopAdapter(List<Shop> list) {
            super(list);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // Rows are inflated against the list with attachToRoot false. With no holder, the
                // image view is looked up again on every bind.
                convertView = inflater.inflate(R.layout.item_shop_img,
                        viewGroup, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.shop_image);
            getSystem(ImageLoader.class).display(AnchorShopFragment.this, imageView, ((Shop) getItem(i)).image, R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
            return convertView;
        }
    }


}
