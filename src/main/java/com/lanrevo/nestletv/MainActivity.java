/*
 * Home screen listing the channels, with one footer row per downloadable app under the channel
 * rows. While alive it registers itself as AppContext's update listener. When Lottusse reports new
 * content, it removes the old footers and rebuilds channels, apps and the adapter. Tapping a
 * channel row opens ChannelContent with that channel, tapping a footer opens the app's URL, and
 * the header button opens the home channel.
 */
package com.lanrevo.nestletv;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderen.library.activity.DraderenActivity;
import com.lanrevo.nestletv.adapter.ChannelAdapter;
import com.lanrevo.nestletv.domain.AppNestle;
import com.lanrevo.nestletv.domain.ChannelNestle;
import com.lanrevo.nestletv.lottusse.LottusseUpdateListenner;
import com.lanrevo.nestletv.util.Analytics;
import com.lanrevo.nestletv.util.Constants;
import com.lanrevo.nestletv.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends DraderenActivity implements AdapterView.OnItemClickListener, View.OnClickListener, LottusseUpdateListenner {
	
	// UI
	private ListView listChannel;
	private ImageButton btnLogoLeft;
	private ImageButton btnLogoRight;
	private Button btnHeader;
	// IMAGELOADER
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// OBJECT	
	private List<ChannelNestle> channelList;
	private List<AppNestle> applList;
	/**
	 * Keeps every footer that was added, so lottusseUpdated can remove exactly those before adding
	 * fresh ones.
	 */
	List<View> arrayFooter = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // From here on, content updates finish by calling lottusseUpdated on this screen until
        // onDestroy clears it.
        AppContext.get().mListener = this;

		// INIT UI
		listChannel = (ListView) findViewById(R.id.listChannel);
		btnLogoLeft = (ImageButton) findViewById(R.id.imgLogoLeft);
		btnLogoRight = (ImageButton) findViewById(R.id.imgLogoRight);
		btnHeader = (Button) findViewById(R.id.btnHeader);
		btnHeader.setOnClickListener(this);
		btnLogoRight.setOnClickListener(this);	
		//INIT OBJECT
		initChannel();
		initAppDownload();

		// INIT LIST
		initList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.getInstance().sendView(Constants.kGAN_View_MainChannel);
	}
	
	@Override
	protected void onDestroy() {
		// The application no longer calls back a destroyed screen.
		if (AppContext.get().mListener == this)
			AppContext.get().mListener = null;
		super.onDestroy();
	}
	
	private void initChannel() {
		channelList = Utils.getAllChannels();
	}
	
	private void initAppDownload() {
		applList = Utils.getAllApps();
	}	

	private void initList() {		
		// Footers are added before setAdapter, which older ListView versions require.
		if (applList != null) {
			for(int i = 0; i<applList.size(); i++){
				listChannel.addFooterView(createFooter(applList.get(i)));
			}
		}
		
		if (channelList != null) {
			ChannelAdapter channelAdapter = new ChannelAdapter(this, R.layout.cell_channel, channelList);
			listChannel.setAdapter(channelAdapter);
		}
		
		listChannel.setOnItemClickListener(this);
	}
	
	private View createFooter(AppNestle appNestle){
		View footer = LayoutInflater.from(this).inflate(R.layout.cell_download, null, false);
		ImageView imgApp = (ImageView)footer.findViewById(R.id.imgApp);
		TextView tvNameApp = (TextView)footer.findViewById(R.id.tvNameApp);
		tvNameApp.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Gotham-Book.ttf"));
		String url = Utils.getUrlImage(this, appNestle.getImg());
		imageLoader.displayImage(url,imgApp);
		tvNameApp.setText(appNestle.getName());
		arrayFooter.add(footer);
		return footer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Channel rows come first and footers follow. With 5 channels, position 3 opens channel 3,
		// while position 6 gives appIndex 1, the second app.
		if (position < channelList.size()) {

			Analytics.getInstance().sendEvent(
					Constants.kGAN_View_MainChannel,
					Constants.kGAN_Event_MainChannel_Select_channel,
					String.valueOf(position), null
			);

			Intent intent = new Intent(getApplicationContext(), ChannelContent.class);
			intent.putExtra("currentChannel", channelList.get(position));
			startActivity(intent);
			this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);

		} else {

			int appIndex = position - channelList.size();
			String url = applList.get(appIndex).getUrl();

			Analytics.getInstance().sendEvent(Constants.kGAN_View_MainChannel, Constants.kGAN_Event_MainChannel_Select_app, url, null);

			// Opens the app's URL with the generic VIEW action.
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			startActivity(viewIntent);
		}		
	}

	@Override
	public void onClick(View v) {
		// "scroll" tag brings the list back to the top. Any other tag opens ChannelContent in home
		// mode through the "homeApp" extra.
		if(v.getTag().toString().equalsIgnoreCase("scroll")){
			listChannel.smoothScrollToPosition(0);
		}else{
			Intent intent = new Intent(getApplicationContext(), ChannelContent.class);
			intent.putExtra("homeApp", true);
			startActivity(intent);
            this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
		}
	}

    @Override
    public void lottusseUpdated() {

        // Removing the old footers first keeps an update from stacking duplicate app rows.
        for(int j = 0; j < arrayFooter.size(); j++){
            View footerView = arrayFooter.get(j);
            listChannel.removeFooterView(footerView);
        }
        arrayFooter.clear();

        initChannel();
        initAppDownload();

        // Builds a new adapter from the reloaded channel list and re-adds one footer per app.
        initList();
    }

}
