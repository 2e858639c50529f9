/*
 * Holds one user's session state: platform and internal IDs, credentials, login state, balances,
 * profile data and the results of multi-connection dispatch, mostly through plain accessors. Some
 * getters normalise or default values: account and user names are trimmed and lowercased and
 * written back into their fields, user falls back to account when empty, and null money amounts
 * read as zero. isLoggedIn is the only place that reads the state field's meaning, and it compares
 * it with LOG_IN.
 */
package com.pritatia.game.common.types;

import com.pritatia.game.common.util.Tools;

import java.math.BigDecimal;
import java.util.Locale;

public class UserSession {
	
	public static final int MD5_COUNT = 30;
	
	/**
	 * Values for state; setState accepts any int, and only LOG_IN makes isLoggedIn true.
	 */
	public static final int LOG_OUT = 0;
	public static final int LOG_IN = 1;
	public static final int LOG_ING = 2;
	
	/** 平台用户ID */
	private String id;
	/** 内部用户ID */
	private String userId;
	/** 内部用户TOKEN */
	private String userToken;
	/** 是否为VIP */
	private boolean isVip;
	/** 账号 */
	private String account;
	/** 登录状态 */
	private int state;
	/** 用户ID */
	private String user;
	/** 用户密码 */
	private String password;
	/** RSA加密后的用户密码 */
	private String passwordRSA;
	/** 用户信息 */
	private UserInfo userInfo;
	/** 多连接，别名 */
	private String alias;
	/** 多连接，返回的错误 */
	private String dispatchError;
	/** 多连接，需要去哪一个链接上请求 */;
	private String dispatchCoupon;
	/** 用户余额 */
	private BigDecimal availableMoney = BigDecimal.ZERO;
	/** 是否有用户信息 */
	private boolean havingInfo;
	/** 多连接，是否第三方接口错误 */
	private boolean isEpayServerDown;
	/** 多连接，返回的白名单 */
	private String whiteList;
	/** 头像地址 */
	private String avatarUrl;
	/** 彩金 */
	private BigDecimal redEnv = BigDecimal.ZERO;
	/** 积分 */
	private int credits;
	/** 积分引擎 */
	private int coupon = 0;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getDispatchError() {
		return dispatchError;
	}
	public void setDispatchError(String dispatchError) {
		this.dispatchError = dispatchError;
	}
	public String getWhiteList() {
		return whiteList;
	}
	public void setWhiteList(String whiteList) {
		this.whiteList = whiteList;
	}
	public boolean isEpayServerDown() {
		return isEpayServerDown;
	}
	public void setEpayServerDown(boolean isEpayServerDown) {
		this.isEpayServerDown = isEpayServerDown;
	}
	public int getCredits() {
		return credits;
	}
	/**
	 * Writes the trimmed, US-lowercased value back into the field unless Tools.isEmpty reports it
	 * empty, so later reads see the normalised form.
	 */
	public String getAccount() {
		if (!Tools.isEmpty(account)) {
			account = account.trim().toLowerCase(Locale.US);
		}
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}	
	public void setCredits(int credits) {
		this.credits = credits;
	}
	/**
	 * A null set through setRedEnv reads back as zero.
	 */
	public BigDecimal getRedEnv() {
		if (redEnv == null)
			return BigDecimal.ZERO;
		return redEnv;
	}
	public void setRedEnv(BigDecimal redEnv) {
		this.redEnv = redEnv;
	}
	/**
	 * Normalises and stores user first, so a name that trims to empty falls back to the normalised
	 * account.
	 */
	public String getUser() {
		if (user != null) {
			user = user.toLowerCase(Locale.US).trim();
		}
		if (Tools.isEmpty(user)) {
			return this.getAccount();
		}else {			
			return user;
		}
	}
	/**
	 * Returns the raw field without the account fallback; after getUser has run, it holds the
	 * normalised value.
	 */
	public String originalUser() {
		return this.user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public boolean getIsVip() {
		return isVip;
	}
	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * As with redEnv, a null amount is reported as zero.
	 */
	public BigDecimal getAvailableMoney() {
		return availableMoney == null ? BigDecimal.ZERO : availableMoney ;
	}
	public void setAvailableMoney(BigDecimal availableMoney) {
		this.availableMoney = availableMoney;
	}
	public void setHavingInfo(boolean havingInfo) {
		this.havingInfo = havingInfo;
	}
	public int getState() {
		return state;
	}
	public boolean isLoggedIn() {
		return state == UserSession.LOG_IN;
	}
	public void setState(int loginStatus) {
		this.state = loginStatus;
	}
	public int getCoupon() {
		return coupon;
	}
	public void setCoupon(int couponStatus) {
		this.coupon = couponStatus;
	}
	public String getDispatchCoupon() {
		return dispatchCoupon;
	}
	public void setDispatchCoupon(String dispatchCoupon) {
		this.dispatchCoupon = dispatchCoupon;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
