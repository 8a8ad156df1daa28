/*
 * Base for the app's list adapters. It implements BaseAdapter over a list the caller owns and
 * leaves the layout, holder creation, view lookup and per-row binding to subclasses. getView
 * inflates a row only when no recycled view is given, lets the subclass fill a holder, and tags
 * the row with it; later calls read the holder back from the tag.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AdapterBaseList<T> extends BaseAdapter {

	/**
	 * Points at the holder of the row currently being bound. It is reassigned on every getView, so
	 * click listeners must capture their own local copy.
	 */
	protected ViewHolder holder;

	protected Context mContext;

	protected List<T> mItems;

	public AdapterBaseList(List<T> mItems, Context mContext){
		this.mContext = mContext;
		this.mItems = mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){

			holder = getViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(getLayResId(), null);

			initViews(convertView);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// An exception while binding is only logged, and the row is still returned with whatever
		// was set before it.
		try {
			setValuesForViews(convertView, position);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return convertView;
	}


	protected abstract ViewHolder getViewHolder();

	protected abstract void initViews(View convertView);

	protected abstract void setValuesForViews(View convertView,int position);

	protected abstract int getLayResId();


	public class ViewHolder{

	}
}
