package com.velvolix.casting.data;

/**
 * A system notice before it is stored as a greenDAO Order (same four fields).
 */
public class MessageData {

	String Time;
	String Title;
	String Data;
	String MsgID;

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public String getMsgID() {
		return MsgID;
	}

	public void setMsgID(String msgID) {
		MsgID = msgID;
	}
}
