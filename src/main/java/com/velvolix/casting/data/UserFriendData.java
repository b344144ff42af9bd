package com.velvolix.casting.data;

/**
 * A user of GetUserFriend: the same user card as UserInfoData (UserID, UserName, Photo,
 * IsCertification, CertificationInstructions, FocusStatu).
 */
public class UserFriendData extends UserInfoData {

	private static final long serialVersionUID = 1L;
}
