/*
 * Lists the accounts seen logging in on a device, each row an avatar plus one multi-line text
 * block. The block always holds the nickname, the login way and the app. For QQ, WeChat (微信) and
 * Weibo (微博) it adds the nickname from that platform and the handle the user entered, and it ends
 * with the signature.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelDeviceLoginUser;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterDeviceLoginUserList extends
		AdapterBaseList<ModelDeviceLoginUser> {

	public AdapterDeviceLoginUserList(List<ModelDeviceLoginUser> items,
			Context context) {
		super(items, context);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View v) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.ivHeader = (ImageView) v.findViewById(R.id.ivHeader);
		holder.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
	}

	@Override
	protected void setValuesForViews(View v, final int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;

		final ModelDeviceLoginUser user = mItems.get(position);
		MethodsUtil.setImageViewImageRound(user.getHeaderUrl(),
				holder.ivHeader);

		String detail = "昵称: " + user.getNickName();
		detail += "\n登录方式: " + user.getLoginWay() + "　登录软件: "
				+ user.getApp();
		// equals is called on the login way, so it must not be null. A QQ login yields five lines,
		// while a way other than the three listed gets no platform lines and yields three.
		if (user.getLoginWay().equals("QQ")) {
			detail += "\n登录时的QQ昵称: " + user.getSrcNickName();
			detail += "\n填写的QQ号: " + user.getQq();
		} else if (user.getLoginWay().equals("微信")) {
			detail += "\n登录时的微信昵称: " + user.getSrcNickName();
			detail += "\n填写的微信号: " + user.getWeixin();
		} else if (user.getLoginWay().equals("微博")) {
			detail += "\n登录时的微博昵称: " + user.getSrcNickName();
			detail += "\n填写的微博号: " + user.getWeibo();
		}
		detail += "\n个性签名: " + user.getSignature();

		// The whole block goes into a single TextView, relying on the newline characters for line
		// breaks.
		holder.tvDetail.setText(detail);
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_device_login_user_list;
	}

	class MyViewHolder extends ViewHolder {
		ImageView ivHeader;
		TextView tvDetail;
	}
}
