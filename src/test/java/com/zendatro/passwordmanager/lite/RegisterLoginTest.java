/*
 * Tests the first start: registration through the launcher screen, its input checks, the jump to
 * Login on later starts, and a refused login. Each test that gets past registration does so
 * through home().
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class RegisterLoginTest extends AppTest {

	@Test
	public void firstStartRegistersAndOpensLogin() {
		Activity register = launch();
		assertTrue(register instanceof RegisterActivity);
		HomeActivity home = home();
		assertTrue(home.getClass() == HomeActivity.class);

		PwdDBAdapter db = new PwdDBAdapter(context()).open();
		assertEquals(MASTER, db.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));
		assertEquals(PHONE, db.getPassword(PwdDBAdapter.PasswordType.REG_PHONE_NUMBER));
		// The answer is stored under the type QUE_1 plus the chosen question index.
		assertEquals(ANSWER, db.getPassword(PwdDBAdapter.PasswordType.QUE_1 + QUESTION));
	}

	@Test
	public void registrationRefusesBadInput() {
		// Each case breaks one rule; the answer "abc" has three characters, under the four
		// required.
		String[][] cases = {
			{"", MASTER, MASTER, ANSWER, "Please enter valid Phone Number"},
			{PHONE, "short", "short", ANSWER, "Please enter at least 6 Chars"},
			{PHONE, MASTER, MASTER, "abc", "Please enter at least 4 Chars"},
			{PHONE, MASTER, "secret2", ANSWER, "Password do not match."},
		};
		for (String[] c : cases) {
			// A new launch is made per case, since a refused registration keeps no data and starts
			// nothing.
			Activity register = launch();
			type(register, R.id.edtPhoneNum, c[0]);
			type(register, R.id.edtMasterPwd, c[1]);
			type(register, R.id.edtConfMasterPwd, c[2]);
			type(register, R.id.edtSecQuePwd, c[3]);
			click(register, "Register");
			assertEquals(c[4], toast());
			assertFalse(register.isFinishing());
			assertNull(shadowOf(register).getNextStartedActivity());
		}
		// Nothing from the refused cases reaches the password table.
		assertEquals(0, new PwdDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void registeredStartGoesToLogin() {
		home();
		Activity register = launch();
		// Once registered, the launcher screen finishes at once and starts Login.
		assertTrue(register.isFinishing());
		assertTrue(next(register) instanceof LoginActivity);
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		home();
		Activity login = next(launch());
		type(login, R.id.edtPassword, "wrong!");
		click(login, "Login");
		assertEquals("Incorrect password, Please try again!", toast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
