/*
 * Collects a username and email address, lets the user submit them once both fields hold non-blank
 * text, and passes them to a ResetPasswordTaskFragment that reports back through
 * onResetPasswordStart and onResetPasswordComplete. Text watchers and onResume recompute whether
 * the restore button is enabled, and the keyboard's Done action on the email field goes through
 * the same click handler. setLoadingShown switches between the message view and the progress bar,
 * and the message's text and visibility are saved and restored when the activity is recreated. A
 * SUCCESS result shows a toast, sets RESULT_OK and finishes; any other outcome leaves an error
 * message on screen.
 */
package com.renriza.at.occapp.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.RegisterResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.tasks.ResetPasswordTaskFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.uicomponents.widgets.AFButton;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.Locale;

public class RestorePasswordActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, ResetPasswordTaskFragment.OnResetPasswordListener {

    /**
     * Bundle keys for the message view's visibility and text, so an error message shown before
     * recreation is shown again afterwards.
     */
    private static final String KEY_MSG_VISIBILITY = "msg_visibility";
    private static final String KEY_MSG_TEXT = "msg_text";

    private EditText mUserEditText;
    private EditText mMailEditText;
    private AFButton mRestoreButton;
    private ProgressBar mProgressBar;
    private TextView mMessageTextView;

    /**
     * Obtained in onCreate from the fragment manager; if it already reports isRunning there,
     * onResetPasswordStart is replayed so the progress bar is shown again.
     */
    private ResetPasswordTaskFragment resetPasswordTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_password);

        mUserEditText = (EditText) findViewById(R.id.username_restore);
        mMailEditText = (EditText) findViewById(R.id.email_restore);
        mMailEditText.setOnEditorActionListener(this);

        mUserEditText.addTextChangedListener(this);
        mMailEditText.addTextChangedListener(this);

        mRestoreButton = (AFButton) findViewById(R.id.restore_password_button);
        mRestoreButton.setOnClickListener(this);

        // A stored default username is prefilled and focus moves straight to the email field;
        // otherwise the field gets the provider's username prefix and the cursor is put after it,
        // so typing continues the prefix.
        String defaultUsername = UserPrefUtils.getDefaultUsername(this);
        if (!TextUtils.isEmpty(defaultUsername)) {
            mUserEditText.setText(defaultUsername);
            mMailEditText.requestFocus();
        } else {
            mUserEditText.setText(OCCMobilityServiceProvider.getInstance().getUserNamePrefix());
            if (mUserEditText.getText() != null) {
                mUserEditText.setSelection(mUserEditText.getText().length());
            }
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mMessageTextView = (TextView) findViewById(R.id.message);

        resetPasswordTaskFragment = ResetPasswordTaskFragment.add(getSupportFragmentManager());
        if (resetPasswordTaskFragment.isRunning()) {
            onResetPasswordStart();
        }

        // Shows the soft keyboard when the window gets focus
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the button's enabled state from the current field contents on every resume.
        setChangeButtonVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MSG_VISIBILITY, mMessageTextView.getVisibility());
        outState.putCharSequence(KEY_MSG_TEXT, mMessageTextView.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, which is View.VISIBLE.
        mMessageTextView.setVisibility(savedInstanceState.getInt(KEY_MSG_VISIBILITY));
        mMessageTextView.setText(savedInstanceState.getCharSequence(KEY_MSG_TEXT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // getCurrentFocus can be null, so the keyboard is only hidden when some view has
                // focus.
                if (this.getCurrentFocus() != null) {
                    hideSoftInputFromWindow(this.getCurrentFocus());
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.restore_password_button) {

            hideSoftInputFromWindow(v);

            // Only the email format is checked here; the username is sent as read, since the
            // button is enabled only when both fields hold non-blank text.
            if (getEMail() != null && Utils.isValidEmailAddress(getEMail())) {

                resetPasswordTaskFragment.start(new String[]{getUsername(), getEMail()});
            } else {
                // The message now has text, so setLoadingShown(false) makes it visible.
                mMessageTextView.setText(R.string.reset_password_wrong);
                setLoadingShown(false);
            }
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done triggers the click only while the button is enabled, but returns true either way so
        // the action counts as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (mRestoreButton.isEnabled()) onClick(mRestoreButton);
            return true;
        }
        return false;
    }

    private void hideSoftInputFromWindow(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private String getUsername() {
        // Returns null rather than an empty string, which is why callers test for null before
        // trimming.
        return !TextUtils.isEmpty(mUserEditText.getText()) ? mUserEditText.getText().toString() : null;
    }

    private String getEMail() {
        return mMailEditText.getText().toString();
    }

    /**
     * Both trimmed values must be non-empty; a username of only spaces, for example, trims to
     * length 0 and keeps the button disabled.
     */
    private void setChangeButtonVisibility() {
        mRestoreButton.setEnabled(getUsername() != null && getUsername().trim().length() > 0
                && getEMail().trim().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit in either field, so the button tracks the input; the other two
        // watcher callbacks do nothing.
        setChangeButtonVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onResetPasswordStart() {
        // Switches to the progress bar and clears any earlier message so a stale error is not
        // shown later.
        setLoadingShown(true);
        mMessageTextView.setText(null);
    }

    @Override
    public void onResetPasswordComplete(SoapRegisterServiceResult result, ApiError error) {
        // A null result means no service answer: SERVICE_CONNECTION_FAILED gets its own message,
        // and a null or any other error gets the generic no-connectivity message.
        if (result == null) {
            if (error == null) {
                mMessageTextView.setText(R.string.no_connectivity_message);
            } else {
                switch (error) {
                    case SERVICE_CONNECTION_FAILED:
                        mMessageTextView.setText(R.string.backend_unreachable);
                        break;
                    default:
                        mMessageTextView.setText(R.string.no_connectivity_message);
                }
            }
        } else {
            // The result string is upper-cased with Locale.ROOT to match the enum constant names
            // whatever the device locale, e.g. "success" becomes SUCCESS; valueOf throws
            // IllegalArgumentException for a string that names no constant.
            RegisterResult resetPasswordResult = RegisterResult.valueOf(result.getResultString().toUpperCase(Locale.ROOT));
            switch (resetPasswordResult) {
                case SUCCESS:
                    mMessageTextView.setText(null);
                    Utils.showLongToast(this, R.string.reset_password_successfully);
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    mMessageTextView.setText(result.getErrorMsg());
                    setLoadingShown(false);
                    break;
            }
        }

        // Every path ends with the progress bar hidden and, if the message has text, the message
        // shown.
        setLoadingShown(false);
    }

    /**
     * Cross-fades between the message and the progress bar; when loading ends, a message with
     * empty text is not made visible and keeps its current visibility.
     */
    private void setLoadingShown(boolean isShown) {
        if (isShown) {
            mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mMessageTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            if (!TextUtils.isEmpty(mMessageTextView.getText().toString())) {
                mMessageTextView.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
