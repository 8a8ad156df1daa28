/*
 * Holds a user's profile, contact, account and membership details as callers set them, with a few
 * derived reads on top of plain accessors. Some getters for account ids and the reward total turn
 * null into a fixed fallback, while the rest return whatever was stored, null included. getCoinStr
 * formats the coin balance for display and getLevelInt parses the text level into a number. No
 * field is transient, so serializing an instance writes every value, the identity and bank fields
 * included.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelUserInfo implements Serializable {
	/**
	 * Fixed id; changing it makes previously serialized user objects fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2640665675541214884L;

	private int id;
    private String nickName;
    private String app;
    private int sex;
    private String trueName;
    private String idCard;
    private String phoneNum;
    private String qq;
    private String qqId;
    private String alipayAccount;
    private String bankNum;
    private String totalReward;
    private String totalRewardCoin;
    private String experience;
    /**
     * Kept as text; getLevelInt is the only place it is turned into a number.
     */
    private String level;//用户等级
    private int recommendTicket;//推荐票
    private int reportRight;//举报权限  0无权限 1有权限
    /**
     * A whole-number balance kept apart from coin; nothing here keeps the two in step.
     */
    private int balance;
    private String weiXinId;
    private String headerUrl;
    private int fanCount;
    private int followCount;// 关注数
    private String signature;// 个性签名
    private String sinaId;
    private String openId;
    private String deviceIds; // 账户下的设备ID
    private String yuetingNumber;
    private int isSigned;
    /**
     * The three membership flags are independent booleans with separate expiry strings; nothing
     * here checks an expiry date against its flag.
     */
    private boolean isVip;
    private String vipExpireDate;//书籍免费开通Vip
    private String weixin;//微信
    private String weibo;//微博
    /**
     * A double, unlike the int balance; for display it goes through getCoinStr, which rounds it to
     * one decimal.
     */
    private double coin;//账户余额
    private String tVipExpireDate;//专属Vip过期时间
    private boolean isTVip;//是否专属Vip
    private String yVipExpireDate;//悦婷Vip过期时间
    private boolean isYVip;//是否悦婷Vip
    private int nBPhone;//新书手机号
    
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    /**
     * Null reads as an empty string, as in the weiXinId, sinaId, openId and yuetingNumber getters,
     * so callers can compare or concatenate without a null check; the setter still stores null.
     */
    public String getQqId() {
        return qqId==null?"":qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getTotalReward() {
        // Falls back to "0" rather than "", so callers can show or parse it as a number when it
        // was never set; totalRewardCoin has no such fallback.
        return totalReward==null?"0":totalReward;
    }

    public void setTotalReward(String totalReward) {
        this.totalReward = totalReward;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getWeiXinId() {
        return weiXinId==null?"":weiXinId;
    }

    public void setWeiXinId(String weiXinId) {
        this.weiXinId = weiXinId;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }
    
    /**
     * Rounds to one decimal with Formatter's half-up rule, then drops a trailing ".0": 12.0 gives
     * "12.0" and then "12", 3.46 gives "3.5", and 0.04 gives "0.0" and then "0".
     */
    public String getCoinStr() {
    	String coinStr = String.format("%.01f", coin);
        // Only a string ending in ".0" is changed, and it holds a single dot, so "100.0" becomes
        // "100" while "100.5" stays as it is.
        return (coinStr.endsWith(".0") ? coinStr.replace(".0", "") : coinStr);
    }

	public String getTotalRewardCoin() {
		return totalRewardCoin;
	}

	public void setTotalRewardCoin(String totalRewardCoin) {
		this.totalRewardCoin = totalRewardCoin;
	}

	public String getSinaId() {
		return sinaId==null?"":sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getDeviceIds() {
		return deviceIds;
	}

	public void setDeviceIds(String deviceIds) {
		this.deviceIds = deviceIds;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getOpenId() {
		return openId==null?"":openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public int getRecommendTicket() {
		return recommendTicket;
	}

	public void setRecommendTicket(int recommendTicket) {
		this.recommendTicket = recommendTicket;
	}

	public int getReportRight() {
		return reportRight;
	}

	public void setReportRight(int reportRight) {
		this.reportRight = reportRight;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

	public String getVipExpireDate() {
		return vipExpireDate;
	}

	public void setVipExpireDate(String vipExpireDate) {
		this.vipExpireDate = vipExpireDate;
	}

	public int getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(int isSigned) {
		this.isSigned = isSigned;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getYuetingNumber() {
		return yuetingNumber==null?"":yuetingNumber;
	}

	public void setYuetingNumber(String yuetingNumber) {
		this.yuetingNumber = yuetingNumber;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getLevel() {
		return level;
	}
	
	/**
	 * Returns 0 for a null level and for any text Integer.valueOf rejects, such as "", "3.0" or "
	 * 3"; "7" gives 7. A result of 0 therefore cannot tell a missing level from level zero.
	 */
	public int getLevelInt() {
		if (level == null) {
			return 0;
		}
		try {
			return Integer.valueOf(level);
		} catch (Exception e) {
			return 0;
		}
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getNBPhone() {
		return nBPhone;
	}

	public void setNBPhone(int nBPhone) {
		this.nBPhone = nBPhone;
	}

	public boolean isYVip() {
		return isYVip;
	}

	public void setYVip(boolean isYVip) {
		this.isYVip = isYVip;
	}

	public String getyVipExpireDate() {
		return yVipExpireDate;
	}

	public void setyVipExpireDate(String yVipExpireDate) {
		this.yVipExpireDate = yVipExpireDate;
	}

	public boolean isTVip() {
		return isTVip;
	}

	public void setTVip(boolean isTVip) {
		this.isTVip = isTVip;
	}

	public String gettVipExpireDate() {
		return tVipExpireDate;
	}

	public void settVipExpireDate(String tVipExpireDate) {
		this.tVipExpireDate = tVipExpireDate;
	}
}
