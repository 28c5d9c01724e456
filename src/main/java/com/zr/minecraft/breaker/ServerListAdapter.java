/*
 * Array adapter that draws each string with the server_list_item layout and passes taps on a row
 * to an IServerListItemReceiver with that row's string. The Bluetooth and Wi-Fi server dialogs
 * both use it, and each sets itself as the receiver.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ServerListAdapter extends ArrayAdapter<String> {

	public interface IServerListItemReceiver {
		void onItemClicked(String selectedItem);
	}

	private IServerListItemReceiver _eventReceiver;
	private Context _context;

	public ServerListAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
		_context = context;
	}

	public void setEventreceiver(IServerListItemReceiver eventreceiver) {
		this._eventReceiver = eventreceiver;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused and only their text and click data replaced.
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(_context);
			view = inflater.inflate(R.layout.server_list_item, parent, false);
		}

		String serverName = getItem(position);
		TextView tvServerName = (TextView) view.findViewById(R.id.tvServer);
		tvServerName.setText(serverName);

		// The tag carries this row's current string, so a recycled view reports the item it now
		// shows, not an earlier one.
		view.setTag(serverName);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are dropped while no receiver is set.
				if (_eventReceiver != null)
					_eventReceiver.onItemClicked((String) v.getTag());

			}
		});

		return view;
	}

}
