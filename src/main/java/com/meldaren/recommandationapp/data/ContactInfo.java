/*
 * Serializable name and phone pair whose equality compares both strings.
 */
package com.meldaren.recommandationapp.data;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	public String name;
	public String phone;

	@Override
	public boolean equals(Object contactInfo) {
		if (this == contactInfo) {
			return true;
		}
		// TextUtils.equals treats two nulls as equal, so two contacts with no name and the same
		// phone compare equal.
		if (contactInfo instanceof ContactInfo) {
			return TextUtils.equals(name, ((ContactInfo)contactInfo).name) && TextUtils.equals(phone, ((ContactInfo) contactInfo).phone);
		}
		return false;
	}
}
