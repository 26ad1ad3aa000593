/*
 * Builds two dialogs that the caller must show. The first is a spinner progress dialog whose 取消
 * button cancels a given AsyncTask. The second is a one-button alert with the launcher icon.
 */
package net.rentelix.com.zhidasheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 对话框工具；返回的对话框由调用者显示
 *
 */
public class DialogUtils {

	/**
	 * The task is captured when the dialog is built. If the task is null, 取消 only closes the
	 * dialog.
	 */
	public static ProgressDialog createDialogWithCancel(Context context, String message, final AsyncTask task) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A task that is still pending or already finished is left alone. cancel(true)
				// also interrupts the thread running doInBackground.
				if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
			}
		});
		return dialog;
	}

	public static AlertDialog createAlertDialog(Context context, String message) {
		return new AlertDialog.Builder(context)
				.setIcon(R.mipmap.ic_launcher)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.create();
	}
}
