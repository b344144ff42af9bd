package com.velvolix.casting.data;

/**
 * A matched contact of SetUserContact2: the same user card as GetNewFriendData (UserID, UserName,
 * Photo, IsCertification, FocusStatu).
 */
public class SetUserContact2Data extends GetNewFriendData {
}
