package com.velvolix.casting.data;

/**
 * The "BaseInfo" part of GetUserInfo2's Info. Images holds the photo names joined by "|".
 */
public class BaseInfoData {

	String Name;
	String Sex;
	String Birthday;
	String Address;
	String CertificationInstructions;
	String Images;

	public String getName() {
		return Name;
	}

	public String getSex() {
		return Sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public String getAddress() {
		return Address;
	}

	public String getCertificationInstructions() {
		return CertificationInstructions;
	}

	public String getImages() {
		return Images;
	}
}
