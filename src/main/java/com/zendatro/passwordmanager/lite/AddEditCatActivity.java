/*
 * Screen for creating or editing one category row. onCreate reads a CAT_ID extra: zero or absent
 * means add mode, where it proposes the next unused id, and any other value loads that row into
 * the fields. The save handler then inserts or updates through the category adapter and closes the
 * screen only when the write succeeds. The adapter opened in onCreate stays open until onDestroy.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class AddEditCatActivity extends Activity {
	private CatagoryDBAdapter dbAdapter;
	EditText edtCatId;
	EditText edtCatName;

	 /**
	  * Set once in onCreate, it picks both the title text and whether saving inserts or updates.
	  */
	 boolean isAddRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addedit_cat);

		int cat_id = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing, so a missing id also selects add mode.
			cat_id = extras.getInt("CAT_ID");
		}
		
        dbAdapter = new CatagoryDBAdapter(this);
        dbAdapter.open();
        
        edtCatId = (EditText)findViewById(R.id.edtCatId);        
        edtCatName = (EditText)findViewById(R.id.edtCatName);

        if(cat_id == 0){
        	isAddRecord = true;
        	// The search starts at count + 1 and steps past ids already taken. For example, rows
        	// with ids 1, 2 and 4 give a count of 3, so 4 is tried first, found, and 5 is offered.
        	int newCatId = dbAdapter.getRecordCount() + 1;
        	while (dbAdapter.fetchRecord(newCatId).getCount() > 0)
        		newCatId++;
        	edtCatId.setText("" + newCatId);
        }else{
        	isAddRecord = false;
        	InitializeCtrls(cat_id);
        }

        runAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
	}

    private void runAnimation()
    {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        if(isAddRecord){
            txtTitle.setText("Add Catagory");
        }
        else{
        	txtTitle.setText("Edit Catagory");
        }
        txtTitle.setSelected(true);
    }
    
    void InitializeCtrls(int catId){
        Cursor cursor = dbAdapter.fetchRecord(catId);
        int RowCount = cursor.getCount();
        // If the id no longer exists, the fields stay empty but the screen remains in edit mode.
        if(RowCount > 0){
        	cursor.moveToNext();
        	edtCatId.setText(cursor.getString(CatagoryDBAdapter.CAT_ID));
        	edtCatName.setText(cursor.getString(CatagoryDBAdapter.CAT_NAME));
        }    
        cursor.close();
    }    
			
	public void onClickCancelButton(View v) {
		finish();
	}

	public void onClickSaveButton(View v) {
		// The id is read back from the field as text, and the adapter parses it with
		// Integer.parseInt.
		String strCatId = edtCatId.getText().toString().trim();
		String strCatName = edtCatName.getText().toString().trim();
		
		if(strCatName.length() == 0){
    		Toast.makeText(AddEditCatActivity.this, 
					"Please enter valid Catagory Name", Toast.LENGTH_LONG).show();
			edtCatName.requestFocus();
		}else{
			// A failed write returns early and keeps the screen open so the name can be changed.
			// Only a successful insert or update reaches finish().
			if(isAddRecord){
				if(dbAdapter.addRecord(strCatId, strCatName)){
					Toast.makeText(AddEditCatActivity.this, 
							"Catagory added successfully!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(AddEditCatActivity.this, 
							"Catagory not added, Please change the Catagory Name!", Toast.LENGTH_LONG).show();
					edtCatName.requestFocus();
					return;
				}						
			}			
			else{
				if(dbAdapter.updateRecord(strCatId, strCatName)){
					Toast.makeText(AddEditCatActivity.this, 
							"Catagory updated successfully!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(AddEditCatActivity.this, 
							"Catagory not updated, Please try later!", Toast.LENGTH_LONG).show();
					edtCatName.requestFocus();
					return;
				}						
			}
			finish();
		}
	}

}
