package com.velvolix.casting.data;

/**
 * A user of SearchUser / SearchInterestUser: the same user card as UserInfoData (UserID, UserName,
 * Photo, IsCertification, CertificationInstructions, FocusStatu).
 */
public class SearchUserData extends UserInfoData {

	private static final long serialVersionUID = 1L;
}
