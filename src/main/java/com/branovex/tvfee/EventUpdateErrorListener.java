package com.branovex.tvfee;

import android.content.DialogInterface;

class EventUpdateErrorListener implements DialogInterface.OnClickListener {
	private final Event.DownloadUpdate outer;

	EventUpdateErrorListener(Event.DownloadUpdate du) {
		this.outer = du;
	}

	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
