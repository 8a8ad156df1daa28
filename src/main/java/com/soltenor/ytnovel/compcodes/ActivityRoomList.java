/*
 * The room hall: a paged grid of rooms, with buttons to create a room, join one by number, return
 * to the current room and open my records. A pull-down resets pageIndex to 0 and reloads, and a
 * pull-up loads the next page. getRoomList guards both with isRequesting, so only one request runs
 * at a time. A page-0 reply replaces mItems, while later pages are appended. The choices about the
 * user's own room come from CompCodeManager.getCurRoom, where state 2 counts as finished and lets
 * the user create or join again.
 */
package com.soltenor.ytnovel.compcodes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.Base64;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.compcodes.http.HttpGetRoomList;
import com.soltenor.ytnovel.compcodes.model.ModelRoom;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼字大厅: lists the rooms, and creates rooms, joins them (from the list or by room number) and
 * opens my records, all through CompCodeManager.
 */
public class ActivityRoomList extends ActivityFrame {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_room_list);
    }

    private GridView gridView;
    private PullToRefreshView pullRefreshView;
    private Button btnCreate; // 创建房间
    private Button btnJoin; // 输入房间号加入
    private Button btnCurRoom; // 回到我所在的房间
    /**
     * Rooms shown in the grid, shared with the adapter; cleared only when a page-0 reply arrives,
     * so old rooms stay visible while a refresh is loading.
     */
    private List<ModelRoom> mItems;
    private AdapterRoomList adapter;

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterRoomList(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        btnCreate = (Button) findViewById(R.id.btnCreate);
        btnJoin = (Button) findViewById(R.id.btnJoin);
        btnCurRoom = (Button) findViewById(R.id.btnCurRoom);
        // Both pull directions start enabled; each successful reply turns pull-up off after a
        // short page and back on after a full one.
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(true);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("拼字大厅");
        // btnRight and tvTitle are inherited title-bar views, reused here for the title and the
        // my-records entry.
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("我的记录");
        BusinessUtil.setButtonBackground(btnCreate);
        BusinessUtil.setButtonBackground(btnJoin);
        BusinessUtil.setButtonBackground(btnCurRoom);
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityMyRoomList.class));
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 房间结束前不能创建或加入其它房间
                if (promptInCurRoom()) {
                    return;
                }
                showCreateRoomDialog();
            }
        });

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same current-room guard as for creating a room.
                if (promptInCurRoom()) {
                    return;
                }
                showJoinRoomDialog(null);
            }
        });

        btnCurRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompCodeManager.getInstance().gotoRoomDetailActivity(mActivityFrame, false);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside mItems has no room to act on.
                if (position < 0 || position >= mItems.size()) {
                    return;
                }
                ModelRoom room = mItems.get(position);
                ModelRoom curRoom = CompCodeManager.getInstance().getCurRoom();
                // Same choice as in my records: my current unfinished room is reopened, a finished
                // room shows its ranking, any other room is joined.
                if (curRoom != null && curRoom.getId() == room.getId() && curRoom.getState() != 2) {
                    CompCodeManager.getInstance().gotoRoomDetailActivity(mActivityFrame, false);
                } else if (room.getState() == 2) {
                    CompCodeManager.getInstance().getPlayerRankingList(mActivityFrame, room);
                } else if (room.getPassword().length() > 0) {
                    // 有密码的房间要先输入密码
                    showJoinRoomDialog(room.getRoomNumber());
                } else {
                    // A room without a password is joined at once with an empty password.
                    CompCodeManager.getInstance().joinRoom(mActivityFrame, room.getRoomNumber(), "");
                }
            }
        });

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull-down during a load is ignored. Resetting pageIndex then would make the
                // running reply count as page 0, clearing the list and filling it with a later
                // page.
                if (isRequesting) return;
                pageIndex = 0;
                getRoomList();
            }
        });
        pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // No guard is needed here, because getRoomList itself returns while isRequesting
                // is set.
                getRoomList();
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // pageIndex is still its default 0 here, so the first reply fills an empty list.
        pullRefreshView.simulatePullDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The room the user is in can change on the room screen (exit, dismiss, end).
        if (CompCodeManager.getInstance().getCurRoom() != null) {
            btnCurRoom.setVisibility(View.VISIBLE);
        } else {
            btnCurRoom.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true, after offering to go back to it, when the user is still in an unfinished room.
     */
    private boolean promptInCurRoom() {
        ModelRoom curRoom = CompCodeManager.getInstance().getCurRoom();
        // With no current room, or a room in state 2, create and join stay open.
        if (curRoom == null || curRoom.getState() == 2) {
            return false;
        }
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                "你还在房间" + curRoom.getRoomNumber() + "里，房间结束前不能创建或加入其它房间。",
                "进入房间", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CompCodeManager.getInstance().gotoRoomDetailActivity(mActivityFrame, false);
                    }
                }, "知道了", null, true);
        // True tells the caller to stop. The dialog offers to enter the room, and its second
        // button has no listener of its own.
        return true;
    }

    // 创建房间
    private void showCreateRoomDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_compcode_view_dialog_create_room, null);
        // The width is the screen less 40 dp; a 1080 px screen at density 3 gives 1080 - 120 = 960
        // px.
        int width = MethodsUtil.getScreenWidth() - ((int) (40 * MethodsUtil.getScreenDensity()));
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A touch outside does not close the dialog; its buttons do.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final EditText etDescp = (EditText) view.findViewById(R.id.etDescp);
        final EditText etWordCount = (EditText) view.findViewById(R.id.etWordCount);
        final EditText etMinute = (EditText) view.findViewById(R.id.etMinute);
        final EditText etMaxCount = (EditText) view.findViewById(R.id.etMaxCount);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);

        Button btn1 = (Button) view.findViewById(R.id.buttonOne);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn2 = (Button) view.findViewById(R.id.buttonTwo);
        btn2.setTextColor(BusinessUtil.getButtonTextColor());
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parsePositive returns 0 for blank or non-numeric text, so one <= 0 check covers
                // empty, zero, negative and bad input. The fields are checked in order, and the
                // first that fails shows its toast and stops.
                int wordCount = parsePositive(etWordCount);
                if (wordCount <= 0) {
                    MethodsUtil.showToast("请输入目标字数");
                    return;
                }
                int minute = parsePositive(etMinute);
                if (minute <= 0) {
                    MethodsUtil.showToast("请输入完成时间(分钟)");
                    return;
                }
                int maxCount = parsePositive(etMaxCount);
                if (maxCount <= 0) {
                    MethodsUtil.showToast("请输入最多参加人数");
                    return;
                }
                // The description and password may be empty; only the three numbers are required.
                String descp = etDescp.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                dialog.dismiss();
                MethodsUtil.hideKeybord(mActivityFrame);
                // createRoom hands its arguments on by position as (targetWordCount, targetMinute,
                // password, descp, maxCount), whatever its parameter names say. The password goes
                // in plain; the request encodes it.
                CompCodeManager.getInstance().createRoom(mActivityFrame, wordCount + "", minute + "",
                        password, descp, maxCount + "");
            }
        });
        dialog.show();
    }

    /**
     * 输入房间号和密码加入房间. A room number picked from the list is filled in and locked, so
     * only the password is asked for.
     */
    private void showJoinRoomDialog(String roomNumber) {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_compcode_view_dialog_join_room, null);
        // The same width rule as the create dialog: screen width less 40 dp.
        int width = MethodsUtil.getScreenWidth() - ((int) (40 * MethodsUtil.getScreenDensity()));
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final EditText etRoomNumber = (EditText) view.findViewById(R.id.etRoomNumber);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
        // A null roomNumber means the user types the number; a non-null one comes from a tapped
        // room that needs a password.
        if (roomNumber != null) {
            tvTitle.setText("房间" + roomNumber + "需要密码");
            etRoomNumber.setText(roomNumber);
            etRoomNumber.setEnabled(false);
        }

        Button btn1 = (Button) view.findViewById(R.id.buttonOne);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btn2 = (Button) view.findViewById(R.id.buttonTwo);
        btn2.setTextColor(BusinessUtil.getButtonTextColor());
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = etRoomNumber.getText().toString().trim();
                if (number.length() == 0) {
                    MethodsUtil.showToast("请输入房间号");
                    return;
                }
                String password = etPassword.getText().toString().trim();
                dialog.dismiss();
                MethodsUtil.hideKeybord(mActivityFrame);
                // Rooms keep the password Base64-encoded (as createRoom sends it and as my records
                // pass it back), so a typed password is encoded the same way.
                if (password.length() > 0) {
                    // Only a non-empty password is encoded, using the platform's default charset
                    // for getBytes, so an empty one still reaches joinRoom as "".
                    password = Base64.encode(password.getBytes());
                }
                CompCodeManager.getInstance().joinRoom(mActivityFrame, number, password);
            }
        });
        dialog.show();
    }

    /**
     * Any parse failure, such as empty text or 3000000000 beyond the int range, returns 0; "-5"
     * parses to -5, which callers also reject with <= 0.
     */
    private int parsePositive(EditText et) {
        try {
            return Integer.valueOf(et.getText().toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Set at the start of getRoomList and cleared by each of its callbacks, so two page requests
     * never overlap.
     */
    private boolean isRequesting;
    /**
     * Next page to ask for, zero-based; a pull-down resets it to 0, and only a successful reply
     * advances it.
     */
    private int pageIndex;

    private void getRoomList() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Page size 20 matches the size < 20 check that turns load-more off.
        HttpGetRoomList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRoom>>() {
            @Override
            public void responseSuccess(List<ModelRoom> response) {

            }

            @Override
            public void responseSuccess(List<ModelRoom> response, HttpRequestBaseTask<List<ModelRoom>> task) {
                // A reply that arrives after the activity has begun finishing is not applied to
                // its views.
                if (isFinishing()) {
                    return;
                }
                // A full page of 20 keeps pull-up on; 13 rooms, for example, mark the last page,
                // so pull-up is switched off.
                if (response.size() < 20) {
                    pullRefreshView.setNeedPullHighLoadMore(false);
                } else {
                    pullRefreshView.setNeedPullHighLoadMore(true);
                }
                // A page-0 reply comes from a refresh or the first load, so it replaces the list
                // instead of appending to it.
                if (pageIndex == 0) {
                    mItems.clear();
                }
                mItems.addAll(response);
                adapter.notifyDataSetChanged();
                ++pageIndex;
                // Both completion calls are made because one callback serves header and footer
                // loads alike.
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // On failure pageIndex is kept, so the next pull asks for the same page again.
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                pullRefreshView.onHeaderRefreshComplete();
                pullRefreshView.onFooterRefreshComplete();
                isRequesting = false;
            }
        });
    }
}
