/*
 * Shows the daily sign-in screen. On open it shows a loading dialog and sends the User/signIn
 * request. The returned calendar is drawn in a seven-column grid under a weekday header. Both the
 * success and the failure callback render the calendar; on success, the reward amounts are also
 * cut out of the response message and shown in a dialog. SignDayAdapter pads the start of the grid
 * with todayWeekNo blank cells, so the first listed day falls under its weekday column.
 */
package com.evtalor.threebears.activity.user.userinfo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.http.HttpService;
import com.evtalor.play.Logger2;
import com.evtalor.threebears.R;
import com.evtalor.threebears.adapter2.ListBaseAdapter;
import com.evtalor.threebears.fragment.module.other.SignDialogFragment;
import com.evtalor.threebears.frame.BaseRequestCallback;
import com.evtalor.threebears.frame.BaseToolBarActivity;
import com.evtalor.threebears.model.SignDay;
import com.evtalor.threebears.model.SignInCalendar;
import com.evtalor.threebears.model.request.PlainRequest;
import com.evtalor.threebears.system.UserManager;
import com.evtalor.threebears.util.AppUtils;

/**
 * 签到
 */
public class ActivitySign extends BaseToolBarActivity {
    /**
     * Weekday number of the first day in the calendar, used as the count of leading blank cells.
     * With weekNo "3", cells 0 to 2 stay blank and the first day sits in cell 3.
     */
    private int todayWeekNo;
    /**
     * Day number of the entry flagged as today.
     */
    private int todayDay;
    private SignDayAdapter signAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initWeekHeader();
        requestSignIn();
    }

    private void initWeekHeader() {
        GridView gView = (GridView) findViewById(R.id.gridView);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linear_all_week);
        String[] weekName = getResources().getStringArray(R.array.week_name);

        // One header cell per column. The week_name array needs at least seven entries, or this
        // loop throws.
        for (int i = 0; i < 7; i++) {
            View view = inflater.inflate(R.layout.sign_item_tv, mainLayout, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setText(weekName[i]);
            mainLayout.addView(view);
        }

        signAdapter = new SignDayAdapter();
        gView.setAdapter(signAdapter);
    }

    private void requestSignIn() {
        // The loading dialog is closed in onFinish, whichever way the request ends.
        AppUtils.showLoading(this);
        PlainRequest request = new PlainRequest("User", "signIn");
        getSystem(HttpService.class).request(this, request,
                new BaseRequestCallback<SignInCalendar>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissLoading();
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        super.onFailure(error);
                        // A failed response may still carry the calendar in error.data. It is cast
                        // and rendered the same way, and a null value leaves the screen unchanged.
                        showSignResult((SignInCalendar) error.data);
                    }

                    @Override
                    public void onSuccess(SignInCalendar result, ResponseError error) {
                        super.onSuccess(result, error);
                        showSignResult(result);
                        String strmsg = error.message;
                        Logger2.log("strmsg", strmsg);
                        // The message is cut at markers: the text between the first "+" and the
                        // next "#" is the experience, and the text after the next "+" is the
                        // cookies. For "a+10#b+5", the indexes are 1, 4 and 6, which gives
                        // experience "10" and cookies "5".
                        int index = strmsg.indexOf("+");
                        int index2 = strmsg.indexOf("#", index);
                        int index3 = strmsg.indexOf("+", index2);
                        // The dialog text is To_obtain, the cookies amount, cookies, a space, the
                        // experience amount, then experience.
                        SignDialogFragment.newInstance(getString(R.string.To_obtain) + strmsg.substring(index3 + 1)
                                + getString(R.string.cookies) + getString(R.string.space) + strmsg.substring(index + 1, index2) + getString(R.string.experience)).show(getSupportFragmentManager(), "signDialogFragment");
                    }
                });
    }

    private void showSignResult(SignInCalendar signInCalendar) {
        // Any non-null calendar also marks the cached user as signed in for today.
        if (signInCalendar != null) {
            // 成功改变用户签到状态
            getSystem(UserManager.class).user.sign_status = "1";
            ((TextView) findViewById(R.id.tv_nowdate)).setText(signInCalendar.year + getString(R.string.years) + signInCalendar.month + getString(R.string.month)
                    + signInCalendar.day + getString(R.string.day));
            // Both summary lines need all five tips: three fill the streak sentence and two fill
            // the tomorrow sentence, each in a pink font tag read by Html.fromHtml. With fewer
            // than five tips, both lines are left unchanged.
            if (signInCalendar.tips != null && signInCalendar.tips.length >= 5) {
                String current = String.format("<font color='#ff8d8d'>%s</font>", signInCalendar.tips[0]);
                String next = String.format("<font color='#ff8d8d'>%s</font>", signInCalendar.tips[1]);
                String total_days = String.format("<font color='#ff8d8d'>%s</font>", signInCalendar.tips[2]);
                String tomorow = String.format("<font color='#ff8d8d'>%s</font>", signInCalendar.tips[3]);
                String up = String.format("<font color='#ff8d8d'>%s</font>", signInCalendar.tips[4]);
                ((TextView) findViewById(R.id.tv_continuity)).setText(Html.fromHtml(getString(R.string.Sign_in_day_in_a_row_biscuits_experience, current, next, total_days)));
                ((TextView) findViewById(R.id.tv_total)).setText(Html.fromHtml(getString(R.string.Sign_in_tomorrow_can_get_bread_experience, tomorow, up)));
            }
            // With no days, the grid keeps its current items. Otherwise todayWeekNo is set before
            // setItems, so getCount already includes the padding when the grid redraws.
            if (!AppUtils.isEmpty(signInCalendar.days)) {
                todayWeekNo = Integer.parseInt(signInCalendar.days.get(0).weekNo);
                for (SignDay day : signInCalendar.days) {
                    // The first day flagged as today wins; if none is flagged, todayDay keeps its
                    // earlier value.
                    if (AppUtils.isTrueFlag(day.is_today)) {
                        todayDay = Integer.parseInt(day.day);
                        break;
                    }
                }
                signAdapter.setItems(signInCalendar.days);
            }
            ((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
            Logger2.log(" onSuccess" + signInCalendar);
        }
    }

    @Override
    public String initToolBar(Toolbar toolBar) {
        // The cancel icon serves as navigation, and the returned string becomes the toolbar title.
        toolBar.setNavigationIcon(R.drawable.cancel_text);
        return getString(R.string.sign_in);
    }

    @Override
    public void finish() {
        super.finish();
        // Every way of closing this screen uses the same exit animation.
        overridePendingTransition(0, R.anim.out_y_0_100);
    }

    class SignDayAdapter extends ListBaseAdapter<SignDay> {
        @Override
        public int getCount() {
            // The padding is added only when days exist, so an empty calendar shows no blank
            // cells. For example, 30 days with todayWeekNo 3 give 33 cells.
            int count = super.getCount();
            if (count > 0) {
                count = count + todayWeekNo;
            }
            Logger2.log("getCount " + count + " todayWeekNo=" + todayWeekNo);
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder dayViewHolder;
            if (convertView == null) {
                dayViewHolder = new DayViewHolder();
                convertView = inflater.inflate(R.layout.sign_item_tv, null);
                dayViewHolder.dayLabel = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(dayViewHolder);
            } else {
                dayViewHolder = (DayViewHolder) convertView.getTag();
            }
            // Cells at or after the offset map back to day index position - todayWeekNo; for
            // example, cell 5 with offset 3 shows day 2. A signed day shows the sign_ic_yi image
            // with no number, and an unsigned day shows its number on sign_ic_wei.
            if (position >= todayWeekNo) {
                SignDay signDay = getItem(position - todayWeekNo);
                if (AppUtils.isTrueFlag(signDay.signIn)) {
                    dayViewHolder.dayLabel.setBackgroundResource(R.drawable.sign_ic_yi);
                    dayViewHolder.dayLabel.setText("");
                } else {
                    dayViewHolder.dayLabel.setBackgroundResource(R.drawable.sign_ic_wei);
                    dayViewHolder.dayLabel.setText(signDay.day);
                }
            } else {
                // Padding cells clear both the text and the background, because a recycled view
                // may still hold a day's drawable.
                dayViewHolder.dayLabel.setText("");
                dayViewHolder.dayLabel.setBackgroundDrawable(null);
            }
            return convertView;
        }

        class DayViewHolder {
            TextView dayLabel;
        }
    }

}
