package com.zendatro.passwordmanager.lite;

import android.telephony.SmsManager;

public class SmsSender
{
	// Hands the text to Android for sending; false where that fails
	public static Boolean sendSMS(String phoneNumber, String message)
	{
		try
		{
			SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
}
