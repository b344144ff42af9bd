/*
 * Models one entry in a video's comment list, combining the commenter's profile, the comment text
 * or voice clip, praise state and links to a parent comment. Apart from one boolean load flag,
 * every field is a String. Setters store values exactly as given, so nullable fields stay null
 * until they are set.
 */
package com.velvolix.casting.data;

public class ListVideoComment {
	/**
	 * Defaults to false, so a fresh instance reports not loaded until setLoad(true) is called; the
	 * accessor pair follows the boolean bean naming isLoad/setLoad.
	 */
	boolean isLoad = false;

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	String ID;
	public String getVoiceFileLen() {
		return VoiceFileLen;
	}

	public void setVoiceFileLen(String voiceFileLen) {
		VoiceFileLen = voiceFileLen;
	}

	String VoiceFileLen;// 期次音频播放时间(有可能为空)
	public String getIsPraise() {
		return IsPraise;
	}

	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}

	/**
	 * As a String, the praise state is checked by text comparison, for example
	 * "1".equals(getIsPraise()), which returns false both for "0" and for a null value.
	 */
	String IsPraise;// 主播评论点赞状态，1：已点赞，0:未点赞
	public String getParentCommentUserName() {
		return ParentCommentUserName;
	}

	public void setParentCommentUserName(String parentCommentUserName) {
		ParentCommentUserName = parentCommentUserName;
	}

	String ParentCommentUserName;// 父级评论用户昵称(有可能为空)，
	public String getQqVideoUrl() {
		return QqVideoUrl;
	}

	public void setQqVideoUrl(String qqVideoUrl) {
		QqVideoUrl = qqVideoUrl;
	}

	String QqVideoUrl;// 期次视频视频地址(有可能为空)，
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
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

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getVoiceFile() {
		return VoiceFile;
	}

	public void setVoiceFile(String voiceFile) {
		VoiceFile = voiceFile;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String commentTime) {
		CommentTime = commentTime;
	}

	String UserID;

	public String getIsCertification() {
		return IsCertification;
	}

	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}

	String IsCertification;

	String UserName;// 用户昵称
	String Photo;// 用户头像地址
	String Comment;// 评论内容
	String VoiceFile;// 用户语音地址
	String CommentTime;// 评论时间
	String CommentPraiseCount;// 点赞人数(有可能为空)
	/**
	 * ParentCommentID, ParentCommentUserID and ParentCommentUserName describe the same parent
	 * comment but are set independently, so nothing here keeps the three consistent.
	 */
	String ParentCommentID;// 父级评论id(有可能为空)，
	String ParentCommentUserID;// 父级评论用户id(有可能为空)，
	/**
	 * The type is text, so "1" and "2" must be compared as strings; any other value is stored and
	 * returned unchecked.
	 */
	String CommentType;// 评论类型(1:视频评论,2:主播评论)
	public String getCommentPraiseCount() {
		return CommentPraiseCount;
	}

	public void setCommentPraiseCount(String commentPraiseCount) {
		CommentPraiseCount = commentPraiseCount;
	}

	public String getParentCommentID() {
		return ParentCommentID;
	}

	public void setParentCommentID(String parentCommentID) {
		ParentCommentID = parentCommentID;
	}

	public String getParentCommentUserID() {
		return ParentCommentUserID;
	}

	public void setParentCommentUserID(String parentCommentUserID) {
		ParentCommentUserID = parentCommentUserID;
	}

	public String getCommentType() {
		return CommentType;
	}

	public void setCommentType(String commentType) {
		CommentType = commentType;
	}

}
