/*
 * Integer result codes: -1 marks an unknown error, while 100 to 107 name specific phone,
 * check-code, password and invitation failures.
 */
package com.meldaren.recommandationapp.util;

public class ErrorInfo {
	public static final int UNKNOWN_ERROR = -1;
	public static final int PHONE_ALREADY_REGISTER = 100;
	public static final int CHECK_CODE_ERROR = 101;
	public static final int ACCOUNT_PASSWORD_ERROR = 102;
	public static final int PASSWORD_ERROR = 103;
	public static final int INVITATION_CODE_ERROR = 104;
	public static final int CHECK_CODE_FREQ_ERROR = 105;
	public static final int CHECK_CODE_COUNT_ERROR = 106;
	public static final int PHONE_NOT_EXISTS=107;
}
