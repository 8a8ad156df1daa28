/*
 * Shows a circle's profile in a list header above its member list, and offers actions that depend
 * on the viewer's role. Members load 20 per page through requestUsers. reloadUsers resets
 * pageIndex to 0, so the next successful page replaces the list rather than adding to it.
 * isCreator and isManager decide which header buttons appear, what btnExit does, and which dialog
 * a tap on a member opens. Every management request reports through ResultListener, which closes
 * the progress dialog and then runs that request's onSuccess or shows its failure.
 */
package com.soltenor.ytnovel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterCircleDisableUserList;
import com.soltenor.ytnovel.adapter.AdapterCircleUserList;
import com.soltenor.ytnovel.asynctask.HttpCircleDeleteDisableUser;
import com.soltenor.ytnovel.asynctask.HttpExitCircle;
import com.soltenor.ytnovel.asynctask.HttpFreezCircle;
import com.soltenor.ytnovel.asynctask.HttpGetCircleDisableUsers;
import com.soltenor.ytnovel.asynctask.HttpGetCircleUserList;
import com.soltenor.ytnovel.asynctask.HttpRemoveUser;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSetCircleManager;
import com.soltenor.ytnovel.asynctask.HttpSetUserJobTitle;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelCircleDisableUser;
import com.soltenor.ytnovel.model.ModelCircleUser;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子资料: the circle ("circle") and its members, 20 per request. Managers edit the circle, invite
 * players, see and lift bans, and get the member dialog on a member; the creator also sets
 * managers and job titles, removes members and freezes the circle. Other members can leave.
 */
public class ActivityDisplayCircleDetail extends ActivityFrame {

	/**
	 * Intent key for the ModelCircle. The edit and invite screens receive the circle under the
	 * same literal key.
	 */
	public static final String CIRCLE = "circle";

