/*
 * Holds nineteen strings with plain accessors, grouped by name into comment details, parent
 * comment details and video details (VideoID, CoverPicture, QqVideoUrl, SrcFile). No accessor
 * validates or converts its value. Times, counts and lengths therefore arrive as text that callers
 * must parse, and any unset field reads as null.
 */
package com.velvolix.casting.data;

public class GetMyVideoCommentData {

	String ID;
	String UserID;
	String UserName;
	String Photo;
	String Comment;
	String VoiceFile;
	/**
	 * CommentTime is unparsed text, so sorting or comparing times depends on a format this class
	 * does not enforce.
	 */
	String CommentTime;
	/**
	 * Changing the count means parsing, adjusting and writing back through setCommentPraiseCount,
	 * for example "4" parsed to 4, plus one, stored as "5".
	 */
	String CommentPraiseCount;
	/**
	 * The three parent fields are set independently; nothing ties them to an existing ID or
	 * requires all three together, so readers should check each for null.
	 */
	String ParentCommentID;
	String ParentCommentUserName;
	String ParentCommentUserID;
	String CommentType;
	String IsPraise;
	String VideoID;
	String CoverPicture;
	String QqVideoUrl;
	String SrcFile;
	String IsCertification;
	
	/**
	 * Kept as a string, so callers parse it before any arithmetic, and a missing value reads as
	 * null rather than 0.
	 */
	String VoiceFileLen;
	
	
	public String getIsCertification() {
		return IsCertification;
	}
	public void setIsCertification(String isCertification) {
		IsCertification = isCertification;
	}
	public String getSrcFile() {
		return SrcFile;
	}
	public void setSrcFile(String srcFile) {
		SrcFile = srcFile;
	}
	public String getVideoID() {
		return VideoID;
	}
	public void setVideoID(String videoID) {
		VideoID = videoID;
	}
	public String getQqVideoUrl() {
		return QqVideoUrl;
	}
	public void setQqVideoUrl(String qqVideoUrl) {
		QqVideoUrl = qqVideoUrl;
	}
	public String getCoverPicture() {
		return CoverPicture;
	}
	public void setCoverPicture(String coverPicture) {
		CoverPicture = coverPicture;
	}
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
	public String getParentCommentUserName() {
		return ParentCommentUserName;
	}
	public void setParentCommentUserName(String parentCommentUserName) {
		ParentCommentUserName = parentCommentUserName;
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
	public String getIsPraise() {
		return IsPraise;
	}
	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}
	public String getVoiceFileLen() {
		return VoiceFileLen;
	}
	public void setVoiceFileLen(String voiceFileLen) {
		VoiceFileLen = voiceFileLen;
	}
	
}
