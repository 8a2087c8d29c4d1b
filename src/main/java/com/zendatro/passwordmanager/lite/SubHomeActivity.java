/*
 * Shows the stored accounts of one category, whose id arrives as the CAT_ID extra, and opens the
 * add/edit screen for a new or tapped item. fillData queries items with a Cat_Id filter, turns
 * each row into a string map, and wraps the maps in an item adapter inside a single titled
 * section. The result is posted as a message to hRefresh, which attaches it and a click listener
 * to the list view. The list is rebuilt on create and on every restart, so edits made elsewhere
 * show up on return, and adding is refused once the item adapter reports three or more records.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored accounts of one category.
 */
public class SubHomeActivity extends Activity {

	private AlertDialog alertExitConfDlg;
	private AlertDialog.Builder builderExitConf;
	private ItemDBAdapter itemDbAdapter;
	private CatagoryDBAdapter catDbAdapter;
	private Cursor cursor;
	/**
	 * Backing list for the item adapter; it is cleared and refilled on each fillData call, so the
	 * same instance is reused.
	 */
	List<Map<String, ?>> changeList = new LinkedList<Map<String, ?>>();
	/**
	 * Defaults to 0 when no extras arrive, and is used both for the query filter and for the
	 * title.
	 */
	int cat_id = 0;

	/**
	 * All values are stored as strings, which is why the click handler parses CatId and ItemId
	 * back with Integer.parseInt.
	 */
	public Map<String, ?> createObject(int itemId, int catId, String itemName, String remark) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("CatId", "" + catId);
		item.put("ItemId", "" + itemId);
		item.put("ItemName", itemName);
		item.put("Remark", remark);

		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		builderExitConf = new AlertDialog.Builder(this);

		setContentView(R.layout.activity_subhome);

		// Get intent info
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			cat_id = extras.getInt("CAT_ID");
		}

		itemDbAdapter = new ItemDBAdapter(this);
		itemDbAdapter.open();
		catDbAdapter = new CatagoryDBAdapter(this);
		catDbAdapter.open();

		runAnimation();
		// The filter is a raw where clause built from the integer id, so cat_id 5 gives Cat_Id=5.
		fillData("Cat_Id=" + cat_id);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Queries again on return from the add/edit screen so the list reflects changes made
		// there.
		fillData("Cat_Id=" + cat_id);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Schedules the hide runnable 100 ms after creation; touches through
		// mDelayHideTouchListener push it back by AUTO_HIDE_DELAY_MILLIS.
		delayedHide(100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		itemDbAdapter.close();
		catDbAdapter.close();
	}

	private void runAnimation() {
		TextView text = (TextView) findViewById(R.id.txtTitle);
		// Starts the text moving by marquee
		text.setSelected(true);
		// The title is replaced by the category name, so runAnimation must run after catDbAdapter
		// is opened.
		String catName = catDbAdapter.getCatagoryName(cat_id);
		text.setText(catName);
	}

	public void onClickBackButton(View view) {
		finish();
	}

	public void onClickAddButton(View view) {
		// At 3 or more records counted by the item adapter, a dialog offers the full version
		// instead of opening the add screen.
		if(itemDbAdapter.getRecordCount() >= 3)
        {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(SubHomeActivity.this);
			alt_bld.setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                    // OK dismisses the dialog and opens the full version's store
                                    // page through an ACTION_VIEW intent.
                                    dialog.dismiss();
									String url = "https://play.google.com/store/apps/details?id=com.zendatro.passwordmanager";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			})
			.setTitle("Exit").setMessage("Password Manager Lite version allows to store only 3 accounts, For unlimited accounts you need to install full version from google store:" +
					" https://play.google.com/store/apps/details?id=com.zendatro.passwordmanager." +
					" Click Ok to install now.");

			AlertDialog dialog = alt_bld.create();
			dialog.show();
			return;
        }

		Intent addEditActivity = new Intent(getBaseContext(), AddEditItemActivity.class);
		addEditActivity.putExtra("CAT_ID", cat_id);
		startActivity(addEditActivity);
	}

	void fillData(String strWhereClause) {

		try {

			// Get the matching items from the database and build the item list
			cursor = itemDbAdapter.fetchAllRecords(strWhereClause);
			// The activity manages this cursor's lifecycle, so it is not closed here.
			startManagingCursor(cursor);
			
			Message msg = new Message();
			msg.what = 0;
			
			int RowCount = cursor.getCount();
			ListAdapter sAdapter = new ListAdapter(this, R.layout.list_header);

			changeList.clear();

			for (int i = 0; i < RowCount; i++) {
				// Reads exactly getCount rows by stepping with moveToNext from the position before
				// the first row.
				cursor.moveToNext();
				int catId = cursor.getInt(ItemDBAdapter.CAT_ID);
				int itemId = cursor.getInt(ItemDBAdapter.ITEM_ID);
				String itemName = cursor.getString(ItemDBAdapter.ITEM_NAME);
				String remark = cursor.getString(ItemDBAdapter.REMARK);

				changeList.add(createObject(itemId, catId, itemName, remark));
			}

			ItemExAdapter itemAdapter = new ItemExAdapter(this, R.layout.list_item, changeList);

			String catName = catDbAdapter.getCatagoryName(cat_id);

			sAdapter.addSection(catName, itemAdapter);

			TextView txtWarnMsg = (TextView) findViewById(R.id.txtWarningMsg);
			// Both branches post the same adapter; only the visibility of the empty-list warning
			// differs, and the warning shows when no items match.
			if (RowCount > 0) {
				txtWarnMsg.setVisibility(View.INVISIBLE);
				msg.obj = sAdapter;
			} else if (RowCount == 0) {
				txtWarnMsg.setVisibility(View.VISIBLE);
				msg.obj = sAdapter;
			}
			
			// The adapter reaches the list through hRefresh rather than being set directly.
			hRefresh.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Touch listener that reschedules the hide runnable while the user
     * interacts with the layout.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };
    
    
    Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Only message code 0 is handled; it carries the ListAdapter built by fillData.
			switch (msg.what) {
				case 0:
				{
					ListAdapter adapter = (ListAdapter)msg.obj;
					ListView listctr = (ListView) findViewById(R.id.list);
					listctr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
							Map<String, ?> objData = (Map<String, ?>) parent
									.getItemAtPosition(pos);
	
							int catId = Integer.parseInt((String) objData
									.get("CatId"));
							int itemId = Integer.parseInt((String) objData
									.get("ItemId"));
							
							Intent addEditActivity = new Intent(
									getBaseContext(),
									AddEditItemActivity.class);
							addEditActivity.putExtra("CAT_ID", catId);
							addEditActivity.putExtra("ITEM_ID", itemId);
							// Tapping an item opens the add/edit screen with IsEdit false along
							// with both ids.
							addEditActivity.putExtra("IsEdit", false);
							startActivity(addEditActivity);
						}
					});
	
					listctr.setAdapter(adapter);
					
					adapter.notifyDataSetChanged();
					
				} break;
	
				default:
					break;
			}
		};

	};

	/**
	 * AUTO_HIDE gates the touch listener's rescheduling, and each touch pushes the hide back by
	 * 3000 ms.
	 */
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private void delayedHide(int delayMillis) {
		// Removing the pending callback first keeps at most one hide queued at a time.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
}
