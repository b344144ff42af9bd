/*
 * Carries a single praise count as a String with its getter and setter.
 */
package com.velvolix.casting.data;

public class SetPraiseData
{
	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}

	String PraiseCount;
}
