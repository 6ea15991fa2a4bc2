/*
 * Lists the current user's playlists below a "create" header row, and adds the playing video to
 * whichever playlist is tapped. The create row opens CreatePlayTableActivity; a later
 * "add_album_success" event on the EventBus carries the new playlist to createSuccess, which adds
 * the video to it too. The bus registration lasts from onCreate to onDestroy, covering the
 * fragment's whole life rather than just its view. Every add request ends by closing the panel
 * through the host activity and reloading the list from its first page.
 */
package com.evtalor.threebears.fragment.module.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.userinfo.CreatePlayTableActivity;
import com.evtalor.threebears.adapter.OnItemClickListener;
import com.evtalor.threebears.adapter.PlaySingleAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.AlbumListRequest;
import com.evtalor.threebears.model.request.AlbumVideoAddRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.util.SnackbarUtils;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PlayQueueFragment extends BaseFragment {
    private AutoLoadRefreshLayout refreshLayout;
    private PlaySingleAdapter queueAdapter;

    private Video video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        video = (Video) getArguments().getSerializable("key_video");
        // Registering here and unregistering in onDestroy keeps createSuccess reachable even while
        // the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so layout attributes on the layout's root element are not
        // applied.
        rootView = (ViewGroup) this.inflater.inflate(R.layout.fragment_player_queue, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cancel_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FlashFragmentHost)getActivity()).hideFlashFragment();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
        // The create row is added as a list header before the adapter is set.
        listView.addHeaderView(createHeaderView());
        queueAdapter = new PlaySingleAdapter(this);
        listView.setAdapter(queueAdapter);
        queueAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position comes from the adapter's own listener and is used directly as an index
                // into its items.
                PlaySingleEntity entity = queueAdapter.getItem(position);
                addToQueue(entity.getId());
            }
        });

        // The first load starts before the paging listener is attached.
        loadQueue(true);

        refreshLayout.setOnAutoRefreshListener(new AutoLoadRefreshLayout.OnPagingListener() {
            @Override
            public void onRefresh() {
                loadQueue(true);
            }

            @Override
            public void onLoadMore(AutoLoadRefreshLayout frameLayout, View currentView, int pageIndex) {
                loadQueue(false);
            }
        });

    }

    private View createHeaderView(){
        View headerView = inflater.inflate(R.layout.item_queue_view,null);
        ((ImageView)headerView.findViewById(R.id.iv_img)).setImageResource(R.drawable.icon_album_add);
        ((TextView)headerView.findViewById(R.id.tv_title)).setText(R.string.dialog_title);
        headerView.findViewById(R.id.tv_video_num).setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Opens the create screen with the extra "type" set to "1".
                bundle.putString("type","1");
                AppUtils.startActivity(getActivity(),CreatePlayTableActivity.class, bundle);
            }
        });
        return headerView;
    }

    /**
     * Called by EventBus for events tagged "add_album_success", not by this class. It adds the
     * video to the new playlist and reports the click to StatisticsService.
     */
    @Subscriber(tag = "add_album_success")
    private void createSuccess(PlaySingleEntity entity){
        addToQueue(entity.getId());
        getSystem(StatisticsService.class).report("btn_click","1","4");
    }

    /**
     * Each add sends one multi item holding the current video's id with status 1.
     */
    private void addToQueue(String albumId){
        AlbumVideoAddRequest request = new AlbumVideoAddRequest();
        request.id = albumId;
        request.multi = new ArrayList<>();
        AlbumVideoAddRequest.AlbumMultiItem item = request.new AlbumMultiItem();
        item.id = video.id;
        item.status = 1;
        request.multi.add(item);
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(),request,new BaseRequestCallback<String>(){
            @Override
            public void onSuccess(String successCode, ResponseError error) {
                super.onSuccess(successCode,error);
                // Success and failure both show the message carried by the ResponseError.
                SnackbarUtils.showMessage(error.message);

            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                SnackbarUtils.showMessage(error.message);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ((FlashFragmentHost)getActivity()).hideFlashFragment();
                loadQueue(true);
            }

        });

    }

    private void loadQueue(final boolean refresh){
        // A refresh resets paging so the request asks for the first page; a load-more uses the
        // page counter that refreshLayout has already advanced. The callbacks then choose between
        // replacing and appending with isFirstPage rather than the refresh flag.
        if (refresh){
            refreshLayout.resetPaging();
        }
        AlbumListRequest request = new AlbumListRequest();
        // Needs a logged-in user, since the playlists are requested by the user's id.
        request.id = ServiceLocator.getInstance().getService(UserManager.class).user.getId();
        request.page = "" + refreshLayout.getPageCount();
        request.pagesize = "" + refreshLayout.getPageSize();
        ServiceLocator.getInstance().getService(HttpService.class).request(getActivity(),request,new BaseRequestCallback<List<PlaySingleEntity>>(){
            @Override
            public void onSuccess(List<PlaySingleEntity> models, ResponseError error) {
                super.onSuccess(models,error);
                refreshLayout.setLoadOver(models);
                if (refreshLayout.isFirstPage()){
                    queueAdapter.setItems(models);
                }else {
                    queueAdapter.addItems(models);
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                // A failed first page goes through onSuccess with an empty list, so the list is
                // cleared; a failed later page leaves the loaded rows in place. finishLoad runs in
                // both cases.
                if (refreshLayout.isFirstPage()){
                    onSuccess(new ArrayList<PlaySingleEntity>(),error);
                }
                refreshLayout.finishLoad();
            }
        });
    }

    @Override
    public void onCreateData(Bundle bundle) {
        super.onCreateData(bundle);

        // Unlike the base class call, this needs a non-null bundle holding "key_video"; it also
        // relies on refreshLayout having been set in onViewCreated.
        video = (Video) bundle.getSerializable("key_video");
        refreshLayout.resetPaging();
        loadQueue(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
