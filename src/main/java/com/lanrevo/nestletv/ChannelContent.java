/*
 * Shows a single channel: header images loaded through the image loader and a swipe-aware web view
 * that loads the channel URL. The channel comes from one of three sources, checked in order: an
 * MMM push screen-data ID matched against the channel list, a "homeApp" flag that takes its URL
 * from Lottusse's homeChannel entry, or a serialized channel extra. If no channel is found the
 * screen closes before any UI setup. Back key and swipe share one rule: step back in web history
 * when possible and no error overlay is shown, otherwise close with a slide-out animation.
 */
package com.lanrevo.nestletv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draderen.library.activity.DraderenActivity;
import com.draderen.library.lottusse.Lottusse;
import com.lanrevo.nestletv.domain.ChannelNestle;
import com.lanrevo.nestletv.domain.WebviewSwipe;
import com.lanrevo.nestletv.util.Analytics;
import com.lanrevo.nestletv.util.Constants;
import com.lanrevo.nestletv.util.CustomeGestureDetector;
import com.lanrevo.nestletv.util.SwipeWebviewListener;
import com.lanrevo.nestletv.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Set up for the deprecated setBackgroundDrawable and GestureDetector constructor used below.
 */
@SuppressWarnings("deprecation")
public class ChannelContent extends DraderenActivity implements View.OnClickListener, SwipeWebviewListener {
	
	// UI
	private RelativeLayout llHeaderMain;
	private ImageButton imgChannelName;
	private ImageButton imgLogoRight;
	private WebviewSwipe wbYoutube;
	private RelativeLayout rlMsgError;
	/**
	 * Shares onClick with MainActivity's header button convention: a "scroll" tag scrolls to the
	 * top and any other tag closes the screen.
	 */
	private Button btnHeader;
	// IMAGELOADER
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// OBJETC
	private ChannelNestle currentChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_content);
				
		// INIT UI	
		llHeaderMain = (RelativeLayout) findViewById(R.id.llHeaderMain);
		imgChannelName = (ImageButton) findViewById(R.id.imgChannelName);
		imgLogoRight = (ImageButton) findViewById(R.id.imgLogoRight);
		rlMsgError = (RelativeLayout) findViewById(R.id.rlMsgError);
		btnHeader = (Button) findViewById(R.id.btnHeader);
		
		// INIT OTHERS
		wbYoutube = (WebviewSwipe) findViewById(R.id.wbYoutube);
		btnHeader.setOnClickListener(this);

		// GET CHANNEL
		Bundle bundle = getIntent().getExtras();
		
		// Present when the screen is opened from an MMM push, holding the channel's MMM ID. It
		// takes priority over the other extras.
		String id = getIntent().getStringExtra("mmm.screendata");
		if (id!=null)
		{
			currentChannel = getCurrentChannel(id);
		}
		else
		{
			// The home channel is built on the fly with only a URL, so its header image fields
			// stay unset.
			if(bundle.getBoolean("homeApp")){
				currentChannel = new ChannelNestle();
				currentChannel.setUrl(Lottusse.getInstance().getGlobalStructuredContent(Constants.WEBSERVICES).getString("homeChannel"));
			}else{
				currentChannel = (ChannelNestle)bundle.getSerializable("currentChannel");
			}
			
		}
		
		// Covers an MMM ID matching no channel or a missing serialized channel. Returning here
		// keeps initUI and initWebview from touching a null channel.
		if(currentChannel == null){
			finish();
			return;
		}

		
		// INIT UI
		initUI();	
		// INIT WEBVIEW
		initWebview();		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on each resume, so returning from another screen counts as another view.
		Analytics.getInstance().sendView(Constants.kGAN_View_ContentChannel);
	}
	
	private ChannelNestle getCurrentChannel(String id) {
		List<ChannelNestle> channelList = Utils.getAllChannels();
		ChannelNestle channel = null;
		for(ChannelNestle c: channelList){
			// The match ignores case. The first matching channel wins and null is returned if none
			// match.
			if(c.getMmmID().equalsIgnoreCase(id)){
				channel = c;
				break;
			}
		}
		return channel;
	}
	

	private void initUI() 
	{
		// A fully transparent background lets the layout behind show while pages load.
		wbYoutube.setBackgroundColor(Color.parseColor("#00000000"));
		
		imageLoader.displayImage(Utils.getUrlImage(this, currentChannel.getImgHeaderTitle() ), imgChannelName);
		imageLoader.displayImage(Utils.getUrlImage(this, currentChannel.getImgHeaderLogo() ), imgLogoRight);
		
		// The header is a RelativeLayout and not an ImageView, so the bitmap is loaded through a
		// listener and set as the background by hand. Load failures leave the header as it was.
		imageLoader.loadImage(Utils.getUrlImage(this, currentChannel.getImgHeaderBack() ), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				llHeaderMain.setBackgroundDrawable(new BitmapDrawable(loadedImage));

			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
				
	}

	private void initWebview() {		
		// Swipes detected on the web view reach swipeWebview through CustomeGestureDetector, which
		// is given this activity.
		wbYoutube.setGestureDetector(new GestureDetector(new CustomeGestureDetector(this)));
		// The client shows rlMsgError when loading fails, which in turn disables back navigation
		// in swipeWebview and onKeyDown.
		wbYoutube.setWebViewClient(new MyWebViewClient(this, rlMsgError));
		wbYoutube.loadUrl(currentChannel.getUrl());
		wbYoutube.getSettings().setJavaScriptEnabled(true);
	}

    @Override
    public void swipeWebview() {
    	// With the error overlay visible, going back would stay on a failed page, so the screen
    	// closes instead.
    	if (wbYoutube.canGoBack() && rlMsgError.getVisibility() == View.GONE) {
	        wbYoutube.goBack();
	    } else {
	    	finish();
	    	overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
	    }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is always consumed here. Only other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if (wbYoutube.canGoBack() && rlMsgError.getVisibility() == View.GONE) {
	             wbYoutube.goBack();
	         } else {
	         	finish();
                 this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
	         }
		} else {
	        ret = super.onKeyDown(keyCode, event);
		}
        return ret;
	}

	@Override
	public void onClick(View v) {
		// Header buttons carry a tag. "scroll" returns the page to the top, and any other tag
		// stops loading and closes the screen.
		if(v.getTag().toString().equalsIgnoreCase("scroll")){
			wbYoutube.scrollTo(0, 0);
		}else{
			wbYoutube.stopLoading();
			wbYoutube = null;
			finish();
		}
	}
		
}
