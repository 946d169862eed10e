/*
 * Lists the user's saved training records in a pull-to-refresh XListView and lets the user delete
 * them in an edit mode. Every load requests page 1 with a growing pageSize, so loading more
 * fetches the whole list again with eight more rows. refreshList then rebuilds the adapter and a
 * fresh selection set. A long press toggles edit mode, where taps and checkboxes change
 * selectedPositions and the labels of the select-all and delete buttons. Outside edit mode a tap
 * opens that record's result screen, and deletion removes rows locally before sending the
 * collected ids to the server.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.manger.model.LoginResult;
import com.tw.soldeno.model.HistroyInfo;
import com.tw.soldeno.util.Logger;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.HistoryAdapter;
import com.tw.soldeno.view.customview.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 历史数据页面
 */
public class HistroyDataActivity extends SoldeNoBaseActivity implements View.OnClickListener, XListView.OnXListViewListener {
    private TextView titleView, editButton;
    private TextView deleteButton, selectAllButton;
    /**
     * Holds the server ids queued by deleteSelected for the next delete request. It is cleared
     * whenever edit mode or select-all is cancelled and after a request is sent.
     */
    private List<String> pendingDeleteIds;
    private UserServiceImpl dataManager;
    private Button noDataButton;
    private XListView historyListView;
    private HistoryAdapter historyAdapter;
    /**
     * selectMode decides whether row taps toggle selection. editing tracks the long-press edit
     * state, and allSelected decides what the select-all button does next.
     */
    public boolean selectMode = false;//是否选择模式
    private boolean editing, allSelected = false;//是否全选
    /**
     * Holds the row positions currently selected. It is replaced with an empty set on every
     * refreshList, so a reload drops any selection.
     */
    private HashSet<Integer> selectedPositions;
    private ImageButton backButton;
    private Handler handler;
    private RelativeLayout menuLayout;
    private List<HistroyInfo> historyList;
    private LinearLayout noDataLayout;
    /**
     * pageSize is how many rows are requested from page 1, and it grows by pageStep after a load
     * returns exactly that many rows. hasMore gates onLoadMore.
     */
    private int pageSize = 8;
    private int pageStep = 8;
    public boolean hasMore = true;

    /**
     * Must run before loadHistory, because the load callback touches these views. The edit button
     * stays hidden until a load returns rows.
     */
    private void initView() {
        pendingDeleteIds = new ArrayList<>();
        handler = new Handler();
        titleView = $(R.id.tv_title);
        editButton = $(R.id.tv_right);
        titleView.setText("历史数据");
        editButton.setText("编辑");
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        backButton = $(R.id.img_btn_back);
        backButton.setOnClickListener(this);
        noDataButton = $(R.id.no_data_bt);
        noDataButton.setOnClickListener(this);
        noDataLayout = $(R.id.no_data_ll);
        menuLayout = $(R.id.lly_menu);
        deleteButton = $(R.id.tv_delete);
        selectAllButton = $(R.id.tv_select_all);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        historyList = new ArrayList<>();
        historyListView = (XListView) findViewById(R.id.xlv_history);
        historyListView.setPullLoadEnable(true);
        historyListView.setXListViewListener(this);
    }


