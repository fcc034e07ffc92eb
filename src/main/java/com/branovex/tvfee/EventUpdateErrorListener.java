/*
 * Click handler for the event download error dialog; it does nothing, so pressing confirm only
 * closes the dialog.
 */
package com.branovex.tvfee;

import android.content.DialogInterface;

class EventUpdateErrorListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
	}
}
