/*
 * Collects a username, an email, a new password typed twice and a birth date, checks them in order
 * in onRestorePasswordClicked, and submits them through a RegisterUserTaskFragment whose callbacks
 * drive the progress bar and the outcome. OCCMobilityServiceProvider decides whether password
 * criteria apply. With criteria, their hint is shown, the password must match the criteria
 * pattern, and four arguments including the birth date are sent; without criteria, three arguments
 * are sent. Check failures and call outcomes are reported as toasts, and success shows a dialog
 * whose OK button finishes the activity. The message view's text and visibility are saved and
 * restored when the activity is recreated.
 */
package com.renriza.at.occapp.framework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.RegisterResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.tasks.RegisterUserTaskFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RestorePasswordEnhancedActivity extends BaseActivity implements RegisterUserTaskFragment.OnRegisterUserListener {

    private static final String KEY_MSG_VISIBILITY = "msg_visibility";
    private static final String KEY_MSG_TEXT = "msg_text";

    private DatePicker birthDatePicker;
    private EditText mNewPasswordEditText;
    private EditText mUserEditText;
    private EditText mMailEditText;
    private EditText mRepNewPasswordEditText;

    private ProgressBar mProgressBar;
    private TextView mMessageTextView;

    private RegisterUserTaskFragment registerUserTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore_password_enhanced);

        mUserEditText = (EditText) findViewById(R.id.username_restore_password_enhanced);
        mMailEditText = (EditText) findViewById(R.id.email_restore_password_enhanced);
        birthDatePicker = (DatePicker) findViewById(R.id.register_birthdate_picker);

        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_restore_password_enhanced);
        mRepNewPasswordEditText = (EditText) findViewById(R.id.rep_new_password_restore_password_enhanced);
        mProgressBar = (ProgressBar) findViewById(R.id.restore_password_enhanced_progress_bar);
        mMessageTextView = (TextView) findViewById(R.id.message_restore_password_enhanced);

        TextView pwCriteria = (TextView) findViewById(R.id.pw_criteria);

        // The criteria hint is shown only when the provider reports password criteria, matching
        // the extra check done on submit.
        if (OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()) {
            pwCriteria.setText(OCCMobilityServiceProvider.getInstance()
                    .getPasswordCriteriaHint());
            pwCriteria.setVisibility(View.VISIBLE);
        } else {
            pwCriteria.setVisibility(View.GONE);
        }

        // If the fragment already reports isRunning here, onRegisterUserStart is replayed so the
        // progress bar is shown again.
        registerUserTaskFragment = RegisterUserTaskFragment.add(getSupportFragmentManager());
        if (registerUserTaskFragment.isRunning()) {
            onRegisterUserStart();
        }

        // Shows the soft keyboard when the window gets focus
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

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

        mMessageTextView.setVisibility(savedInstanceState.getInt(KEY_MSG_VISIBILITY));
        mMessageTextView.setText(savedInstanceState.getCharSequence(KEY_MSG_TEXT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (this.getCurrentFocus() != null) {
                    hideSoftInputFromWindow(this.getCurrentFocus());
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * DatePicker and Calendar both count months from zero, so the month passes through unchanged;
     * only year, month and day are set, so the time of day stays that of the moment of the call.
     */
    private Date getBirthDate() {
        int day = birthDatePicker.getDayOfMonth();
        int month = birthDatePicker.getMonth();
        int year = birthDatePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();

    }

    /**
     * Checks run in a fixed order: username, email, both password fields, email format, password
     * match, then criteria. The first one that fails shows a toast and returns without starting
     * the task.
     */
    public void onRestorePasswordClicked(View v) {

        Activity ourActivity = this;

        if (TextUtils.isEmpty(getUsername())) {

            Utils.showLongToast(ourActivity, R.string.register_username_missing);
            return;

        }

        if (TextUtils.isEmpty(getEMail())) {

            Utils.showLongToast(ourActivity, R.string.register_email_missing);
            return;

        }

        if (TextUtils.isEmpty(getNewPassword())
                || TextUtils.isEmpty(getRepNewPassword())) {

            Utils.showLongToast(ourActivity, R.string.register_password_missing);
            return;

        }

        if (Utils.isValidEmailAddress(getEMail()) == false) {

            Utils.showLongToast(ourActivity, R.string.register_password_wrong);
            setLoadingShown(false);
            return;

        }

        // compareTo returns 0 only for identical strings, so the comparison is case-sensitive:
        // "Abc1" against "abc1" counts as a mismatch.
        if (getNewPassword().compareTo(getRepNewPassword()) != 0) {

            Utils.showLongToast(ourActivity, R.string.change_password_mismatch);
            setLoadingShown(false);
            return;

        }

        if (OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()) {

            if (!validatePassword(getNewPassword())) {
                Utils.showLongToast(ourActivity, R.string.change_password_not_matching_complexity);
                setLoadingShown(false);
                return;
            }

            // The birth date is formatted with a four-digit year and zero-padded month and day,
            // separated by hyphens.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String birthDateString = dateFormat.format(getBirthDate());
            // In this array the new password comes before the email; the three-element array below
            // puts the email before the password.
            registerUserTaskFragment.start(new String[]{getUsername(), getNewPassword(), getEMail(), birthDateString});

        } else {

            registerUserTaskFragment.start(new String[]{getUsername(), getEMail(), getNewPassword()});

        }

    }

    /**
     * With no pattern, every password passes; otherwise String.matches requires the whole password
     * to match, so a pattern of "[a-z]+" rejects "abc1".
     */
    public boolean validatePassword(String password) {
        String pattern = OCCMobilityServiceProvider.getInstance().getPasswordCriteria();

        if (pattern == null) {
            return true;
        } else {
            return password.matches(pattern);
        }

    }

    private void hideSoftInputFromWindow(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private String getUsername() {
        // An empty field yields null; TextUtils.isEmpty treats null as empty, so the first submit
        // check catches it.
        return !TextUtils.isEmpty(mUserEditText.getText().toString()) ? mUserEditText
                .getText().toString() : null;
    }

    private String getEMail() {
        return mMailEditText.getText().toString();
    }

    private String getNewPassword() {
        return mNewPasswordEditText.getText().toString();
    }

    private String getRepNewPassword() {
        return mRepNewPasswordEditText.getText().toString();
    }

    @Override
    public void onRegisterUserStart() {
        // Only switches to the progress bar; the message text is not cleared here.
        setLoadingShown(true);
    }

    @Override
    public void onRegisterUserComplete(SoapRegisterServiceResult result, ApiError error) {
        // A null result means no service answer: SERVICE_CONNECTION_FAILED gets its own toast, and
        // a null or any other error gets the no-connectivity toast.
        if (result == null) {
            if (error == null) {
                Utils.showLongToast(this, R.string.no_connectivity_message);
            } else {
                switch (error) {
                    case SERVICE_CONNECTION_FAILED:
                        Utils.showLongToast(this, R.string.backend_unreachable);
                        break;
                    default:
                        Utils.showLongToast(this, R.string.no_connectivity_message);
                }
            }
        } else {
            // Upper-casing with Locale.ROOT matches the enum constant names whatever the device
            // locale; valueOf throws IllegalArgumentException for a string that names no constant.
            RegisterResult registerResult = RegisterResult.valueOf(result.getResultString().toUpperCase(Locale.ROOT));
            switch (registerResult) {
                case SUCCESS:
                    // RESULT_OK is set before the dialog appears, so it is already the result when
                    // the OK button calls finish.
                    setResult(RESULT_OK);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.restore_password_title));
                    alertDialog.setMessage(getResources().getString(R.string.restore_password_successfully));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                    break;
                // On failure, "Invalid user data" gets its own toast and any other message the
                // general failure toast.
                case FAIL:
                    setResult(RESULT_CANCELED);
                    // An empty error message also gets the general failure toast.
                    if (result == null || TextUtils.isEmpty(result.getErrorMsg())) {
                        Utils.showLongToast(this, R.string.restore_password_failed);
                    } else if (result.getErrorMsg().equals("Invalid user data")) {
                        Utils.showLongToast(this, R.string.register_userdata_wrong);
                    } else {
                        Utils.showLongToast(this, R.string.restore_password_failed);
                    }
                    break;
            }
            setLoadingShown(false);
        }

        // Reached on every path, so the progress bar is hidden even when no result came back; a
        // result value matching neither case shows no toast.
        setLoadingShown(false);
    }

    /**
     * Unlike a cross-fade, this switches visibility directly, and an empty message is set to GONE
     * when loading ends.
     */
    private void setLoadingShown(boolean isShown) {
        if (isShown) {
            mMessageTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(mMessageTextView.getText().toString())) {
                mMessageTextView.setVisibility(View.VISIBLE);
            } else {
                mMessageTextView.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
