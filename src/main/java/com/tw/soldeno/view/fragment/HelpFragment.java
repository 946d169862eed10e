/*
 * Shows a help screen as a three-column grid of five entries and maps each tapped position to an
 * action: a confirm dialog that dials a phone number, a one-tap repair request, or launching one
 * of three activities. The repair request reads the current account record from PreferenceStore,
 * builds a remark string and sends it through UserApi, and on success starts CountTimeService. A
 * repeat request is refused while the stored "time_over" value equals "未结束". The UserApi instance
 * is created in onCreateView after the views are wired and is used only when an item is tapped.
 */
package com.tw.soldeno.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.service.CountTimeService;
import com.tw.soldeno.util.StringUtils;
import com.tw.soldeno.view.activity.CommonProblemsActivity;
import com.tw.soldeno.view.activity.PicturesShowActivity;
import com.tw.soldeno.view.activity.VideoGuideActivity;
import com.tw.soldeno.view.adapter.HelpAdapter;
import com.tw.soldeno.view.customview.ConfirmDialog;

public class HelpFragment extends Fragment {
    private TextView titleView;
    private ImageView backButton;

    private RecyclerView helpRecycler;
    private Context context;

    /**
     * Titles and icons are parallel arrays: index i of each forms grid item i, and that index is
     * the position the click switch in initView acts on, so reordering one array means changing
     * the other and the switch to match.
     */
    private String[] itemTitles = new String[]{"拨打客服", "一键报修", "视频指南",
            "设备图片", "常见问题"};

    private int[] itemIcons = new int[]{R.drawable.help_service_icon, R.drawable.help_fix_icon,
            R.drawable.help_video_icon, R.drawable.help_pic_icon, R.drawable.help_question_icon};

    private UserApi feedbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        // Kept for the toasts and the service start in submitFeedback's callback.
        context = getActivity();
        initView(view);
        feedbackManager = new UserServiceImpl();
        return view;
    }

    private void initView(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.img_btn_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backButton.setVisibility(View.GONE);
        titleView.setText("帮助");

        helpRecycler = (RecyclerView) rootView.findViewById(R.id.help_rcv);
        HelpAdapter helpAdapter = new HelpAdapter(itemTitles, itemIcons);
        helpAdapter.setOnItemClickListener(new HelpAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        showCallDialog(1);
                        break;

                    case 1:
                        // When the stored "time_over" value equals "未结束", a toast is shown instead
                        // of sending another request.
                        if (PreferenceStore.getInstance().getStringValue("time_over").equals("未结束")) {
                            Toast.makeText(context, "您已报修成功，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            submitFeedback();
                        }
                        break;

                    case 2:
                        navigateTo(getActivity(), VideoGuideActivity.class);
                        break;

                    case 3:
                        navigateTo(getActivity(), PicturesShowActivity.class);
                        break;

                    case 4:
                        navigateTo(getActivity(), CommonProblemsActivity.class);
                        break;
                }
            }
        });
        helpRecycler.setAdapter(helpAdapter);
        // Three spans per row, so the five items lay out as a row of three and a row of two.
        GridLayoutManager helpLayoutManager = new GridLayoutManager(getActivity(), 3);
        helpRecycler.setLayoutManager(helpLayoutManager);
    }

    /**
     * Type 1 shows the call_tel message and dials on confirm; any other type shows by_call_tel and
     * submits a repair request on confirm. Both buttons dismiss the dialog before acting.
     */
    private void showCallDialog(final int type) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(getActivity());
        builder.setMessage(type == 1 ? getString(R.string.call_tel) : getString(R.string.by_call_tel));
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (type == 1) {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // and Android requires the CALL_PHONE permission for it to start.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + getString(R.string.tel));
                            intent.setData(data);
                            startActivity(intent);
                        } else {
                            submitFeedback();
                        }

                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void submitFeedback() {
        // The account record is looked up under a key equal to the stored account_id value, and
        // the user name is the text before its first "|". With no record, the name stays "暂无".
        String accountInfo = PreferenceStore.getInstance().getStringValue(PreferenceStore.getInstance().getStringValue("account_id"));
        String userName = "暂无";
        if (!StringUtils.isEmpty(accountInfo)) {
            userName = accountInfo.substring(0, accountInfo.indexOf("|"));
        }
        // Example: record "abc|<photo>" and stored user_name "5551234" give the remark
        // "用户名:abc|手机号:5551234".
        String remark = "用户名:" + userName + "|手机号:" + PreferenceStore.getInstance().getStringValue("user_name");
        // Sends account_id, the fixed values "zxy" and "2", and the remark. The outcome is
        // delivered to onRequestComplete.
        feedbackManager.userFeedBack(context, PreferenceStore.getInstance().getStringValue("account_id"), "zxy", remark, "2", new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult ret) {
                if (ret.isResultOk()) {
                    Toast.makeText(context, "报修成功", Toast.LENGTH_LONG).show();
                    // CountTimeService is started only when the result reports success.
                    Intent service = new Intent(context, CountTimeService.class);
                    context.startService(service);
                } else {
                    // The context kept at creation still serves once the fragment has left.
                    Toast.makeText(context, "报修失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds an explicit intent for the given activity class and starts it from this fragment.
     */
    private void navigateTo(Context context, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        startActivity(intent);
    }
}
