/*
 * Lists the teams and players returned for one id and opens the matching screen when a row is
 * tapped. onCreateView reads the id, sets up the list and calls loadTeams, which fetches the whole
 * list in one request with no paging. Pull-to-refresh calls loadTeams again, and each successful
 * response replaces the adapter's items. TeamAdapter binds logo, name, title and content, and
 * routes a click by the item's type.
 */
package com.evtalor.threebears.fragment.module.match;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.activity.match.ActivityMatchTeam;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.GameInfo;
import com.evtalor.threebears.model.request.IdQueryRequest;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.circular.CircularImage;
import com.evtalor.threebears.view.refreshload.AutoLoadRefreshLayout;

import java.util.List;

public class MatchTeamFragment extends BaseFragment {

	/**
	 * Id from the arguments, sent as the request id; nothing here changes it after onCreateView.
	 */
	private String teamId;

	private TeamAdapter adapter;

	private AutoLoadRefreshLayout refreshLayout;
    /**
     * Player page for type "2" items; the item id is added as the player_id query parameter.
     */
    private String playerUrl="http://api.matchportal.example/h5/comp/player.html";
	public static MatchTeamFragment newInstance(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		MatchTeamFragment fragment = new MatchTeamFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_match_team, container, false);
		teamId = getArguments().getString("id");
		// initViews has to run before loadTeams, because the callback uses refreshLayout and
		// adapter.
		initViews(rootView);
		loadTeams();
		return rootView;
	}

	private void loadTeams() {
		IdQueryRequest request = new IdQueryRequest("Competition", "teams");
		request.id = teamId;
		getSystem(HttpService.class).execute(getActivity(), request, new BaseRequestCallback<List<GameInfo>>() {
			@Override
			public void onSuccess(List<GameInfo> data, ResponseError e) {
				super.onSuccess(data, e);
				// Every success replaces the whole list, since the request asks for no page.
				refreshLayout.setLoadOver(data);
				adapter.setItems(data);
			}
			
			@Override
			public void onError(ResponseError e) {
				super.onError(e);
				// On failure the previous rows stay and only the refresh indicator is ended.
				refreshLayout.finishLoad();
			}
		});

	}

	private void initViews(View rootView) {
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		// The list must sit directly inside an AutoLoadRefreshLayout; any other parent makes this
		// cast throw.
		refreshLayout = (AutoLoadRefreshLayout) listView.getParent();
		adapter = new TeamAdapter();
		listView.setAdapter(adapter);
		// Only a refresh listener is set, so there is no load-more; each refresh reloads the full
		// list.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTeams();
			}
		});
	}
	class TeamAdapter extends ListBaseAdapter<GameInfo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeamViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is passed in; a recycled row takes its
			// holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_match_team, null);
				viewHolder = new TeamViewHolder();
				viewHolder.logo = (CircularImage) convertView.findViewById(R.id.logo);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TeamViewHolder) convertView.getTag();
			}
			final GameInfo info = getItems().get(position);
			getService(ImageLoader.class).displayImage(getActivity(), viewHolder.logo, info.getLogo(), R.drawable.default_img,
					R.drawable.default_img, R.drawable.default_img);
			viewHolder.name.setText(info.getName());
			viewHolder.title.setText(info.getTitle());
			viewHolder.content.setText(info.getContent());
			// The listener is set again on every bind so a recycled row opens the item it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Type "1" opens the team screen with the id; type "2" opens the player web
					// page with the logo as share image; other types open nothing but are still
					// logged with category "1".
					switch (info.getType()){
						case "1":
							bundle.putString("id", info.getId());
							AppUtils.startActivity(getActivity(), ActivityMatchTeam.class, bundle);
							break;
						case "2":
							bundle.putString("url", playerUrl+ "?player_id=" + info.getId());
							bundle.putString("title", "WebView");
							bundle.putString("share_img", info.getLogo());
							bundle.putBoolean("share_enable", true);
							AppUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
							break;
					}
					getService(StatisticsService.class).logClick("team_click",info.getId(), "1", info.getType());
				}
			});



			return convertView;
		}

		class TeamViewHolder {
			private CircularImage logo;
			private TextView name;
			private TextView title;
			private TextView content;
		}

	}
}
