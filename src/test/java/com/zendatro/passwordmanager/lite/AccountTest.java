/*
 * Drives the account screens of a category through the UI and checks both what they show and what
 * ends up in the item table. Each test starts with home() to register and log in, then opens a
 * category by its Home row. It then works through addAccount, viewAccount and the shared helpers,
 * reading each newly started screen with next and resuming a covered screen with returnTo. Stored
 * passwords are checked by decrypting them with the master password through CryptoUtils.
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Security;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {

	/**
	 * Row 0 is the "All Catagories" header, so position 1 is the first category, which is Bank in
	 * the default list.
	 */
	static Activity openCategory(HomeActivity home, int position) {
		tapRow(home, position);
		return next(home);
	}

	/** Adds an account on a category's screen and comes back to it. */
	static Activity addAccount(Activity sub, String name, String password) {
		click(sub, "Add");
		Activity add = next(sub);
		type(add, R.id.edtItemName, name);
		type(add, R.id.edtUserName, "joe");
		type(add, R.id.edtPassword, password);
		// The user name is always joe and the remark is the name plus " remark", which is what
		// rows shows as name=remark.
		type(add, R.id.edtRemark, name + " remark");
		click(add, "Save");
		returnTo(sub);
		// The add screen is returned even when Save was refused, so callers can check whether it
		// is finishing.
		return add;
	}

	/** Account Details of the account at this row of a category's screen. */
	static Activity viewAccount(Activity sub, int position) {
		tapRow(sub, position);
		return next(sub);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String storedPassword(int itemId) {
		Cursor cursor = new ItemDBAdapter(context()).open().fetchRecord(itemId);
		assertTrue(cursor.moveToFirst());
		// This is the raw column value as stored, without decryption; the assert fails when no
		// item has this id.
		return cursor.getString(ItemDBAdapter.PASSWORD);
	}

	@Test
	public void addAccountStoresItsPasswordEncrypted() throws Exception {
		Activity bank = openCategory(home(), 1);
		Activity add = addAccount(bank, "Savings", "pa55word");
		assertEquals("Account added successfully!", toast());
		assertTrue(add.isFinishing());
		assertEquals("[Bank] Savings=Savings remark", CategoryTest.rows(bank));

		// The first account in a new database gets id 1.
		String stored = storedPassword(1);
		assertNotEquals("pa55word", stored);
		// Neither the plain text nor its Base64 form is stored, yet decrypting with the master
		// password gives the original back.
		assertNotEquals(Base64.encodeToString("pa55word".getBytes(), 0), stored);
		assertEquals("pa55word", CryptoUtils.decrypt(stored, MASTER));
	}

	@Test
	public void addAccountRefusesEmptyName() {
		Activity bank = openCategory(home(), 1);
		Activity add = addAccount(bank, "", "pa55word");
		assertEquals("Please enter valid Account Name", toast());
		assertFalse(add.isFinishing());
		assertEquals(0, new ItemDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void liteLimitOffersStoreInsteadOfAdding() {
		Activity bank = openCategory(home(), 1);
		for (String name : new String[] {"A", "B", "C"})
			addAccount(bank, name, "pw" + name);
		// With three accounts in Bank, Add shows a dialog instead of the add screen; its positive
		// button starts only a VIEW intent, and the count stays at 3.
		click(bank, "Add");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("only 3 accounts"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(bank).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertNull(shadowOf(bank).getNextStartedActivity());
		assertEquals(3, new ItemDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void viewAccountShowsAndHidesItsPassword() {
		Activity bank = openCategory(home(), 1);
		addAccount(bank, "Savings", "pa55word");
		Activity details = viewAccount(bank, 1);
		assertEquals("Account Details", text(details, R.id.txtTitle));
		assertEquals("Savings", text(details, R.id.edtItemName));
		assertEquals("joe", text(details, R.id.edtUserName));
		assertEquals("Savings remark", text(details, R.id.edtRemark));
		EditText password = (EditText) details.findViewById(R.id.edtPassword);
		assertEquals("pa55word", password.getText().toString());

		// Each click flips the field: the first drops the masking and shows hide_pwd, the second
		// masks again and shows show_pwd, while the field keeps the plain password.
		Button show = button(details, "Show/Hide");
		show.performClick();
		assertNull(password.getTransformationMethod());
		assertEquals(R.drawable.hide_pwd, shadowOf(show.getBackground()).getCreatedFromResId());
		show.performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.show_pwd, shadowOf(show.getBackground()).getCreatedFromResId());
	}

	@Test
	public void editAccountStoresChangesEncrypted() throws Exception {
		Activity bank = openCategory(home(), 1);
		addAccount(bank, "Savings", "pa55word");
		Activity details = viewAccount(bank, 1);
		click(details, "Edit");
		// Edit finishes the details screen, so returnTo goes back to the category screen rather
		// than to details.
		assertTrue(details.isFinishing());
		Activity edit = next(details);
		assertEquals("Edit Password", text(edit, R.id.txtTitle));
		assertEquals("pa55word", text(edit, R.id.edtPassword));
		type(edit, R.id.edtItemName, "Checking");
		type(edit, R.id.edtPassword, "n3wpass");
		click(edit, "Save");
		assertEquals("Account updated successfully!", toast());
		returnTo(bank);
		// Only the name and password were typed, so the remark keeps its old value.
		assertEquals("[Bank] Checking=Savings remark", CategoryTest.rows(bank));
		assertNotEquals("n3wpass", storedPassword(1));
		assertEquals("n3wpass", text(viewAccount(bank, 1), R.id.edtPassword));
	}

	@Test
	public void deleteAccountKeepsListToItsCategory() {
		HomeActivity home = home();
		Activity computer = openCategory(home, 2);
		addAccount(computer, "Laptop", "pw1");
		computer.finish();
		returnTo(home);
		Activity bank = openCategory(home, 1);
		addAccount(bank, "Savings", "pw2");
		addAccount(bank, "Checking", "pw3");
		// Accounts are listed by name, so row 1 is Checking; Laptop, saved in Computer, never
		// shows in Bank.
		CategoryTest.deleteRow(bank, 1);
		assertEquals("Account deleted successfully!", toast());
		assertEquals("[Bank] Savings=Savings remark", CategoryTest.rows(bank));
	}

	@Test
	public void newAccountAfterDeleteTakesFreeId() {
		Activity bank = openCategory(home(), 1);
		for (String name : new String[] {"A", "B", "C"})
			addAccount(bank, name, "pw" + name);
		// Deleting A leaves two accounts, so D gets under the three-account limit and lists after
		// C.
		CategoryTest.deleteRow(bank, 1);
		addAccount(bank, "D", "pwD");
		assertEquals("Account added successfully!", toast());
		assertEquals("[Bank] B=B remark C=C remark D=D remark", CategoryTest.rows(bank));
	}

	@Test
	public void accountRefusesPasswordThatCannotBeReadOrEncrypted() throws Exception {
		Activity bank = openCategory(home(), 1);
		addAccount(bank, "Savings", "pa55word");
		ItemDBAdapter db = new ItemDBAdapter(context()).open();
		// Re-encrypting account 1 under a key other than the master makes the details screen fail
		// to decrypt it, show the toast and finish.
		db.updateRecord("1", "1", "Savings", "joe", CryptoUtils.encrypt("pa55word", "other1"), "", "");
		Activity details = viewAccount(bank, 1);
		assertEquals("Error on password decryption!", toast());
		assertTrue(details.isFinishing());

		// With the Crypto provider gone, saving answers with the not-added toast, stays open and
		// stores nothing; setUp installs the provider again before the next test.
		Security.removeProvider("Crypto");
		Activity add = addAccount(bank, "Checking", "s3cret");
		assertEquals("Account not added, Please change the Account Name!", toast());
		assertFalse(add.isFinishing());
		assertEquals(1, db.getRecordCount());
	}
}
