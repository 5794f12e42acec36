/*
 * Web view client for the channel screen: it shows the error overlay when a page fails to load. It
 * also catches YouTube watch resources, extracts the video ID and hands the video to the YouTube
 * app when installed, or else to a plain watch URL. The web view then steps back off the video
 * page.
 */
package com.lanrevo.nestletv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class MyWebViewClient extends WebViewClient {
	private Context context;
	private RelativeLayout rlMsgError;
	
	public MyWebViewClient(Context context, RelativeLayout rlError){
		this.context = context;
		this.rlMsgError = rlError;
	}
	
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    	// The overlay stays visible from then on, and ChannelContent checks it to decide between
    	// going back and closing.
    	rlMsgError.setVisibility(View.VISIBLE);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
	@Override
	public void onLoadResource (WebView view, String url){
		// Any resource whose URL contains "youtube.com/watch" is sent out of the web view.
		if(url.indexOf("youtube.com/watch")!=-1){
			Log.e("onLoadResource", url);
			
			// get id video
			int i = Math.max(url.lastIndexOf("&v="), url.lastIndexOf("?v="));
			// Everything after the last "&v=" or "?v=" becomes the ID, e.g. "watch?v=abc123" and
			// "watch?feature=x&v=abc123" give "abc123".
			String videoID = url.substring(i+3);
			String urlVideo = "http://www.youtube.com/watch?v="+videoID;
			
			// A launch intent for the YouTube package means the app is installed, so the
			// vnd.youtube scheme opens it directly.
			boolean youtubeInstalled = isYoutubeAppInstalled("com.google.android.youtube");
			if(youtubeInstalled)urlVideo = "vnd.youtube://"+videoID; 
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlVideo));
			context.startActivity(intent); 

			// Leave the video page in the webview
			view.goBack();
		}
	}
	
	/**
	 * Returns true only when the package manager has a launch intent for the given package.
	 */
	protected boolean isYoutubeAppInstalled(String AppName) {
		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(AppName);
		if(mIntent != null) return true;
		else return false; 
	}

}
