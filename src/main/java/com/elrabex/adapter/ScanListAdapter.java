/*
 * Adapts a list of scanned Bluetooth devices for a ListView, showing each device's name over its
 * address in the platform's two-line row layout. The adapter keeps the caller's list rather than a
 * copy, so its count and rows follow that list as it stands when the view next asks.
 */
package com.elrabex.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 蓝牙列表: one row per scanned device, its name above its address.
 */
public class ScanListAdapter extends BaseAdapter {
	private List<BluetoothDevice> list;
	private Context context;

	public ScanListAdapter(List<BluetoothDevice> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		BluetoothDevice device = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
		return convertView;
	}
}
