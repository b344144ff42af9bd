/*
 * Gathers login session values: user identity and profile fields, linked third-party account IDs
 * and nicknames, server addresses, a heartbeat interval and keys. Each field is a String with a
 * getter and setter and no checks. Numeric values such as the interval must be parsed by the
 * caller.
 */
package com.velvolix.casting.data;

public class LoginData {
	String BaseUrl;
	String RedirectServerUrl;// 重定向地址，

	public String getRedirectServerUrl() {
		return RedirectServerUrl;
	}

	public void setRedirectServerUrl(String redirectServerUrl) {
		RedirectServerUrl = redirectServerUrl;
	}

	/**
	 * Held as text, so using it as a delay needs parsing, and Integer.parseInt throws
	 * NumberFormatException on null or non-numeric input.
	 */
	String HeartInterval;// 心跳间隔时间

	public String getHeartInterval() {
		return HeartInterval;
	}

	public void setHeartInterval(String heartInterval) {
		HeartInterval = heartInterval;
	}

	public String getSecretkey() {
		return Secretkey;
	}

	public void setSecretkey(String secretkey) {
		Secretkey = secretkey;
	}

	/**
	 * Secretkey and ApiKey are stored and returned exactly as given; no derivation or encoding
	 * happens in this class.
	 */
	String Secretkey;
	String UserID;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getApiKey() {
		return ApiKey;
	}

	public void setApiKey(String apiKey) {
		ApiKey = apiKey;
	}

	String ApiKey;

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	String Sex;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	String UserName;

	public String getQqID() {
		return QqID;
	}

	public void setQqID(String qqID) {
		QqID = qqID;
	}

	public String getWeixinID() {
		return WeixinID;
	}

	public void setWeixinID(String weixinID) {
		WeixinID = weixinID;
	}

	public String getSinaID() {
		return SinaID;
	}

	public void setSinaID(String sinaID) {
		SinaID = sinaID;
	}

	/**
	 * SinaID, WeixinID and QqID are independent: each may be set or null regardless of the others.
	 * Their matching nicknames sit in SinaName, WeixinName and QQName.
	 */
	String SinaID;
	String WeixinID;
	String QqID;

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	String Telephone;
	public String getBaseUrl() {
		return BaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		BaseUrl = baseUrl;
	}
	public String getIsCertification() {
		return isCertification;
	}

	/**
	 * Unlike the other fields, this one starts lowercase, so the setter has to assign through
	 * this.isCertification. The accessor names still match getIsCertification in the other
	 * classes.
	 */
	String isCertification;
	public void setIsCertification(String isCertification) {
		this.isCertification = isCertification;
	}
	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	String Birthday;

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	String Address;
	String Photo;

	public String getSinaName() {
		return SinaName;
	}

	public void setSinaName(String sinaName) {
		SinaName = sinaName;
	}

	public String getWeixinName() {
		return WeixinName;
	}

	public void setWeixinName(String weixinName) {
		WeixinName = weixinName;
	}

	public String getQQName() {
		return QQName;
	}

	public void setQQName(String qQName) {
		QQName = qQName;
	}

	String SinaName;// 新浪微博昵称，
	String WeixinName;// 微信昵称，
	String QQName;// QQ昵称

}
