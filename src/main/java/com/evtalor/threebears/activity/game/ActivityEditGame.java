/*
 * Lets the user browse game menu entries and rearrange them into a pinned list and an "other"
 * list, both received through the intent. In normal mode a single group shows all games in one
 * grid, and tapping one returns its id as the activity result. The "管理" menu item switches to edit
 * mode, which shows two groups: the pinned grid, which can be dragged, and the others. Tapping a
 * game there moves it to the other list and changes its status. Pressing "完成" sends every game's
 * id and status to the server and returns to normal mode. The adapters share showGames,
 * otherGames, isEditMode and gridItemSize with the activity, and a "loginCallBack" event reloads
 * both lists from the server.
 */
package com.evtalor.threebears.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.framework.system.ApiResponse;
import com.evtalor.framework.system.HttpSystem;
import com.evtalor.framework.system.ResponseListener;
import com.evtalor.framework.system.SystemManager;
import com.evtalor.framework.util.Logger;
import com.evtalor.framework.util.ScreenUtils;
import com.evtalor.framework.widget.BaseListAdapter;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter.BaseItemAdapter;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.threebears.model.resp.Game;
import com.evtalor.threebears.model.User;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.DragGridView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ActivityEditGame extends BaseToolBarActivity
{
	private String logTag= "ActivityEditGame";
	ExpandableListView expandableListView;
	/**
	 * Intent extra keys; the same names are read as arrays from the server's menu response in
	 * onLoginEvent.
	 */
	public static final String SHOW_GAME_MENUS_KEY = "mShowGameMenus";
	public static final String OTHER_GAME_MENUS_KEY = "mOtherGameMenus";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// getSerializableExtra returns null when an extra is absent, so either list can be null
		// here.
		showGames = (ArrayList) getIntent().getSerializableExtra(SHOW_GAME_MENUS_KEY);
		otherGames = (ArrayList) getIntent().getSerializableExtra(OTHER_GAME_MENUS_KEY);
		// Drops the first pinned entry when the list has any; for example, [A, B, C] becomes [B,
		// C].
		if (!AppUtils.isEmpty(showGames))
			showGames.remove(0);
		
		Logger.log(logTag," 置顶："+AppUtils.toText((Collection) showGames)+" 其他"+AppUtils.toText((Collection) otherGames));
		setContentView(R.layout.activity_edit_game);
		initExpandableList();
		
	}
	private int gridItemSize;
	
	private void initExpandableList()
	{
		// Cell side is the screen width minus 1 dp, split in three with integer division; for
		// example, a 1080 px screen where 1 dp is 3 px gives (1080 - 3) / 3 = 359 px.
		gridItemSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(1.0F)) / 3;
		expandableListView = (ExpandableListView)findViewById(R.id.expand_view);
		expandAdapter = new ExpandableGameAdapter();
		expandableListView.setAdapter(expandAdapter);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Consuming every group click stops groups from collapsing.
				return true;
			}
		});
		// Groups start collapsed, so each one is expanded to show its single child, the grid.
		for (int i = 0; i < expandAdapter.getGroupCount(); i++)
		{
			expandableListView.expandGroup(i);
		}
	}
	
	
	@Override
	public String initToolBar(Toolbar mToolBar)
	{
		return "全部频道";
	}

	


	private MenuItem manageMenuItem;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		manageMenuItem = menu.add("管理")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// The title doubles as mode state alongside isEditMode: "完成" means edit
						// mode is on, and tapping it saves and leaves edit mode.
						if (isDoneMode())
						{
							//完成
							saveMenu();
							isEditMode = false;
							item.setTitle("管理");
						} else
						{
							isEditMode = true;
							item.setTitle("完成");
						}
						// The group count switches between 1 and 2, so the groups are expanded
						// again after the refresh; otherwise the second group would appear
						// collapsed when edit mode starts.
						expandAdapter.notifyDataSetChanged();
						for (int i = 0; i < expandAdapter.getGroupCount(); i++)
						{
							expandableListView.expandGroup(i);
						}
						return false;
					}
				});
		manageMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	
	final boolean isDoneMode()
	{
		// True only while the item reads "完成", which is after entering edit mode.
		return "完成".equals(manageMenuItem.getTitle());
	}
	
	
	/**
	 * Builds {"menu": [{"id", "status"}, ...]} with the pinned games first and then the others,
	 * each with its current status. The request runs asynchronously, so the caller changes mode
	 * without waiting for a reply.
	 */
	final void saveMenu(){
		AppUtils.showLoading(this);
		JsonObject reqo= new JsonObject();
		JsonArray o = new JsonArray();
		if (!AppUtils.isEmpty(showGames))
			for (Game showGame : showGames)
			{
				JsonObject object = new JsonObject();
				object.addProperty("id", showGame.id);
				object.addProperty("status", showGame.status);
				o.add(object);
			}
		if (!AppUtils.isEmpty(otherGames))
			for (Game showGame : otherGames)
			{
				JsonObject object = new JsonObject();
				object.addProperty("id", showGame.id);
				object.addProperty("status", showGame.status);
				o.add(object);
			}
		reqo.add("menu", o);
		getSystem(HttpSystem.class).request(this, AppUtils.createUrl("Index", "setMenu", reqo), "INDEX_setMenu",false,false, new ResponseListener()
		{
			
			@Override
			public void onSuccess(ApiResponse result)
			{
			}
			
			@Override
			public void onError(Exception e)
			{
				// Errors are shown as a toast; the success callback does nothing.
				Toast.makeText(ActivityEditGame.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	ArrayList<Game> showGames;
	ArrayList<Game> otherGames;
	ExpandableGameAdapter expandAdapter;
	boolean isEditMode;
	class ExpandableGameAdapter extends BaseExpandableListAdapter
	{
		@Override
		public int getGroupCount()
		{
			// One group in normal mode, two in edit mode: group 0 is the pinned list and group 1
			// the rest.
			return isEditMode ? 2:1;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			return 1;
		}
		
		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}
		
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			// In normal mode the header is an empty view set to GONE, so only the grid shows. In
			// edit mode a header layout is inflated on every call and convertView is not reused.
			if (!isEditMode)
			{
				if (convertView==null)
					convertView = new View(ActivityEditGame.this);
				convertView.setVisibility(View.GONE);
			}else{
				if (groupPosition == 0)
					convertView = inflater.inflate(R.layout.edit_group_0, parent, false);
				else{
					convertView = inflater.inflate(R.layout.edit_group_view1, parent, false);
				}
			}
			
			return  convertView;
			
			
			
			
			
		}
		
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Each group's single child is one DragGridView, which gets a new adapter and click
			// listener on every call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.drag_grid_view, parent, false);
			DragGridView gridView = (DragGridView)convertView.findViewById(R.id.draggridview);
			/**是否处于编辑状态**/
			if (isEditMode)
			{
				SelectableGameAdapter adapter = new SelectableGameAdapter();
				if (groupPosition == 0)
				{
					// Only the pinned grid allows dragging.
					gridView.setCanDrag(true);
					adapter.setData(showGames);
				}
				else{
					gridView.setCanDrag(false);
					adapter.setData(otherGames);
				}
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// A tap moves the game to the end of the other list and sets its status to
						// that list's, "1" pinned or "0". The refresh then rebuilds both grids.
						if (groupPosition == 0){
							// For example, tapping position 1 in a pinned list [A, B, C] leaves
							// [A, C] and puts B at the end of otherGames with status "0".
							otherGames.add(showGames.remove(position));
							otherGames.get(otherGames.size() - 1).status = "0";
						} else{
							showGames.add(otherGames.remove(position));
							showGames.get(showGames.size() - 1).status = "1";
						}
						
						expandAdapter.notifyDataSetChanged();
					}
				
				});
				
				
				
			}else{
				
				// Normal mode lists pinned games first and then the others, so a grid position
				// indexes this combined list. Both lists must be non-null here, or addAll throws.
				List<Game> gameList=new ArrayList<Game>();
				gameList.addAll(showGames);
				gameList.addAll(otherGames);
				gridView.setCanDrag(false);
				final GameGridAdapter adapter=new GameGridAdapter(gameList);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Game item = (Game)adapter.getItem(position);
						// The chosen game's id is returned under "id" before the activity closes.
						setResult(RESULT_OK, new Intent().putExtra("id", item.id));
						finish();
					}
				});
			}
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	
	class GameGridAdapter extends BaseListAdapter<Game>{
		public GameGridAdapter(List<Game> data)
		{
			super(data);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder=null;
			if (convertView == null)
			{
				// The size is set only when the cell is first inflated; recycled cells keep it.
				convertView = inflater.inflate(R.layout.item_fragment_main_gridview, parent, false);
				holder = new ItemHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.item_fragment_anchor_space_message_image);
				holder.title = (TextView)convertView.findViewById(R.id.item_fragment_anchor_space_message_anchor);
	
				holder.selectedIcon = (ImageView)convertView.findViewById(R.id.is_selected);
				// The selection icon is hidden in the plain grid and shown in the selectable grid.
				holder.selectedIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
				ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
				layoutParams.width=gridItemSize;
				layoutParams.height = gridItemSize;
				convertView.requestLayout();
			}else{
				holder = (ItemHolder)convertView.getTag();
			}
			
			
			Game game = (Game)getItem(position);
			SystemManager.getInstance().getSystem(ImageLoader.class).displayImage((Object) ActivityEditGame.this, holder.image, game.image);
			holder.title.setText(game.title);
			// AppUtils.isPinned decides from the status string: pinned games get a white
			// background, others the page background.
			convertView.setBackgroundResource(AppUtils.isPinned(game.status) ?R.color.color_white: R.color.page_bg);
			
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters from the default EventBus before the activity is destroyed, so the
		// loginCallBack subscriber receives no more events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Handles the "loginCallBack" event by reloading both lists from Index/menu, reading arrays
	 * under the same keys used for the intent extras, and then refreshing the grids.
	 */
	@Subscriber(tag = "loginCallBack")
	private void onLoginEvent(User user){
		Logger.log(logTag, "loginEvent ="+user);
		AppUtils.showLoading(this);
		JsonObject reqo = new JsonObject();
		getSystem(HttpSystem.class).request(this, AppUtils.createUrl("Index", "menu", reqo), "menu", false, true, new ResponseListener()
		{
			
			@Override
			public void onSuccess(ApiResponse result)
			{
				JsonObject json = result.json;
				// The anonymous TypeToken subclass keeps the generic type ArrayList<Game>, which
				// Gson needs because of type erasure.
				Type type = new TypeToken<ArrayList<Game>>()
				{
				
				}.getType();
				showGames=new Gson().fromJson(json.get(SHOW_GAME_MENUS_KEY),type);
				otherGames=new Gson().fromJson(json.get(OTHER_GAME_MENUS_KEY),type);
				expandAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void onError(Exception e)
			{
				Toast.makeText(ActivityEditGame.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * View holder stored in the cell's tag; both grid adapters use it.
	 */
	class ItemHolder
	{
		ImageView image;
		TextView title;
		ImageView selectedIcon;
		
	}
	
	class SelectableGameAdapter extends BaseItemAdapter<Game>
	{
		
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_fragment_main_gridview, parent, false);
				holder = new ItemHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.item_fragment_anchor_space_message_image);
				holder.title = (TextView)convertView.findViewById(R.id.item_fragment_anchor_space_message_anchor);
				holder.selectedIcon = (ImageView)convertView.findViewById(R.id.is_selected);
				holder.selectedIcon.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
				ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
				layoutParams.width=gridItemSize;
				layoutParams.height =gridItemSize;
				convertView.requestLayout();
			} else
			{
				holder = (ItemHolder)convertView.getTag();
			}
			
			Game game = (Game)getItem(position);
			SystemManager.getInstance().getSystem(ImageLoader.class).displayImage((Object) ActivityEditGame.this, holder.image, game.image);
			holder.title.setText(game.title);
			// A pinned game marks its icon as selected, which drives how the icon looks in edit
			// mode.
			holder.selectedIcon.setSelected(AppUtils.isPinned(game.status));
			
			Logger.log("First", position +" "+ holder.selectedIcon.isSelected() +" "+ convertView.isSelected()+" "+String.valueOf(convertView.getClass()));
			return convertView;
		}
	}
	
}
