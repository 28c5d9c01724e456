/*
 * Supplies a list or grid of numbered level entries. Entries up to a set count are clickable, and
 * the rest show a lock icon. The counts and the click listener come in through setters and take
 * effect the next time views are built.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class LevelAdapter extends BaseAdapter {
	
	private Context _ctx;
	private int _maxEnabledItems;
	private int _maxItems;
	private View.OnClickListener _itemClickListener;
	private int[] _levelScores;

	/**
	 * Both counts start at zero, so the list is empty until setMaxItems is called.
	 */
	public LevelAdapter(Context c) {
		_ctx = c;
	}

	@Override
	public int getCount() {
		return _maxItems;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return new Integer(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(_ctx).inflate(R.layout.level_list_item, parent, false);
		}
		// The view id carries the zero-based position, which lets one shared listener tell the
		// entries apart.
		convertView.setId(position);
		((TextView) convertView.findViewById(R.id.tvLevel)).setText(Integer.toString(position+1));
		// Both branches set the listener and the lock state because a recycled view may carry the
		// other one. With 3 enabled, positions 0 to 2, shown as levels 1 to 3, are open.
		if(position < _maxEnabledItems ) {
			convertView.setOnClickListener(_itemClickListener);
			convertView.findViewById(R.id.ivLocker).setVisibility(View.INVISIBLE);
		} else {
			convertView.setOnClickListener(null);
			convertView.findViewById(R.id.ivLocker).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void setMaxEnabledItems(int maxEnabledItemId) {
		_maxEnabledItems = maxEnabledItemId;
	}

	public void setMaxItems(int itemsCount) {
		_maxItems = itemsCount;
	}

	public void setItemClickListener(View.OnClickListener onClickListener) {
		_itemClickListener = onClickListener;
	}

	public void setLevelScores(int[] levelScores) {
		_levelScores = levelScores;
	}
}
