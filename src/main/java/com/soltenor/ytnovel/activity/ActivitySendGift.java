/*
 * Shows the target player's avatar and name, a grid of gifts from the catalogue GlobalManager
 * holds, and the user's coin balance, and sends a chosen number of one gift after a confirm
 * dialog. A grid tap stores the pick in GiftAdapter. The send button checks login, target,
 * selection and count, and then startSendRequest runs HttpSendGift behind a cancellable progress
 * dialog. mHttpSendGift links each reply to the latest request, so any reply for another task,
 * including one that arrives after the dialog was cancelled, is ignored. On success the returned
 * balance is written to the account and shown.
 */
package com.soltenor.ytnovel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSendGift;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelGift;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 送礼物: sends gifts from the cached gift catalogue (GlobalManager.getGifts, filled by the caller)
 * to the player passed in "user", paid with coins.
 */
public class ActivitySendGift extends ActivityFrame {

    /**
     * Intent extra holding a serialized ModelPlayer. If it is missing, the header stays blank and
     * the send button does nothing.
     */
    public static final String USER = "user";

    private ModelPlayer mPlayer;
    /**
     * The list from GlobalManager is handed straight to the adapter; when it is empty, tvEmpty is
     * shown instead of an empty grid.
     */
    private List<ModelGift> mGifts;
    private GiftAdapter adapter;

    private ImageView ivHeader;
    private TextView tvNickName;
    private GridView gridView;
    private TextView tvEmpty;
    private TextView tvMyCoin;
    private Button btnBuy;
    private EditText etCount;
    private Button btnSend;

    /**
     * Non-null while a send is in flight; cancelling the progress dialog clears it.
     */
    private HttpSendGift mHttpSendGift;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_send_gift);
    }

    @Override
    protected void initValues() {
        mPlayer = (ModelPlayer) getIntent().getSerializableExtra(USER);
        mGifts = GlobalManager.getInstance().getGifts();
        adapter = new GiftAdapter(mGifts, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        gridView = (GridView) findViewById(R.id.gridView);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvMyCoin = (TextView) findViewById(R.id.tvMyCoin);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        etCount = (EditText) findViewById(R.id.etCount);
        btnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("赠送礼物");
        if (mPlayer != null) {
            MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), ivHeader);
            tvNickName.setText("送给: " + BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()));
        }
        tvEmpty.setVisibility(mGifts.size() == 0 ? View.VISIBLE : View.GONE);
        BusinessUtil.setButtonBackground(btnBuy);
        BusinessUtil.setButtonBackground(btnSend);
        updateCoin();
    }

    @Override
    protected void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mGifts.size()) {
                    return;
                }
                // The pick is the very instance in mGifts, and the adapter compares by reference,
                // so the tapped cell is the one highlighted.
                adapter.setSelected(mGifts.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.showBuyCoinDialog(mActivityFrame);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again here, as the screen may outlive a logout.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                // Without a target player, sending silently does nothing.
                if (mPlayer == null) {
                    return;
                }
                final ModelGift gift = adapter.getSelected();
                if (gift == null) {
                    MethodsUtil.showToast("请先选择礼物");
                    return;
                }
                // Blank or non-numeric input, or a number too large for an int, leaves count at 0.
                // Like a negative number, that is rejected: "3" sends 3, while "" and "abc" show
                // the prompt.
                int count = 0;
                try {
                    count = Integer.parseInt(etCount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (count <= 0) {
                    MethodsUtil.showToast("请输入赠送数量");
                    return;
                }
                final int sendCount = count;
                // The dialog names the count and the price of a single gift, for example 3 gifts
                // at 10 阅币 each; it does not show a total.
                String prompt = "你确定要送给 " + mPlayer.getNickName() + " " + sendCount + " 个" + gift.getName()
                        + "吗?\n每个" + gift.getName() + "需要 " + gift.getCoin() + " 阅币";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only confirming starts the request; the cancel button has no listener.
                        startSendRequest(gift, sendCount);
                    }
                }, "取消", null, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }

    /**
     * Shows 0 when there is no user info.
     */
    private void updateCoin() {
        if (AccountManager.getInstance().getUserInfo() != null) {
            tvMyCoin.setText("我的阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());
        } else {
            tvMyCoin.setText("我的阅币: 0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coins bought from here come back through the balance refresh ActivityFrame starts.
        updateCoin();
    }

    private void startSendRequest(ModelGift gift, int count) {
        // Cancelling the dialog only clears the field, so a later reply fails the identity check
        // below and is dropped.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpSendGift = null;
            }
        });
        // The returned task is stored and is what each callback compares its task or tag against.
        mHttpSendGift = HttpSendGift.runTask(mPlayer.getId(), gift.getId(), count, new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double residueCoin, HttpRequestBaseTask<Double> task) {
                if (isFinishing() || mHttpSendGift != task) {
                    return;
                }
                mHttpSendGift = null;
                dismissProgressDialog();
                // The reply is the sender's remaining coins.
                AccountManager.getInstance().getUserInfo().setCoin(residueCoin);
                updateCoin();
                MethodsUtil.showToast("赠送成功");
            }

            @Override
            public void responseSuccess(Double residueCoin) {
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object tag) {
                if (isFinishing() || mHttpSendGift != tag) {
                    return;
                }
                mHttpSendGift = null;
                dismissProgressDialog();
                // The failure dialog appears only when the server sent a non-empty message;
                // otherwise the progress dialog just closes.
                if (response != null && response.getValue() != null && response.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception exception, Object tag) {
                if (isFinishing() || mHttpSendGift != tag) {
                    return;
                }
                mHttpSendGift = null;
                dismissProgressDialog();
                if (exception != null) {
                    // An exception is shown by its class name only.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", exception.getClass() + "", "知道了", null, true);
                }
            }
        });
    }

    /**
     * The gift catalogue on the shared gift row layout (the one AdapterMyGiftList uses for the
     * gift box), with the price shown and the chosen gift highlighted.
     */
    private static class GiftAdapter extends AdapterBaseList<ModelGift> {

        /**
         * Null until a gift is tapped. It is compared by reference when cells are bound.
         */
        private ModelGift selected;

        GiftAdapter(List<ModelGift> items, Context context) {
            super(items, context);
        }

        ModelGift getSelected() {
            return selected;
        }

        void setSelected(ModelGift selected) {
            this.selected = selected;
        }

        @Override
        protected ViewHolder getViewHolder() {
            return new MyViewHolder();
        }

        @Override
        protected void initViews(View view) {
            // Casts the base list's holder to MyViewHolder and binds the name, icon and price
            // views of the shared gift row.
            MyViewHolder holder = (MyViewHolder) this.holder;
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tvGold = (TextView) view.findViewById(R.id.tvGold);
        }

        @Override
        protected void setValuesForViews(View view, int position) {
            MyViewHolder holder = (MyViewHolder) this.holder;
            ModelGift gift = mItems.get(position);
            holder.tvName.setText(gift.getName());
            // For example, a gift costing 10 shows "10 阅币".
            holder.tvGold.setText(gift.getCoin() + " 阅币");
            MethodsUtil.setImageViewImage(gift.getImageUrl(), holder.ivIcon);
            // Set on every bind, so a recycled cell never keeps another gift's highlight.
            view.setBackgroundColor(gift == selected ? Color.parseColor("#E8E0F5") : Color.TRANSPARENT);
        }

        @Override
        protected int getLayResId() {
            return R.layout.yt_item_gift_list;
        }

        class MyViewHolder extends ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            TextView tvGold;
        }
    }
}
