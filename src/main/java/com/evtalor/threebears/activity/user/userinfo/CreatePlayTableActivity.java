/*
 * Creates a new play list. onCreate reads a type extra and fetches the category menus; the
 * category row opens a single-choice dialog built from those menus that sets cateId. The toolbar
 * confirm item sends an AlbumAddRequest with the encoded title and cateId. On success the response
 * becomes a PlaySingleEntity, which is recorded in statistics with the type and posted on the
 * event bus under add_album_success, and then the screen closes.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.request.AlbumAddRequest;
import com.evtalor.threebears.model.request.AlbumMenuRequest;
import com.evtalor.threebears.model.resp.ColumnInfo;
import com.evtalor.threebears.model.resp.RespAlbumMenu;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.util.AppUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

public class CreatePlayTableActivity extends BaseToolBarActivity {
    @BindView(R.id.et_title)
    EditText mEdit;//节目单标题
    @BindView(R.id.iv_cancel)
    ImageView mClear;//清除文字按钮
    @BindView(R.id.tv_play_tab_type)
    TextView mType;//节目单类型
    @BindView(R.id.rl_choice_table_type)
    RelativeLayout mChoiceType;//选择节目单类型按钮

    /**
     * Passed through only to the statistics event on success.
     */
    private String type;//建单类型
    private String tag = "CreatePlayTableActivity";

    AlertDialog typeDialog;
    /**
     * Stays null until the menu request succeeds; until then the category row does nothing.
     */
    private List<RespAlbumMenu> albumMenus;
    /**
     * Starts at 0 and is kept across dialog reopenings, so the dialog opens with the last checked
     * item.
     */
    int selectedMenuIndex;
    /**
     * Set only when a confirmed menu has both an id and a title. It stays null if nothing is
     * chosen and is sent as it stands.
     */
    private String cateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_play_table);
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("type");
        loadAlbumMenus();
    }

    /**
     * Menus load once, from onCreate. On failure the error message is toasted and albumMenus stays
     * null, so the type picker never opens.
     */
    private void loadAlbumMenus() {
        AlbumMenuRequest albumMenuRequest = new AlbumMenuRequest();
        ServiceLocator.getInstance().getService(HttpService.class)
                .send(this, albumMenuRequest, new BaseRequestCallback<List<RespAlbumMenu>>() {
                    @Override
                    public void onSuccess(List<RespAlbumMenu> menus, ResponseError error) {
                        super.onSuccess(menus, error);
                        albumMenus = menus;
                    }

                    @Override
                    public void onFailure(ResponseError e) {
                        super.onFailure(e);
                        showToast(e.message);
                    }
                });
    }

    @Override
    public String initToolBar(Toolbar toolbar) {
        return getString(R.string.new_information_sheet);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item always sits in the toolbar and triggers createAlbum.
        menu.add(getString(R.string.sure))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        createAlbum();
                        return false;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    private void createAlbum() {
        String str = mEdit.getText().toString().trim();
        mType.getText().toString().trim();
        // An empty or whitespace-only title only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(str)) {
            showToast("播单标题不能为空");
        } else {
            AlbumAddRequest albumAddRequest = new AlbumAddRequest();
            // The trimmed title is encoded with AppUtils.encodeString before sending.
            albumAddRequest.title = AppUtils.encodeString(str);
            albumAddRequest.cate_id = cateId;

            ServiceLocator.getInstance().getService(HttpService.class)
                    .send(this, albumAddRequest, new BaseRequestCallback<ColumnInfo>() {
                        @Override
                        public void onSuccess(ColumnInfo data, ResponseError error) {
                            super.onSuccess(data, error);
                            // The event is recorded, posted and the screen closed only when the
                            // response and its converted entity are non-null; otherwise the screen
                            // stays open with no message.
                            if (data != null) {
                                PlaySingleEntity entity = ToastUtils.convert(data, PlaySingleEntity.class);
                                if (entity != null) {
                                    StatisticsService statisticsService = getSystem(StatisticsService.class);
                                    statisticsService.recordEvent("record",
                                            "album_oprate",
                                            entity.getId(),
                                            type,
                                            "1");
                                    // Subscribers on tag add_album_success receive the new entity
                                    // before this screen finishes.
                                    EventBus.getDefault().post(entity, "add_album_success");
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(ResponseError e) {
                            super.onFailure(e);
                            showToast(e.message);
                        }
                    });

        }

    }

    @OnClick
    public void onClick(View v) {
        // The clear icon empties the title field. The category row opens the picker only once
        // menus have loaded.
        switch (v.getId()) {
            case R.id.iv_cancel:
                mEdit.setText("");//点x按钮，清除文字
                break;
            case R.id.rl_choice_table_type:
                if (albumMenus!=null) {
                    setUpToolBar(v);
                }
                break;
        }
    }

    // Shows the single-choice dialog for picking the album category
    private void setUpToolBar(View v) {
        if (albumMenus!=null) {
            // Built on first use from the menu titles in list order and reused with show()
            // afterwards.
            if (typeDialog == null) {
                String[] strings = new String[albumMenus.size()];
                for (int i = 0; i < albumMenus.size(); i++) {
                    strings[i] = albumMenus.get(i).title;
                }
                typeDialog = new AlertDialog.Builder(this)
                        .setSingleChoiceItems(strings,
                                selectedMenuIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping an item only records its index; the choice takes
                                        // effect on OK.
                                        selectedMenuIndex = which;
                                    }
                                })
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On OK, a menu without an id or title is ignored, and the
                                // previous type text and cateId stay. For example, index 2 with id
                                // "7" shows that menu's title and sets cateId to "7".
                                if (selectedMenuIndex < albumMenus.size()) {
                                    RespAlbumMenu menu = albumMenus.get(selectedMenuIndex);
                                    if (menu != null && !TextUtils.isEmpty(menu.id) && !TextUtils.isEmpty(menu.title)) {
                                        mType.setText(menu.title);
                                        cateId = menu.id;
                                    }

                                }
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, null)
                        .show();

            } else {
                typeDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed when the activity is destroyed so its window doesn't
        // outlive the activity.
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
        typeDialog = null;
    }
}
