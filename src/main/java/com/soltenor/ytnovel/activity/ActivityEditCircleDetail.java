/*
 * Runs a screen that either creates a new circle or edits an existing one, depending on whether a
 * ModelCircle arrived in the launching intent under CIRCLE. The frame's hooks load that circle,
 * bind the views, prefill them in edit mode and wire the listeners. Three switch icons keep their
 * on/off state only in String tags "1"/"0", and tapping one can flip the others to keep them
 * consistent. The submit button leads to submit() or submitEdit(). Each validates locally, turns
 * the tags into 0/1 ints, shows a cancellable progress dialog and starts an HTTP task whose handle
 * is kept in a field. That field acts as a token, so callbacks from a cancelled request are
 * ignored.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpCreateCircle;
import com.soltenor.ytnovel.asynctask.HttpEditCircleDetail;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * 创建/编辑圈子信息
 *
 */
public class ActivityEditCircleDetail extends ActivityFrame {
	/**
	 * Intent extra key. When the extra is absent, mCircle stays null and the screen runs in create
	 * mode; otherwise it runs in edit mode.
	 */
	public static final String CIRCLE = "circle";

	private EditText etName;
	private EditText etBrief;
	private TextView tvWordCount;
	private ImageView ivOpenView;
	private ImageView ivOpenPublish;
	private ImageView ivOpenReply;

