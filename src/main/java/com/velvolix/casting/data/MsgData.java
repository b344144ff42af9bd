/*
 * Holds one message with an action type, an ID and a title, all as Strings.
 */
package com.velvolix.casting.data;

public class MsgData {
	public String getActionType() {
		return ActionType;
	}

	public void setActionType(String actionType) {
		ActionType = actionType;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * The title accessors are named getMsgTitle and setMsgTitle, but they read and write the field
	 * Title.
	 */
	public String getMsgTitle() {
		return Title;
	}

	public void setMsgTitle(String msgTitle) {
		Title = msgTitle;
	}

	String ActionType;
	String ID;// 视频评论主播赞，,
	String Title;
}
