/*
 * Builds each row of an image-choice dialog from rowLayout, reusing a passed-back row when there
 * is one. The image comes from images at the row's position and the label from entries, and only
 * the row whose position equals selected is checked.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.modal.ResourceInfo;
import com.tech.liberty.R;

import java.util.List;

/**
 * Rows of an image list preference's dialog: each entry beside its image, the selected row
 * checked.
 */
public class ImageAdapter extends ArrayAdapter<CharSequence> {
	private final int rowLayout;
	private final List<ResourceInfo> images;
	/**
	 * Position of the checked row; -1 or any other out-of-range value leaves every row unchecked.
	 */
	private final int selected;

	public ImageAdapter(Context context, CharSequence[] entries, int rowLayout, List<ResourceInfo> images, int selected) {
		super(context, rowLayout, entries);
		this.rowLayout = rowLayout;
		this.images = images;
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		((ImageView) row.findViewById(R.id.image)).setImageResource(images.get(position).getResourceId());
		CheckedTextView text = row.findViewById(R.id.text);
		text.setText(getItem(position));
		text.setChecked(position == selected);
		return row;
	}
}
