package com.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.modal.ResourceInfo;
import com.tech.liberty.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Utility {

	private static final String TAG = "Utility";

	/**
	 * Every drawable whose name starts with prefix, in name order, so that the settings' image
	 * indexes "0", "1", ... count in that order. The Bitmaps are decoded only when loadBitmaps is
	 * true.
	 */
	public static List<ResourceInfo> getResources(String prefix, boolean loadBitmaps, Context context) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith(prefix)) {
				fields.add(field);
			}
		}
		fields.sort(Comparator.comparing(Field::getName));
		List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>();
		for (Field field : fields) {
			try {
				int resId = field.getInt(null);
				resourceInfos.add(new ResourceInfo(resId,
						loadBitmaps ? BitmapFactory.decodeResource(context.getResources(), resId) : null));
			} catch (IllegalAccessException e) {
				Log.e(TAG, "getResources: ", e);
			}
		}
		return resourceInfos;
	}
}
