// Stands in for Umeng update (com.umeng.update.UpdateStatus): the status codes onUpdateReturned gets.
package com.umeng.update;

public class UpdateStatus {
	public static final int Yes = 0;
	public static final int No = 1;
	public static final int NoneWifi = 2;
	public static final int Timeout = 3;
}
