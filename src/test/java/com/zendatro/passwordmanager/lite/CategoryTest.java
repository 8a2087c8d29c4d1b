/*
 * Tests the category list on Home and the add, edit and delete flows for categories, mostly by
 * comparing rows(), a single string for what a list shows. Home's list starts with the "All
 * Catagories" header at row 0, followed by five default categories in name order. That is why row
 * numbers such as 1 for Bank, 3 for Mail and 5 for Web recur. The helpers here are reused by the
 * account and password tests.
 */
package com.zendatro.passwordmanager.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CategoryTest extends AppTest {

	/** The list as shown: [header] then name=count (or name=remark) per row. */
	static String rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(screen, i);
			// Header rows are plain TextViews and print as [title]; category rows print name=count
			// and account rows print name=remark, so "[Bank] Savings=Savings remark" is one header
			// and one account.
			if (row instanceof TextView)
				text.append('[').append(((TextView) row).getText()).append(']');
			else
				text.append(' ').append(((TextView) row.findViewById(row.findViewById(R.id.list_cat_name) != null ? R.id.list_cat_name : R.id.list_item_name)).getText())
					.append('=').append(((TextView) row.findViewById(row.findViewById(R.id.list_item_count) != null ? R.id.list_item_count : R.id.list_item_remark)).getText());
		}
		return text.toString();
	}

	static void deleteRow(Activity screen, int position) {
		// Clicks the row's own delete button; the toast the tests check follows the click
		// directly.
		row(screen, position).findViewById(R.id.btn_delete_item).performClick();
		idle();
	}

	/** Long press on a row, then an item of its context menu. */
	static void contextMenu(Activity screen, int position, int item) {
		assertTrue(row(screen, position).performLongClick());
		// Item 0 of this menu edits the category and item 1 deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static Activity addCategory(HomeActivity home, String name) {
		click(home, "Add");
		Activity add = next(home);
		type(add, R.id.edtCatName, name);
		click(add, "Save");
		// There is no returnTo here, so callers resume Home themselves when they need its list.
		return add;
	}

	@Test
	public void homeListsDefaultCategoriesOnce() {
		HomeActivity home = home();
		assertEquals("[All Catagories] Bank=0 Computer=0 Mail=0 Other Accounts=0 Web=0", rows(home));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.txtWarningMsg).getVisibility());

		// Row 1 is deleted each time, since every delete moves the next category up; with none
		// left, the warning shows.
		for (int i = 0; i < 5; i++)
			deleteRow(home, 1);
		assertEquals("[All Catagories]", rows(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtWarningMsg).getVisibility());

		home.finish();
		// On a registered start the launcher screen hands over to Login, and the defaults do not
		// come back after the new login.
		Activity login = next(launch());
		type(login, R.id.edtPassword, MASTER);
		click(login, "Login");
		assertEquals("[All Catagories]", rows(next(login)));
	}

	@Test
	public void addCategoryShowsOnHome() {
		HomeActivity home = home();
		Activity add = addCategory(home, "Games");
		assertEquals("Catagory added successfully!", toast());
		assertTrue(add.isFinishing());
		returnTo(home);
		addCategory(home, "Ban");
		assertEquals("Catagory added successfully!", toast());
		returnTo(home);
		// Ban is not taken as Bank, since names match exactly, and Ban sorts first.
		assertEquals("[All Catagories] Ban=0 Bank=0 Computer=0 Games=0 Mail=0 Other Accounts=0 Web=0", rows(home));
	}

	@Test
	public void addCategoryRefusesEmptyOrPresentNameAndCancelAddsNothing() {
		HomeActivity home = home();
		// A blank name counts as empty; an existing name, and then Cancel, add nothing to the five
		// defaults.
		Activity add = addCategory(home, " ");
		assertEquals("Please enter valid Catagory Name", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.edtCatName, "Bank");
		click(add, "Save");
		assertEquals("Catagory not added, Please change the Catagory Name!", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.edtCatName, "Games");
		click(add, "Cancel");
		assertTrue(add.isFinishing());
		assertEquals(5, new CatagoryDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void newCategoryAfterDeleteTakesFreeId() {
		HomeActivity home = home();
		// Row 3 is Mail; after deleting it, Games fits and the count is back at 5.
		deleteRow(home, 3);
		addCategory(home, "Games");
		assertEquals("Catagory added successfully!", toast());
		assertEquals(5, new CatagoryDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void longPressEditsThatCategory() {
		HomeActivity home = home();
		contextMenu(home, 5, 0);
		Activity edit = next(home);
		assertEquals("Edit Catagory", ((TextView) edit.findViewById(R.id.txtTitle)).getText().toString());
		EditText name = (EditText) edit.findViewById(R.id.edtCatName);
		assertEquals("Web", name.getText().toString());
		name.setText("Websites");
		click(edit, "Save");
		assertEquals("Catagory updated successfully!", toast());
		returnTo(home);
		assertEquals("[All Catagories] Bank=0 Computer=0 Mail=0 Other Accounts=0 Websites=0", rows(home));
	}

	@Test
	public void deleteCategoryRemovesItsAccounts() {
		HomeActivity home = home();
		Activity mail = AccountTest.openCategory(home, 3);
		AccountTest.addAccount(mail, "Inbox", "secret");
		mail.finish();
		returnTo(home);
		assertEquals("[All Catagories] Bank=0 Computer=0 Mail=1 Other Accounts=0 Web=0", rows(home));

		// Deleting Mail from its menu and then Bank by its button leaves no item rows, so Mail's
		// account went with it.
		contextMenu(home, 3, 1);
		assertEquals("Catagory deleted successfully!", toast());
		deleteRow(home, 1);
		assertEquals("[All Catagories] Computer=0 Other Accounts=0 Web=0", rows(home));
		assertEquals(0, new ItemDBAdapter(context()).open().getRecordCount());
	}

	@Test
	public void openCategoryListsItsAccounts() {
		HomeActivity home = home();
		Activity sub = AccountTest.openCategory(home, 2);
		assertTrue(sub instanceof SubHomeActivity);
		assertEquals("Computer", ((TextView) sub.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("[Computer]", rows(sub));
		// An empty category shows only its header and the warning.
		assertEquals(View.VISIBLE, sub.findViewById(R.id.txtWarningMsg).getVisibility());
		click(sub, "Back");
		assertTrue(sub.isFinishing());
	}
}
