package com.evrevel.fake.call.arab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens the call settings screen and steps aside.
 */
public class StartActivity extends Activity
{
	/** The one preferences file that every screen reads through FCNSharedPrefs. */
	public static final String SHARED_PREFS_NAME = "fcn_prefs";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, FCNCallSettingsActivity.class));
		// Finished so that Back from the settings screen does not come back to this blank one.
		finish();
	}
}
