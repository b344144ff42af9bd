// Stand-in for the QQ SDK (not served): the signed-in user's token, passed to API objects (only handed on by the code).
package com.tencent.connect.auth;

public class QQToken {
}
