// Stand-in for the QQ SDK (not served): the Tencent Weibo API (only named by the code).
package com.tencent.open.t;

public class Weibo {
}
