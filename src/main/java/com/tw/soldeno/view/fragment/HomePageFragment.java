/*
 * Home page that shows the step total on a StepArcView against a fixed goal of 10000 and routes
 * the start button by Bluetooth state. initView draws the stored "total_step" once.
 * onEventMainThread redraws from step messages received as EventBus String events and writes the
 * new count back to "total_step", so the next creation starts from it. Counts past the goal are
 * shown as the remainder within the current ten thousand plus a "+N万步" label. On creation, a
 * full-screen guide dialog is shown if the "HomeisFirst" flag is still set, and the flag is
 * cleared.
 */
package com.tw.soldeno.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.util.Logger;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.activity.BluetoothGuideActivity;
import com.tw.soldeno.view.activity.BluettothConnectActivity;
import com.tw.soldeno.view.activity.TrainWalkActivity;
import com.tw.soldeno.view.customview.StepArcView;

import org.greenrobot.eventbus.Subscribe;

public class HomePageFragment extends Fragment implements View.OnClickListener {

    private Button beginButton;
    private StepArcView stepArcView;
    /**
     * stepGoal is the arc's maximum and also the divisor that splits a count into whole
     * ten-thousands and a remainder.
     */
    private int stepGoal = 10000;
    private int totalStep, remainderStep;
    /**
     * Starts at 1 from 10000 / 10000 and is overwritten whenever a count is split.
     */
    private int wanSteps = stepGoal / 10000;

    private boolean homeIsFirst;

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the hosting activity to portrait before the layout is inflated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.homepage_fragment, container, false);
        initView(view);
        showDialog();
        return view;
    }

    private void initView(View view) {
        beginButton = (Button) view.findViewById(R.id.begin_use);
        beginButton.setOnClickListener(this);

        stepArcView = (StepArcView) view.findViewById(R.id.sv);
        totalStep = PreferenceStore.getInstance().getIntValue("total_step");
        // Example: a stored 23456 gives wanSteps 2, remainder 3456 and the label "+2万步". Exactly
        // 10000 is not greater than the goal, so it takes the else branch and fills the arc with
        // no label. The last argument is false here and true for live updates.
        if (totalStep > stepGoal) {
            wanSteps = totalStep / stepGoal;
            remainderStep = totalStep % stepGoal;
            stepArcView.setCurrentCount(stepGoal, remainderStep, "+" + wanSteps + "万步", false);
        } else {
            stepArcView.setCurrentCount(stepGoal, totalStep, "", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.begin_use) {
            // When connected, the button goes straight to TrainWalkActivity. Otherwise
            // "connectIsFirst" picks the connect screen (true) or the guide screen (false).
            if (PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected")) {
                Intent intent = new Intent(getActivity(), TrainWalkActivity.class);
                startActivity(intent);
            } else {
                Logger.i(PreferenceStore.getInstance().getBooleanValue("connectIsFirst") + "....");
                if (PreferenceStore.getInstance().getBooleanValue("connectIsFirst")) {
                    Intent intent = new Intent(getActivity(), BluettothConnectActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BluetoothGuideActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Messages are "step" followed by eight hex digits at indexes 4 to 11. Example:
        // "step00005BA0" parses to 23456, so the arc shows 3456 with "+2万步". A count under 10000
        // gives wanSteps 0 and no label.
        if (msg.startsWith("step") && !StringUtils.isEmpty(msg.substring(4, 12))) {
            int stepCount = Integer.parseInt(msg.substring(4, 12), 16);
            wanSteps = stepCount / stepGoal;
            remainderStep = stepCount % stepGoal;
            if (wanSteps == 0) {
                stepArcView.setCurrentCount(stepGoal, stepCount, "", true);
            } else {
                // stepCount - wanSteps * stepGoal is the same value as remainderStep.
                stepArcView.setCurrentCount(stepGoal, stepCount - wanSteps * stepGoal, "+" + wanSteps + "万步", true);
            }
            PreferenceStore.getInstance().setIntValue("total_step", stepCount);
        }

    }

    public void showDialog() {
        // Defaults to true when the key was never written, so the guide appears only while the
        // flag has not been cleared.
        homeIsFirst = PreferenceStore.getInstance().getBooleanValue("HomeisFirst", true);
        if (homeIsFirst) {
            final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            dialog.setContentView(R.layout.dialog_tranparent);
            RelativeLayout rv = (RelativeLayout) dialog.findViewById(R.id.rv);
            rv.getBackground().setAlpha(150);//0~255透明度值
            RelativeLayout rv1 = (RelativeLayout) dialog.findViewById(R.id.rv1);
            rv1.setVisibility(View.VISIBLE);
            ImageView guide_iv = (ImageView) dialog.findViewById(R.id.guide_iv);
            guide_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceStore.getInstance().setBooleanValue("HomeisFirst", false);
                }
            });
            dialog.show();
            // Cleared right after show as well as on tap, so the guide does not return even if the
            // image is never tapped.
            PreferenceStore.getInstance().setBooleanValue("HomeisFirst", false);
        }
    }
}
