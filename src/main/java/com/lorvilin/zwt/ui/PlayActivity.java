/*
 * Opens a video player screen: it reads the address and title from the starting Intent's extras,
 * shows the title, and plays the video with standard media controls.
 */
package com.lorvilin.zwt.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.base.BaseActivity;

/**
 * 播放"url"指向的视频，"name"为标题
 */
public class PlayActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// The Intent must carry extras; without them getExtras returns null and the following
		// lines cannot read from it.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		String name = bundle.getString("name");
		setTitle(name);
		videoView = (VideoView) findViewById(R.id.play_video);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		// start may run before the video is prepared; VideoView begins playback once it is ready.
		videoView.start();
	}
}
