/*
 * Button that shows one skin's state, such as download, download progress, use, in use or delete,
 * through matching text, text color and background, and turns taps into callbacks. setRespSkin,
 * setStatus and setDowningProgress drive the state. setStatus writes the DOWN_LOAD, NO_USE and
 * USEING states back into the skin. Reaching 100 percent switches to NO_USE and calls onUse
 * without a tap. Outside click listeners are refused, so the internal dispatcher stays in place.
 */
package com.evtalor.threebears.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evtalor.threebears.R;
import com.evtalor.threebears.model.resp.RespSkin;

public class SkinStatusButton extends AppCompatButton {

    /**
     * 初始状态
     */
    public final static int INIT = 0;
    /**
     * 未使用，显示"使用"
     */
    public final static int NO_USE = 1;
    /**
     * 未下载，显示"下载"
     */
    public final static int DOWN_LOAD = 2;
    /**
     * 下载进行中，显示进度，进度到100后变为{@link #NO_USE}
     */
    public final static int DOWN_FINISH = 3;
    /**
     * 显示"删除"
     */
    public final static int DELETE = 4;
    /**
     * 使用中
     */
    public final static int USEING = 5;

    /**
     * When this is null, setStatus skips the write-back; setRespSkin needs a non-null skin.
     */
    private RespSkin skin;

    private OnStatusClickListener statusClickListener;

    /**
     * Because this starts at INIT, a first setStatus(INIT) changes nothing except clearing the
     * progress fill.
     */
    private int status = INIT;

    /**
     * -1 means no progress has been shown yet, so a first value of 0 still counts as a change.
     */
    private int downingProgress = -1;

    private final LayerDrawable downingStatusDrawable;
    private final Drawable deleteDrawable;
    private final Drawable noUseDrawable;
    private final Drawable useingDrawable;
    private ScaleDrawable progressDrawable;

    public SkinStatusButton(Context context) {
        this(context, null);
    }

    public SkinStatusButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinStatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Goes through super because this class's own setOnClickListener throws. Taps in INIT,
        // DOWN_FINISH or USEING do nothing.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusClickListener != null) {
                    switch (status) {
                        case INIT:
                            break;
                        case DOWN_LOAD:
                            statusClickListener.onDownload(skin);
                            break;
                        case NO_USE:
                            statusClickListener.onUse(skin);
                            break;
                        case DOWN_FINISH:
                            break;
                        case DELETE:
                            statusClickListener.onDelete(skin);
                            break;
                        case USEING:
                            break;
                    }
                }
            }
        });
        downingStatusDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.skin_downing_status);
        deleteDrawable = getResources().getDrawable(R.drawable.skin_status_delete);
        noUseDrawable = getResources().getDrawable(R.drawable.skin_status_no_use);
        useingDrawable = getResources().getDrawable(R.drawable.skin_status_useing);
        // The progress layer is a ScaleDrawable whose level, from 0 to 10000, controls how much of
        // it is drawn.
        progressDrawable = (ScaleDrawable) downingStatusDrawable.findDrawableByLayerId(R.id.downing_progress);
    }

    public void setStatus(int status) {
        String text = null;
        Drawable drawable = null;
        int textColor = R.color.text_color_gray;
        // The fill is cleared for every status other than DOWN_FINISH, even when the status does
        // not change.
        if (status != DOWN_FINISH) {
            progressDrawable.setLevel(0);
        }
        // Setting the same status again changes nothing else; text, color and background update
        // only on a transition.
        if (this.status != status) {
            this.status = status;
            switch (status) {
                case INIT:
                // INIT and unknown values keep the current text and background, and -1 means leave
                // the color alone.
                default:
                    textColor = -1;
                    break;
                case DOWN_LOAD:
                    textColor = R.color.main_color;
                    text = "下载";
                    drawable = downingStatusDrawable;
                    if (skin != null) {
                        skin.status = status;
                    }
                    break;
                case NO_USE:
                    textColor = R.color.text_color_white;
                    text = "使用";
                    drawable = noUseDrawable;
                    if (skin != null) {
                        skin.status = status;
                    }
                    break;
                // No text is set here because updateProgressText supplies the percent. The skin's
                // status is not written back for this state.
                case DOWN_FINISH:
                    drawable = downingStatusDrawable;
                    textColor = -1;
                    break;
                // DELETE keeps the gray text color and does not write back to the skin.
                case DELETE:
                    text = "删除";
                    drawable = deleteDrawable;
                    break;
                case USEING:
                    text = "使用中";
                    drawable = useingDrawable;
                    if (skin != null) {
                        skin.status = status;
                    }
                    break;
            }
            if (textColor != -1) {
                setTextStatusColor(textColor);
            }
            if (!TextUtils.isEmpty(text)) {
                setText(text);
            }
            if (drawable != null) {
                // Skips setting the background when it is already this drawable.
                if (getBackground() != drawable) {
                    setBackgroundDrawable(drawable);
                }
            }
        }
    }

    private void setTextStatusColor(int res) {
        setTextColor(getResources().getColor(res));
    }

    public void setDowningProgress(int progress) {
        // Ignored unless the button is downloading. The value is clamped to 0..100.
        if (status == DOWN_LOAD || status == DOWN_FINISH) {
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }
            if (downingProgress != progress) {
                // The first accepted value moves DOWN_LOAD to DOWN_FINISH, which keeps the same
                // progress background.
                if (status == DOWN_LOAD) {
                    setStatus(DOWN_FINISH);
                }
                downingProgress = progress;
                // Percent maps to drawable level, e.g. 37 percent becomes level 3700.
                progressDrawable.setLevel((int) (10000f * progress / 100f));
                updateProgressText();
                // At 100, setStatus(NO_USE) clears the fill and switches the background. onUse
                // then fires as if the button had been tapped.
                if (downingProgress == 100) {
                    setStatus(NO_USE);
                    if (statusClickListener != null) {
                        statusClickListener.onUse(skin);
                    }
                }
            }
        }
    }

    private void updateProgressText() {
        // Up to 40 percent the text uses the main color; from 41 it turns white.
        setTextStatusColor(downingProgress <= 40 ? R.color.main_color : R.color.text_color_white);
        setText(downingProgress + "%");
    }

    public int getDowningProgress() {
        return downingProgress;
    }

    public void setRespSkin(RespSkin skin) {
        this.skin = skin;
        setStatus(getSkinStatus(skin));
    }

    private int getSkinStatus(RespSkin skin) {
        return skin.status;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any outside click listener is rejected; callers must use setStatusClickListener.
        throw new ClassCastException("please call setStatusClickListener(listener) method");
    }

    public void setStatusClickListener(OnStatusClickListener listener) {
        this.statusClickListener = listener;
    }

    public interface OnStatusClickListener {

        void onUse(RespSkin skin);

        void onDelete(RespSkin skin);

        void onDownload(RespSkin skin);
    }
}
