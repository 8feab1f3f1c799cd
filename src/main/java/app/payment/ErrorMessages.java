/*
 * Maps a numeric result code to a fixed English message and logs the code on every call, including
 * approvals.
 */
package app.payment;

import logging.Logger;

public class ErrorMessages {
	public static String getErrorMessage(int code) {

		Logger.info(ErrorMessages.class, "getErrorMsgByCode =" + code);
		String result = "Trading terminates";
		switch (code) {
		// Both 0 and 5 are reported as approval.
		case 0:
		case 5:
			result = "approval";
			break;
		// Example: -70022 returns The balance was insufficient.
		case -70022:
			result = "The balance was insufficient";
			break;
		case -70004:
			result = "The card was blacklisted";
			break;
		// These three codes share one generic termination message.
		case -29:
		case -9:
		case -4:
			result = "An error occurred and the transaction terminated";
			break;
		case -20:
			result = "The record file does not exist";
			break;
		case -19:
			result = "No transaction log";
			break;
		case -11:
			result = "Transaction rejection";
			break;
		case -10:
			result = "Trading is not acceptable";
			break;
		case -8:
			result = "Timeout";
			break;
		case -7:
			result = "The transaction was cancelled";
			break;
		case -6:
			result = "application not found";
			break;
		case -5:
			result = "Application locked";
			break;
		case -3:
			result = "The IC card has been locked";
			break;
		case -2:
			result = "IC card command error";
			break;
		case -1:
			result = "Read card error";
			break;
		// Any code not listed, positive or negative, gets the same text the result starts with;
		// for example, 1 or -12 both return Trading terminates.
		default:
			result = "Trading terminates";
			break;
		}
		return result;
	}
}
