/*
 * Shows a sign-in result dialog with the text given to newInstance, an animated badge and two
 * links. Tapping the background dismisses it. Each link checks login through the service locator:
 * a logged-out user is sent to the login screen and the dialog stays open, while a logged-in user
 * triggers a statistics event, opens the linked screen and dismisses the dialog.
 */
package com.evtalor.threebears.fragment.module.other;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.explorer.ActivityExplorerH5Gams;
import com.evtalor.threebears.activity.h5.ActivityWebView;
import com.evtalor.threebears.system.LoginNavigator;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.StatisticsService;
import com.evtalor.threebears.system.UserManager;

public class SignDialogFragment extends DialogFragment {


    /**
     * The info text is stored under "str", and initViews reads it back into dialog_sign_content,
     * so the fragment must be created through this method.
     */
    public static SignDialogFragment newInstance(String info) {
        Bundle args = new Bundle();
        args.putString("str", info);
        SignDialogFragment fragment = new SignDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent window background and no title leave only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_dialog_sign, container);
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The locator is fetched once and captured by both click handlers. Each handler asks it
        // for the login state at click time, so a login made while the dialog is open is seen on
        // the next tap.
        final ServiceLocator locator = ServiceLocator.getInstance();
        TextView cookies = (TextView) rootView.findViewById(R.id.dialog_sign_cookies);

        cookies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not logged in: only the login screen starts. The statistics event "12", the page
                // and dismiss() run only for a logged-in user.
                if (!locator.get(UserManager.class).isLoggedIn()) {
                    locator.get(LoginNavigator.class).startLogin(getActivity());
                } else {
                    locator.get(StatisticsService.class).onEvent("mine", "12", "");
                    ToastUtils.startActivity(getActivity(), ActivityExplorerH5Gams.class);
                    dismiss();
                }
            }
        });

        TextView shop = (TextView) rootView.findViewById(R.id.dialog_sign_shop);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop link follows the same login rule as the cookies link. When logged in,
                // it builds the web view extras (page url, title, share title, sharing off), logs
                // event "11", opens ActivityWebView and dismisses.
                if (!locator.get(UserManager.class).isLoggedIn()) {
                    locator.get(LoginNavigator.class).startLogin(getActivity());
                } else {
                    Bundle bundle = new Bundle();
                    PlayerConfig config = locator.get(PlayerConfig.class);
                    bundle.putString("url", "https://api.mall-host.example" + "/h5/mall");
                    bundle.putString("title", "WebView");
                    bundle.putString("share_title", "示例商城");
                    bundle.putBoolean("share_enable", false);
                    locator.get(StatisticsService.class).onEvent("mine", "11", "");
                    ToastUtils.startActivity(getActivity(), ActivityWebView.class, bundle);
                    dismiss();
                }
            }
        });

        String info = getArguments().getString("str");
        TextView content = (TextView) rootView.findViewById(R.id.dialog_sign_content);
        content.setText(info);

        final RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.dialog_sign_sign);
        ImageView roundView = (ImageView) rootView.findViewById(R.id.dialog_sign_round);
        // Both animations come from resources. The round image spins with a linear interpolator,
        // so it turns at constant speed instead of easing, while the sign layout plays the
        // amplification animation at the same time.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_dialog_sign);
        Animation llAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.amplification_dialog_sign);
        animation.setInterpolator(new LinearInterpolator());
        roundView.startAnimation(animation);
        relativeLayout.startAnimation(llAnimation);
    }
}
