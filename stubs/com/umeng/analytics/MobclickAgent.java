// Stand-in for the analytics SDK's MobclickAgent: records nothing and does nothing real.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
