/*
 * Shows found Bluetooth devices in a ListView, one item_device_list row per device with its name.
 * Rows are read from the caller's list each time they are drawn; no copy is kept, so there is
 * nothing to keep in sync.
 */
package com.tw.soldeno.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.model.BluetoothParameters;

import java.util.List;

/**
 * The found devices, one row per device showing its name. The list is the caller's own; BleManager
 * adds to it and calls notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothParameters> devices;

    public DeviceListAdapter(Context context, List<BluetoothParameters> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the BluetoothParameters at that position as an Object; callers cast it back.
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an insertion earlier in the list shifts the id of every later
        // device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, parent, false);
        }
        // Looked up on every call, because no holder is cached on the row view.
        TextView nameView = (TextView) convertView.findViewById(R.id.device_name);
        nameView.setText(devices.get(position).getBluetoothName());
        return convertView;
    }
}
