/*
 * Holds one video record as plain text fields (poster, label, plot, counts, activity, avatar and
 * follow data), with a getter and setter for each of the eighteen fields. No method checks,
 * converts or defaults any value.
 */
package com.velvolix.casting.data;

public class VideoCommentData {

	/**
	 * Every field is a package-private String, so code in com.velvolix.casting.data can read or
	 * write it without the accessors. Each one is null until something sets it.
	 */
	String UpdateTime; // 发布时间
	String UserName; // 用户名 
	String LabelName; // 标签名称 
	String Detail; // 剧目详情
	String PlotID; // 剧目ID 
	String PlotTitle; // 剧目标题 
	/**
	 * The counts are kept as text, not numbers. Callers that sort, add or compare them must parse
	 * them first and handle null or non-numeric text themselves.
	 */
	String PlayCount; // 播放次数 
	String PraiseCount; // 点赞次数 
	String CommentCount; // 评论/留言数 
	String QqFileID;
	String ActivityType; //活动类型 
	String ActivityID; //活动ID 
	String Photo; // 头像地址
	/**
	 * IsCertification, IsPraise and FocusStatu are plain strings too, and nothing in this class
	 * reads their contents.
	 */
	String IsCertification; // 是否认证
	String IsPraise; // 是否点赞
	String FocusStatu; // 关注信息
	String Info; //视频信息
	String UserID;
	
	
	/**
	 * Each accessor only passes the reference in or out, with no null check, trimming or
	 * validation.
	 */
	public String getQqFileID() {
		return QqFileID;
	}
	public void setQqFileID(String qqFileID) {
		QqFileID = qqFileID;
	}
	public String getActivityType() {
		return ActivityType;
	}
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	public String getActivityID() {
		return ActivityID;
	}
	public void setActivityID(String activityID) {
		ActivityID = activityID;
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
	public String getIsPraise() {
		return IsPraise;
	}
	public void setIsPraise(String isPraise) {
		IsPraise = isPraise;
	}
	public String getFocusStatu() {
		return FocusStatu;
	}
	public void setFocusStatu(String focusStatu) {
		FocusStatu = focusStatu;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public String getInfo() {
		return Info;
	}
	public void setInfo(String info) {
		Info = info;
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
	public String getLabelName() {
		return LabelName;
	}
	public void setLabelName(String labelName) {
		LabelName = labelName;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public String getPlotID() {
		return PlotID;
	}
	public void setPlotID(String plotID) {
		PlotID = plotID;
	}
	public String getPlotTitle() {
		return PlotTitle;
	}
	public void setPlotTitle(String plotTitle) {
		PlotTitle = plotTitle;
	}
	public String getPlayCount() {
		return PlayCount;
	}
	public void setPlayCount(String playCount) {
		PlayCount = playCount;
	}
	public String getPraiseCount() {
		return PraiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
    
    
}
