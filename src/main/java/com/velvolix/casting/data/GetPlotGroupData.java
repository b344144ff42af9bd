package com.velvolix.casting.data;

import java.io.Serializable;

/**
 * A plot group of GetPlotGroup. Serializable because the list travels as the "GroupList" extra.
 */
public class GetPlotGroupData implements Serializable {

	private static final long serialVersionUID = 1L;
	String ID;
	String GroupName;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
}
