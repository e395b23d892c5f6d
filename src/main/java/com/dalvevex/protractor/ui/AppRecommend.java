package com.dalvevex.protractor.ui;

/**
 * The recommendations page, shown as SimpleWebView shows its pages.
 */
public class AppRecommend extends SimpleWebView {

    private static final String RECOMMEND_URL = "http://docs-host.example/ql/protractor_recommend.html";

    @Override
    protected String getUrl() {
        return RECOMMEND_URL;
    }
}
