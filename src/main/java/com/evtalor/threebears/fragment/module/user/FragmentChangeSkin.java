/*
 * Shows the skins available from the server in a vertical list and keeps them in step with skins
 * saved on the device. setupRecyclerView sets up the divider, a SkinAdapter and the refresh
 * layout, then waits for the first layout pass to call loadSkins. loadSkins sends a
 * SkinListRequest through HttpService with caching on. mergeSkins takes each non-null response,
 * puts the host's default skin first, swaps in matching saved skins with new status values and
 * writes the saved list back through the host's PrefsStore. A "change_skin" event recolors the
 * divider and reloads the list.
 */
package com.evtalor.threebears.fragment.module.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.SkinAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.SkinListRequest;
import com.evtalor.threebears.model.resp.RespSkin;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.PrefsStore;
import com.evtalor.threebears.view.decoration.DividerItemDecoration;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentChangeSkin extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private SkinAdapter skinAdapter;
    private AutoLoadRefreshLayout refreshLayout;
    private String tag = "FragmentChangeSkin";
    private SkinProvider host;
    /**
     * Kept so changeSkin can remove the current divider before adding a recolored one; without the
     * removal every skin change would stack one more divider on the list.
     */
    private DividerItemDecoration itemDecoration;

    /**
     * The activity hosting this fragment or FragmentSkinDelete must implement this, since both
     * cast their Context to it in onAttach; getSharedPreUtil gives the store of skins saved on the
     * device.
     */
    public interface SkinProvider {
        RespSkin getDefaultSkin();

        PrefsStore<List<RespSkin>> getSharedPreUtil();

    }

    public static Fragment newInstance() {
        return new FragmentChangeSkin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy(). The "change_skin" subscriber below only fires
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement SkinProvider; mergeSkins
        // needs this reference for every response.
        host = (SkinProvider) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_autoload_recycler, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The layout must place the recycler view directly inside an AutoLoadRefreshLayout, or
        // this cast fails.
        refreshLayout = (AutoLoadRefreshLayout) mRecyclerView.getParent();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        itemDecoration = new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line), AppUtils.dpToPx(0.5f), 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        skinAdapter = new SkinAdapter(this);
        mRecyclerView.setAdapter(skinAdapter);
        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadSkins(false);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout refreshLayout, View content, int statusType) {

            }
        });
        // Runs the first load only after the first layout pass, reading the cache first; the
        // listener removes itself, so later layouts do not reload.
        refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger2.log(tag, "onGlobalLayout: ");
                refreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadSkins(true);
            }
        });
    }

    /**
     * Ignores a false payload and any event before the view and divider exist. The divider is
     * rebuilt because its color is read from ColorProvider only when it is created, and the reload
     * recomputes statuses against the new current skin path.
     */
    @Subscriber(tag = "change_skin")
    private void changeSkin(boolean changeSkin) {
        if (changeSkin && mRecyclerView != null && itemDecoration != null) {
            mRecyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = new DividerItemDecoration(getSystem(ColorProvider.class).getColor(R.color.color_line), AppUtils.dpToPx(0.5f), 1);
            mRecyclerView.addItemDecoration(itemDecoration);
            loadSkins(true);
        }
    }

    /**
     * cachePre only chooses whether the cache is read first; caching itself is enabled on every
     * request sent from here.
     */
    private void loadSkins(boolean cachePre) {
        SkinListRequest req = new SkinListRequest();
        req.setCacheEnabled(true);
        req.setReadCacheFirst(cachePre);
        getSystem(HttpService.class).send(this, req, new BaseRequestCallback<List<RespSkin>>() {

            @Override
            public void onResponse(List<RespSkin> data, ResponseError err) {
                super.onResponse(data, err);
                Logger2.log(tag, "onResponse: " + Thread.currentThread());
                // mergeSkins edits this list in place, adding the default skin and replacing
                // entries with saved objects.
                if (data != null) {
                    mergeSkins(data);
                }
            }

            @Override
            public void onSuccess(List<RespSkin> data, ResponseError err) {
                super.onSuccess(data, err);
                Logger2.log(tag, "onSuccess: " + Thread.currentThread());
                skinAdapter.setItems(data);
                refreshLayout.setLoadOver(data);
            }

            @Override
            public void onError(ResponseError error) {
                super.onError(error);
                showToast(error.message);
                refreshLayout.finishLoad();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                Logger2.log(tag, "onComplete: " + Thread.currentThread());
            }
        });
    }

    /**
     * 将内存中保存好的已经下载的皮肤合并进最新的下载列表中
     */
    private void mergeSkins(List<RespSkin> data) {

        // Worked case: server list [A, B] becomes [D, A, B], with the host default skin D in
        // front. Take saved list [D, A] and a current skin path equal to A.filePath. D gets status
        // 1. A gets 5 if its id is "-1" or its file exists, and 2 otherwise. B is not in the saved
        // list and gets 2.
        data.add(0, host.getDefaultSkin());
        PrefsStore<List<RespSkin>> sharedPreUtil = host.getSharedPreUtil();
        List<RespSkin> oldSaveSkins = sharedPreUtil.load();
        Logger2.log(tag, "updateData: " + oldSaveSkins);

        for (int i = 0; i < data.size(); i++) {
            RespSkin newskin = data.get(i);
            boolean pre = false;
            // When nothing was saved (null), every entry, the default included, ends with status
            // 2.
            if (oldSaveSkins != null) {
                for (int j = 0; j < oldSaveSkins.size(); j++) {
                    RespSkin oldSkin = oldSaveSkins.get(j);
                    if (oldSkin.equals(newskin)) {
                        String currentSkinPath = getSystem(ColorProvider.class).getCurrentSkinPath();
                        if(TextUtils.equals(currentSkinPath, oldSkin.filePath)){//是当前加载的皮肤
                            // An id of "-1" counts as present without a disk check; any other
                            // current skin needs its file to exist.
                            if("-1".equals(oldSkin.id) || new File(oldSkin.filePath).exists()){
                                oldSkin.status = 5;
                            }else{
                                oldSkin.status = 2;
                            }

                        }else{
                            oldSkin.status = 1;
                        }
                        pre = true;
                        // The remove and re-insert leave the saved list the same length, so index
                        // j stays inside it.
                        oldSaveSkins.remove(oldSkin);
                        oldSaveSkins.add(j, oldSkin);
                        // The saved object takes position i in data, so data carries the saved
                        // instance and its new status.
                        data.remove(newskin);
                        data.add(i, oldSkin);
                    }
                }
            }
            if (!pre) {//预存储的皮肤中没有当前皮肤则设为可下载状态
                newskin.status = 2;
            }
        }
        // The saved list is written back with the updated statuses; when nothing was stored, null
        // is passed to save.
        sharedPreUtil.save(oldSaveSkins);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so change_skin events stop reaching this fragment.
        EventBus.getDefault().unregister(this);
        if (skinAdapter != null) {
            skinAdapter.release();
            skinAdapter = null;
        }
    }
}
