/*
 * Runs each screen under Robolectric through an ActivityController kept per activity. A test can
 * start screens from the intents the app fires (next), bring back a screen that was covered
 * (returnTo), and work views by button label, list position or options menu. Each helper that acts
 * ends with idle(), so posted work and toasts are done before the test checks them. The constants
 * are what home() enters at registration, and other tests compare stored values against them.
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import hostcrypto.CryptoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts screens as the app does, from its launcher on, and works them through their views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String MASTER = "secret1";
	static final String PHONE = "5551234";
	static final String ANSWER = "fido";
	/**
	 * This is the index of the security question in the spinner; home() and the password tests
	 * select the same one.
	 */
	static final int QUESTION = 1;

	/**
	 * The map is static, so it is cleared in setUp; returnTo needs the controller of a screen
	 * started through start.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void setUp() {
		controllers.clear();
		// Adds the Crypto provider only when it is absent, which undoes a test's removal of it.
		CryptoProvider.install();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Activity launch() {
		return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The intent must name its component; setup() takes the screen through create, start
			// and resume before it is returned.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Comes back to a screen once the one started over it has finished. */
	static void returnTo(Activity activity) {
		// Replays the lifecycle of a screen that was covered and then uncovered; an activity not
		// started through start has no controller here and fails.
		controllers.get(activity).pause().stop().restart().resume();
		idle();
	}

	/** Picks an item of the screen's options menu, as the menu key shows it. */
	static void menu(Activity activity, int item) {
		// Fails the test when no handler took the menu item.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
		idle();
	}

	/** The screen that the app started next, now started. */
	static <T extends Activity> T next(Activity from) {
		// Reading the intent removes it from the queue, so each started screen is taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return start(intent);
	}

	static void idle() {
		// Runs main-looper tasks due within 100 ms, including posted and short-delayed work, so
		// toasts and started screens exist before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button that shows this text. */
	static void click(Activity activity, String label) {
		button(activity, label).performClick();
		idle();
	}

	static Button button(Activity activity, String label) {
		Button button = findButton(activity.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, button);
		return button;
	}

	private static Button findButton(View view, String label) {
		// The search is depth-first in child order with an exact text match, and the first match
		// wins.
		if (view instanceof Button && label.contentEquals(((Button) view).getText()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The row view at this list position, laid out as the user sees it. */
	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		idle();
		// ListView keeps child views only for visible rows, so the row is scrolled into view
		// first.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		// Children are indexed from the first visible row: position 12 with row 10 first is child
		// 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(row(activity, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers from the launcher, then logs in: the Home screen. */
	static HomeActivity home() {
		Activity register = launch();
		type(register, R.id.edtPhoneNum, PHONE);
		type(register, R.id.edtMasterPwd, MASTER);
		type(register, R.id.edtConfMasterPwd, MASTER);
		((android.widget.Spinner) register.findViewById(R.id.spnQueList)).setSelection(QUESTION);
		type(register, R.id.edtSecQuePwd, ANSWER);
		click(register, "Register");
		// Register starts Login, which starts Home after a correct password.
		Activity login = next(register);
		type(login, R.id.edtPassword, MASTER);
		click(login, "Login");
		return next(login);
	}
}
