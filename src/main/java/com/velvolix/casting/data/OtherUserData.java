/*
 * Carries one login's profile, phone or third-party, as plain string fields that are set and read
 * through accessors. Because it is Serializable, the whole object can travel as an Intent extra.
 */
package com.velvolix.casting.data;

import java.io.Serializable;

/**
 * A login's profile handed to UpdateUserInfoActivity as the "UserData" extra. LoginType is "0"
 * phone, "1" Sina, "2" WeChat, "3" QQ.
 */
public class OtherUserData implements Serializable {

	/**
	 * A fixed serial version keeps serialized extras readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the login-type codes as strings, so compare them with equals and not with ==.
	 */
	String LoginType;
	String UserId;
	String Pwd;
	String NickName;
	String Gender;
	String City;
	String Province;
	String Photo;

	public String getLoginType() {
		return LoginType;
	}

	public void setLoginType(String loginType) {
		LoginType = loginType;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}
}
