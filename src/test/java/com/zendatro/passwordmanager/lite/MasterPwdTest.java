/*
 * Tests recovering and changing the master password, and checks that accounts saved under the old
 * one stay readable. loginWithAccount saves one Bank account and restarts the app at Login.
 * forgotPassword answers the security question, and when the answer is right, an SMS carries a PIN
 * and a reset screen opens. setPassword fills in either the reset screen or the change screen, and
 * Robolectric's SMS shadow records what was sent.
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class MasterPwdTest extends AppTest {

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Home with one account in Bank, then a new start of the app at Login. */
	static Activity loginWithAccount() {
		HomeActivity home = home();
		AccountTest.addAccount(AccountTest.openCategory(home, 1), "Savings", "pa55word");
		// launch() gives the register screen, which on a registered start hands over to Login.
		return next(launch());
	}

	static Activity forgotPassword(Activity login, String answer) {
		click(login, "Forgot password");
		// The same question index is chosen as at registration, so only the answer decides.
		Activity forget = next(login);
		((Spinner) forget.findViewById(R.id.spnQueList)).setSelection(QUESTION);
		type(forget, R.id.edtSecQuePwd, answer);
		click(forget, "Ok");
		return forget;
	}

	/** Logs in with this password and reads the Bank account's password back on its details. */
	static String loginAndReadAccount(Activity login, String password) {
		type(login, R.id.edtPassword, password);
		click(login, "Login");
		Activity bank = AccountTest.openCategory(next(login), 1);
		return AccountTest.text(AccountTest.viewAccount(bank, 1), R.id.edtPassword);
	}

	static void setPassword(Activity screen, int oldId, String old, String password, String confirm) {
		type(screen, oldId, old);
		type(screen, R.id.edtMasterPwd, password);
		type(screen, R.id.edtConfMasterPwd, confirm);
		// The reset screen has a PIN field and a Reset button; the change screen has an
		// old-password field and a Change button.
		click(screen, screen.findViewById(R.id.edtPin) != null ? "Reset" : "Change");
	}

	@Test
	public void forgottenPasswordSendsPinBySms() {
		Activity login = loginWithAccount();
		Activity forget = forgotPassword(login, ANSWER);
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals(PHONE, sent.getDestinationAddress());
		String pin = new PwdDBAdapter(context()).open().getPassword(PwdDBAdapter.PasswordType.RESET_PIN);
		// The PIN is six digits, stored as RESET_PIN and quoted in the message.
		assertTrue(pin.matches("\\d{6}"));
		assertTrue(sent.getText().contains("'" + pin + "'"));
		assertTrue(forget.isFinishing());
		Activity reset = next(forget);
		assertTrue(reset instanceof MasterPwdActivity);
		assertTrue(reset.findViewById(R.id.edtPin) != null);
	}

	@Test
	public void forgottenPasswordRefusesWrongOrShortAnswer() {
		Activity login = loginWithAccount();
		// Cleared so that the null check at the end sees only this test's sends.
		sms().clearLastSentTextMessageParams();
		// "rex!" has four characters and fails on the answer; "fid" has three and gets the length
		// message instead.
		Activity forget = forgotPassword(login, "rex!");
		assertEquals("Incorrect security question or answer, Please try again!", toast());
		type(forget, R.id.edtSecQuePwd, "fid");
		click(forget, "Ok");
		assertEquals("Please enter at least 4 Chars", toast());
		assertFalse(forget.isFinishing());
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void resetWithPinSetsPasswordAndKeepsAccounts() {
		Activity login = loginWithAccount();
		Activity reset = next(forgotPassword(login, ANSWER));
		PwdDBAdapter db = new PwdDBAdapter(context()).open();
		String pin = db.getPassword(PwdDBAdapter.PasswordType.RESET_PIN);

		// The wrong PIN is any six digits but the real one: 000000, or 111111 when the PIN happens
		// to be 000000.
		String[][] refused = {
			{"", "n3wpass", "n3wpass", "Please enter PIN"},
			{"000000".equals(pin) ? "111111" : "000000", "n3wpass", "n3wpass", "PIN is incorrect!"},
			{pin, "short", "short", "Please enter at least 6 Chars"},
			{pin, "n3wpass", "other1", "Password do not match."},
		};
		for (String[] c : refused) {
			setPassword(reset, R.id.edtPin, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
			// Each refusal leaves the master password as it was.
			assertEquals(MASTER, db.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));
		}

		setPassword(reset, R.id.edtPin, pin, "n3wpass", "n3wpass");
		assertEquals("Password reset successfully!", toast());
		// A used PIN is cleared to an empty string.
		assertEquals("", db.getPassword(PwdDBAdapter.PasswordType.RESET_PIN));
		// The account saved under the old password still reads back after logging in with the new
		// one.
		assertEquals("pa55word", loginAndReadAccount(next(reset), "n3wpass"));
	}

	@Test
	public void changePasswordFromSettingsKeepsAccounts() throws Exception {
		Activity login = loginWithAccount();
		type(login, R.id.edtPassword, MASTER);
		click(login, "Login");
		HomeActivity home = next(login);
		menu(home, R.id.settings_menu);
		Activity settings = next(home);
		ListView prefs = (ListView) settings.findViewById(android.R.id.list);
		// Tapping the first preference opens the change screen.
		prefs.performItemClick(prefs.getChildAt(0), 0, 0);
		Activity change = next(settings);
		assertEquals("Change password", AccountTest.text(change, R.id.txtTitle));

		setPassword(change, R.id.edtOldPwd, "wrong1", "n3wpass", "n3wpass");
		assertEquals("Old password is incorrect!", toast());
		assertEquals(MASTER, new PwdDBAdapter(context()).open().getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));

		String unreadable = CryptoUtils.encrypt("pa55word", "other1");
		new ItemDBAdapter(context()).open().addRecord("2", "1", "Zed", "joe", unreadable, "", "");
		setPassword(change, R.id.edtOldPwd, MASTER, "n3wpass", "n3wpass");
		assertEquals("Password changed successfully!", toast());
		// The item that the old master could not decrypt is kept exactly as stored, while the
		// readable one still opens.
		assertEquals(unreadable, AccountTest.storedPassword(2));
		assertEquals("pa55word", loginAndReadAccount(next(change), "n3wpass"));
	}
}
