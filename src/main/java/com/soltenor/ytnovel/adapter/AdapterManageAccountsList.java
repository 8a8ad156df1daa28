/*
 * Shows the locally saved accounts by nickname and marks the one whose openId matches the
 * signed-in user as current. Every other row shows a tag icon; clicking it asks the hosting
 * ActivityManageAccounts to delete that account. With any other host context the click does
 * nothing.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityManageAccounts;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelLocalUser;

import java.util.List;

// 管理账户列表
public class AdapterManageAccountsList extends AdapterBaseList<ModelLocalUser> {

    public AdapterManageAccountsList(List<ModelLocalUser> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelLocalUser>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvCurAccount = (TextView) convertView.findViewById(R.id.tvCurAccount);
        holder.ivNextTag = (ImageView) convertView.findViewById(R.id.ivNextTag);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        // item is final so the listener deletes the account bound in this call, even after other
        // rows are bound later.
        final ModelLocalUser item = mItems.get(position);
        holder.tvTitle.setText(item.getNickName());
        // The null check covers the case where no user info is present; then no row is marked
        // current and every row shows the delete tag. Because the current account's tag is hidden,
        // that account can't be deleted from this list.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().getOpenId().equals(item.getOpenId())) {
            holder.tvCurAccount.setVisibility(View.VISIBLE);
            holder.ivNextTag.setVisibility(View.GONE);
        } else {
            holder.tvCurAccount.setVisibility(View.GONE);
            holder.ivNextTag.setVisibility(View.VISIBLE);
        }

        holder.ivNextTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ActivityManageAccounts) {
                    ((ActivityManageAccounts) mContext).deleteUser(item);
                }
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_manage_accounts_list;
    }

    public class MyViewHolder extends AdapterBaseList<ModelLocalUser>.ViewHolder {
        public TextView tvTitle;
        public TextView tvCurAccount;
        public ImageView ivNextTag;
    }
}
