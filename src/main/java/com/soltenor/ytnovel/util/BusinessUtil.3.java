package com.soltenor.ytnovel.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.YtActivityBookRewardList;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetCoinCount;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpRewardCoin;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioRewardList;
import com.soltenor.ytnovel.audios.http.HttpRewardAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelUserInfo;
import java.util.ArrayList;

/**
 * Builds the reward dialogs and holds text and skin helpers. Every skin lookup reads the "Skin"
 * preference and falls back to the skin 0 resource for any value other than 1, 2, 4 or 5.
 */
public class BusinessUtil {

	/** 打赏提示框 */
	public static void showRewardDialog(final ActivityFrame activity, final ModelBook book,
			final boolean showRewardList) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.yt_view_dialog_reward, null);
		// The dialog is the screen width less 40 dp. For example, 1080 px at density 3.0 gives
		// 1080 - 120 = 960 px.
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

		((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(getTitleBgColor());

		final TextView tvLeftCoin = (TextView) view.findViewById(R.id.tvLeftCoin);
		Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			tvLeftCoin.setText("账户余额: " + userInfo.getCoinStr() + " 阅币");
		}
		setButtonBackground(btnUpdate);
		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.showProgressDialog("正在请求数据...", null);
				HttpGetCoinCount.runTask(false, new OnHttpRequestListener<ModelUserInfo>() {

					@Override
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseSuccess(ModelUserInfo result) {
						activity.dismissProgressDialog();
						if (result != null) {
							// This shows getCoin, not getCoinStr, so the refreshed text can be
							// formatted differently from the text shown when the dialog opened.
							tvLeftCoin.setText("账户余额: " + result.getCoin() + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + "0" + " 阅币");
						}
					}

					@Override
					public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(getInputBg());
		final ListView listView = (ListView) view.findViewById(R.id.listView);

		final ArrayList<ModelFunction> speakers = new ArrayList<ModelFunction>();
		ModelFunction func = new ModelFunction();
		func.setName("打赏 10 阅币");
		func.setId("10");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 100 阅币");
		func.setId("100");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 500 阅币");
		func.setId("500");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 1000 阅币");
		func.setId("1000");
		speakers.add(func);

		func = new ModelFunction();
		func.setName("打赏 10000 阅币");
		func.setId("10000");
		speakers.add(func);
		final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, activity);
		// The 100-coin entry at index 1 starts out selected, so confirm always has a selection,
		// even if no item is tapped.
		adapterSpeakerList.setCurSpeaker(speakers.get(1));
		listView.setAdapter(adapterSpeakerList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSpeakerList.setCurSpeaker(speakers.get(position));
				adapterSpeakerList.notifyDataSetChanged();
			}
		});

		Button buttonConfirm = (Button) view.findViewById(R.id.buttonTwo);
		buttonConfirm.setTextColor(getButtonTextColor());
		Button buttonCancel = (Button) view.findViewById(R.id.buttonOne);
		// In list mode the left button keeps its layout text and opens the reward list after
		// closing the dialog, instead of only closing it.
		if (!showRewardList) {
			buttonCancel.setText("取 消");
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(activity, YtActivityBookRewardList.class);
					intent.putExtra("book", book);
					activity.startActivity(intent);
				}
			});
		}
		buttonConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each entry's id is a plain number string, so this parse cannot fail for the five
				// fixed entries. Keep ids numeric if entries are added.
				int coin = Integer.valueOf(adapterSpeakerList.getCurSpeaker().getId());
				String page = etContent.getText().toString();
				String nickName = MethodsUtil.getDeviceName();
				if (AccountManager.getInstance().getUserInfo() != null) {
					String s = AccountManager.getInstance().getUserInfo().getNickName();
					if (s != null && s.length() > 0)
						nickName = s;
				}
				// Fields below are joined with "@@". Turning every "@" into "a" stops a nickname
				// from adding separators, so "x@@y" is sent as "xaay".
				nickName = nickName.replace("@", "a");
				// The default payload identifies the sender by device ID. Fields are: action,
				// sender, nickname, book id, coin amount and the free-text message, with the
				// message last.
				String data = "writenovel@@rewardNovel@@" + MethodsUtil.getDeviceID() + "@@" + nickName + "@@"
						+ book.getBookId() + "@@" + coin + "@@" + page;

				String uid = "";
				if (AccountManager.getInstance().getUserInfo() != null) {
					uid = AccountManager.getInstance().getUserInfo().getOpenId();
				}
				// When the user info has a non-empty open id, it replaces the device ID as the
				// sender, written as "uid:" followed by the id.
				if (uid.length() > 0) {
					data = "writenovel@@rewardNovel@@uid:" + uid + "@@" + nickName + "@@" + book.getBookId() + "@@"
							+ coin + "@@" + page;
				}

				activity.showProgressDialog("正在发送请求...", null);
				HttpRewardCoin.runTask(data, new OnHttpRequestListener<Double>() {

					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
						// Only error code "1" updates the balance. The value is split on ":" and
						// the second field is read as an int, so a value ending ":250" shows 250.
						// A non-numeric field is caught and the label keeps its old text.
						if (failed != null && failed.getValue() != null && failed.getErrorCode() != null) {
							if (failed.getErrorCode().equals("1")) {
								String[] vals = failed.getValue().split(":");
								if (vals.length >= 2) {
									try {
										int coinCount = Integer.valueOf(vals[1]);
										tvLeftCoin.setText("账户余额: " + coinCount + " 阅币");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					public void responseSuccess(Double result) {
						activity.dismissProgressDialog();
						ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
						if (userInfo != null) {
							// Stores the returned balance on the user info object, then reads it
							// back through getCoinStr so the label matches the format used when
							// the dialog opened.
							userInfo.setCoin(result);
							String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();
							tvLeftCoin.setText("账户余额: " + coinStr + " 阅币");
						} else {
							// Without user info the raw Double is shown, so 250 appears as
							// "250.0".
							tvLeftCoin.setText("账户余额: " + result + " 阅币");
						}
						MethodsUtil.showToast("打赏成功,感谢您的支持,谢谢!");
					}

					public void responseSuccess(Double result, HttpRequestBaseTask<Double> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		// The buy-coin dialog opens on top, and this reward dialog stays open.
		Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
		buttonThree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showBuyCoinDialog(activity);
			}
		});
		dialog.show();
	}

	/** 打赏提示框 */
	public static void showAudioRewardDialog(final ActivityFrame activity, final ModelAudioBook book,
			final boolean showRewardList) {
		// This is the same dialog for audio books. Here refresh, confirm and buy each require a
		// bound account and show the login prompt instead of acting.
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.yt_view_dialog_reward, null);
		int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.tvTitle)).setBackgroundColor(getTitleBgColor());
		final TextView tvLeftCoin = (TextView) view.findViewById(R.id.tvLeftCoin);
		Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo != null) {
			tvLeftCoin.setText("账户余额: " + userInfo.getCoinStr() + " 阅币");
		}
		setButtonBackground(btnUpdate);
		btnUpdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}
				activity.showProgressDialog("正在请求数据...", null);
				HttpGetCoinCount.runTask(false, new OnHttpRequestListener<ModelUserInfo>() {

					@Override
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
					}

					@Override
					public void responseSuccess(ModelUserInfo result) {
						activity.dismissProgressDialog();
						if (result != null) {
							tvLeftCoin.setText("账户余额: " + result.getCoin() + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + "0" + " 阅币");
						}
					}

					@Override
					public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		final EditText etContent = (EditText) view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(getInputBg());
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		final ArrayList<ModelFunction> speakers = new ArrayList<ModelFunction>();
		ModelFunction func = new ModelFunction();
		func.setName("打赏 10 阅币");
		func.setId("10");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 100 阅币");
		func.setId("100");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 500 阅币");
		func.setId("500");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 1000 阅币");
		func.setId("1000");
		speakers.add(func);
		func = new ModelFunction();
		func.setName("打赏 10000 阅币");
		func.setId("10000");
		speakers.add(func);
		final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, activity);
		adapterSpeakerList.setCurSpeaker(speakers.get(1));
		listView.setAdapter(adapterSpeakerList);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterSpeakerList.setCurSpeaker(speakers.get(position));
				adapterSpeakerList.notifyDataSetChanged();
			}
		});
		Button buttonConfirm = (Button) view.findViewById(R.id.buttonTwo);
		buttonConfirm.setTextColor(getButtonTextColor());
		Button buttonCancel = (Button) view.findViewById(R.id.buttonOne);
		if (!showRewardList) {
			buttonCancel.setText("取 消");
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(activity, ActivityAudioRewardList.class);
					intent.putExtra("book", book);
					activity.startActivity(intent);
				}
			});
		}
		buttonConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}

				int coin = Integer.valueOf(adapterSpeakerList.getCurSpeaker().getId());
				String page = etContent.getText().toString();
				String nickName = MethodsUtil.getDeviceName();
				if (AccountManager.getInstance().getUserInfo() != null) {
					String s = AccountManager.getInstance().getUserInfo().getNickName();
					if (s != null && s.length() > 0)
						nickName = s;
				}
				nickName = nickName.replace("@", "a");
				// Audio rewards always send the "uid:" form. With no user info, the open id part
				// is empty and no device ID is used.
				String data = "writenovel@@rewardAudio@@" + "uid:"
						+ (AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance()
								.getUserInfo().getOpenId() : "") + "@@" + nickName + "@@" + book.getId() + "@@" + coin
						+ "@@" + page;
				activity.showProgressDialog("正在发送请求...", null);
				HttpRewardAudioBook.runTask(data, new OnHttpRequestListener<Double>() {
					public void responseException(Exception e, Object object) {
						activity.dismissProgressDialog();
					}

					public void responseFailed(ModelHttpFailed failed, Object object) {
						activity.dismissProgressDialog();
						if (failed != null && failed.getValue() != null && failed.getErrorCode() != null) {
							if (failed.getErrorCode().equals("1")) {
								String[] vals = failed.getValue().split(":");
								if (vals.length >= 2) {
									try {
										int coinCount = Integer.valueOf(vals[1]);
										tvLeftCoin.setText("账户余额: " + coinCount + " 阅币");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					public void responseSuccess(Double result) {
						activity.dismissProgressDialog();
						ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
						if (userInfo != null) {
							userInfo.setCoin(result);
							String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();
							tvLeftCoin.setText("账户余额: " + coinStr + " 阅币");
						} else {
							tvLeftCoin.setText("账户余额: " + result + " 阅币");
						}
						MethodsUtil.showToast("打赏成功,感谢您的支持,谢谢!");
					}

					public void responseSuccess(Double result, HttpRequestBaseTask<Double> task) {
						activity.dismissProgressDialog();
					}
				});
			}
		});
		Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
		buttonThree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isBindAccount()) {
					AccountManager.promptLogin(activity);
					return;
				}
				showBuyCoinDialog(activity);
			}
		});
		dialog.show();
	}

	/** 自动排版 */
	public static String autoFormat(String text) {
		// Full-width and no-break spaces become plain spaces before trimming, because String.trim
		// only strips characters up to U+0020. Without this, lines padded with them would survive
		// the trim and the empty-line check.
		String s = text.replace("\r\n", "\n");
		s = s.replace("\u3000", " ");
		s = s.replace("\u00a0", " ");
		String[] content = s.split("\n");
		ArrayList<String> result = new ArrayList<String>();
		// Blank lines are dropped, so paragraphs are never separated by empty lines.
		for (String s2 : content) {
			String text2 = s2.trim();
			if (text2.length() == 0)
				continue;
			result.add(text2);
		}
		String val = "";
		for (int i = 0; i < result.size(); i++) {
			if (i == result.size() - 1) {
				val += "\u3000\u3000" + result.get(i);
			} else {
				val += "\u3000\u3000" + result.get(i) + "\n";
			}
		}
		return val;
	}

	/** 统计字数 */
	public static int getWordCount(String str) {
		// Counts characters left after removing line breaks, ASCII spaces, tabs and ideographic
		// spaces. For example, "ab c\n" counts 3. A lone "\r" and a no-break space are still
		// counted.
		str = str.replace("\r\n", "");
		str = str.replace("\n", "");
		str = str.replace(" ", "");
		str = str.replace("\t", "");
		str = str.replace("\u3000", "");
		return str.length();
	}

	/** 关注新浪微博选项 */
	public static boolean followSinaWeiBo() {
		// Returns false until the preference has been written once.
		boolean value = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("followSinaWeiBo", false);
		return value;
	}

	/** 设置是否关注新浪微博 */
	public static void followSinaWeiBo(boolean show) {
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("followSinaWeiBo", show);
	}

	/** 获取被选中的颜色 */
	public static int getSelectedColor() {
		// Skin 3 and unknown values use the skin 0 colour.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color);
		} else if (skin == 1) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_1);
		} else if (skin == 2) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_2);
		} else if (skin == 4) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_4);
		} else if (skin == 5) {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color_5);
		} else {
			return MyApp.mInstance.getResources().getColor(R.color.selected_color);
		}
	}

	/** 按皮肤获取绑定编辑框的背景 */
	public static int getBindingEditorBg() {
		// Skin 3 and unknown values use the skin 0 drawable.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.binding_bg_phonenumber;
		} else if (skin == 1) {
			return R.drawable.binding_bg_phonenumber_1;
		} else if (skin == 2) {
			return R.drawable.binding_bg_phonenumber_2;
		} else if (skin == 4) {
			return R.drawable.binding_bg_phonenumber_4;
		} else if (skin == 5) {
			return R.drawable.binding_bg_phonenumber_5;
		} else {
			return R.drawable.binding_bg_phonenumber;
		}
	}

	/** 按皮肤获取 gz 背景 */
	public static int getGzBg() {
		// Skin 3 and unknown values use the skin 0 drawable.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.gz_bg;
		} else if (skin == 1) {
			return R.drawable.gz_bg_1;
		} else if (skin == 2) {
			return R.drawable.gz_bg_2;
		} else if (skin == 4) {
			return R.drawable.gz_bg_4;
		} else if (skin == 5) {
			return R.drawable.gz_bg_5;
		} else {
			return R.drawable.gz_bg;
		}
	}

	/** 按皮肤获取绑定按钮的背景 */
	public static int getBindingButtonBg() {
		// Skin 3 and unknown values use the skin 0 selector.
		int skin = PreferencesUtil.getInstance(MyApp.mInstance).getInt("Skin", getDefaultSkin());
		if (skin == 0) {
			return R.drawable.yt_binding_button_selector;
		} else if (skin == 1) {
			return R.drawable.yt_binding_button_1_selector;
		} else if (skin == 2) {
			return R.drawable.yt_binding_button_2_selector;
		} else if (skin == 4) {
			return R.drawable.yt_binding_button_4_selector;
		} else if (skin == 5) {
			return R.drawable.yt_binding_button_5_selector;
		} else {
			return R.drawable.yt_binding_button_selector;
		}
	}

}
