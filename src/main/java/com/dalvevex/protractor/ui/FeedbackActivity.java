/*
 * Feedback screen that checks the typed text and hands it, followed by a contact line, to
 * whichever app handles a mailto address. The app itself sends nothing. The subject is the app
 * name followed by the feedback label.
 */
package com.dalvevex.protractor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.protractor.BaseActivity;
import com.dalvevex.protractor.R;
import com.dalvevex.protractor.util.UiUtil;

/**
 * Feedback form: the text and the contact are sent as an e-mail through the user's mail app.
 */
public class FeedbackActivity extends BaseActivity {

    private static final String FEEDBACK_MAIL = "feedback@docs-host.example";
    private EditText feedback_text;
    private EditText feedback_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.str_feedback);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        feedback_text = findViewById(R.id.feedback_text);
        feedback_contact = findViewById(R.id.feedback_contact);
    }

    /**
     * Called by feedback_submit. Empty text only shows a toast.
     */
    public void submit(View v) {
        String text = feedback_text.getText().toString();
        // When UiUtil.isStringNull reports the text as empty, no intent is built.
        if (UiUtil.isStringNull(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps and fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.str_feedback));
        // The contact line is added even when the contact field is blank.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + getString(R.string.feedback_contact_line,
                feedback_contact.getText().toString()));
        try {
            // With no mail app installed, this throws; the catch keeps the screen open and shows a
            // toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_mail, Toast.LENGTH_SHORT).show();
        }
    }
}
