/*
 * Shows a plain white screen with a waiting message and starts downloading the APK given by the
 * intent's url extra. It builds a DownloadInstallApk on this activity and initialises it, derives
 * the file name from the URL, and hands the URL, file name and display name to downloadapk.
 */
package com.prinedor.exorcistrun;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdataActivity extends Activity {
	
	private DownloadInstallApk mDownloadInstallApk;
	private TextView _text;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        RelativeLayout rLayout = new RelativeLayout(this);
        rLayout.setBackgroundColor(Color.WHITE);
        setContentView(rLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 
        
        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLayout.addView(btnLayout, rlp);
        
        _text = new TextView(this);
        _text.setText("正在下载更新，请稍后...");
        btnLayout.addView(_text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        
		// The activity is the context so the downloader's progress dialog can attach to this
		// window.
		mDownloadInstallApk = new DownloadInstallApk(UpdataActivity.this);
		mDownloadInstallApk.initDownloadManager();
		Log.i("HC","UpdataActivity is create");
		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		Log.i("HC","url is "+url);
		// The file name is the last path segment: ".../files/game.apk" gives "game.apk". Because
		// split drops trailing empty strings, a URL ending in "/" gives the segment before it, and
		// a null url throws here.
		String[] bits = url.split("/");
		String lastOne = bits[bits.length-1];
		Log.i("HC","DownloadInstall file name is "+lastOne);
		mDownloadInstallApk.downloadapk(url, lastOne, name);
		Log.i("HC","DownloadInstall before exit");
  }
}
