/*
 * Lists the skins saved on the device so they can be deleted, reading them from the host's
 * SkinProvider store instead of the network. setupRecyclerView sets up the divider and a
 * SkinAdapter, and the first layout pass triggers loadSkins. loadSkins drops entries with id "-1",
 * gives the rest status 4 and hands them to the adapter, or backs out of the screen when too few
 * are stored. A "change_skin" event rebuilds the divider in the new color and reloads the list.
 */
package com.evtalor.threebears.fragment.module.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.SkinAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.model.resp.RespSkin;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentSkinDelete extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private SkinAdapter skinAdapter;
    private String tag = "FragmentSkinDelete";
    private FragmentChangeSkin.SkinProvider skinProvider;
    private DividerItemDecoration itemDecoration;

    public static Fragment newInstance() {
        FragmentSkinDelete fragmentSkinDelete = new FragmentSkinDelete();
        return fragmentSkinDelete;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements
        // FragmentChangeSkin.SkinProvider; loadSkins reads its store.
        skinProvider = (FragmentChangeSkin.SkinProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and unregistered in onDestroy(), so the "change_skin" subscriber is live
        // only between these two points.
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.recycler_view, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (skinAdapter != null) {
            skinAdapter.release();
            skinAdapter = null;
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(FragmentSkinDelete.this, view);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        itemDecoration = new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line), AppUtils.dpToPx(0.5f), 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        skinAdapter = new SkinAdapter(this);
        mRecyclerView.setAdapter(skinAdapter);
        // Waits for the first layout pass before loading; the listener removes itself, so this
        // path loads only once.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger2.log(tag, "onGlobalLayout: ");
                mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadSkins();
            }
        });
    }

    @Subscriber(tag = "change_skin")
    private void changeSkin(boolean changeSkin) {
        // Acts only on a true payload after the view and divider exist; the divider is recreated
        // because its color is fixed when it is built.
        if (changeSkin && mRecyclerView != null && itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line), AppUtils.dpToPx(0.5f), 1);
            mRecyclerView.addItemDecoration(itemDecoration);
            loadSkins();
        }
    }

    private void loadSkins() {
        PrefsStore<List<RespSkin>> sharedPreUtil = skinProvider.getSharedPreUtil();
        List<RespSkin> data = sharedPreUtil.load();
        // The size check needs more than one stored entry. For a stored list [D, A, B] where D has
        // id "-1", D is removed and i steps back so A is not skipped, and A and B get status 4,
        // leaving [A, B]. With one entry or none the activity goes back instead.
        if (data != null && data.size() > 1) {//成功解析已下载的皮肤列表
            for (int i = 0; i < data.size(); i++) {
                RespSkin respSkin = data.get(i);
                if("-1".equals(respSkin.id)){//移除id为-1的皮肤
                    data.remove(respSkin);
                    i--;
                }else{
                    respSkin.status = 4;
                }

            }
            // The filtered list is only shown; loadSkins does not save it back to the store.
            skinAdapter.setItems(data);
        } else {
            getActivity().onBackPressed();
        }
    }
}
