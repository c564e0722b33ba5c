/*
 * Measures the size of the app's private files directory in the background, shows it in a
 * confirmation dialog, and deletes the files directory when the user confirms. The wait dialog
 * opened in onPreExecute is closed in onPostExecute, and both use the activity passed to the
 * constructor.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.util.FileUtils;

import java.io.File;

public class CleanupTask extends AsyncTask<Void, Void, Long> {


	private ProgressDialog progressDialog;
	private Activity act;

	public CleanupTask(Activity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(act, null,
				act.getString(R.string.please_wait));
	}

	@Override
	protected void onPostExecute(Long result) {
		progressDialog.dismiss();
		progressDialog = null;

		String msg = act.getString(R.string.prompt_cleanup,
				String.valueOf(result));
		
		AlertDialog.Builder confirm = new AlertDialog.Builder(act);
		confirm.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// The deletion runs inside the click handler, on the main thread,
								// and only after the user confirms.
								File dir = act.getFilesDir();

								FileUtils fu = new FileUtils(act);
								fu.forceDelete(dir.getAbsolutePath());
							}
						}).setNegativeButton(R.string.cancel, null)
				.show();
	}


	@Override
	protected Long doInBackground(Void... arg0) {
		File dir = act.getFileStreamPath(".");
		long size = 0;

		try {
			// If measuring fails, the dialog reports 0.
			size = FileUtils.getFolderSize(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}
}
