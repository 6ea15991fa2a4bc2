/*
 * A test screen that starts a video address resolution when created and lets buttons control one
 * download: start or resume, pause, cancel, and re-read the status. Each button handler acts on
 * the downloader and then calls refreshStatus. That method turns the downloader's integer status
 * code into a line of text in the status view.
 */
package com.evtalor.threebears.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.evtalor.framework.download.core.DownloadTask;
import com.evtalor.framework.download.core.Downloader;
import com.evtalor.framework.util.Logger;
import com.evtalor.threebears.R;
import com.evtalor.threebears.downloadvideos.exception.ExceptionUrlInvalid;
import com.evtalor.threebears.util.VideoResolver;

public class TestActivity extends Activity {

	private final static String TAG = "TestActivity";
	Downloader downloader;
	String videoUrl = "http://203.0.113.10/video/t/3242889_lvbr.mp4";

	/**
	 * Downloads go to a subfolder of the external storage root. The path is built when the
	 * activity instance is created.
	 */
	String savePath = Environment.getExternalStorageDirectory() + "/fxtv/test";

	private TextView statusText;
	private TextView progressText;
	private TextView speedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);

		Logger.log(TAG, "onCreate");

		statusText = (TextView) findViewById(R.id.tv_curr_status);
		progressText = (TextView) findViewById(R.id.tv_progress);
		speedText = (TextView) findViewById(R.id.tv_speed);
		// Resolution starts with a fixed id, quality tag and page address. The result is delivered
		// to a ResolveCallback that holds this activity.
		VideoResolver.resolve("541922", "hd2",
				"http://v.youku.com/v_show/id_XODE3MjY4NzI0.html",
				new ResolveCallback(this));
	}

	private void start() throws ExceptionUrlInvalid {
		Logger.log(TAG, "start...");
		Logger.log(TAG, "ru nhere");
	}

	public void onDownload(View v) {
		// A new DownloadTask is queued only while the status is -1, which refreshStatus shows as
		// idle. In every other state only resume runs.
		if (downloader.getStatus() == -1) {
			downloader.enqueue(new DownloadTask(videoUrl, savePath, 0L));
		}
		downloader.resume();
		refreshStatus();
	}

	public void onPause(View v) {
		downloader.pause();
		refreshStatus();
	}

	public void onCancel(View v) {
		downloader.cancel();
		refreshStatus();
	}

	public void onUpdateStatus(View v) {
		refreshStatus();
	}

	private void refreshStatus() {
		String status = "";
		// Codes -1 to 3 map to idle, downloading, pause, error and canceled. Any other code leaves
		// the text empty.
		switch (downloader.getStatus()) {
		case -1:
			status = "current status:idle";
			break;
		case 0:
			status = "current status:downloading";
			break;
		case 1:
			status = "current status:pause";
			break;
		case 2:
			status = "current status:error";
			break;
		case 3:
			status = "current status:canceled";
			break;
		default:
			break;
		}
		statusText.setText(status);
	}

}
