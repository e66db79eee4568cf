package com.meldaren.recommandationapp.service.friends;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.data.ContactInfo;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.util.config.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the phone numbers in the address book and uploads them with the session token, so the
 * server can match them to registered users for the contacts friend list. Whether the address
 * book could be read is recorded in AppPrefs.setAllowContactVisit (1 read, 2 refused).
 */
public class UploadContactService extends IntentService {

	private static final String TAG = "UploadContactService";

	private static final String[] PHONE_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	public UploadContactService() {
		super("UploadContactService");
	}

	public UploadContactService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<ContactInfo> contacts;
		try {
			contacts = readContacts(getContentResolver());
		} catch (SecurityException e) {
			// The user refused access to the address book.
			Logger.e(TAG, "contacts refused: " + e.getMessage());
			AppPrefs.getInstance(this).setAllowContactVisit(2);
			return;
		}
		if (contacts == null) {
			AppPrefs.getInstance(this).setAllowContactVisit(2);
			return;
		}
		AppPrefs.getInstance(this).setAllowContactVisit(1);
		if (contacts.isEmpty()) {
			return;
		}

		UploadContactMessage message = new UploadContactMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		message.setContext(getApplicationContext());
		message.setParam("token", AppPrefs.getInstance(this).getSessionId());
		message.setParam("contacts", getContactsJSONString(contacts));
		FusionBus.getInstance(getApplicationContext()).sendMessage(message);
	}

	/**
	 * One entry per distinct name and number; a contact with two numbers gives two entries.
	 * Returns null if the provider gives no cursor.
	 */
	private ArrayList<ContactInfo> readContacts(ContentResolver resolver) {
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONE_PROJECTION, null, null, null);
		if (cursor == null) {
			return null;
		}
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		try {
			int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			while (cursor.moveToNext()) {
				String phone = normalizePhone(cursor.getString(numberIndex));
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				ContactInfo info = new ContactInfo();
				info.name = cursor.getString(nameIndex);
				info.phone = phone;
				if (!contacts.contains(info)) {
					contacts.add(info);
				}
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * Keeps only the digits, and drops the country code of a Chinese number written with it:
	 * "+86 138-0013-8000" becomes "13800138000".
	 */
	private static String normalizePhone(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		String phone = digits.toString();
		if (phone.length() == 15 && phone.startsWith("0086")) {
			phone = phone.substring(4);
		} else if (phone.length() == 13 && phone.startsWith("86")) {
			phone = phone.substring(2);
		}
		return phone;
	}

	/**
	 * Builds an array of {name, phone} objects.
	 */
	private static String getContactsJSONString(ArrayList<ContactInfo> contacts) {
		JSONArray jsonArr = new JSONArray();
		for (ContactInfo contact : contacts) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("name", contact.name == null ? "" : contact.name);
				jsonObj.put("phone", contact.phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArr.put(jsonObj);
		}
		return jsonArr.toString();
	}
}
