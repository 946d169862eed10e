/*
 * Profile page that lists navigation rows and shows the current user's name and photo.
 * onCreateView only inflates the layout. Each onResume looks up the views, binds clicks and
 * reloads the user info, so changes made in the opened activities show when the user returns. The
 * user info comes from a PreferenceStore record keyed by the stored account_id, which holds the
 * name and a Base64 photo separated by "|".
 */
package com.tw.soldeno.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.customview.view.CircleImageView;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.activity.AboutUsActivity;
import com.tw.soldeno.view.activity.DisclaimerActivity;
import com.tw.soldeno.view.activity.FeedbackActivity;
import com.tw.soldeno.view.activity.HistroyDataActivity;
import com.tw.soldeno.view.activity.MyDeviceActivity;
import com.tw.soldeno.view.activity.PersonInfoActivity;
import com.tw.soldeno.view.activity.UserAccountActivity;

import java.io.ByteArrayInputStream;

/**
 * 功    能：我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout historyDataLayout;
    private RelativeLayout userAccountLayout;
    private RelativeLayout myDeviceLayout;
    private RelativeLayout feedBackLayout;
    private RelativeLayout taskStatementLayout;
    private RelativeLayout aboutUsLayout;

    private CircleImageView userPhoto;
    private TextView userNameView;

    /**
     * These three fields hold the last parsed record and are rewritten on every refresh.
     */
    private String accountInfo;
    private String userName;
    private String userPhotoBase64;

    /**
     * Held so onResume can re-run initView on the same view tree.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_fragment, container, false);
        return rootView;
    }

    /**
     * Runs on every resume, and repeated calls reassign the same views and listeners.
     */
    private void initView(View view) {
        historyDataLayout = (RelativeLayout) view.findViewById(R.id.history_data);
        userAccountLayout = (RelativeLayout) view.findViewById(R.id.user_account);
        feedBackLayout = (RelativeLayout) view.findViewById(R.id.feed_back);
        taskStatementLayout = (RelativeLayout) view.findViewById(R.id.task_statement);
        aboutUsLayout = (RelativeLayout) view.findViewById(R.id.about_us);
        myDeviceLayout = (RelativeLayout) view.findViewById(R.id.my_device);


        userPhoto = (CircleImageView) view.findViewById(R.id.user_photo);
        userNameView = (TextView) view.findViewById(R.id.user_name);


        historyDataLayout.setOnClickListener(this);
        userAccountLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        taskStatementLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        myDeviceLayout.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        accountInfo = PreferenceStore.getInstance().getStringValue(PreferenceStore.getInstance().getStringValue("account_id"));
        // With an empty record, both are cleared, so another account's name and photo don't stay.
        if (!StringUtils.isEmpty(accountInfo)) {
            // Example: "abc|<data>" gives the name "abc" and the photo text "<data>". "abc|" gives
            // an empty photo text, which falls back to the default image below.
            userName = accountInfo.substring(0, accountInfo.indexOf("|"));
            userPhotoBase64 = accountInfo.substring(accountInfo.indexOf("|") + 1);
        } else {
            userName = null;
            userPhotoBase64 = null;
        }
        if (StringUtils.isEmpty(userPhotoBase64)) {
            userPhoto.setImageResource(R.drawable.information_pic_pic);
        } else {
            // Decodes the Base64 text to bytes and lets Drawable.createFromStream build an image
            // from them.
            ByteArrayInputStream stream = new ByteArrayInputStream(Base64.decode(userPhotoBase64.getBytes(), Base64.DEFAULT));
            Drawable drawble = Drawable.createFromStream(stream, "");
            userPhoto.setImageDrawable(drawble);
        }

        // An empty or null name shows "暂无".
        if (StringUtils.isEmpty(userName)) {
            userNameView.setText("暂无");
        } else {
            userNameView.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row and the photo open their own activity, and an id without a case does nothing.
        switch (v.getId()) {
            case R.id.user_photo:

                navigateTo(getActivity(), PersonInfoActivity.class);
                break;

            case R.id.history_data:
                navigateTo(getActivity(), HistroyDataActivity.class);
                break;

            case R.id.my_device:
                navigateTo(getActivity(), MyDeviceActivity.class);
                break;

            case R.id.user_account:
                navigateTo(getActivity(), UserAccountActivity.class);
                break;

            case R.id.feed_back:
                navigateTo(getActivity(), FeedbackActivity.class);
                break;

            case R.id.task_statement:
                navigateTo(getActivity(), DisclaimerActivity.class);
                break;

            case R.id.about_us:
                navigateTo(getActivity(), AboutUsActivity.class);
                break;
        }

    }

    private void navigateTo(Context context, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView must run first, because refreshUserInfo writes to userPhoto and userNameView,
        // which initView looks up.
        initView(rootView);
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
