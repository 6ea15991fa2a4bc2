/*
 * Writes and publishes a message to a circle: text typed with the keyboard or the emoji panel,
 * plus at most one kind of attachment. Gallery images are decoded and uploaded one at a time as
 * they come back, and only their server paths are kept. An album or short video comes back from
 * its picker as an object and is kept whole. uploadedImages, album and video form the attachment
 * state and picLayout shows it; clearAttachments resets both. On send, buildContent joins the text
 * and image paths, and sendPost picks the type from the attachment.
 */
package com.evtalor.threebears.activity.explorer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.net.HttpUploader;
import com.evtalor.framework.system.ImageLoader;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.circle.ActivityChooseAblum;
import com.evtalor.threebears.activity.circle.ActivityChooseShortVideo;
import com.evtalor.threebears.frame.BaseFragmentActivity;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.model.PlaySingleEntity;
import com.evtalor.threebears.model.SocialGround;
import com.evtalor.threebears.model.Video;
import com.evtalor.threebears.model.request.PostRequest;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.evtalor.threebears.util.AppUtils;
import com.evtalor.threebears.view.PhotoPicker;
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
 * 发布动态页面
 * <p>
 * Extras: "cateId" (the circle posted to) and, from a topic, "TopicId". A message is text with
 * emoji and one kind of attachment: images from the gallery, one of the user's albums
 * (ActivityChooseAblum, result 40 with "playList") or one of the user's short videos
 * (ActivityChooseShortVideo, result 30 with "video"). It is sent with User/sendCommunityDynamic,
 * and the new message goes back to the caller as RESULT_OK with a "socialGround" extra.
 */
