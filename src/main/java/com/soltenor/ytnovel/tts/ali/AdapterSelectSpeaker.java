/*
 * Binds each speaker row to its name, description and one of two controls: a download button if
 * the voice file is missing, or a selection icon if it exists. initViews fills the MyViewHolder
 * that the base class keeps in this.holder, and setValuesForViews reads it back with a cast.
 * Download and selection both cast mContext to ActivitySelectSpeaker, so the adapter only works
 * with that activity as its context. Selecting through the icon follows the same steps as the
 * activity's row click. Deleting refuses the voice currently in use.
 */
package com.soltenor.ytnovel.tts.ali;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.FileUtil;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterSelectSpeaker extends AdapterBaseList<ModelSpeaker> {
	/**
	 * Holds the row's views so setValuesForViews does not look them up again for every bind.
	 */
	class MyViewHolder extends ViewHolder{
		TextView tvName;
		TextView tvDescp;
		Button btnDownload;
		Button btnDelete;
		ImageView ivSelected;
	}

	public AdapterSelectSpeaker(List<ModelSpeaker> list, Context context) {
		super(list, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		MyViewHolder holder = new MyViewHolder();
		return holder;
	}

	@Override
	protected void initViews(View layout) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvName = (TextView) layout.findViewById(R.id.tvName);
		holder.tvDescp = (TextView) layout.findViewById(R.id.tvDescp);
		holder.btnDownload = (Button) layout.findViewById(R.id.btnDownload);
		holder.btnDelete = (Button) layout.findViewById(R.id.btnDelete);
		holder.ivSelected = (ImageView) layout.findViewById(R.id.ivSelected);
		// Only the download button gets the shared button style.
		BusinessUtil.setButtonBackground(holder.btnDownload);
	}

	@Override
	protected void setValuesForViews(View layout, int position) {
		final MyViewHolder holder = (MyViewHolder) this.holder;
		final ModelSpeaker speaker = mItems.get(position);
		holder.tvName.setText(speaker.getName());
		holder.tvDescp.setText(speaker.getDescp());

		// Built the same way as in ActivitySelectSpeaker; a voice counts as downloaded only if a
		// file exists at exactly this path.
		final String path = CommonUtils.getModelPath(MyApp.mInstance) + "/tts/voices/" + speaker.getFileName();
		// The icon is visible only for downloaded voices, so its click handler can only select
		// voices whose file exists.
		if(FileUtil.isFileExist(path)) {
			holder.btnDownload.setVisibility(View.GONE);
			holder.ivSelected.setVisibility(View.VISIBLE);
		}else {
			holder.btnDownload.setVisibility(View.VISIBLE);
			holder.ivSelected.setVisibility(View.GONE);
		}

		// The cast requires this adapter to have been created with an ActivitySelectSpeaker as its
		// context.
		holder.btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivitySelectSpeaker)mContext).downloadSpeaker(speaker);
			}
		});
		
		// The checked icon marks the voice whose file name equals the stored selection.
		if(AliTts.getSelectedSpeaker().equals(speaker.getFileName())) {
			holder.ivSelected.setImageResource(BusinessUtil.getCheckBoxSelectedIcon());
		}else {
			holder.ivSelected.setImageResource(BusinessUtil.getCheckBoxUnselectedIcon());
		}

		holder.ivSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the activity's row click: skip the current voice, store the name,
				// reset the engine, redraw, then play the sample after 500 ms.
				if(AliTts.getSelectedSpeaker().equals(speaker.getFileName())) {
					return;
				}
				AliTts.setSelectedSpeaker(speaker.getFileName());
				TtsManager.getInstance().resetTts();
				
				notifyDataSetChanged();
				
				((ActivitySelectSpeaker)mContext).listen(true);
			}
		});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speaker in use keeps its file; another one must be selected before deleting it.
				if(AliTts.getSelectedSpeaker().equals(speaker.getFileName())) {
					MethodsUtil.showToast("正在使用的发音人不能删除,请先选择其它发音人");
					return;
				}
				// Redrawing after the delete turns this row back into a download button.
				FileUtil.deleteFile(path);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_ali_tts_speaker_list;
	}

}
