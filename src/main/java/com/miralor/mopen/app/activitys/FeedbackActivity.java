/*
 * Collects feedback text and a contact email and sends them through ApiManager. The submit button
 * is visible only while the trimmed content is non-empty. A click validates the email, then
 * disables the button for the duration of the request. Every failure path makes the button
 * clickable again, while a success shows a toast and closes the screen half a second later.
 */
package com.miralor.mopen.app.activitys;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.models.BaseModel;

import unnamed.ApiManager;
import unnamed.Analytics;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ResponseListener;
import unnamed.ThreadUtils;
import unnamed.ToastHelper;

public class FeedbackActivity extends BaseActivity {
    Button submitButton;
    private EditText contentEdit;
    private EditText mailEdit;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_feedback);

        submitButton = (Button) findViewById(R.id.bt_feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().track(Analytics.FEEDBACK_SUBMIT);
                String email = mailEdit.getText().toString().trim();
                if (DeviceUtils.isValidEmail(email)) {
                    // Blocking further clicks keeps a second tap from sending a duplicate request
                    // while the first is in flight.
                    submitButton.setClickable(false);
                    submitFeedback();
                } else {
                    ToastHelper.showToast(getString(R.string.Incorrect_mailbox_format));
                }
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);
        mailEdit = (EditText) findViewById(R.id.et_mail);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty, so typing only spaces keeps the button
                // hidden.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    showSubmitButton();
                } else {
                    hideSubmitButton();
                }
            }
        });
    }

    private void submitFeedback() {
        // Both fields are read again here, trimmed, at the moment of sending.
        String content = contentEdit.getText().toString().trim();
        String mail = mailEdit.getText().toString().trim();
        ApiManager.getInstance().sendFeedback(content, mail, new ResponseListener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                if (response != null) {
                    // An error_code of 0 is the only success; any other code shows submit_error
                    // and re-enables the button.
                    if (response.getError_code() == 0) {
                        ToastHelper.showToast(getString(R.string.submit_success));
                        // finish runs 500 ms later on the main handler, so the toast is already
                        // posted before the screen closes.
                        ThreadUtils.getMainHandler().postDelayed(() -> finish(), 500);
                    } else {
                        ToastHelper.showToast(getString(R.string.submit_error));
                        submitButton.setClickable(true);
                    }
                } else {
                    ToastHelper.showToast(getString(R.string.submit_check_network));
                    submitButton.setClickable(true);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("response", "onFailure");
                ToastHelper.showToast(getString(R.string.submit_check_network));
                submitButton.setClickable(true);
            }
        });
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.drawer_feedback);
    }

    /**
     * Only visibility changes here; clickability is managed separately by the submit flow.
     */
    public void showSubmitButton() {
        submitButton.setVisibility(View.VISIBLE);
    }

    public void hideSubmitButton() {
        submitButton.setVisibility(View.GONE);
    }
}
