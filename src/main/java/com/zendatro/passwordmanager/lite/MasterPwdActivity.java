/*
 * Lets the user replace the master password by proving either the current one or, in reset mode, a
 * stored PIN, and then re-encrypts every stored account password under the new master. The IsReset
 * extra picks the layout and decides which stored value the first field is checked against.
 * onCreate opens both database adapters, which onClickSetMasterPwd and its helpers use and
 * onDestroy closes. A successful change writes the new master first, then rewrites each item row,
 * and finally hands off to the login screen.
 */
package com.zendatro.passwordmanager.lite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MasterPwdActivity extends Activity {
    
	private PwdDBAdapter dbAdapter;
	private ItemDBAdapter dbItemAdapter;
	/**
	 * Set from the IsReset extra; true means the first field holds the PIN and is compared with
	 * RESET_PIN instead of MASTER_PWD. It stays false when no extras arrive.
	 */
	private boolean isReset;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Get intent info
		Bundle extras = getIntent().getExtras();
                
		// A layout is set only when extras are present, so callers are expected to pass IsReset in
		// either mode.
		if (extras != null) 
        {
			isReset = extras.getBoolean("IsReset");
			if(isReset)
				setContentView(R.layout.activity_reset_pwd);
			else
				setContentView(R.layout.activity_change_pwd);
        }
        
		// Both adapters stay open for the activity's whole life because the click handler reads
		// and writes through them several times.
		dbAdapter = new PwdDBAdapter(this);
		dbAdapter.open();
		dbItemAdapter = new ItemDBAdapter(this);
		dbItemAdapter.open();
		
		runAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbAdapter.close();
		dbItemAdapter.close();
	}

	private void runAnimation() {
		TextView text = (TextView)findViewById(R.id.txtTitle);
        // Starts the text moving by marquee
		text.setSelected(true);    
    }
	
	public void onClickSetMasterPwd(View view) {
		EditText edtMastPwd = (EditText)findViewById(R.id.edtMasterPwd);
		EditText edtConfPwd = (EditText)findViewById(R.id.edtConfMasterPwd);
		EditText edtOldPwd;
		// The reset and change layouts use different ids for the first field, so this lookup
		// follows the same flag as the layout choice.
		if(isReset)
			edtOldPwd = (EditText)findViewById(R.id.edtPin);
		else
			edtOldPwd = (EditText)findViewById(R.id.edtOldPwd);
		
		String strOldPwd = "";
		String strMastPwd = "";
		String strConfPwd = "";
		
		// A missing view leaves its string empty, and the empty string then fails the checks below
		// instead of throwing here.
		if(edtOldPwd != null)
			strOldPwd = edtOldPwd.getText().toString();
		if(edtMastPwd != null)
			strMastPwd = edtMastPwd.getText().toString();
		if(edtConfPwd != null)
			strConfPwd = edtConfPwd.getText().toString();
		
		if(strOldPwd.length() == 0)
		{
			if(isReset)
				Toast.makeText(MasterPwdActivity.this, "Please enter PIN", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(MasterPwdActivity.this, "Please enter old password", Toast.LENGTH_LONG).show();
			
			edtOldPwd.requestFocus();
			return;
		}
		else
		{
			String strTempOldPwd;
			if(isReset)
			{
				// getPassword yields an empty string when no row exists, and an empty input was
				// already rejected above, so a missing PIN can never match.
				strTempOldPwd = dbAdapter.getPassword(PwdDBAdapter.PasswordType.RESET_PIN);
			}
			else
				strTempOldPwd = dbAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD);
			
			// Compare old password with input password
			if(!strOldPwd.equals(strTempOldPwd))
			{
				if(isReset)
					Toast.makeText(MasterPwdActivity.this, "PIN is incorrect!", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MasterPwdActivity.this, "Old password is incorrect!", Toast.LENGTH_LONG).show();
				
				edtOldPwd.requestFocus();
				return;
			}
		}
		
		// Only the new password's length is checked. The confirmation is judged solely by the
		// equality test below, so 'abcdef' against 'abcdeg' fails there.
		if(strMastPwd.length() < 6)
		{
			Toast.makeText(MasterPwdActivity.this, "Please enter at least 6 Chars", Toast.LENGTH_LONG).show();
			edtMastPwd.requestFocus();
			return;	
		}
		else
		{
			if(strConfPwd.length() < 0)
			{
				Toast.makeText(MasterPwdActivity.this, "Please enter at least 6 Chars", Toast.LENGTH_LONG).show();
				edtConfPwd.requestFocus();
				return;
			}
		}
		
		if(!strMastPwd.equals(strConfPwd))
		{
			Toast.makeText(MasterPwdActivity.this, "Password do not match.", Toast.LENGTH_LONG).show();
			edtConfPwd.requestFocus();
			return;
		}
		
		// The old master must be read before SetMasterPassword overwrites its row, because
		// ChangeAllAccountsPassword needs it to decrypt the stored items.
		String strOldMastPwd = dbAdapter.getPassword(PwdDBAdapter.PasswordType.MASTER_PWD);
        if(SetMasterPassword(strMastPwd))
        {
        	if(ChangeAllAccountsPassword(strOldMastPwd, strMastPwd))
        	{
        		if(isReset)
        		{
        			// In reset mode the PIN row is deleted only after the item loop has returned,
        			// so the PIN works once.
        			Toast.makeText(MasterPwdActivity.this, "Password reset successfully!", Toast.LENGTH_LONG).show();
        			dbAdapter.removePassword(PwdDBAdapter.PasswordType.RESET_PIN);
        		}
                else
                	Toast.makeText(MasterPwdActivity.this, "Password changed successfully!", Toast.LENGTH_LONG).show();
                
        		Intent loginWin = new Intent(MasterPwdActivity.this, LoginActivity.class);
                startActivity(loginWin);
                finish();
            }
        	else 
        	{
        		// Writes the previous master back so that it keeps matching the item data when the
        		// re-encryption step reports failure.
        		SetMasterPassword(strOldMastPwd);
			}
        }
        else
        {
        	if(isReset)
        		Toast.makeText(MasterPwdActivity.this, "Error on password reset, Please try later!", Toast.LENGTH_LONG).show();
        	else
        		Toast.makeText(MasterPwdActivity.this, "Error on password change, Please try later!", Toast.LENGTH_LONG).show();
        }
    }
	
	public boolean SetMasterPassword(String strPassword)
    {
		// Stored with the expiry flag false; setPassword chooses between inserting and updating
		// the MASTER_PWD row.
		return dbAdapter.setPassword(PwdDBAdapter.PasswordType.MASTER_PWD, strPassword, false );
    }
	
	public boolean ChangeAllAccountsPassword(String oldMastPwd, String newMastPwd)
    {
		// An empty filter string is passed to fetch every item row, regardless of category.
		Cursor cur = dbItemAdapter.fetchAllRecords("");
		
		if (cur.moveToFirst()) {
			do{
				String itemId = cur.getString(ItemDBAdapter.ITEM_ID);
				String catId = cur.getString(ItemDBAdapter.CAT_ID);
				String itemName = cur.getString(ItemDBAdapter.ITEM_NAME);
				String userName = cur.getString(ItemDBAdapter.USER_NAME);
				String strPassword = cur.getString(ItemDBAdapter.PASSWORD);
				String url = cur.getString(ItemDBAdapter.WEB_URL);
				String remark = cur.getString(ItemDBAdapter.REMARK);
				
				// Each item is decrypted with the old master and re-encrypted with the new one. If
				// either call throws, the exception is only printed and strPassword keeps what it
				// held at that point, for example the original ciphertext when decrypt fails, and
				// that value is still written back below.
				try {
					strPassword = CryptoUtils.decrypt(strPassword, oldMastPwd);
					strPassword = CryptoUtils.encrypt(strPassword, newMastPwd);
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
				
				// All other columns are written back unchanged, so only the password cell differs
				// after the update.
				dbItemAdapter.updateRecord(itemId, catId, itemName, userName, strPassword, url, remark);
				
			}while (cur.moveToNext());
		} 
		cur.close();
		
		// The result is true whatever happened inside the loop, including when the table is empty.
		return true;
    }
}
