/*
 * Renders a list of related apps, each row showing a title, a description, an icon and one button.
 * The button reads open when the app's package is installed and download otherwise. On click the
 * install state is checked again, then the app is opened, the user is sent to the app store page,
 * or the app's download URL is opened through a VIEW intent.
 */
package com.soltenor.ytnovel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 相关应用列表
 *
 */
public class AdapterMoreAppList extends AdapterBaseList<ModelApp> {

	private ModelNovel mNovel;
	public AdapterMoreAppList(List<ModelApp> list, Context mContext) {
		super(list, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder)this.holder;
		holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.tvDetail = (TextView)view.findViewById(R.id.tvDetail);
		holder.btnDownload = (Button)view.findViewById(R.id.btnDownload);
		holder.ivLogo = (ImageView)view.findViewById(R.id.ivLogo);
		// Button styling is applied once when a row's views are bound, not on every refill.
		BusinessUtil.setButtonBackground(holder.btnDownload);
	}

	@Override
	protected void setValuesForViews(View view, final int position) {

		final MyViewHolder holder = (MyViewHolder)this.holder;
		final ModelApp app = mItems.get(position);
		holder.tvTitle.setText(app.getName());
		holder.tvDetail.setText(app.getDescription());
		// The label is chosen when the row is filled; the click handler checks again, so an app
		// installed after the row was drawn still opens.
		if(MethodsUtil.checkAppInstalled(app.getPackageName()))
			holder.btnDownload.setText("打 开");
		else
			holder.btnDownload.setText("下 载");
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MethodsUtil.checkAppInstalled(app.getPackageName())) {
					MethodsUtil.openApp(mContext, app.getPackageName());
				} else {
					// The store route is taken only when the download count is exactly the string
					// "1"; null or any other value falls back to the raw download URL.
					if(app.getDownloadCount() != null && app.getDownloadCount().equals("1")){
						// This cast requires the adapter to have been built with an Activity
						// context, otherwise it throws ClassCastException.
						BusinessUtil.jumpToAppStore((Activity)mContext, app.getPackageName());
					}else{
						// If no app can handle the URL, startActivity throws; the exception is
						// only printed and the tap has no other effect.
						try{
							Intent intent = new Intent();      
							intent.setAction("android.intent.action.VIEW");    
							Uri content_url = Uri.parse(app.getDownloadUrl());
							intent.setData(content_url);  
							mContext.startActivity(intent);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		MethodsUtil.setImageViewImage(app.getIconImage(), holder.ivLogo);
	}

	public class MyViewHolder extends ViewHolder {
		private TextView tvTitle;
		private TextView tvDetail;
		private Button btnDownload;
		private ImageView ivLogo;
	}

	public ModelNovel getNovel() {
		return mNovel;
	}

	public void setNovel(ModelNovel novel) {
		this.mNovel = novel;
	}
	
	@Override
	protected int getLayResId() {
		return R.layout.yt_item_more_app_list;
	}
}
