package com.branovex.tvfee;

import android.content.DialogInterface;

class DetailUpdateErrorListener implements DialogInterface.OnClickListener {
	private final Detail.DownloadUpdate outer;

	DetailUpdateErrorListener(Detail.DownloadUpdate du) {
		this.outer = du;
	}

	public void onClick(DialogInterface dialog, int which) {
		return;
	}
}
