/*
 * Hosts three tab fragments in main_content. It switches between them by hiding the others and
 * then showing the chosen one, or adding it the first time, so a hidden tab keeps its state. The
 * fragments array, tabIds and the tag "tab" plus index all use the same index. After a recreate,
 * the fragments found by tag replace the new ones, so no page is added twice. currentTab records
 * the shown tab so that permission results can be forwarded to it.
 */
package com.dalvevex.protractor.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.fragment.LoupeFragment;
import com.dalvevex.protractor.fragment.MarketFragment;
import com.dalvevex.protractor.fragment.MyFragment;

/**
 * The frame after the splash screen: home, backgrounds and my page as three tabs.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Position i here and in tabIds is the same tab, so the two orders must stay matched.
     */
    private final Fragment[] fragments = {new LoupeFragment(), new MarketFragment(), new MyFragment()};
    private final int[] tabIds = {R.id.tab_home, R.id.tab_market, R.id.tab_my};
    private static final String TAB_TAG = "tab";
    /**
     * Holds -1 only until onCreate calls showTab(0).
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setOnClickListener(this);
            // After a recreate the fragment manager holds the pages already: take them back by tag.
            Fragment restored = getFragmentManager().findFragmentByTag(TAB_TAG + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        // The home tab is shown first, also after a recreate.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int pos) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // Only added fragments can be hidden; a tab that was never opened is skipped.
            if (fragment != fragments[pos] && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (fragments[pos].isAdded()) {
            transaction.show(fragments[pos]);
        } else {
            // The tag is what lets onCreate find this fragment again after a recreate.
            transaction.add(R.id.main_content, fragments[pos], TAB_TAG + pos);
        }
        transaction.commit();
        currentTab = pos;
        for (int i = 0; i < tabIds.length; i++) {
            // Only the chosen tab's button is marked selected.
            findViewById(tabIds[i]).setSelected(i == pos);
        }
    }

    /**
     * The tabs ask for permissions through this activity, so the answer goes back to the shown tab.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // currentTab is at least 0 by now, because onCreate always ends with showTab(0).
        fragments[currentTab].onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
