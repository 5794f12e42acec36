/*
 * Shows one row per channel, filling each row's name image and background image from URLs through
 * the shared image loader. The size and items come straight from the list given to the
 * constructor, not from the copy kept by the parent class. A row is inflated only when no recycled
 * view is offered, and its two image views are cached in a holder stored as the row's tag. Later
 * calls reuse those views instead of searching the layout again.
 */
package com.lanrevo.nestletv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanrevo.nestletv.R;
import com.lanrevo.nestletv.domain.ChannelNestle;
import com.lanrevo.nestletv.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<ChannelNestle>{

	List<ChannelNestle> channelsList;
	private int layoutResource;
	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public ChannelAdapter(Context context, int viewResourceId, List<ChannelNestle> items) {
		super(context, viewResourceId, items);
		channelsList = items;
		layoutResource = viewResourceId;
		this.context = context;
	}

	@Override
	public int getCount() {
		return channelsList.size();
	}

	@Override
	public ChannelNestle getItem(int position) {
		return channelsList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Each position is its own view type, so a recycled row is only handed back for the same
	 * position it was built for. A list takes no fewer than one type, even with no channels.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, channelsList.size());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		View row = convertView;
		ElementHolder holder = null;

		// A null convertView means there is no row to reuse. Because each position has its own
		// view type, a reused row was built for this same position, and its tag holds the holder
		// set below.
		if(row == null){
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			row = layoutInflater.inflate(layoutResource, parent, false);

			holder = new ElementHolder();
			
			holder.imgBack = (ImageView) row.findViewById(R.id.imgBack);
			holder.imgName = (ImageView) row.findViewById(R.id.imgName);

			row.setTag(holder);
		}
		else{
			holder = (ElementHolder) row.getTag();
		}
		
		// Both image fields hold relative paths. getUrlImage adds the base URL and density folder
		// to each, reading the base URL again on every call.
		String urlImageName = Utils.getUrlImage(context, getItem(position).getImgName());
		String urlImageBack = Utils.getUrlImage(context, getItem(position).getImgBack());
		
		imageLoader.displayImage(urlImageName, holder.imgName);
		imageLoader.displayImage(urlImageBack, holder.imgBack);
			
		return row;
	}
	
	static class ElementHolder{
		ImageView imgBack;
		ImageView imgName;
	}
}