	/**
	 * Read throughout without null checks, so the extra must be present.
	 */
	private ModelCircle mCircle;
	/**
	 * Stays 0 when no account is bound, which keeps isCreator false.
	 */
	private int myUserId;
	private LoadMoreListView listView;
	private List<ModelCircleUser> mUsers;
	private AdapterCircleUserList adapter;
	/**
	 * The next page to ask for. reloadUsers sets it back to 0, which makes the next result replace
	 * the list.
	 */
	private int pageIndex;
	private TextView tvName, tvBrief, tvCreator, tvCreateTime, tvUserCount, tvOpenState;
	private Button btnEdit, btnInvite, btnDisableUsers, btnExit;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_common_list);
	}

	@Override
	protected void initValues() {
		mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
		if (BusinessUtil.isBindAccount()) {
			myUserId = AccountManager.getInstance().getUserInfo().getId();
		}
		mUsers = new ArrayList<>();
		adapter = new AdapterCircleUserList(mUsers, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		View header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_circle_detail_header, null);
		tvName = (TextView) header.findViewById(R.id.tvName);
		tvBrief = (TextView) header.findViewById(R.id.tvBrief);
		tvCreator = (TextView) header.findViewById(R.id.tvCreator);
		tvCreateTime = (TextView) header.findViewById(R.id.tvCreateTime);
		tvUserCount = (TextView) header.findViewById(R.id.tvUserCount);
		tvOpenState = (TextView) header.findViewById(R.id.tvOpenState);
		btnEdit = (Button) header.findViewById(R.id.btnEdit);
		btnInvite = (Button) header.findViewById(R.id.btnInvite);
		btnDisableUsers = (Button) header.findViewById(R.id.btnDisableUsers);
		btnExit = (Button) header.findViewById(R.id.btnExit);
		listView.addHeaderView(header);
	}

	private boolean isCreator() {
		// Requires a positive id, so an unbound viewer (0) never counts as creator, even when the
		// creator id is 0.
		return myUserId > 0 && myUserId == mCircle.getCreatorUserId();
	}

	private boolean isManager() {
		// The creator counts as a manager even when the circle's own flag is not 1.
		return isCreator() || mCircle.getIsManager() == 1;
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("圈子资料");
		tvName.setText(mCircle.getName());
		tvBrief.setText("简介: " + mCircle.getBrief());
		tvCreator.setText("圈主: " + mCircle.getCreatorUserName());
		tvCreateTime.setText("创建时间: " + MethodsUtil.formatTimeToString(mCircle.getCreateTime()));
		tvUserCount.setText("成员: " + mCircle.getUserCount() + "人");
		// Example: openView 1, openPublish 0 and openReply 1 give 圈外可看  圈外不可发帖  圈外可评论.
		tvOpenState.setText((mCircle.getOpenView() == 1 ? "圈外可看" : "圈外不可看")
				+ "  " + (mCircle.getOpenPublish() == 1 ? "圈外可发帖" : "圈外不可发帖")
				+ "  " + (mCircle.getOpenReply() == 1 ? "圈外可评论" : "圈外不可评论"));
		// The edit, invite and ban-list buttons show only for managers; everyone else sees only
		// btnExit.
		int managerVisibility = isManager() ? View.VISIBLE : View.GONE;
		btnEdit.setVisibility(managerVisibility);
		btnInvite.setVisibility(managerVisibility);
		btnDisableUsers.setVisibility(managerVisibility);
		// The creator freezes the circle instead of leaving it.
		btnExit.setText(isCreator() ? "冻结圈子" : "退出圈子");
		listView.getTvEmpty().setText("还没有成员");
	}

	@Override
	protected void setListeners() {
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityEditCircleDetail.class);
				intent.putExtra("circle", mCircle);
				startActivity(intent);
			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySearchPlayerForVite.class);
				intent.putExtra("circle", mCircle);
				startActivity(intent);
			}
		});
		btnDisableUsers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDisableUsers();
			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String prompt = isCreator() ? "冻结后圈子将无法使用,你确定要冻结\"" + mCircle.getName() + "\"吗?"
						: "你确定要退出\"" + mCircle.getName() + "\"吗?";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "取消", null, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The role is checked again on confirm, matching the prompt that
								// was chosen above.
								if (isCreator()) {
									startFreezeRequest();
								} else {
									startExitRequest();
								}
							}
						}, true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0.
				int index = position - 1;
				// Example: position 1 is the first member (index 0). Taps past the last member are
				// dropped.
				if (index < 0 || index >= mUsers.size()) return;
				onUserClicked(mUsers.get(index));
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				// Each trigger asks for the current pageIndex.
				requestUsers();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		requestUsers();
	}

	/**
	 * The creator manages any other member; a manager gets the member dialog for members other
	 * than the creator; everyone else views the player.
	 */
	private void onUserClicked(final ModelCircleUser user) {
		// Tapping yourself only opens your own profile, before any role check.
		if (user.getUserId() == myUserId) {
			BusinessUtil.requestPlayerInfo(mActivityFrame, user.getUserId());
		} else if (isCreator()) {
			// The label and the value sent both flip the member's current flag: a current manager
			// is sent 0, anyone else 1.
			final String managerItem = user.getIsManager() == 1 ? "取消管理员" : "设为管理员";
			new AlertDialog.Builder(mActivityFrame).setTitle(user.getNickName())
					.setItems(new String[]{"查看资料", managerItem, "设置职位", "移出圈子"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								BusinessUtil.requestPlayerInfo(mActivityFrame, user.getUserId());
							} else if (which == 1) {
								startSetManagerRequest(user, user.getIsManager() == 1 ? 0 : 1);
							} else if (which == 2) {
								showJobTitleDialog(user);
							} else {
								// Any other index, which here can only be 3, removes the member.
								startRemoveUserRequest(user);
							}
						}
					}).show();
		} else if (isManager() && user.getIsCreator() != 1) {
			// Managers who are not the creator cannot act on the creator; for any other member
			// they get the shared member dialog.
			BusinessUtil.showCircleUserHeadClickOpDialog(mActivityFrame, user.getUserId(), user.getNickName(),
					mCircle.getId(), mCircle.getName());
		} else {
			BusinessUtil.requestPlayerInfo(mActivityFrame, user.getUserId());
		}
	}

	private void requestUsers() {
		listView.setEmptyViewPbLoading();
		HttpGetCircleUserList.runTask(mCircle.getId(), pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCircleUser>>() {
			@Override
			public void responseSuccess(List<ModelCircleUser> result) {
			}

			@Override
			public void responseSuccess(List<ModelCircleUser> result, HttpRequestBaseTask<List<ModelCircleUser>> task) {
				if (isFinishing()) return;
				// A full page of 20 keeps the load-more footer; a shorter page removes it.
				if (result.size() >= 20) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// Page 0 replaces the list, so a reload after a change does not duplicate members.
				// The old rows stay until the new page arrives.
				if (pageIndex == 0) {
					mUsers.clear();
				}
				mUsers.addAll(result);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				// pageIndex is unchanged, so a retry asks for the same page.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object task) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}
		});
	}

	/**
	 * Called after manager and job-title changes so the list shows the new state, starting from
	 * the first page.
	 */
	private void reloadUsers() {
		pageIndex = 0;
		requestUsers();
	}

	/**
	 * The circle requests run in the background, so their failures are shown here.
	 */
	private abstract class ResultListener<T> implements HttpRequestBaseTask.OnHttpRequestListener<T> {
		/**
		 * Runs only on success, after the progress dialog has closed, and only while the screen is
		 * not finishing.
		 */
		abstract void onSuccess(T result);

		@Override
		public void responseSuccess(T result) {
		}

		@Override
		public void responseSuccess(T result, HttpRequestBaseTask<T> task) {
			if (isFinishing()) return;
			dismissProgressDialog();
			onSuccess(result);
		}

		@Override
		public void responseFailed(ModelHttpFailed failed, Object task) {
			if (isFinishing()) return;
			dismissProgressDialog();
			// A missing or empty server message closes the dialog without a prompt.
			if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
			}
		}

		@Override
		public void responseException(Exception e, Object task) {
			if (isFinishing()) return;
			dismissProgressDialog();
			if (e != null) {
				// Example: 操作失败,class java.io.IOException.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "操作失败," + e.getClass(), "知道了", null, true);
			}
		}
	}

	/**
	 * manager is 1 to make the member a manager and 0 to revoke it, as onUserClicked chooses.
	 */
	private void startSetManagerRequest(ModelCircleUser user, int manager) {
		showProgressDialog("正在发送请求...", null);
		HttpSetCircleManager.runTask(mCircle.getId(), user.getUserId(), manager, new ResultListener<Integer>() {
			@Override
			void onSuccess(Integer result) {
				MethodsUtil.showToast("设置成功");
				reloadUsers();
			}
		});
	}

	private void showJobTitleDialog(final ModelCircleUser user) {
		// A plain EditText, pre-filled with the current title, serves as the dialog's view.
		final EditText etTitle = new EditText(mActivityFrame);
		etTitle.setText(user.getJobTitle());
		new AlertDialog.Builder(mActivityFrame).setTitle("设置职位").setView(etTitle)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("正在发送请求...", null);
						// The title is trimmed before sending, and an empty title is sent as it
						// is.
						HttpSetUserJobTitle.runTask(mCircle.getId(), user.getUserId(), etTitle.getText().toString().trim(),
								new ResultListener<String>() {
									@Override
									void onSuccess(String result) {
										MethodsUtil.showToast("" + result);
										reloadUsers();
									}
								});
					}
				}).show();
	}

	private void startRemoveUserRequest(final ModelCircleUser user) {
		showProgressDialog("正在发送请求...", null);
		HttpRemoveUser.runTask(mCircle.getId(), user.getUserId(), mCircle.getName(), new ResultListener<String>() {
			@Override
			void onSuccess(String result) {
				// Removes that same object from the loaded list instead of reloading the members.
				mUsers.remove(user);
				adapter.notifyDataSetChanged();
				MethodsUtil.showToast("" + result);
			}
		});
	}

	private void startExitRequest() {
		showProgressDialog("正在发送请求...", null);
		HttpExitCircle.runTask(mCircle.getId(), mCircle.getName(), new ResultListener<String>() {
			@Override
			void onSuccess(String result) {
				// The cached ids are strings, so the circle id is turned into text before removal.
				// A null cache is skipped.
				List<String> ids = GlobalManager.getInstance().getMyCircleIds();
				if (ids != null) {
					ids.remove("" + mCircle.getId());
				}
				// Records the exit in GlobalManager before this screen closes.
				GlobalManager.getInstance().setExitCircle(true);
				MethodsUtil.showToast("" + result);
				finish();
			}
		});
	}

	private void startFreezeRequest() {
		showProgressDialog("正在发送请求...", null);
		HttpFreezCircle.runTask(mCircle.getId(), new ResultListener<String>() {
			@Override
			void onSuccess(String result) {
				// The circle's topic screens close when they come back to the front.
				GlobalManager.getInstance().setCircleFreezed(true);
				MethodsUtil.showToast("" + result);
				finish();
			}
		});
	}

	private void requestDisableUsers() {
		showProgressDialog("正在获取禁言列表...", null);
		// Fetches up to 200 banned members as page 0, in one request, with no further paging.
		HttpGetCircleDisableUsers.runTask(mCircle.getId(), 0, 200, new ResultListener<List<ModelCircleDisableUser>>() {
			@Override
			void onSuccess(List<ModelCircleDisableUser> result) {
				showDisableUsersDialog(result);
			}
		});
	}

	/**
	 * Lists the banned members; tapping one lifts the ban.
	 */
	private void showDisableUsersDialog(final List<ModelCircleDisableUser> users) {
		// An empty result gives a toast instead of a dialog.
		if (users.size() == 0) {
			MethodsUtil.showToast("没有被禁言的成员");
			return;
		}
		ListView lv = new ListView(mActivityFrame);
		final AdapterCircleDisableUserList disableAdapter = new AdapterCircleDisableUserList(users, mActivityFrame);
		lv.setAdapter(disableAdapter);
		final AlertDialog dialog = new AlertDialog.Builder(mActivityFrame).setTitle("禁言列表(点击解禁)").setView(lv).create();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so position indexes users directly.
				final ModelCircleDisableUser user = users.get(position);
				showProgressDialog("正在发送请求...", null);
				HttpCircleDeleteDisableUser.runTask(mCircle.getId(), user.getId(), new ResultListener<String>() {
					@Override
					void onSuccess(String result) {
						// Drops the row while the dialog stays open, so more bans can be lifted.
						users.remove(user);
						disableAdapter.notifyDataSetChanged();
						MethodsUtil.showToast("" + result);
					}
				});
			}
		});
		dialog.show();
	}
}
