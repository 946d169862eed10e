/*
 * Shows download progress as a bar and a percentage label, built when the dialog is first created.
 */
package com.tw.soldeno.view.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tw.soldeno.R;

public class DownloadProgressDialog extends Dialog {
	
	TextView tvTitle;
	/**
	 * Both views stay null until onCreate runs on the first show(), so the getters return null
	 * before then; the context must be an Activity for the cast in onCreate.
	 */
	ProgressBar myBar;
	int progress = 0;
	Context context;

	public DownloadProgressDialog(Context context, int progress) {
		super(context);
		this.context = context;
		this.progress = progress;
	}
	public ProgressBar getMyBar() {
		return myBar;
	}
	public TextView getTvTitle() {
		return tvTitle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_update);
		tvTitle = (TextView)findViewById(R.id.update_message);
		myBar = (ProgressBar)findViewById(R.id.my_bar);
		((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
            	// Only the constructor's value is drawn here; later updates go through getMyBar()
            	// and getTvTitle(). With progress 40 the label reads 40%.
            	myBar.setProgress(progress);
    			tvTitle.setText(progress + "%");
       }});
	}
                       
}