	/**
	 * Circle being edited, or null when creating. It chooses the title, the prefilled fields and
	 * which submit path the button takes.
	 */
	private ModelCircle mCircle;
	/**
	 * Handle of the create request in flight. Cancelling the progress dialog sets it to null, and
	 * then every callback of the old task fails the identity check and returns early.
	 */
	private HttpCreateCircle mHttpCreateCircle;
	/**
	 * Same role as mHttpCreateCircle, for the edit request.
	 */
	private HttpEditCircleDetail mHttpEditCircleDetail;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_edit_circle_detail);
	}

	@Override
	protected void initValues() {
		mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
	}

	@Override
	protected void initViews() {
		etName = (EditText) findViewById(R.id.etName);
		etBrief = (EditText) findViewById(R.id.etBrief);
		tvWordCount = (TextView) findViewById(R.id.tvWordCount);
		ivOpenView = (ImageView) findViewById(R.id.ivOpenView);
		// All three switches start with the tag "1" (on). setValuesForViews turns off only those
		// whose circle value is exactly 0.
		ivOpenView.setTag("1");
		ivOpenPublish = (ImageView) findViewById(R.id.ivOpenPublish);
		ivOpenPublish.setTag("1");
		ivOpenReply = (ImageView) findViewById(R.id.ivOpenReply);
		ivOpenReply.setTag("1");
	}

	@Override
	protected void setValuesForViews() {
		etName.setBackgroundResource(BusinessUtil.getInputBg());
		if (mCircle == null) { //创建
			tvTitle.setText("创建圈子");
		} else {
			tvTitle.setText("编辑圈子资料");
			etName.setTextColor(getResources().getColor(R.color.detail_text_color));
			etName.setText(mCircle.getName());
			etBrief.setText(mCircle.getBrief());
			etBrief.requestFocus();

			// Only a value of 0 switches off. Any other value leaves the tag "1" and the view's
			// starting background untouched.
			if (mCircle.getOpenView() == 0) {
				ivOpenView.setTag("0");
				ivOpenView.setBackgroundResource(R.drawable.config_switch_off);
			}
			if (mCircle.getOpenPublish() == 0) {
				ivOpenPublish.setTag("0");
				ivOpenPublish.setBackgroundResource(R.drawable.config_switch_off);
			}
			if (mCircle.getOpenReply() == 0) {
				ivOpenReply.setTag("0");
				ivOpenReply.setBackgroundResource(R.drawable.config_switch_off);
			}
		}
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("提 交");
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode submits at once. Create mode first asks for confirmation, and submit()
				// runs only from the confirm button; the cancel button gets a null listener.
				if (mCircle != null) {
					submitEdit();
				} else {
					DialogUtil.showTwoButtonDialog(
							mActivityFrame,
							"提示",
							"圈子名称创建后不可以修改,每个人只能创建一个圈子,你确定现在要创建吗?",
							"确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									submit();
								}
							},
							"取消", null,
							true);
				}

			}
		});

		// The switches nest as view, then reply, then publish. Turning view off clears all three.
		// Turning it back on sets only view and leaves the other two off.
		ivOpenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ivOpenView.getTag().equals("1")) {
					ivOpenView.setTag("0");
					ivOpenView.setBackgroundResource(R.drawable.config_switch_off);

					ivOpenPublish.setTag("0");
					ivOpenPublish.setBackgroundResource(R.drawable.config_switch_off);

					ivOpenReply.setTag("0");
					ivOpenReply.setBackgroundResource(R.drawable.config_switch_off);
				} else {
					ivOpenView.setTag("1");
					ivOpenView.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());
				}
			}
		});
		// Turning reply off also clears publish. Turning it on also forces view on, so reply is
		// never left on while view is off.
		ivOpenReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ivOpenReply.getTag().equals("1")) {
					ivOpenPublish.setTag("0");
					ivOpenPublish.setBackgroundResource(R.drawable.config_switch_off);

					ivOpenReply.setTag("0");
					ivOpenReply.setBackgroundResource(R.drawable.config_switch_off);
				} else {
					ivOpenView.setTag("1");
					ivOpenView.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());

					ivOpenReply.setTag("1");
					ivOpenReply.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());
				}
			}
		});
		// Turning publish off touches only publish. Turning it on forces view and reply on as
		// well: with all three off, one tap on publish gives the tags "1", "1", "1".
		ivOpenPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ivOpenPublish.getTag().equals("1")) {
					ivOpenPublish.setTag("0");
					ivOpenPublish.setBackgroundResource(R.drawable.config_switch_off);
				} else {
					ivOpenView.setTag("1");
					ivOpenView.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());

					ivOpenReply.setTag("1");
					ivOpenReply.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());

					ivOpenPublish.setTag("1");
					ivOpenPublish.setBackgroundResource(BusinessUtil.getConfigSwitchOnIcon());
				}
			}
		});

		etBrief.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length over a fixed 200, for example "37/200" for 37
				// characters. It only displays the count.
				tvWordCount.setText(etBrief.getText().toString().length() + "/200");
			}
		});
	}

	@Override
	protected void initOver() {
		// Starts this task once setup has finished. The returned value is not kept.
		HttpGetSexWords.runTask();
	}

	private void submit() {

		/* 检查圈子名字 */
		String name = etName.getText().toString();
		// length() counts UTF-16 chars, so a name of two Chinese characters passes and a single
		// letter fails. The checks run in order: name length, brief not empty, checkHasDot on the
		// name, then sensitive words in the name and then in the brief. The first failure shows a
		// dialog and returns before any request is made.
		if (name.length() < 2) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"圈子名称至少2个字",
					"知道了",
					null,
					true);
			return;
		}

		/* 检查圈子简介 */
		String brief = etBrief.getText().toString();
		if (brief.length() < 1) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"简介不能为空",
					"知道了",
					null,
					true);
			return;
		}


		/* 检测违法字 */
		if (MethodsUtil.checkHasDot(name)) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"名称中不能有空格或标点符号",
					"知道了",
					null,
					true);
			return;
		}
		ModelIllegalPos illegalPos;

		// 名字是否合法
		illegalPos = BusinessUtil.checkIllegalContent(name);
		if (illegalPos != null) {
			// Quotes back the keyword of the match returned by checkIllegalContent.
			String message = "你的名称中含有'" + illegalPos.getKeyword() + "'敏感词,无法提交,请修改!";
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示", message,
					"知道了", null,
					true);
			return;
		}
		// 简介是否合法
		illegalPos = BusinessUtil.checkIllegalContent(brief);
		if (illegalPos != null) {
			String message = "你的简介中含有'" + illegalPos.getKeyword() + "'敏感词,无法提交,请修改!";
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示", message,
					"知道了", null,
					true);
			return;
		}

		int openView;
		int openPublish;
		int openReply;
		// Any tag other than "0" counts as on, so "1" gives 1.
		if (!ivOpenView.getTag().equals("0")) {
			openView = 1;
		} else {
			openView = 0;
		}
		if (!ivOpenPublish.getTag().equals("0")) {
			openPublish = 1;
		} else {
			openPublish = 0;
		}
		if (!ivOpenReply.getTag().equals("0")) {
			openReply = 1;
		} else {
			openReply = 0;
		}


		// Hides the keyboard before the progress dialog appears.
		MethodsUtil.hideKeybord(mActivityFrame);

		/* 进度提示该框退出监听 */
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpCreateCircle = null;

			}
		};
		showProgressDialog("正在提交请求...", onCancelListener);

		// The argument order puts reply before publish, unlike the order of the local variables.
		mHttpCreateCircle = HttpCreateCircle.runTask(
				name,
				brief,
				openView,
				openReply,
				openPublish,
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {

					@Override
					public void responseSuccess(String um, HttpRequestBaseTask<String> task) {
						// Responses can arrive after the activity has started finishing, and they
						// are dropped then.
						if (isFinishing()) {
							return;
						}

						// Identity check against the stored handle. If the progress dialog was
						// cancelled, the field is null and this response is discarded.
						if (mHttpCreateCircle != task) {
							return;
						}

						dismissProgressDialog();

						// Records in the GlobalManager singleton that a circle was created.
						GlobalManager.getInstance().setCircleCreated(true);

						String title = "提示";
						// Shows the server's text as it is; concatenation turns a null into
						// "null".
						String message = "" + um;
						String btnTextOne = "知道了";
						DialogInterface.OnClickListener listenerOne = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								finish();

							}
						};

						// The dialog cannot be cancelled, so its only way out is the button, and
						// that button finishes the activity.
						boolean canCancel = false;
						DialogUtil.showOneButtonDialog(mActivityFrame,
								title,
								message,
								btnTextOne,
								listenerOne,
								canCancel);

					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object task) {
						if (isFinishing()) {
							return;
						}

						if (mHttpCreateCircle != task) {
							return;
						}

						dismissProgressDialog();

						// A failure with missing or empty text shows nothing, but the progress
						// dialog has already been dismissed.
						if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
							String title = "提示";
							String btnTextOne = "知道了";
							DialogUtil.showOneButtonDialog(
									mActivityFrame,
									title,
									failed.getValue(),
									btnTextOne,
									null,
									true);
						}

					}

					@Override
					public void responseException(Exception e, Object exception) {
						if (isFinishing()) {
							return;
						}

						// The second parameter is the task, whatever its name, and is compared
						// against the handle like in the other callbacks.
						if (mHttpCreateCircle != exception) {
							return;
						}

						dismissProgressDialog();

						if (e != null) {
							try {
								String title = "提示";
								// The message names only the exception's class: the prefix, then
								// "class " and the fully qualified class name.
								String message = "创建失败," + e.getClass();
								String btnTextOne = "知道了";
								DialogUtil.showOneButtonDialog(
										mActivityFrame,
										title,
										message,
										btnTextOne,
										null,
										true);
							} catch (Exception engine) {
								e.printStackTrace();
							}
						}

					}

					// This single-argument overload is left empty. This listener reacts through
					// the two-argument one.
					@Override
					public void responseSuccess(String um) {
					}
				});

	}

	/**
	 * 提交编辑
	 */
	private void submitEdit() {
        /* 检查圈子名字 */
		String name = etName.getText().toString();
		// Runs the same checks as submit(), but the name's punctuation check comes before the
		// brief check. So when both fail, this path reports the name first.
		if (name.length() < 2) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"圈子名称至少2个字",
					"知道了",
					null,
					true);
			return;
		}

		/* 检测违法字 */
		if (MethodsUtil.checkHasDot(name)) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"名称中不能有空格或标点符号",
					"知道了",
					null,
					true);
			return;
		}

		/* 检查圈子简介 */
		String brief = etBrief.getText().toString();
		if (brief.length() < 1) {
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示",
					"简介不能为空",
					"知道了",
					null,
					true);
			return;
		}

		// Sensitive words are checked in the name first, then in the brief. Only the first hit is
		// reported.
		ModelIllegalPos illegalPos;

		// 名字是否合法
		illegalPos = BusinessUtil.checkIllegalContent(name);
		if (illegalPos != null) {
			String message = "你的名称中含有'" + illegalPos.getKeyword() + "'敏感词,无法提交,请修改!";
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示", message,
					"知道了", null,
					true);
			return;
		}
		// 简介是否合法
		illegalPos = BusinessUtil.checkIllegalContent(brief);
		if (illegalPos != null) {
			String message = "你的简介中含有'" + illegalPos.getKeyword() + "'敏感词,无法提交,请修改!";
			DialogUtil.showOneButtonDialog(
					mActivityFrame,
					"提示", message,
					"知道了", null,
					true);
			return;
		}

		int openView;
		int openPublish;
		int openReply;
		// Converts the tags to ints the same way as in submit().
		if (!ivOpenView.getTag().equals("0")) {
			openView = 1;
		} else {
			openView = 0;
		}
		if (!ivOpenPublish.getTag().equals("0")) {
			openPublish = 1;
		} else {
			openPublish = 0;
		}
		if (!ivOpenReply.getTag().equals("0")) {
			openReply = 1;
		} else {
			openReply = 0;
		}


		MethodsUtil.hideKeybord(mActivityFrame);

		/* 进度提示该框退出监听 */
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpEditCircleDetail = null;

			}
		};
		showProgressDialog("正在提交请求...", onCancelListener);

		// Sends the circle's id along with the edited values. mCircle is non-null here because
		// only the edit branch of the button calls this method.
		mHttpEditCircleDetail = HttpEditCircleDetail.runTask(
				mCircle.getId(),
				name,
				brief,
				openView,
				openReply,
				openPublish,
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {

					@Override
					public void responseSuccess(String um, HttpRequestBaseTask<String> task) {
						if (isFinishing()) {
							return;
						}

						// Uses the same stale-response guard as create, keyed on the edit handle.
						if (mHttpEditCircleDetail != task) {
							return;
						}

						dismissProgressDialog();

						// Sets the edited flag rather than the created one. Unlike create, the
						// success text is fixed instead of coming from the server.
						GlobalManager.getInstance().setCircleEdited(true);

						String title = "提示";
						String message = "修改成功,请手动返回我的圈子.";
						String btnTextOne = "知道了";
						DialogInterface.OnClickListener listenerOne = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						};

						boolean canCancel = false;
						DialogUtil.showOneButtonDialog(mActivityFrame,
								title,
								message,
								btnTextOne,
								listenerOne,
								canCancel);

					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object task) {
						if (isFinishing()) {
							return;
						}

						if (mHttpEditCircleDetail != task) {
							return;
						}

						dismissProgressDialog();

						// As in create, the failure text is shown only when it is present and
						// non-empty.
						if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
							String title = "提示";
							String btnTextOne = "知道了";
							DialogUtil.showOneButtonDialog(
									mActivityFrame,
									title,
									failed.getValue(),
									btnTextOne,
									null,
									true);
						}

					}

					@Override
					public void responseException(Exception e, Object exception) {
						if (isFinishing()) {
							return;
						}

						if (mHttpEditCircleDetail != exception) {
							return;
						}

						dismissProgressDialog();

						if (e != null) {
							try {
								String title = "提示";
								String message = "创建失败," + e.getClass();
								String btnTextOne = "知道了";
								DialogUtil.showOneButtonDialog(
										mActivityFrame,
										title,
										message,
										btnTextOne,
										null,
										true);
							} catch (Exception engine) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void responseSuccess(String um) {
					}
				});
	}

}
