/*
 * A list preference whose choice dialog uses an `ImageAdapter` filled with
 * `Utility.getResources("fog", false, ...)` and the current selection marked. After each item
 * click it calls the registered `DialogChangeInterface` with `true`.
 */
package com.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.adapter.ImageAdapter;
import com.common.Utility;
import com.interfaces.DialogChangeInterface;
import com.modal.ResourceInfo;
import com.tech.liberty.R;

import java.util.List;

public class FogImageListPreference extends ListPreference
{
	private Context mContext;
	private DialogChangeInterface dialogChangeInterface=null;

	public FogImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		List<ResourceInfo> images=Utility.getResources("fog",false,mContext);
		SharedPreferences s=getSharedPreferences();
		// An unset key reads as "1". When no entry matches, `findIndexOfValue` gives -1, which
		// goes to the adapter unchanged.
		int currentPositionSelected=this.findIndexOfValue(s.getString(getKey(), "1"));
		ImageAdapter imgAdapter = new ImageAdapter(getContext(),getEntries(),R.layout.listitem,images,currentPositionSelected);
		// Passing `this` as the click listener routes item taps to `onClick` below.
		builder.setAdapter(imgAdapter, this);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		super.onClick(dialog, which);
		// The listener is optional. It runs only after `super` has handled the click.
		if(null!=dialogChangeInterface)
			dialogChangeInterface.onDismissListener(true);
	}
	/**
	 * Sets the callback, or clears it when given null; it handles no dismiss itself.
	 */
	public void onDismissListener(DialogChangeInterface dialogChangeInterface) {
		this.dialogChangeInterface = dialogChangeInterface;

	}
}
