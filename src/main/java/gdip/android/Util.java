/*
 * Builds and shows a two-button alert dialog from the caller's title and message. The OK button
 * runs a caller-supplied PassMethod and then a short toast. The call returns as soon as the dialog
 * is shown, without waiting for an answer.
 */
package gdip.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class Util {

	/**
	 * The work a confirmation box runs once the user confirms.
	 */
	public interface PassMethod {
		void execute();
	}

	/**
	 * Asks the user to confirm. Confirming runs method.execute() and then shows toastText;
	 * cancelling closes the box and changes nothing.
	 */
	public static void confirmationBox(String title, String message,
			final String toastText, final PassMethod method,
			final Context context) {

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// Runs when OK is pressed; the alert dialog closes itself after this
							// listener returns, so no dismiss call is needed.
							public void onClick(DialogInterface dialog, int which) {
								method.execute();
								Toast.makeText(context, toastText,
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

}
