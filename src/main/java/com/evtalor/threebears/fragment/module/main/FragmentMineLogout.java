/*
 * Shows the Mine tab for a logged-out user, with a login button and a registration link.
 * onCreateView inflates fragment_mine_logout and binds the views through ButterKnife, and
 * onDestroyView releases them with the kept Unbinder. onViewClicked passes login to LoginNavigator
 * together with the host activity, and it opens the first registration step directly.
 */
package com.evtalor.threebears.fragment.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evtalor.framework.util.DebugLog;
import com.evtalor.framework.util.ToastUtils;
import com.evtalor.threebears.R;
import com.evtalor.threebears.activity.user.register.ActivityRegisterFirstStep;
import com.evtalor.threebears.frame.BaseFragment;
import com.evtalor.threebears.system.LoginNavigator;

public class FragmentMineLogout extends BaseFragment {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the two bound views
     * are valid only in between.
     */
    Unbinder unbinder;
    @BindView(R.id.bt_login)
    Button mBtLogin;
    @BindView(R.id.tv_register)
    TextView mTvRegister;

    private String tag = FragmentMineLogout.class.getSimpleName();


    /**
     * Takes no arguments; the fragment has no state of its own to restore.
     */
    public static Fragment newInstance() {
        Fragment fragment = new FragmentMineLogout();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_mine_logout, container, false);
        unbinder = ButterKnife.bind(this, mRootView);
        DebugLog.log(tag, "onCreateView: ");
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.log(tag, "onViewCreated: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.log(tag, "onDestroyView: ");
        // Here unbinding runs after logging, the reverse of FragmentMineLogin; both come after
        // super.onDestroyView.
        unbinder.unbind();
    }

    @OnClick({R.id.bt_login, R.id.tv_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //登录
            case R.id.bt_login:
                // LoginNavigator chooses how login is shown, so this fragment knows no login
                // screen itself.
                getSystem(LoginNavigator.class).navigate(getActivity());
                break;
            //注册
            case R.id.tv_register:
                // Starts registration from getContext(), while login is handed getActivity().
                ToastUtils.startActivity(getContext(), ActivityRegisterFirstStep.class);
                break;
        }
    }


}
