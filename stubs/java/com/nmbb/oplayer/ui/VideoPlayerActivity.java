/*
 * Stand-in for the video player library's player screen, which is not rebuilt here. It shows the
 * title it is given and plays the given path with the platform's VideoView.
 */
package com.nmbb.oplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("title"));
		VideoView video = new VideoView(this);
		layout.addView(title);
		layout.addView(video);
		setContentView(layout);
		video.setVideoPath(intent.getStringExtra("path"));
		video.start();
	}
}
