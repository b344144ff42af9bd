package com.velvolix.casting.data;

/**
 * Represents one praise record on a video together with the praising user's name, photo,
 * certification flag and time. All values, including the time and the flags, are Strings. Ordering
 * by time or testing a flag therefore needs parsing or string comparison by the caller.
 */
public class GetVideoPraiseData {
	String CoverPicture;// 封面图片(有可能为空)，
	String VideoID;// 视频ID，
	/**
	 * Since the type codes are strings, compare with "1".equals(getPraiseType()), which also copes
	 * with a null field without throwing.
	 */
	String PraiseType;//类型，空，不区分改类，1：第一热点，2：第二热点

	public String getPraiseType() {
		return PraiseType;
	}

	public void setPraiseType(String praiseType) {
		PraiseType = praiseType;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getIsCertification() {
		return IsCertification;
	}

	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}

	String UserID;// 点赞人ID，
	String UserName;// 点赞人用户名，
	String UpdateTime;// 点赞时间，
	String Photo;// 点赞人头像地址，
	String IsCertification;// 点赞人是否认证，1：认证，0：未认证

	public String getCoverPicture() {
		return CoverPicture;
	}

	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}

	public String getVideoID() {
		return VideoID;
	}

	public void setVideoID(String videoID) {
		VideoID = videoID;
	}

}
