/*
 * Robolectric tests of the settings screen. They check that the wallpaper's service metadata names
 * SettingsActivity, and that every listed key is a list preference with integer entry values and a
 * stored default. For each image preference, picking a row in its dialog must show the right
 * images, store the row's value and tell the listener. A last test fills MyImagePreference's
 * fields by hand and reads its row view.
 */
package com.preference;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.Utility;
import com.interfaces.DialogChangeInterface;
import com.tech.liberty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void theScreenSetsEveryKeyTheEngineHearsInItsForm() throws Exception {
		// The wallpaper picker finds this screen through the wallpaper's description.
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage("com.tech.liberty");
		// get(0) throws, failing the test, if no wallpaper service in the package answers this
		// intent.
		ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0);
		WallpaperInfo wallpaper = new WallpaperInfo(RuntimeEnvironment.getApplication(), service);
		assertEquals(SettingsActivity.class.getName(), wallpaper.getSettingsActivity());

		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// Each key is cast to ListPreference, so a key missing from the screen fails with a
		// NullPointerException and one of another type with a ClassCastException.
		String[] keys = {"leaf_falling_speed", "leaf_number", "leaves_number", "cloud_visible",
				"firefly_visible", "snow_visible", "heart_visible", "fog_visible", "rainbow_visible",
				"rain_visible", "bubble_visible", "visible_number", "flower_visible", "music_mute",
				"leaf_moving_direction", "leaves_moving_direction", "leaves_color", "paper_background",
				"paper_foreground", "fog_background"};
		for (String key : keys) {
			ListPreference preference = (ListPreference) activity.findPreference(key);
			for (CharSequence value : preference.getEntryValues()) {
				// parseInt throws NumberFormatException for any entry value that is not an
				// integer, which fails the test.
				Integer.parseInt(value.toString());
			}
			// Its default is stored with the screen, as the engine reads it.
			assertNotNull(key, PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));
		}
	}

	private void pickImage(String key, String prefix) {
		// Stored before the activity starts, so row 1 must be the checked row when the dialog
		// opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString(key, "1").commit();
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference preference = (ListPreference) activity.findPreference(key);
		AtomicBoolean heard = new AtomicBoolean();
		DialogChangeInterface listener = heard::set;
		// Each of the three image preference classes takes the listener through its own
		// onDismissListener; the key decides which one is on the screen.
		if (preference instanceof ImageListPreference) {
			((ImageListPreference) preference).onDismissListener(listener);
		} else if (preference instanceof ForeImageListPreference) {
			((ForeImageListPreference) preference).onDismissListener(listener);
		} else {
			((FogImageListPreference) preference).onDismissListener(listener);
		}
		ListView screen = activity.getListView();
		for (int i = 0; i < screen.getCount(); i++) {
			// Clicking the preference's own position in the screen list opens its dialog, which
			// ShadowAlertDialog then returns as the latest.
			if (screen.getItemAtPosition(i) == preference) {
				screen.performItemClick(null, i, i);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		ListAdapter adapter = rows.getAdapter();
		// Exactly two rows are expected, as many as there are drawables with the prefix.
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < 2; i++) {
			View row = adapter.getView(i, null, rows);
			ImageView image = row.findViewById(R.id.image);
			// Row i must show the i-th drawable in name order, the order Utility.getResources
			// sorts into.
			assertEquals(Utility.getResources(prefix, false, activity).get(i).getResourceId(),
					shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(i == 1, ((CheckedTextView) row.findViewById(R.id.text)).isChecked());
		}

		// Queued main-thread work runs before and after the click, so the click's handling and the
		// dismissal are done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("0", preference.getValue());
		// heard::set keeps the boolean passed to onDismissListener, so the listener must be told
		// changed is true.
		assertTrue(heard.get());
	}

	@Test
	public void aBackgroundRowPickStoresItsValue() {
		pickImage("paper_background", "background");
	}

	@Test
	public void aForegroundRowPickStoresItsValue() {
		pickImage("paper_foreground", "foreground");
	}

	@Test
	public void aFogRowPickStoresItsValue() {
		pickImage("fog_background", "fog");
	}

	@Test
	public void imagePreferenceShowsTheImageAndTextItsCallerSets() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		MyImagePreference preference = new MyImagePreference(activity);
		preference.setLayoutResource(R.layout.recommend_preference);
		preference.mImage = R.drawable.flower_1;
		preference.title = "Flowers";
		// getView gets no view to reuse; the row must carry title and mImage in the layout set
		// above.
		View row = preference.getView(null, activity.getListView());
		assertEquals("Flowers", ((TextView) row.findViewById(R.id.recommend_text)).getText().toString());
		assertEquals(R.drawable.flower_1,
				shadowOf(((ImageView) row.findViewById(R.id.recommend_image)).getDrawable()).getCreatedFromResId());
	}
}
