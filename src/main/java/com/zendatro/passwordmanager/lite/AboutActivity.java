/*
 * Shows the About screen without a title bar, with the installed version name under the title and
 * the title view selected.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		runAnimation();

		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		try
		{
			txtVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package cannot be found, the version text keeps whatever the layout gives it.
			e.printStackTrace();
		}
	}

	private void runAnimation() {
		TextView textview = (TextView) findViewById(R.id.txtTitle);
		textview.setSelected(true);
	}
}
