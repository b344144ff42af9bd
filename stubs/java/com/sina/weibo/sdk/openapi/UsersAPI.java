// Stand-in for the Sina Weibo SDK (not served): the users open API (only named by the code).
package com.sina.weibo.sdk.openapi;

public class UsersAPI {
}