    /**
     * Shows a loading indicator, then replaces historyList with the rows from the response instead
     * of appending them, and passes the reported total row count to refreshList. A failed request
     * only shows a toast and leaves the list and adapter as they were.
     */
    private void loadHistory(int page, int pageSize) {
        showLoading("正在获取数据");
        dataManager.getHisToryData(this, page, pageSize, new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult result) {
                hideLoading();
                if (result.isResultOk()) {
                    historyList = ((LoginResult) result).getresultData().getHistroyInfos();
                    refreshList(((LoginResult) result).getresultData().getTotalRowNumber());
                } else {
                    showToast("请求失败");
                }
            }
        });
    }

    /**
     * An empty result shows the no-data views and hides the list and the edit button. Otherwise
     * the paging state is updated. With 20 rows in total, a load of 8 raises pageSize to 16, and a
     * load of 16 raises it to 24. The next load returns 20 rows, which is fewer than 24, so
     * pull-to-load is disabled and hasMore becomes false.
     */
    private void refreshList(int totalNum) {
        if (historyList.size() == 0) {
            noDataButton.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            if (historyList.size() >= pageSize && pageSize < totalNum) {
                // If the server returns more rows than were requested, the paging state is left
                // unchanged.
                if (historyList.size() == pageSize) {
                    pageSize += pageStep;
                    hasMore = true;
                    historyListView.setPullLoadEnable(true);
                }
            } else {
                historyListView.setPullLoadEnable(false);
                hasMore = false;
            }
            noDataButton.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }
        // A new adapter and selection set are created on every load, so the item listeners below
        // always act on the current historyList.
        selectedPositions = new HashSet<>();
        historyAdapter = new HistoryAdapter(this, historyList, editButton);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setOnItemListener(new HistoryAdapter.OnItemActionListener() {
            @Override
            public void checkBoxClick(int position) {
                // Checkbox taps go through toggleSelection, which also adjusts editing. Row taps
                // in select mode are handled inline below and also sync the row's checkbox view
                // and the item's checked flag.
                toggleSelection(position);
            }

            @Override
            public void onItemClick(View parent, int position) {
                if (selectMode) {
                    HistroyInfo item = historyList.get(position);
                    if (selectedPositions.contains(position)) {//移除
                        item.setChecked(false);
                        CheckBox cb = (CheckBox) parent.findViewById(R.id.cb_select);
                        cb.setChecked(false);
                        selectedPositions.remove(position);
                    } else {
                        item.setChecked(true);
                        CheckBox cb = (CheckBox) parent.findViewById(R.id.cb_select);
                        cb.setChecked(true);
                        selectedPositions.add(position);
                    }
                    // The select-all label only changes at the extremes, when every row or no row
                    // is selected. A partial selection leaves it as it was.
                    if (selectedPositions.size() == historyList.size()) {
                        allSelected = true;
                        selectAllButton.setText("取消全选");
                    } else if (selectedPositions.size() == 0) {
                        allSelected = false;
                        selectAllButton.setText("全选");
                    }
                    deleteButton.setText("删除(" + selectedPositions.size() + ")");

                } else {
                    Intent intent = new Intent(HistroyDataActivity.this, MinuteTrainResultActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes this record's start time, step count, speed as a string and stride
                    // frequency, plus the injured leg read from preferences rather than from the
                    // record.
                    bundle.putInt("key", 0);
                    bundle.putString("date", historyList.get(position).getBeginTime());
                    bundle.putString("hurt_leg", PreferenceStore.getInstance().getStringValue("leg"));
                    bundle.putInt("step", historyList.get(position).getStep_num());
                    bundle.putString("velocity", historyList.get(position).getSpeed() + "");
                    bundle.putString("frequency", historyList.get(position).getStride_frequency());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View parent, int position) {
                // Long press toggles edit mode, checked against both the editing flag and the edit
                // button's label. Entering shows the delete menu and turns off refresh and
                // load-more, since a reload through refreshList would replace the selection set.
                // Leaving clears every checked flag and turns both back on.
                if (!editing) {
                    if (editButton.getText().toString().equals("编辑")) {
                        editButton.setText("取消");
                        deleteButton.setText("删除(" + selectedPositions.size() + ")");
                        selectMode = true;
                        historyAdapter.notifyDataSetChanged();
                        editing = true;
                        menuLayout.setVisibility(View.VISIBLE);
                        historyListView.setPullLoadEnable(false);
                        historyListView.setPullRefreshEnable(false);
                    }
                } else {
                    if (editButton.getText().toString().equals("取消")) {
                        editButton.setText("编辑");
                        editing = false;
                        menuLayout.setVisibility(View.GONE);
                        selectMode = false;
                        historyAdapter.notifyDataSetChanged();
                        for (int i = 0; i < historyList.size(); i++) {
                            historyList.get(i).setChecked(false);
                            // HashSet.remove takes a value, so this removes the position i itself,
                            // not an element at an index.
                            selectedPositions.remove(i);
                        }
                        // Leaving edit mode drops the whole selection, select-all included.
                        pendingDeleteIds.clear();
                        allSelected = false;
                        selectAllButton.setText("全选");
                        historyListView.setPullLoadEnable(true);
                        historyListView.setPullRefreshEnable(true);
                    }
                }
            }
        });
    }

    /**
     * Sends the queued ids to the server. On success it resets the delete label to zero and
     * redraws the list, and on failure it only shows a toast.
     */
    private void deleteHistory(List<String> ids) {
        showLoading("正在删除数据");
        dataManager.deleteHisToryData(this, ids, new RequestCallback() {
            @Override
            public void onRequestComplete(BaseResult result) {
                hideLoading();
                if (result.isResultOk()) {
                    showToast("删除成功");
                    deleteButton.setText("删除(0)");
                    historyAdapter.notifyDataSetChanged();
                } else {
                    showToast("请求失败");
                }

            }
        });

    }

    /**
     * listview的选中item
     *
     * @param position
     */
    private void toggleSelection(int position) {
        // Flips one position in the selection and updates the labels. Reaching zero selected
        // clears editing and allSelected, and any non-empty selection sets editing. Unlike row
        // taps, this does not touch the item's checked flag.
        if (selectedPositions.contains(position)) {
            Logger.e("----", "remove");
            selectedPositions.remove(position);
        } else {
            Logger.e("----", "add");
            selectedPositions.add(position);
        }
        if (selectedPositions.size() == historyList.size()) {
            allSelected = true;
            selectAllButton.setText("取消全选");
        }
        if (selectedPositions.size() == 0) {
            editing = false;
            allSelected = false;
            selectAllButton.setText("全选");
        }
        deleteButton.setText("删除(" + selectedPositions.size() + ")");
        if (selectedPositions.size() > 0) {
            if (!editing) {
                editing = true;
            }
        }
    }

    private void deleteSelected() {
        // Rows are collected first and removed in a second loop, because removing rows while
        // reading positions would shift the positions still to be read. The set also keeps the
        // same row from being removed twice.
        HashSet<HistroyInfo> historyInfos = new HashSet<>();
        for (Integer position : selectedPositions) {
            historyInfos.add(historyAdapter.getItem(position));
            pendingDeleteIds.add(historyAdapter.getItem(position).getId());
        }

        for (HistroyInfo temp : historyInfos) {
            historyAdapter.remove(temp);
        }
        historyAdapter.notifyDataSetChanged();
        selectedPositions.clear();
        // When the list is empty afterwards, edit mode is left entirely and the no-data views
        // return. Otherwise the menu stays open for further deletes.
        if (historyList.size() == 0) {
            menuLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataButton.setVisibility(View.VISIBLE);
            editButton.setText("编辑");
            editButton.setVisibility(View.GONE);
            selectMode = false;
            editing = false;
            allSelected = false;
            selectAllButton.setText("全选");
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selecting all marks every row; deleteSelected queues the ids still selected when delete is
     * tapped. Deselecting clears that queue.
     */
    private void toggleSelectAll() {
        // Positions 0 to size-1 are added, so the delete label shows the full row count. Positions
        // that were already selected simply stay in the set.
        if (!allSelected) {//全选
            allSelected = true;
            for (int i = 0; i < historyList.size(); i++) {
                historyList.get(i).setChecked(true);
                selectedPositions.add(i);
            }
            selectAllButton.setText("取消全选");
            deleteButton.setText("删除(" + historyList.size() + ")");
            historyAdapter.notifyDataSetChanged();
        } else {
            allSelected = false;
            for (int i = 0; i < historyList.size(); i++) {
                historyList.get(i).setChecked(false);
                selectedPositions.remove(i);
            }
            pendingDeleteIds.clear();
            selectAllButton.setText("全选");
            deleteButton.setText("删除(0)");
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both the back button and system back use this. In select mode it leaves edit mode and
     * restores refresh and load-more; otherwise it closes the screen.
     */
    private void exitOrFinish() {
        if (selectMode) {
            editButton.setText("编辑");
            editing = false;
            menuLayout.setVisibility(View.GONE);
            selectMode = false;
            historyAdapter.notifyDataSetChanged();
            for (int i = 0; i < historyList.size(); i++) {
                historyList.get(i).setChecked(false);
                selectedPositions.remove(i);
            }

            pendingDeleteIds.clear();
            allSelected = false;
            selectAllButton.setText("全选");
            historyListView.setPullLoadEnable(true);
            historyListView.setPullRefreshEnable(true);
        } else {
            finish();
        }
    }

    /**
     * Called after each delayed load to end both list spinners and set the refresh-time label.
     */
    private void stopListLoading() {
        historyListView.stopRefresh();
        historyListView.stopLoadMore();
        historyListView.setRefreshTime("刚刚");
    }

    @Override
    public void onBackPressed() {
        exitOrFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // deleteSelected runs first and fills pendingDeleteIds, so an empty queue here
                // means nothing was selected.
                deleteSelected();
                if (pendingDeleteIds.size() == 0) {
                    showToast("选择要删除的数据");
                } else {
                    deleteHistory(pendingDeleteIds);
                    pendingDeleteIds.clear();
                }
                break;
            case R.id.tv_select_all:
                toggleSelectAll();
                break;
            case R.id.img_btn_back:
                exitOrFinish();
                break;
            case R.id.no_data_bt:
                // Starting a training from the empty state requires a Bluetooth connection and no
                // training or walk in progress, checked in that order from stored flags.
                if (!PreferenceStore.getInstance().getBooleanValue("bluetooth_is_connected")) {
                    showToast("请先连接蓝牙");
                } else if (PreferenceStore.getInstance().getBooleanValue("train_is_click")) {
                    showToast("训练正在进行，请先停止");
                } else if (PreferenceStore.getInstance().getBooleanValue("walk_is_click")) {
                    showToast("行走正在进行，请先停止");
                } else {
                    startActivity(MinuteTrainActivity.class);
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy_data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        dataManager = new UserServiceImpl();
        // The first request asks for page 1 with the initial pageSize of 8.
        loadHistory(1, pageSize);
    }

    @Override
    public void onLoadMore() {
        // When refreshList has found no more rows, the footer hint and a toast report it, and the
        // load-more spinner is stopped without making a request.
        if (!hasMore) {
            historyListView.getmFooterView().getmHintView().setText("没有更多的数据了");
            showToast("没有更多数据了");
            historyAdapter.notifyDataSetChanged();
            historyListView.setPullLoadEnable(false);
            stopListLoading();
            return;
        }

        // After a 500 ms delay it reloads page 1 with the enlarged pageSize. The request is
        // asynchronous, so the spinners stop here while the new rows arrive later through
        // refreshList.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHistory(1, pageSize);
                // No adapter exists until a load has succeeded.
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                stopListLoading();
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        // Refresh resets paging to the first 8 rows and turns load-more back on before reloading.
        historyList.clear();
        pageSize = 8;
        hasMore = true;
        historyListView.setPullLoadEnable(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadHistory(1, pageSize);
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetInvalidated();
                }
                stopListLoading();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while the empty-state views are showing, so returning to an empty screen
        // fetches again while a populated list and its selection are kept.
        if (noDataLayout.getVisibility() == View.VISIBLE) {
            loadHistory(1, pageSize);
        }
    }

}
