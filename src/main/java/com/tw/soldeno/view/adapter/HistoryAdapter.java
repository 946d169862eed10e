/*
 * Draws history records through a ViewHolder cached on each row, and sends row taps, long presses
 * and checkbox taps to one OnItemActionListener. Whether the checkboxes show is decided per row at
 * draw time from the host's selectMode field, so the host must call notifyDataSetChanged after
 * changing that field. The checked state lives on each HistroyInfo: a checkbox tap writes it there
 * before the listener is told, and every redraw reads it back.
 */
package com.tw.soldeno.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.model.HistroyInfo;
import com.tw.soldeno.view.activity.HistroyDataActivity;

import java.util.List;

/**
 * 历史数据列表：one row per record (time, steps, speed, cadence). The checkbox shows while
 * HistroyDataActivity is in select mode and is ticked from the record's checked flag. Works on the
 * list it is given, so removing here shows in the caller's list too.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<HistroyInfo> historyList;
    /**
     * A view owned by the host; this adapter only ever hides it.
     */
    private TextView editButton;
    private OnItemActionListener onItemActionListener;

    /**
     * 条目点击、长按和选择框点击的回调，position 为记录在列表中的位置
     */
    public interface OnItemActionListener {
        void checkBoxClick(int position);

        void onItemClick(View parent, int position);

        void onItemLongClick(View parent, int position);
    }

    public HistoryAdapter(Context context, List<HistroyInfo> historyList, TextView editButton) {
        this.context = context;
        this.historyList = historyList;
        this.editButton = editButton;
    }

    public void setOnItemListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * Removes the record from the given list; with the last one gone there is nothing left to
     * edit, so the edit button hides.
     */
    public void remove(HistroyInfo info) {
        // Removes the first element equal to info, and changes nothing if it is absent. The caller
        // must still call notifyDataSetChanged for the rows to update.
        historyList.remove(info);
        if (historyList.size() == 0) {
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public HistroyInfo getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates its views and caches them in a holder on its tag, and a recycled
        // row reuses that holder, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder();
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_history_time);
            holder.tvStep = (TextView) convertView.findViewById(R.id.tv_history_step);
            holder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_history_speed);
            holder.tvFrequency = (TextView) convertView.findViewById(R.id.tv_history_frequency);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HistroyInfo info = historyList.get(position);
        holder.tvTime.setText(info.getBeginTime());
        holder.tvStep.setText("步数：" + info.getStep_num() + "步");
        holder.tvSpeed.setText("速度：" + info.getSpeed() + "米/秒");
        holder.tvFrequency.setText("步频：" + info.getStride_frequency());

        // With any other context, or a host not in select mode, the checkbox is hidden.
        boolean selectMode = context instanceof HistroyDataActivity && ((HistroyDataActivity) context).selectMode;
        holder.cbSelect.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled row would otherwise keep the previous record's
        // tick.
        holder.cbSelect.setChecked(info.isChecked());

        final CheckBox cbSelect = holder.cbSelect;
        // Listeners are replaced on every bind, so a recycled row reports its current record and
        // position rather than those it was first bound to.
        cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state. It is stored before the listener is told, so the listener sees the
                // updated record.
                info.setChecked(cbSelect.isChecked());
                if (onItemActionListener != null) {
                    onItemActionListener.checkBoxClick(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemClick(v, position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press even with no listener set, so no ordinary
                // click fires after it.
                return true;
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        CheckBox cbSelect;
        TextView tvTime;
        TextView tvStep;
        TextView tvSpeed;
        TextView tvFrequency;
    }
}
