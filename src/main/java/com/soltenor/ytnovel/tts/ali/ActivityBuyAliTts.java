/*
 * Shows the purchase terms for the TTS engine and, depending on whether AliTts reports a stored
 * purchase, either the buy and preview buttons or the recorded account and device details.
 * setValuesForViews makes that choice. onResume calls it again after one, two and three seconds,
 * so that purchase details recorded after the pay dialog closes appear without reopening the
 * screen. The buy button asks for confirmation first and then opens the shared pay-way dialog with
 * a fixed price. The preview button opens a fixed web page in whatever app handles a VIEW intent.
 */
package com.soltenor.ytnovel.tts.ali;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

public class ActivityBuyAliTts extends ActivityFrame {
	private TextView tvText;
	private Button btnBuy;
	private Button btnVideo;
	private LinearLayout llOp;
	private TextView tvBuyInfo;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_buy_ali_tts);
	}

	@Override
	protected void initValues() {
		
	}

	@Override
	protected void initViews() {
		tvText = (TextView) findViewById(R.id.tvText);
		btnBuy = findViewById(R.id.btnBuy);
		btnVideo = findViewById(R.id.btnVideo);
		llOp = findViewById(R.id.llOp);
		tvBuyInfo = findViewById(R.id.tvBuyInfo);
	}

	@Override
	protected void setValuesForViews() {
		// tvTitle belongs to ActivityFrame; this screen only sets its text.
		tvTitle.setText("开通" + "阿里朗读引擎");

		BusinessUtil.setButtonBackground(btnVideo);;
		BusinessUtil.setButtonBackground(btnBuy);

		tvText.setText("开通说明:\n　　开通费用：9.9元人民币，开通后永久可用，开通后不接受退款。\n　　阿里朗读引擎和手机设备、APP帐号绑定，只能在开通的APP帐号和手机上使用，不能换帐号使用，不能换手机使用。"
				+"如果手机刷机、恢复出厂设置后将无法使用，需要重新购买后开通。\n　　" +
				 "若您已购买但还是提示购买，请核实当前登录帐号是否购买开通时候的帐号，当前手机是否是购买开通时的手机，手机是否刷过机或者恢复过出场设置。\n　　购买前请仔细考虑清楚，不接受上述条款请不要购买，可点下面的朗读效果按钮查看阿里朗读引擎朗读效果，您一旦购买后表示您接受上述条款。");

		// A null result means no purchase is recorded, so only the purchase controls show. Any
		// non-null value hides them and lists the stored details instead.
		ModelBuyInfo buyInfo = AliTts.getBuyInfo();
		if(buyInfo == null) {
			llOp.setVisibility(View.VISIBLE);
			tvBuyInfo.setVisibility(View.GONE);
		}else {
			llOp.setVisibility(View.GONE);
			tvBuyInfo.setVisibility(View.VISIBLE);

			String info = "购买信息：";

			// The account line prints the device id field, not a user name.
			info += "\n账号：" + buyInfo.getDevice_id();

			info += "\nManufacturer：" + buyInfo.getManufacturer();

			info += "\nDevice：" + buyInfo.getDevice();

			info += "\nBoard：" + buyInfo.getBoard();

			info += "\nBrand：" + buyInfo.getBrand();

			info += "\nHardware：" + buyInfo.getHardware();

			info += "\nProduct：" + buyInfo.getProduct();

			info += "\nModel：" + buyInfo.getModel();


			tvBuyInfo.setText(info);
		}
	}

	@Override
	protected void setListeners() {
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "请仔细阅读开通说明，购买成功后不支持退款。", "立即购买", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Price and discount price are both set to 9.9, so the pay dialog has no
						// lower price to show.
						ModelVipPrice modelVipPrice = new ModelVipPrice();
						modelVipPrice.setPrice("9.9");
						modelVipPrice.setDiscountPrice("9.9");
						BusinessUtil.showVipPayWayDialog(mActivityFrame,0, modelVipPrice, 5,"开通阿里朗读引擎");
					}
				}, "取消", null, true);
			}
		});

		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("https://v.douyin.com/i8avq3T6"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// Three separate refreshes at 1000, 2000 and 3000 ms give purchase data that arrives late
		// more than one chance to show up; each refresh rebuilds the whole view state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh can fire after the user has left, so it returns early rather than
				// updating views of a closing activity.
				if(isFinishing()) {
					return;
				}
				setValuesForViews();
			}
		}, 1000);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()) {
					return;
				}
				setValuesForViews();
			}
		}, 2000);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()) {
					return;
				}
				setValuesForViews();
			}
		}, 3000);
	}

	@Override
	protected void initOver() {

	}
}
