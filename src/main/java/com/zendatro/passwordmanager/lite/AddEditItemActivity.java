/*
 * Screen that adds, edits or shows one account entry whose password is stored encrypted. The
 * extras ITEM_ID, CAT_ID and IsEdit pick the mode. Item 0 means add, a nonzero item with IsEdit
 * uses the editable layout, and a nonzero item without it uses a read-only details layout whose
 * edit button restarts this activity in edit mode. Stored passwords are decrypted with the master
 * password from the password table when loading, and encrypted with it before every insert or
 * update. Both database adapters open in onCreate and close in onDestroy.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AddEditItemActivity extends Activity {
	private ItemDBAdapter dbAdapter;
	private PwdDBAdapter dbPwdAdapter;
	
	EditText edtItemId;
	EditText edtItemName;
	EditText edtUserName;
	EditText edtPassword;
	EditText edtWebUrl;
	EditText edtRemark;  
	/**
	 * isAddRecord is derived from item_id, while isEditRecord comes only from the IsEdit extra.
	 */
	boolean isAddRecord;
	boolean isEditRecord;
	/**
	 * The category that a saved row is written under; it is also forwarded when switching to edit
	 * mode.
	 */
	int cat_id = 0;
	int item_id = 0;
	
	/**
	 * True means the next press of the show button reveals the password; the handler flips it on
	 * every press.
	 */
	boolean showPwd = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			item_id = extras.getInt("ITEM_ID");
			cat_id = extras.getInt("CAT_ID");
			isEditRecord = extras.getBoolean("IsEdit");
		}
		
		// The details layout is used only when viewing an existing item. Because the lookups and
		// InitializeCtrls below run for either layout, both must supply the same field ids.
		if((isEditRecord) || (item_id == 0))
			setContentView(R.layout.activity_addedit_item);
		else
			setContentView(R.layout.activity_item_info);
		
        dbAdapter = new ItemDBAdapter(this);
        dbAdapter.open();
        
        dbPwdAdapter = new PwdDBAdapter(this);
        dbPwdAdapter.open();
        
        edtItemId = (EditText)findViewById(R.id.edtItemId);        
        edtItemName = (EditText)findViewById(R.id.edtItemName);
        edtUserName = (EditText)findViewById(R.id.edtUserName);
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        edtWebUrl = (EditText)findViewById(R.id.edtWebUrl);
        edtRemark = (EditText)findViewById(R.id.edtRemark);
        
        if(item_id == 0){
        	isAddRecord = true;
        	// The id is chosen the same way as for categories: start at count + 1 and skip ids
        	// already in use.
        	int newItemId = dbAdapter.getRecordCount() + 1;
        	while (dbAdapter.fetchRecord(newItemId).getCount() > 0)
        		newItemId++;
        	edtItemId.setText("" + newItemId);
        }else{
        	isAddRecord = false;
        	InitializeCtrls(item_id);
        }

        runAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
		dbPwdAdapter.close();
	}

    private void runAnimation()
    {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        if(isAddRecord){
            txtTitle.setText("Add Password");
        }
        else if(isEditRecord){
        	txtTitle.setText("Edit Password");
        }
        else{
        	txtTitle.setText("Account Details");
        }
        txtTitle.setSelected(true);
    }
    
    /**
     * Reopens this activity for the same item with IsEdit true and finishes the details screen, so
     * Back does not return to it.
     */
    public void onClickEditButton(View v) {
		Intent intent = new Intent(getBaseContext(), AddEditItemActivity.class);

		intent.putExtra("CAT_ID", cat_id);			
		intent.putExtra("ITEM_ID", item_id);
		intent.putExtra("IsEdit", true);
		
		startActivity(intent);
		finish();
	}
    
    void InitializeCtrls(int itemId){
        Cursor cursor = dbAdapter.fetchRecord(itemId);
        int RowCount = cursor.getCount();
        if(RowCount > 0){
        	cursor.moveToNext();
        	edtItemId.setText(cursor.getString(ItemDBAdapter.ITEM_ID));
        	edtItemName.setText(cursor.getString(ItemDBAdapter.ITEM_NAME));
        	edtUserName.setText(cursor.getString(ItemDBAdapter.USER_NAME));
        	/* Password decryption */
        	String strPassword = cursor.getString(ItemDBAdapter.PASSWORD);
        	boolean isDecrypted = false;
        	try {
				// The current master password is the decryption key. Any of the six checked crypto
				// exceptions leaves isDecrypted false.
				strPassword = CryptoUtils.decrypt(strPassword, dbPwdAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));
				isDecrypted = true;
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
        	// On failure the screen closes instead of showing undecrypted text or letting it be
        	// saved again.
        	if(!isDecrypted){
        		Toast.makeText(AddEditItemActivity.this, "Error on password decryption!", Toast.LENGTH_LONG).show();
        		finish();
        		return;
        	}
        	edtPassword.setText(strPassword);
        	edtWebUrl.setText(cursor.getString(ItemDBAdapter.WEB_URL));
        	edtRemark.setText(cursor.getString(ItemDBAdapter.REMARK));
        }    
    }
	
	public void onClickShowPwdButton(View v) {		
		Button btnPwd = (Button)v;
		if(showPwd){
			showPwd = false;
            btnPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.hide_pwd));
			// A null transformation shows plain text, and a new PasswordTransformationMethod masks
			// it again.
			edtPassword.setTransformationMethod(null);
		}else{
			showPwd = true;
            btnPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_pwd));
			edtPassword.setTransformationMethod(new PasswordTransformationMethod());
		}
	}
	
	public void onClickCancelButton(View v) {
		finish();
	}

	public void onClickSaveButton(View v) {		
		String strItemId = edtItemId.getText().toString().trim();
		String strItemName = edtItemName.getText().toString().trim();
		String strUserName = edtUserName.getText().toString().trim();
		// Unlike the other fields, the password is not trimmed, so surrounding spaces are stored
		// as typed.
		String strPassword = edtPassword.getText().toString();
		String strWebUrl = edtWebUrl.getText().toString().trim();
		String strRemark = edtRemark.getText().toString().trim();
		

		
		// Only the account name is required; an empty password is still encrypted and stored.
		if(strItemName.length() == 0){
    		Toast.makeText(AddEditItemActivity.this, 
					"Please enter valid Account Name", Toast.LENGTH_LONG).show();
			edtItemName.requestFocus();
		}else{
			if(isAddRecord){
				/* Password encryption */
				boolean isEncrypted = false;
				try {
					// Encryption happens before the insert, and isEncrypted short-circuits
					// addRecord, so no row is written if encryption failed. In that case the
					// name-related failure message is shown.
					strPassword = CryptoUtils.encrypt(strPassword, dbPwdAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));
					isEncrypted = true;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				}				
				if(isEncrypted && dbAdapter.addRecord(strItemId, String.valueOf(cat_id), strItemName, strUserName, 
						strPassword, strWebUrl, strRemark)){
					Toast.makeText(AddEditItemActivity.this, 
							"Account added successfully!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(AddEditItemActivity.this, 
							"Account not added, Please change the Account Name!", Toast.LENGTH_LONG).show();
					edtItemName.requestFocus();
					return;
				}						
			}			
			else{
				/* Password encryption */
				boolean isEncrypted = false;
				try {
					// Edits are re-encrypted with the current master password before updateRecord,
					// guarded the same way as the insert.
					strPassword = CryptoUtils.encrypt(strPassword, dbPwdAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD));
					isEncrypted = true;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				}				
				if(isEncrypted && dbAdapter.updateRecord(strItemId, String.valueOf(cat_id), strItemName, strUserName, 
						strPassword, strWebUrl, strRemark)){
					Toast.makeText(AddEditItemActivity.this, 
							"Account updated successfully!", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(AddEditItemActivity.this, 
							"Account not updated, Please try later!", Toast.LENGTH_LONG).show();
					edtItemName.requestFocus();
					return;
				}						
			}
			// Reached only after a successful insert or update; the failure branches return before
			// this.
			finish();
		}
	}
}
