/*
 * A preference row that binds the public `mImage` resource id and `title` into the
 * `recommend_image` and `recommend_text` views of its layout. It never persists a value.
 */
package com.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.liberty.R;

public class MyImagePreference extends Preference
{
	private ImageView imgV;
	/**
	 * Must be set before the view binds, because `onBindView` reads it on each bind.
	 */
	public int mImage ;
	private PreferenceActivity parent ;
	private TextView textV;
	public String title;
	public MyImagePreference(Context context, AttributeSet attrs, int xmlPreferenceType) {
		super(context, attrs, xmlPreferenceType);
	}

	public MyImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImagePreference(Context context) {
		super(context);
	}
	void setActivity(PreferenceActivity parent){
		this.parent = parent ;
	}
	@Override
	protected void onBindView(View view) 
	{
		super.onBindView(view);
		// The row's layout must contain both ids, or the lookups give null and the calls below
		// throw.
		imgV =view.findViewById(R.id.recommend_image);
		textV=view.findViewById(R.id.recommend_text);
		imgV.setImageResource(mImage);
		textV.setText(title);
	}
	@Override
	public boolean isPersistent() 
	{
		return false;
	}
}
