// Stands in for Umeng update (com.umeng.update.UpdateStatus): the status code onUpdateReturned gets ("no update").
package com.umeng.update;

public class UpdateStatus {
	public static final int No = 1;
}
