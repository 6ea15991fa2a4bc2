/*
 * Runs the screen for writing and publishing a forum post made of a title, a body that can mix
 * emoji and uploaded images, and a required game category. Text watchers recolor the send button
 * and count the body length. A global layout listener infers soft keyboard visibility from the
 * visible window frame, resizes the layout and swaps the emoji panel with the keyboard. Picking a
 * gallery image decodes it, uploads it and inserts the returned path into the body under an
 * ImageSpan. Sending validates category, title and body, rewrites each image span into an img tag,
 * submits the post, and a success dialog closes the screen when dismissed.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.net.HttpUploader;
import com.evtalor.framework.system.FragmentService;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.system.resource.ColorProvider;
import com.evtalor.play.Logger2;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.fragment.module.explorer.FragmentChooseGame;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.request.SearchRequest2;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.view.PhotoPicker;
import com.evtalor.threebears.view.SendSuccessDialog;
import com.evtalor.widget.emojicon.EmojiconEditText;
import com.evtalor.widget.emojicon.EmojiconListeners;
import com.evtalor.widget.emojicon.EmojiconsFragment;
import com.evtalor.widget.emojicon.emoji.Emojicon;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布帖子页面
 */
public class ActivitySendBbs extends BaseFragmentActivity implements View.OnClickListener,
        EmojiconListeners.OnEmojiconClickedListener, EmojiconListeners.OnEmojiconBackspaceClickedListener {

    private EmojiconEditText contentEdit;

    private EmojiconEditText titleEdit;

    private TextView textNum;

    private TextView sendButton;

    private RelativeLayout bottomParent;
    /**
     * Full screen height in pixels, read once in initListeners; onGlobalLayout subtracts the
     * visible frame bottom from it to estimate the keyboard height.
     */
    private int screenHeight;
    private ActivityPostTopic.KeyboardListener keyboardListener;
    private RelativeLayout baseLayout;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Last keyboard state seen by onGlobalLayout. The KeyboardListener parameter of the same name
     * shadows it, which is why the callback reads it through ActivitySendBbs.this.
     */
    private boolean keyboardVisible;
    /**
     * Created on the thread that builds the activity, the main thread, so the delayed scroll runs
     * on the UI thread once the resized layout has had time to settle.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 90) {
                // ScrollView scrolls only vertically, so this moves the body down by up to 1000
                // pixels, clamped to the scroll range, keeping the text near the keyboard in view.
                scrollView.smoothScrollBy(2000,
                        1000);
            }
        }
    };
    private boolean emojiShown = false;
    private LinearLayout emojiLayout;
    /**
     * Created lazily by toggleEmojiLayout the first time the panel is toggled, then reused for
     * every later toggle.
     */
    private EmojiconsFragment emojiFragment;
    private InputMethodManager inputMethodManager;
    private int selectedIndex = -1;
    private ScrollView scrollView;
    private TextView keyboardToggle;
    private int contentLength = 0;// 长度
    private LinearLayout picLayout;
    private String contentText = "";// 内容
    /**
     * Category id of the chosen game; null until changeTitle sets it, and both the send button
     * color and checkAndSend require it.
     */
    private String cateId;
    private TextView gameButton;
    private View parentLayout;
    /**
     * Final post body, assigned by checkAndSend through buildContent just before sendPost reads
     * it, so that order must be kept.
     */
    private String content;

    /**
     * True while the game chooser fragment is showing; onBackPressed uses it to close the chooser
     * instead of leaving the screen.
     */
    private boolean gameChooserShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_bbs_info);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initViews must run first because the layout callbacks set up in initListeners use
        // baseLayout, parentLayout, contentEdit and keyboardToggle found there.
        initViews();
        initListeners();
    }

    private void initViews() {
        bottomParent = (RelativeLayout) findViewById(R.id.bottom_parent);
        View topLine = findViewById(R.id.top_line);
        int height = 0;
        // From API 19 the spacer above the title bar takes the status bar height; on older
        // releases it collapses to zero height.
        if (Build.VERSION.SDK_INT >= 19) {
            height = ToastUtils.getStatusBarHeight(this);
        }

        ViewGroup.LayoutParams lp = topLine.getLayoutParams();
        // The height is changed before the first layout pass, so the new params take effect
        // without an explicit layout request.
        lp.height = height;
        parentLayout = findViewById(R.id.parent_layout);

        findViewById(R.id.cancel).setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        findViewById(R.id.choose_biaoqin).setOnClickListener(this);
        findViewById(R.id.choose_pic).setOnClickListener(this);
        gameButton = (TextView) findViewById(R.id.choose_game);
        gameButton.setOnClickListener(this);
        keyboardToggle = (TextView) findViewById(R.id.leyboard);
        keyboardToggle.setOnClickListener(this);
        picLayout = (LinearLayout) findViewById(R.id.pic_layout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        baseLayout = (RelativeLayout) findViewById(R.id.base_layout);
        initEditViews();
    }

    private void initListeners() {
        screenHeight = ToastUtils.getScreenHeight();
        keyboardVisible = false;
        keyboardListener = new ActivityPostTopic.KeyboardListener() {

            @Override
            public void onKeyboardChanged(boolean keyboardVisible,
                          int lastKeyboardHeight) {
                // Pivot Y defaults to half the view's height, so it stays zero until baseLayout
                // has been measured. After that the keyboard height goes into the parent's bottom
                // padding; before it, into baseLayout's bottom margin.
                if (baseLayout.getPivotY() > 0) {
                    parentLayout.setPadding(0, 0, 0, lastKeyboardHeight);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout
                            .getLayoutParams();
                    params.setMargins(0, 0, 0, lastKeyboardHeight);
                }
                // Scrolls only when the keyboard has just appeared while the body has focus; the
                // 100 ms delay lets the padding change be laid out first.
                if (ActivitySendBbs.this.keyboardVisible
                        && contentEdit.hasFocus()) {
                    scrollHandler.sendEmptyMessageDelayed(90, 100);
                }
            }
        };

        // Treats the soft keyboard as shown when it covers more than a third of the screen
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Example: a 1920 px screen with the visible frame ending at 1100 gives 820, which
                // is above 1920 / 3 = 640, so the keyboard counts as shown. With the keyboard
                // closed the value is near zero.
                int lastKeyboardHeight = screenHeight - (r.bottom);
                boolean newVisible = false;
                if (lastKeyboardHeight > screenHeight / 3) {
                    newVisible = true;
                }
                // Global layout fires on every layout pass, so only a real flip in state updates
                // padding, schedules a scroll and relabels the toggle.
                if (keyboardVisible && !newVisible || !keyboardVisible
                        && newVisible) {
                    keyboardVisible = newVisible;
                    keyboardListener.onKeyboardChanged(keyboardVisible,
                            lastKeyboardHeight);
                    emojiShown = newVisible;
                    if (keyboardVisible) {
                        keyboardToggle.setText("收起键盘");
                    } else {
                        keyboardToggle.setText("展开键盘");
                    }
                }

            }
        };

        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);


    }

    private void initEditViews() {


        textNum = (TextView) findViewById(R.id.text_num);
        emojiLayout = (LinearLayout) findViewById(R.id.line_emoji);
        contentEdit = (EmojiconEditText) findViewById(R.id.wirte_value);
        titleEdit = (EmojiconEditText) findViewById(R.id.wirte_title);

        // The panel is forced visible before the toggle, so the toggle always takes its hide
        // branch: the panel disappears and the soft keyboard is requested. Returning false lets
        // the EditText still handle the touch for focus and caret placement.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiLayout.setVisibility(View.VISIBLE);
                toggleEmojiLayout();
                return false;
            }
        });
        titleEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiLayout.setVisibility(View.VISIBLE);
                toggleEmojiLayout();
                return false;
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button turns the main color only when a category is chosen and both
                // fields are non-empty. These strings are untrimmed, so whitespace counts here
                // even though checkAndSend rejects it.
                String titleStr = titleEdit.getText().toString();
                String contStr = contentEdit.getText().toString();
                if (TextUtils.isEmpty(cateId)
                        || TextUtils.isEmpty(titleStr)
                        || TextUtils.isEmpty(contStr)) {
                    sendButton.setTextColor(getResources().getColor(
                            R.color.text_light_gray));
                    return;
                }
                sendButton.setTextColor(getResources().getColor(
                        R.color.main_color));
            }

        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String titleStr = titleEdit.getText().toString();
                String contStr = contentEdit.getText().toString();
                if (TextUtils.isEmpty(cateId)
                        || TextUtils.isEmpty(titleStr)
                        || TextUtils.isEmpty(contStr)) {
                    sendButton.setTextColor(getResources().getColor(
                            R.color.text_light_gray));
                } else {
                    sendButton.setTextColor(getResources().getColor(
                            R.color.main_color));
                }

                // Over 6000 characters the toast is shown and the counter keeps its last value;
                // otherwise it reads like 120/6000. The input itself is not cut.
                int length = contStr.length();
                if (contentEdit.getText().length() > 6000) {
                    showToast("超过规定输入长度");
                } else {
                    textNum.setText(length + "/6000");
                }
                // The latest length and text are stored on every change, including past the limit.
                contentLength = length;
                contentText = contStr;
            }
        });

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Consumes key events for Enter so a hardware Enter does not reach the title. IME
                // action callbacks arrive with a null event and return false, so they get the
                // default handling.
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

    }

    /**
     * Adds the emoji fragment to the panel container only the first time, then swaps panel and
     * keyboard. A visible panel is hidden and the soft input is requested for the title; a hidden
     * panel is shown after the soft input is hidden.
     */
    private void toggleEmojiLayout() {

        if (emojiLayout == null) {
            emojiLayout = (LinearLayout) findViewById(R.id.line_emoji);
        }

        if (emojiFragment == null) {
            emojiFragment = new EmojiconsFragment();
            getSupportFragmentManager()
                    .beginTransaction().add(emojiLayout.getId(), emojiFragment)
                    .show(emojiFragment)
                    .commit();
        }
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            AppUtils.showSoftInput(ActivitySendBbs.this, titleEdit);
        } else {
            AppUtils.hideSoftInput(ActivitySendBbs.this);
            emojiLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Most recently picked and decoded image. uploadImage sends it, insertImage draws it, each
     * pick replaces it, and onDestroy recycles it.
     */
    private Bitmap selectedBitmap;

    private List<String> pendingImagesList = new ArrayList<>();
    private int pendingImages = 0;
    private List<String> uploadedFiles = new ArrayList<>();

    /**
     * Posts the selected bitmap as multipart field 0, next to a params field holding a JSON
     * envelope with the user value, app version, platform and an empty data object. A progress
     * dialog stays up until a callback arrives.
     */
    private void uploadImage() {
        AppUtils.showProgressDialog(this);
        JsonObject jsonObject = new JsonObject();
        SearchHistoryManager loginManager = ServiceLocator.getInstance()
                .getService(SearchHistoryManager.class);
        jsonObject.addProperty("uc", loginManager.getValue(3));
        jsonObject.addProperty("version", AppUtils.getVersionName(this));
        jsonObject.addProperty("platform", "android");
        jsonObject.add("data", new JsonObject());

        Map<String, Object> fileParams = new HashMap<>();
        fileParams.put("params", jsonObject.toString());
        if (selectedBitmap != null) {
            fileParams.put("0", selectedBitmap);
        }
        String url = AppUtils.getApiUrl("Bbs", "uploadImages");
        new HttpUploader().upload(url, fileParams,
                new HttpUploader.Callback() {

                    @Override
                    public void onSuccess(String response) {
                        AppUtils.dismissProgressDialog();
                        Logger2.log("Tag", "onSuccess=" + response);
                        JSONObject jsonObject;
                        String file0 = "";
                        // The response's data member holds a JSON string that is parsed a second
                        // time to read file0, the uploaded path. If any step throws, file0 stays
                        // empty and is still passed to insertImage.
                        try {
                            jsonObject = new JSONObject(response);
                            String data = jsonObject.getString("data");
                            JSONObject dataObject = new JSONObject(data);
                            file0 = dataObject.getString("file0");
                            // Each returned path is appended in upload order.
                            uploadedFiles.add(file0);

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        AppUtils.dismissProgressDialog();
                        insertImage(file0);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Logger2.log("Tag", "onFailure=" + errorMsg);
                        showToast(errorCode);
                        AppUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Inserts the path at the body cursor as text covered by an ImageSpan that draws
     * selectedBitmap inside fixed 600 by 800 bounds. The path itself stays in the text, which is
     * what buildContent later finds and wraps.
     */
    private void insertImage(String text) {
        Resources res = getApplicationContext().getResources();
        Drawable drawable = new BitmapDrawable(res, selectedBitmap);
        SpannableString spannableString = new SpannableString(text);
        drawable.setBounds(0, 0, 600, 800);
        ImageSpan span = new ImageSpan(drawable);
        // INCLUSIVE_EXCLUSIVE makes text typed at the start of the path join the span, while text
        // typed right after it stays outside.
        spannableString.setSpan(span, 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int selectionStart = contentEdit.getSelectionStart();
        contentEdit.getEditableText().insert(selectionStart, spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
            case R.id.send:
                checkAndSend();
                break;
            case R.id.choose_biaoqin:
                // The emoji and picture buttons act only while the title lacks focus, so picked
                // images are always inserted into the body.
                if (!titleEdit.hasFocus())
                    toggleEmojiLayout();
                break;
            case R.id.choose_pic:
                if (!titleEdit.hasFocus()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent,
                            PhotoPicker.REQUEST_GALLERY);
                }
                break;
            case R.id.choose_game:
                // The emoji panel and the keyboard are put away so the chooser slides into
                // fragment_layout unobstructed; the panel is hidden even when the network check
                // then fails.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                if (!ToastUtils.isNetworkAvailable(this)) {
                    showToast("请先检查网络");
                    return;
                }
                AppUtils.hideSoftInput(this);
                Bundle bundle = new Bundle();
                // The current button label is passed to the chooser under the key title.
                bundle.putString("title", gameButton.getText().toString());
                getSystem(FragmentService.class).showFragment(this,
                        R.id.fragment_layout, FragmentChooseGame.class,
                        false, bundle, R.anim.fragment_in_from_y);
                gameChooserShown = true;
                break;
            case R.id.leyboard:
                // The label is set from the state before the toggle; onGlobalLayout rewrites it
                // once the keyboard change has been laid out.
                if (keyboardVisible) {
                    keyboardToggle.setText("收起键盘");
                } else {
                    keyboardToggle.setText("展开键盘");
                }
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }



    /**
     * Checks the category, then the trimmed title, then the trimmed body, and stops at the first
     * gap with a toast, so a title of only spaces is rejected.
     */
    private void checkAndSend() {
        String titleStr = titleEdit.getText().toString().trim();
        String contStr = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cateId)) {
            showToast("请先选择游戏分类");
            return;
        } else if (TextUtils.isEmpty(titleStr)
                || TextUtils.equals("", titleStr)) {
            showToast("标题不能为空");
            return;
        } else if (TextUtils.isEmpty(contStr) || TextUtils.equals("", contStr)) {
            showToast("内容不能为空");
            return;
        }
        content = buildContent();
        sendPost();
    }

    // Wraps the text behind every image span in an <img> tag
    private String buildContent() {
        Editable editable = contentEdit.getText();
        String contStr = editable.toString().trim();
        contStr = ToastUtils.formatContent(contStr);
        List<String> imgList = new ArrayList<>();
        ImageSpan[] spans = editable.getSpans(0, editable.length(),
                ImageSpan.class);
        // Span offsets come from the untrimmed editable, so the path is read from the editable and
        // then matched by value in the trimmed, formatted string; String.replace wraps every
        // occurrence. Example: a span over x.jpg turns the body look x.jpg into look <img
        // src='x.jpg' />.
        for (ImageSpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            String substring = editable.toString().substring(spanStart, spanEnd);
            contStr = contStr.replace(substring, "<img src='" + substring
                    + "' />");
            String imgPath = substring.substring(0, substring.length());
        }
        return contStr;
    }

    private void sendPost() {
        // Submits the category, the untrimmed title and the built body as a Bbs sendBbs request. A
        // failure shows the server message; a success opens the confirmation dialog.
        SearchRequest2 searchRequest = new SearchRequest2("Bbs", "sendBbs");
        searchRequest.cate_id = cateId;
        searchRequest.title = titleEdit.getText().toString();
        searchRequest.content = content;
        getSystem(HttpService.class).sendRequest(this, searchRequest,
                new BaseRequestCallback() {

                    @Override
                    public void onFailure(ResponseError data) {
                        super.onFailure(data);
                        showToast(data.msg);
                    }

                    @Override
                    public void onSuccess(Object obje,
                                                    ResponseError meta) {
                        super.onSuccess(obje, meta);
                        showSuccessDialog();
                    }
                });

    }

    private void showSuccessDialog() {
        // Dismissing the dialog in any way finishes the screen.
        final SendSuccessDialog sendSuccessDialog = new SendSuccessDialog(this);
        sendSuccessDialog.show();
        sendSuccessDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open game chooser; only a later press leaves the screen.
        if (gameChooserShown) {
            getSystem(FragmentService.class).hideFragment(this,
                    FragmentChooseGame.class, R.anim.fragment_out_from_y);
            gameChooserShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives a game pick. onBackPressed closes the chooser while gameChooserShown is true, then
     * the label, the category and the label color are updated.
     */
    public void changeTitle(String title, String cateId) {
        onBackPressed();
        gameButton.setText(title);
        this.cateId = cateId;
        gameButton.setTextColor(getSystem(ColorProvider.class).getColor(R.color.text_color_default));
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji input and backspace go to the title when it has focus and to the body otherwise.
        EmojiconEditText focusedEdit = (titleEdit.hasFocus()) ? titleEdit : contentEdit;
        EmojiconsFragment.input(focusedEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconEditText focusedEdit = (titleEdit.hasFocus()) ? titleEdit : contentEdit;
        EmojiconsFragment.backspace(focusedEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for a successful gallery pick that carries a content Uri. The image is
        // decoded with 600 by 600 passed as size arguments and uploaded only if decoding produced
        // a bitmap.
        if (resultCode == RESULT_OK
                && requestCode == PhotoPicker.REQUEST_GALLERY) {
            if (data.getData() != null) {// 异常处理
                selectedBitmap = AppUtils.decodeBitmap(ActivitySendBbs.this, data.getData(),
                        600, 600);
                if (selectedBitmap != null) {
                    uploadImage();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists from API 16; older releases use the earlier
        // removeGlobalOnLayoutListener name. Removing the listener stops layout callbacks into the
        // destroyed activity.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
        // The bitmap is recycled last, after the base teardown, and the field is cleared so it
        // cannot be used again.
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
    }
}