public class ActivityPostTopic extends BaseFragmentActivity implements View.OnClickListener,
        EmojiconListeners.OnEmojiconClickedListener, EmojiconListeners.OnEmojiconBackspaceClickedListener {

    /**
     * 动态类型: images (or text only), short video, album. The feeds sort a new message into
     * their tabs by these values.
     */
    private static final String TYPE_IMAGE = "28";
    private static final String TYPE_VIDEO = "35";
    private static final String TYPE_ALBUM = "36";

    /**
     * Result codes the two pickers finish with; they are also used as the request codes.
     */
    private static final int RESULT_ALBUM = 40;
    /**
     * onActivityResult matches these by result code alone; a picker left with back gives
     * RESULT_CANCELED (0), which matches neither.
     */
    private static final int RESULT_VIDEO = 30;

    /**
     * 软键盘弹出或收起时回调
     */
    public interface KeyboardListener {
        /**
         * @param keyboardVisible    软键盘是否显示
         * @param lastKeyboardHeight 软键盘高度, 收起时为遮住的高度
         */
        void onKeyboardChanged(boolean keyboardVisible, int lastKeyboardHeight);
    }

    private String cateId;
    private String topicId;

    private EmojiconEditText contentEdit;
    private LinearLayout picLayout;
    private LinearLayout emojiLayout;
    private EmojiconsFragment emojiFragment;

    /**
     * Compared with the bottom of the visible window frame to estimate how much of the screen the
     * keyboard covers.
     */
    private int screenHeight;
    /**
     * The last keyboard state globalLayoutListener has seen; it starts false, so the first layout
     * with the keyboard up counts as a change.
     */
    private boolean keyboardVisible;
    private KeyboardListener keyboardListener;
    /**
     * Kept in a field so that onDestroy can remove the same instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Server paths of the uploaded images, in the order they were picked.
     */
    private List<String> uploadedImages = new ArrayList<>();
    /**
     * At most one of album and video is set, and uploadedImages is empty while either is set,
     * because every path that stores one attachment kind first clears the others.
     */
    private PlaySingleEntity album;
    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_topic);
        cateId = getIntent().getStringExtra("cateId");
        topicId = getIntent().getStringExtra("TopicId");
        // initViews must run before initListeners, because the keyboard listener hides
        // emojiLayout, which initViews looks up.
        initViews();
        initListeners();
    }

    private void initViews() {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.choose_biaoqin).setOnClickListener(this);
        findViewById(R.id.choose_pic).setOnClickListener(this);
        findViewById(R.id.choose_album).setOnClickListener(this);
        findViewById(R.id.choose_video).setOnClickListener(this);
        picLayout = (LinearLayout) findViewById(R.id.pic_layout);
        emojiLayout = (LinearLayout) findViewById(R.id.line_emoji);
        contentEdit = (EmojiconEditText) findViewById(R.id.wirte_value);
        // Touching the text box closes the emoji panel, so the keyboard and the panel never show
        // together. Returning false lets the box still take focus.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void initListeners() {
        screenHeight = ToastUtils.getScreenHeight();
        keyboardVisible = false;
        keyboardListener = new KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean keyboardVisible, int lastKeyboardHeight) {
                // The keyboard takes the place of the emoji panel.
                if (keyboardVisible) {
                    emojiLayout.setVisibility(View.GONE);
                }
            }
        };

        // Treats the soft keyboard as shown when it covers more than a third of the screen
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // r.bottom is the lowest visible pixel of the window, so the difference is what
                // the keyboard covers; e.g. on a 1920 px screen with the frame ending at 1100, 820
                // exceeds 640 and counts as shown.
                int lastKeyboardHeight = screenHeight - r.bottom;
                boolean newVisible = lastKeyboardHeight > screenHeight / 3;
                // Only a change of state is passed on.
                if (newVisible != keyboardVisible) {
                    keyboardVisible = newVisible;
                    keyboardListener.onKeyboardChanged(keyboardVisible, lastKeyboardHeight);
                }
            }
        };
        // Registered on the decor view, so layout passes of the whole window reach the listener.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.send:
                checkAndSend();
                break;
            case R.id.choose_biaoqin:
                toggleEmojiLayout();
                break;
            case R.id.choose_pic:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen image comes back in onActivityResult under
                // PhotoPicker.REQUEST_GALLERY and is uploaded at once.
                startActivityForResult(intent, PhotoPicker.REQUEST_GALLERY);
                break;
            case R.id.choose_album:
                startActivityForResult(new Intent(this, ActivityChooseAblum.class), RESULT_ALBUM);
                break;
            case R.id.choose_video:
                startActivityForResult(new Intent(this, ActivityChooseShortVideo.class), RESULT_VIDEO);
                break;
        }
    }

    /**
     * The emoji fragment is attached once and reused.
     */
    private void toggleEmojiLayout() {
        if (emojiFragment == null) {
            emojiFragment = new EmojiconsFragment();
            getSupportFragmentManager()
                    .beginTransaction().add(emojiLayout.getId(), emojiFragment)
                    .commit();
        }
        // Closing the panel gives the keyboard back to the text box; opening it hides the keyboard
        // first, so the two never share the screen.
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            AppUtils.showSoftInput(this, contentEdit);
        } else {
            AppUtils.hideSoftInput(this);
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results are matched by request code and RESULT_OK, while the two pickers are
        // matched by their own result codes, whatever request they answer.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_GALLERY) {
            // data.getData() is the content URI of the chosen image; a null bitmap from
            // decodeBitmap drops the pick without any message.
            if (data != null && data.getData() != null) {
                // Decoding is bounded to 600x600, as in ActivitySendBbs.
                Bitmap bitmap = AppUtils.decodeBitmap(this, data.getData(), 600, 600);
                if (bitmap != null) {
                    uploadImage(bitmap);
                }
            }
        } else if (resultCode == RESULT_ALBUM && data != null) {
            PlaySingleEntity entity = (PlaySingleEntity) data.getSerializableExtra("playList");
            if (entity != null) {
                // Clears images already uploaded or an earlier pick before storing this one, so
                // the message keeps a single attachment.
                clearAttachments();
                album = entity;
                showAttachment(entity.getImage(), ToastUtils.formatText(entity.getTitle()));
            }
        } else if (resultCode == RESULT_VIDEO && data != null) {
            Video entity = (Video) data.getSerializableExtra("video");
            if (entity != null) {
                clearAttachments();
                video = entity;
                showAttachment(entity.image, ToastUtils.formatText(entity.title));
            }
        }
    }

    /**
     * Uploads one picked image the way ActivitySendBbs does: the request JSON goes as a string
     * under "params" and the bitmap as the file. The server path is read from data.file0.
     */
    private void uploadImage(final Bitmap bitmap) {
        // The progress dialog is dismissed in both callbacks, so every way out of the upload
        // closes it.
        AppUtils.showProgressDialog(this);
        JsonObject jsonObject = new JsonObject();
        SearchHistoryManager loginManager = ServiceLocator.getInstance()
                .getService(SearchHistoryManager.class);
        // The envelope carries uc, app version and platform, with an empty data object because the
        // image travels as the file part.
        jsonObject.addProperty("uc", loginManager.getValue(3));
        jsonObject.addProperty("version", AppUtils.getVersionName(this));
        jsonObject.addProperty("platform", "android");
        jsonObject.add("data", new JsonObject());

        Map<String, Object> fileParams = new HashMap<>();
        fileParams.put("params", jsonObject.toString());
        // The bitmap goes under the key "0"; onSuccess reads its path back from data.file0.
        fileParams.put("0", bitmap);
        String url = AppUtils.getApiUrl("Bbs", "uploadImages");
        new HttpUploader().upload(url, fileParams, new HttpUploader.Callback() {

            @Override
            public void onSuccess(String response) {
                AppUtils.dismissProgressDialog();
                Logger2.log("ActivityPostTopic", "onSuccess=" + response);
                String file0;
                try {
                    // A response without data or data.file0 throws here; the toast reports it, and
                    // neither the list nor the preview changes.
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    file0 = dataObject.getString("file0");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.get_img_uri_err);
                    return;
                }
                // Images replace an album or a short video picked before.
                if (album != null || video != null) {
                    clearAttachments();
                }
                // A path is stored only after a successful upload, and each one adds one
                // thumbnail, so uploadedImages and the thumbnails in picLayout keep the same order
                // and count.
                uploadedImages.add(file0);
                showImage(bitmap);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger2.log("ActivityPostTopic", "onFailure=" + errorMsg);
                AppUtils.dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Adds an 80 dp square thumbnail with a 5 dp gap after it; thumbnails line up left to right in
     * picLayout, one per uploaded image.
     */
    private void showImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        int size = AppUtils.dp2px(80);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = AppUtils.dp2px(5);
        picLayout.addView(imageView, lp);
    }

    /**
     * Shows the cover and title of the picked album or short video.
     */
    private void showAttachment(String cover, String title) {
        // The cover is an 80 dp square; the title then takes the rest of the row through width 0
        // and weight 1.
        ImageView coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        getSystem(ImageLoader.class).displayImage(this, coverView, cover,
                R.drawable.default_img, R.drawable.default_img, R.drawable.default_img);
        int size = AppUtils.dp2px(80);
        picLayout.addView(coverView, new LinearLayout.LayoutParams(size, size));
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setPadding(AppUtils.dp2px(10), 0, 0, 0);
        picLayout.addView(titleView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * Resets the attachment state and its preview together; it runs before each album or video is
     * stored and before an image is added over an album or video.
     */
    private void clearAttachments() {
        uploadedImages.clear();
        album = null;
        video = null;
        picLayout.removeAllViews();
    }

    /**
     * A message needs text or an attachment.
     */
    private void checkAndSend() {
        // trim makes a message of only spaces count as empty; e.g. "   " with no attachment shows
        // notice_input_message and sends nothing.
        String text = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text) && uploadedImages.isEmpty() && album == null && video == null) {
            showToast(R.string.notice_input_message);
            return;
        }
        sendPost(buildContent(text));
    }

    /**
     * Emoji are encoded for the server, and each uploaded image follows the text as an img tag,
     * the way ActivitySendBbs puts images into a post.
     */
    private String buildContent(String text) {
        // Only the typed text goes through ToastUtils.encode; the img tags are appended afterwards
        // without encoding. With text "hi" and paths a and b, the content is the encoded "hi"
        // followed by <img src='a' /><img src='b' />.
        StringBuilder content = new StringBuilder(ToastUtils.encode(text));
        for (String image : uploadedImages) {
            content.append("<img src='").append(image).append("' />");
        }
        return content.toString();
    }

    /**
     * The attachment decides the type. An album or short video goes by its id in "num".
     */
    private void sendPost(String content) {
        PostRequest request = new PostRequest("User", "sendCommunityDynamic");
        request.cate_id = cateId;
        // topic_id stays unset when the screen was not opened from a topic.
        if (!TextUtils.isEmpty(topicId)) {
            request.topic_id = topicId;
        }
        request.content = content;
        // With no attachment, or with uploaded images, the type is TYPE_IMAGE and the images live
        // in the content; num is only filled for an album or a video.
        if (album != null) {
            request.type = TYPE_ALBUM;
            request.num = album.getId();
        } else if (video != null) {
            request.type = TYPE_VIDEO;
            request.num = video.id;
        } else {
            request.type = TYPE_IMAGE;
        }
        // The loading indicator is closed in onFinish rather than in each outcome.
        AppUtils.showLoading(this);
        getSystem(HttpService.class).request(this, request, new BaseRequestCallback<SocialGround>() {
            @Override
            public void onSuccess(SocialGround ground, ResponseError error) {
                super.onSuccess(ground, error);
                showToast(R.string.notice_publish_success);
                Intent intent = new Intent();
                // The server's SocialGround for the new message goes back under "socialGround"
                // before the screen closes.
                intent.putExtra("socialGround", ground);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(ResponseError error) {
                super.onFailure(error);
                showToast(error.message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissLoading();
            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // EmojiconsFragment calls this when an emoji is tapped; input puts the emoji into the text
        // box at the cursor.
        EmojiconsFragment.input(contentEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(contentEdit);
    }

    /**
     * An open emoji panel is closed first, and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // API 16 renamed the remove method, hence the version branch.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
    }
}
