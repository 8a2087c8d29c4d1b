/*
 * Shows the category list: on first run it seeds five default categories, then builds one map per
 * category with its account count and passes a sectioned adapter to the ListView through a Handler
 * message. Tapping a category opens SubHomeActivity with its id. The context menu either edits a
 * category in AddEditCatActivity or deletes it together with all its items. Both database adapters
 * are opened in onCreate and closed in onDestroy, and the list is rebuilt in onRestart and after
 * each delete. The options menu offers settings, sharing, about and an exit confirmation dialog.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends Activity
{
	private CatagoryDBAdapter catDbAdapter;
	private ItemDBAdapter 	  itemDbAdapter;
	private Cursor cursor;
	
	/**
	 * The builder is reused each time Exit is chosen. The dialog is kept in alertExitConfDlg and
	 * is built again only after the No button sets it to null.
	 */
	private AlertDialog.Builder builderExitConf;
	private AlertDialog alertExitConfDlg;
	
	/**
	* Whether delayedHide() is scheduled on user interaction.
	*/
	private static final boolean AUTO_HIDE = true;
	
	/**
	* Delay used by delayedHide() after user interaction.
	*/
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		builderExitConf = new AlertDialog.Builder(this);
		
		setContentView(R.layout.activity_home);
		runAnimation();
        
		catDbAdapter = new CatagoryDBAdapter(this);
		catDbAdapter.open();
		
		itemDbAdapter = new ItemDBAdapter(this);
		itemDbAdapter.open();
		
		// Seeding runs after catDbAdapter is opened and before fillData, so the first listing
		// already includes the defaults.
		AddDefaultCategories();
		// An empty string means no filter; fillData passes it straight to fetchAllRecords.
		fillData("");
		
        ListView listctr = (ListView) findViewById(R.id.list);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listctr);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
				
		// Rebuilds the list on return from another activity so that added, edited or deleted
		// categories appear.
		fillData("");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		catDbAdapter.close();
		itemDbAdapter.close();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Schedules mHideRunnable for 100 ms after creation finishes and replaces any run already
		// pending.
		delayedHide(100);
	}
	
	/*****************************************************************************************
	 * Running Animation
	 * 
	 ****************************************************************************************/
	
	private void runAnimation() {
		TextView textview = (TextView) findViewById(R.id.txtTitle);
		textview.setText("Catagories");
		textview.setSelected(true);
	}
	
	
	/**
	 * Adds the default categories once, remembered in the shared preferences.
	 */
	private void AddDefaultCategories()
	{
		boolean isDefaultCatAdded = false;
		// The isDefCatAdded flag makes seeding a one-time step across launches; once it is true,
		// the category table is not checked again.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if( sharedPref != null )
			isDefaultCatAdded = sharedPref.getBoolean("isDefCatAdded", false);
				
		if( isDefaultCatAdded == false)
		{
			/***
			 * Check if default catagories are already added
			 */
	
	    	if (catDbAdapter.getRecordCount("Bank") == 0)
	    	{
	    		// Each default is inserted only when no row with that name exists, so a partly
	    		// finished earlier seed is completed without duplicates. The defaults use the
	    		// fixed first arguments 1 to 5.
	    		catDbAdapter.addRecord("1", "Bank");
	    	}
	    	
	    	if (catDbAdapter.getRecordCount("Computer") == 0)
	    	{
	    		catDbAdapter.addRecord("2", "Computer");
	    	}
		    	
	    	if (catDbAdapter.getRecordCount("Mail") == 0)
	    	{
	    		catDbAdapter.addRecord("3", "Mail");
	    	}
		    	
	    	if (catDbAdapter.getRecordCount("Other Accounts") == 0)
	    	{
	    		catDbAdapter.addRecord("4", "Other Accounts");
	    	}
				
	    	if (catDbAdapter.getRecordCount("Web") == 0)
	    	{
	    		catDbAdapter.addRecord("5", "Web");
	    	}
	    	
			// The flag is written only after all five checks, so if the app stops before this
			// point the checks simply run again next launch. commit writes synchronously.
			SharedPreferences.Editor editor = sharedPref.edit();		     
			editor.putBoolean("isDefCatAdded", true);
			editor.commit();
		}		
	}

	/**
	 * Builds one row map for the list. The id and count are stored as strings, so readers parse
	 * CatId back; for example id 3 with 7 items gives CatId "3" and ItemCount "7".
	 */
	public Map<String, ?> createObject(int catId, String catName, int itemCount)
	{
		Map<String, String> item = new HashMap<String, String>();
		
	    item.put("CatId", ""+catId);
	    item.put("CatName", catName);
	    item.put("ItemCount", "" + itemCount);
	    return item;
	}
	
    // Need handler for callbacks to the UI thread
    Handler hRefresh = new Handler() {
    
    @Override
    public void handleMessage(Message msg) {
        // Only what 0 is handled; fillData sends it with a ListAdapter in obj.
        switch (msg.what) {
        case 0:
            ListAdapter adapter = (ListAdapter)msg.obj;
            ListView listctr = (ListView) findViewById(R.id.list);
            // The listener is set again on every refresh. It reads the tapped row's map and passes
            // its parsed CatId as the CAT_ID extra.
            listctr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
		        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		        	@SuppressWarnings("unchecked")
					Map<String, String> item =   (Map<String, String>)parent.getItemAtPosition(pos);
		        	int catId = Integer.parseInt(item.get("CatId"));
		        	
					Intent intent = new Intent( getBaseContext(), SubHomeActivity.class);
					
					intent.putExtra("CAT_ID", catId);
					
					startActivity(intent);
		        }});
            
            listctr.setAdapter(adapter);
            adapter.notifyDataSetChanged();
			
            break;
			
        default:
            break;
        }
    }
    };

	/**
	 * Holds the row maps from the last fillData. It is cleared and refilled on each refresh and
	 * read by position in onCreateContextMenu.
	 */
	List<Map<String, ?>> changeList = new LinkedList<Map<String, ?>>();
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle("Choose");
		
		// The adapter position is reduced by one before indexing changeList, so position 1 maps to
		// the first category.
		int catId = Integer.parseInt(changeList.get(info.position - 1).get("CatId").toString());
		
        // The category id is carried as the menu item id, and onContextItemSelected reads it back
        // from there.
        menu.add(0, catId, 0, "Edit");      
        menu.add(1, catId, 1, "Delete");      
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{	
		boolean result = false;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The chosen entry is identified by its title, and getItemId gives back the category id
		// set in onCreateContextMenu.
		if (item.getTitle() == "Edit") {
			int catId = item.getItemId();

			// Start an activity
			Intent intent = new Intent(getBaseContext(), AddEditCatActivity.class);
			intent.putExtra("CAT_ID", catId);
			startActivity(intent);
			
            result = true;
        }
        else if (item.getTitle()=="Delete") {
        	
       		int catId = item.getItemId(); 			
      		// The category's items are deleted first, then the category itself. The list is
      		// refreshed whether or not the category row was removed.
      		itemDbAdapter.deleteAllRecords(catId);
      		
        	if( catDbAdapter.deleteRecord(catId) )
        	{
				Toast.makeText(this, "Catagory deleted successfully!",
						Toast.LENGTH_LONG).show();        	
				
        	}
        	fillData("");
            result = true;
        }
        return result;		
	}
	
	
	public void onClickAddButton(View v)
	{
		Intent addEditActivity = new Intent(getBaseContext(), AddEditCatActivity.class);  
		startActivity(addEditActivity);				
	}
	
	void fillData(String strWhereClause)
	{
		try
		{			
			cursor = catDbAdapter.fetchAllRecords(strWhereClause);
			// startManagingCursor ties this cursor to the activity's lifecycle.
			startManagingCursor(cursor);
			
	    	Message msg = new Message();
	    	msg.what = 0;

	    	// Rows are walked by count with moveToNext, starting before the first row. Each row
	    	// also queries itemDbAdapter for the number of items with that Cat_Id.
	    	int RowCount = cursor.getCount();
	    	ListAdapter sAdapter = new ListAdapter(this, R.layout.list_header);
	    	
        	changeList.clear();
	        for (int i = 0; i < RowCount; i++)
	        {
	            cursor.moveToNext();

	            int catId = cursor.getInt(CatagoryDBAdapter.CAT_ID);
	            String catName = cursor.getString(CatagoryDBAdapter.CAT_NAME);
	            int accCount = itemDbAdapter.getRecordCount(catId);
	            
            	changeList.add(createObject(catId, catName, accCount));
	        }
	        
            // All categories go into one section titled "All Catagories". The adapter is built
            // even when RowCount is 0, so an empty list is still set.
            CatagoryExAdapter catAdapter = new CatagoryExAdapter(this, R.layout.list_catagory, changeList);
            
            sAdapter.addSection("All Catagories", catAdapter);
            
            TextView txtWarnMsg = (TextView) findViewById(R.id.txtWarningMsg);

            // Both branches send the same adapter; they differ only in whether the warning text is
            // visible.
            if (RowCount > 0)
            {
            	txtWarnMsg.setVisibility(View.INVISIBLE);
            	msg.obj = sAdapter;
            }
            else if (RowCount == 0)
            {
            	txtWarnMsg.setVisibility(View.VISIBLE);
            	msg.obj = sAdapter;
            }
            // Sending through hRefresh means the ListView is updated when the message is handled
            // on the thread that created the Handler, not inside this call.
            hRefresh.sendMessage(msg);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}		

	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Touch listener that reschedules delayedHide() on user interaction.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Each touch moves the scheduled run to 3000 ms from now. Returning false lets the
			// touch still reach the view's other handlers.
			if (AUTO_HIDE) {
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			return false;
		}
	};

	/**
	 * Schedules mHideRunnable in [delay] milliseconds, canceling any
	 * previously scheduled run.
	 */
	private void delayedHide(int delayMillis) {
		// Removing any pending run first keeps at most one run scheduled.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
		case R.id.settings_menu:
		{
			Intent intent = new Intent(getBaseContext(), AppPreferences.class);
			startActivity(intent);
		}
			break;
		case R.id.share_menu:
			try
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
			    
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I've been using Password Manager and I think you might like it. Check it out from your Android phone: https://play.google.com/details?id=com.zendatro.passwordmanager.lite");
				// The share goes through a chooser; a failure to start it is ignored.
				startActivity(Intent.createChooser(shareIntent, "Share"));
			} catch (Exception ex)
			{
			}
			break;
		case R.id.about_menu:
		{
			Intent intent = new Intent(getBaseContext(), AboutActivity.class );
			startActivity(intent);
		}
			break;
		case R.id.exit_menu:
			try
			{
				builderExitConf.setTitle("Exit");
				builderExitConf.setMessage("Are you sure to Exit?");
				builderExitConf.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try
							{
								alertExitConfDlg.dismiss();	  
								// finish closes only this activity.
								finish();			  
							}
							catch (Exception e)
							{ 
								
							}
						}
					}
	        	);
	
				builderExitConf.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try
							{
								alertExitConfDlg.dismiss();  
								alertExitConfDlg = null;
							}
							catch (Exception e)
							{ 
				
							}
						}
					}
				);
				
				// An existing dialog is reused. After No it is null, so a new one is built from
				// the builder.
				if( alertExitConfDlg == null )
				{
					alertExitConfDlg = builderExitConf.create();
				}
				alertExitConfDlg.show();
			} catch (Exception ex)
			{
			}
			break;
		default:
			// Ids not handled here go to the superclass; handled ones fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
