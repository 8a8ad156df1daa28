package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelTtsEngine;
import com.soltenor.ytnovel.tts.MyTts;
import com.soltenor.ytnovel.tts.RemoteTts;
import com.soltenor.ytnovel.tts.SystemTts;
import com.soltenor.ytnovel.tts.TtsManager;
import com.soltenor.ytnovel.tts.ali.AliTts;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Reading engines of the TTS settings page: installed system engines, download entries, the
 * remote SDK entry (ttsType 1) and the Ali engine ("alitts"). The engine in use is checked.
 */
public class AdapterSystemTtsList extends AdapterBaseList<ModelTtsEngine> {

    public AdapterSystemTtsList(List<ModelTtsEngine> mItems, Context mContext) {
        super(mItems, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
        holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
        holder.ivState.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelTtsEngine engine = mItems.get(position);
        String name = engine.getEngineInfo().name;
        String label = engine.getEngineInfo().label;
        boolean isAli = "alitts".equals(name);
        // Every entry but the Ali one is an app; a missing app is tapped to download it.
        if (!isAli && !MethodsUtil.checkAppInstalled(name)) {
            label = label + "(未安装)";
        }
        holder.tvName.setText(label);

        String detail = engine.getDetail();
        if (detail != null && detail.length() > 0) {
            holder.tvDetail.setText(detail);
            holder.tvDetail.setVisibility(View.VISIBLE);
        } else {
            holder.tvDetail.setVisibility(View.GONE);
        }

        holder.ivState.setSelected(isCurrentEngine(engine));
    }

    /**
     * The Ali row matches AliTts, the SDK row (ttsType 1) matches RemoteTts, and a system row
     * matches SystemTts using the stored system engine package.
     */
    private boolean isCurrentEngine(ModelTtsEngine engine) {
        MyTts tts = TtsManager.getInstance().getTts();
        String name = engine.getEngineInfo().name;
        if ("alitts".equals(name)) {
            return tts instanceof AliTts;
        }
        if (engine.getTtsType() == 1) {
            return tts instanceof RemoteTts;
        }
        return tts instanceof SystemTts && name.equals(BusinessUtil.getSystemTtsEngine())
                && MethodsUtil.checkAppInstalled(name);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_single_choice;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvName;
        TextView tvDetail;
        ImageView ivState;
    }
}
