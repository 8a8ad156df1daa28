/*
 * Displays the pop-up recommendation auction rules passed in the RULE intent extra under a fixed
 * heading, tinted with the title background colour.
 */
package com.soltenor.ytnovel.activity;

import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.util.BusinessUtil;

/**
 * 弹窗推介规则界面
 *
 */
public class ActivityPopRecommendRule extends ActivityFrame {

	/**
	 * Intent extra key that callers use to supply the rule text.
	 */
	public static final String RULE = "rule"; // 弹窗规则
	private String mRule;
	
	private TextView tvPrompt;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_pop_recommend_rule);
	}

	@Override
	protected void initValues() {
		mRule = getIntent().getStringExtra(RULE);
	}

	@Override
	protected void initViews() {
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		// A missing extra leaves mRule null, which Java string concatenation renders as the text
		// null after the heading.
		tvPrompt.setText("弹窗推介竞拍规则：\n" + mRule);
		tvTitle.setText("竞拍规则");
		tvPrompt.setTextColor(BusinessUtil.getTitleBgColor());
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

}
