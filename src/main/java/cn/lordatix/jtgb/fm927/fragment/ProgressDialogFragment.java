/*
 * Indeterminate ProgressDialog showing the "message" argument; the fragment must be created with
 * arguments that contain that key.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 等待对话框, 显示参数 "message" 的文字。以 "progress_dialog" 标签添加和移除。
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("message"));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
