/*
 * Builds a settings page with a header sized to the screen, the app version, and four rows that
 * open the agreement page, the privacy page, feedback, or app recommendations. Every row is a
 * shared layout whose icon and label setImageText fills in, and setImageText also routes the row's
 * taps to onClick. setShowRec decides whether the recommendation row and its divider appear, first
 * from a user toggle and then from the install channel. It runs again each time the toggle is
 * tapped. The agreement and privacy rows pick a web page by channel and hand it to a web view
 * screen.
 */
package com.dalvevex.protractor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.protractor.Myapp;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.ui.AppRecommend;
import com.dalvevex.protractor.ui.FeedbackActivity;
import com.dalvevex.protractor.ui.SimpleWebView;
import com.dalvevex.protractor.util.RecommendUtil;
import com.dalvevex.protractor.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

public class MyFragment extends BaseFragment implements View.OnClickListener {


    private TextView show_dismiss_rec;
    private View recommend_layout; //应用推荐
    private ImageView line5;

    public MyFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View root) {
        View topRoot = root.findViewById(R.id.my_top_root);
        topRoot.getLayoutParams().width = Myapp.getmSWidth();
        // Keeps the header at a 1080:441 ratio of the screen width. For example, 1080 gives 441,
        // and 720 gives 720 * 441 / 1080 = 294.
        topRoot.getLayoutParams().height = Myapp.getmSWidth() * 441 / 1080;
        ((TextView) root.findViewById(R.id.my_version)).setText("V" + Myapp.getAppVersionName());
        setImageText(root, R.id.protoco_layout, R.drawable.icon_protoco, R.string.str_protoco);
        setImageText(root, R.id.secret_layout, R.drawable.icon_secret, R.string.str_secret);
        setImageText(root, R.id.recommend_layout, R.drawable.icon_recommmend, R.string.str_recommend);
        setImageText(root,R.id.feedback_layout,R.drawable.icon_feedback, R.string.str_feedback);

        // These are kept in fields because setShowRec changes their visibility again on every
        // toggle.
        recommend_layout = root.findViewById(R.id.recommend_layout);
        line5 = root.findViewById(R.id.line5);

        show_dismiss_rec = root.findViewById(R.id.show_dismiss_rec);
        show_dismiss_rec.setOnClickListener(this);
        // Must run after the three fields above are assigned, since it uses all of them.
        setShowRec();
    }

    private void setShowRec() {
        // Called before the flag is read, on every refresh of the row.
        RecommendUtil.setCsjRecommend();
        // The label offers the opposite of the current state, and the divider line5 is shown or
        // hidden together with the row.
        if (RecommendUtil.isShowRecommend()) {
            show_dismiss_rec.setText(R.string.dismiss_rec);
            recommend_layout.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
        } else {
            show_dismiss_rec.setText(R.string.show_rec);
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }

        // Recommendations are only offered on the huawei channel
        if (!"huawei".equals(UiUtil.getChannelName(context))) {
            // This check comes last so it overrides the toggle. On every other channel the row
            // stays hidden even when the flag is on, while the label still follows the flag.
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
    }

    /**
     * Each row layout must contain children with the ids image and text, which this fills with the
     * given icon and string.
     */
    private void setImageText(View root, int fatherId, int imgId, int strId) {
        View father = root.findViewById(fatherId);
        father.setOnClickListener(this);
        ((ImageView) father.findViewById(R.id.image)).setImageResource(imgId);
        ((TextView) father.findViewById(R.id.text)).setText(strId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_dismiss_rec:
                // Flips the flag and reapplies it straight away, so the label and the row's
                // visibility match the new value.
                RecommendUtil.setShowRecommend(!RecommendUtil.isShowRecommend());
                setShowRec();
                break;
            case R.id.protoco_layout:
                // Starts from a default page and swaps it for one of two others depending on the
                // channel; two channels share one page. The chosen address goes to the web view
                // under the "url" extra.
                String url = "http://docs-host.example/ql/protractor_forban_user_vivo.html";
                if ("huawei".equals(UiUtil.getChannelName(Myapp.mContext)) || "oppo".equals(UiUtil.getChannelName(Myapp.mContext))) {
                    url = "http://docs-host.example/ql/protractor_forban_user_huawei.html";
                } else if ("xiaomi".equals(UiUtil.getChannelName(Myapp.mContext))) {
                    url = "http://docs-host.example/ql/protractor_forban_user_xiaomi.html";
                }
                Intent intent = new Intent(context, SimpleWebView.class);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case R.id.secret_layout:
                // Applies the same channel rules as the agreement row, this time to the privacy
                // page.
                String secretUrl = "http://docs-host.example/ql/protractor_forban_secret_vivo.html";
                if ("huawei".equals(UiUtil.getChannelName(Myapp.mContext)) || "oppo".equals(UiUtil.getChannelName(Myapp.mContext))) {
                    secretUrl = "http://docs-host.example/ql/protractor_forban_secret_huawei.html";
                } else if ("xiaomi".equals(UiUtil.getChannelName(Myapp.mContext))) {
                    secretUrl = "http://docs-host.example/ql/protractor_forban_secret_xiaomi.html";
                }
                Intent secretIntent = new Intent(context, SimpleWebView.class);
                secretIntent.putExtra("url",secretUrl);
                startActivity(secretIntent);
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.recommend_layout:
                Intent recommendIntent = new Intent(context, AppRecommend.class);
                startActivity(recommendIntent);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same fixed name.
        MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
