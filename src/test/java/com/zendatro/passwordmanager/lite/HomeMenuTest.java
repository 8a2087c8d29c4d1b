/*
 * Picks each item of Home's options menu through menu() and checks the screen, intent or dialog it
 * leads to: Settings, Share, About and Exit. Every test first registers and logs in through
 * home().
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeMenuTest extends AppTest {

	@Test
	public void settingsShowsChangePasswordAndCloses() {
		HomeActivity home = home();
		menu(home, R.id.settings_menu);
		Activity settings = next(home);
		// Settings uses the platform list id, and its first preference is Change password.
		ListView prefs = (ListView) settings.findViewById(android.R.id.list);
		assertEquals("Change password", ((TextView) prefs.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		click(settings, "Back");
		assertTrue(settings.isFinishing());

		menu(home, R.id.settings_menu);
		settings = next(home);
		// The action bar shows up navigation, and choosing home finishes Settings just as Back
		// does.
		assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void shareOffersTheAppText() {
		HomeActivity home = home();
		menu(home, R.id.share_menu);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// Share goes through a chooser that wraps a plain-text SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Password Manager"));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		HomeActivity home = home();
		menu(home, R.id.about_menu);
		Activity about = next(home);
		assertEquals("Password Manager Lite", AccountTest.text(about, R.id.txtTitle));
		// The version line is "Version " plus the package's version name.
		assertEquals("Version 1.0", AccountTest.text(about, R.id.txtVersion));
	}

	@Test
	public void exitAsksFirst() {
		HomeActivity home = home();
		menu(home, R.id.exit_menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to Exit?", shadowOf(dialog).getMessage().toString());
		// The negative button leaves Home open; the positive one finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());

		menu(home, R.id.exit_menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}
}
