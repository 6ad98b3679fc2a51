/*
 * Collects a new account's username, email, password (entered twice) and optionally a birth date,
 * checks them locally, and submits them through RegisterUserTaskFragment. onRegister runs the
 * checks in a fixed order and stops at the first failure with a toast. The fragment reports back
 * through onRegisterUserStart and onRegisterUserComplete, which toggle the progress view. A
 * success shows a dialog that finishes the activity when dismissed, and a failure shows a toast.
 * The provider's password-criteria flag decides both whether the hint text is shown and which
 * values are sent.
 */
package com.renriza.at.occapp.framework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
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

/**
 * The result is set to RESULT_OK on success and RESULT_CANCELED on a reported failure, so the
 * caller can tell them apart.
 */
public class RegisterUserActivity extends BaseActivity implements RegisterUserTaskFragment.OnRegisterUserListener {

    /**
     * Bundle keys that carry the message view's visibility and text across recreation.
     */
    private static final String KEY_MSG_VISIBILITY = "msg_visibility";
    private static final String KEY_MSG_TEXT = "msg_text";

    private EditText mUserEditText;
    private EditText mMailEditText;
    private EditText mNewPasswordEditText;
    private EditText mRepNewPasswordEditText;
    private ProgressBar mProgressBar;
    private TextView mMessageTextView;
    private DatePicker birthDatePicker;

    private RegisterUserTaskFragment registerUserTaskFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        mUserEditText = (EditText) findViewById(R.id.username_register);
        mMailEditText = (EditText) findViewById(R.id.email_register);

        birthDatePicker = (DatePicker) findViewById(R.id.register_birthdate_picker);


        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_register);
        mRepNewPasswordEditText = (EditText) findViewById(R.id.rep_new_password_register);
        mProgressBar = (ProgressBar) findViewById(R.id.register_progress_bar);
        mMessageTextView = (TextView) findViewById(R.id.register_message);

        TextView passwordCriteriaText = ((TextView) findViewById(R.id.pw_criteria));
        if (OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()) {
            passwordCriteriaText.setText(OCCMobilityServiceProvider.getInstance().getPasswordCriteriaHint());
            passwordCriteriaText.setVisibility(View.VISIBLE);
        } else {
            passwordCriteriaText.setVisibility(View.GONE);
        }

        // If the fragment reports a registration already running, the progress view is shown
        // again, because its start callback will not come again.
        registerUserTaskFragment = RegisterUserTaskFragment.add(getSupportFragmentManager());
        if (registerUserTaskFragment.isRunning()) {
            onRegisterUserStart();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        // Runs after onCreate, so the saved visibility replaces whatever onCreate left on the
        // message view.
        mMessageTextView.setVisibility(savedInstanceState.getInt(KEY_MSG_VISIBILITY));
        mMessageTextView.setText(savedInstanceState.getCharSequence(KEY_MSG_TEXT));
    }

    /**
     * return true if the string from the input field matches the regex
     */
    public boolean validatePassword(String pwd){
        String pattern = OCCMobilityServiceProvider.getInstance().getPasswordCriteria();
        // A null pattern accepts any password. String.matches needs the whole string to match; for
        // example, the pattern ".{8,}" rejects "abc".
        return pattern == null || pwd.matches(pattern);
    }


    /**
     *  get username from the @+id/username_register input-field
     */
    private String getUsername(){
        // An empty field gives null, which TextUtils.isEmpty in onRegister treats as missing.
        return TextUtils.isEmpty(mUserEditText.getText().toString()) ? null : mUserEditText.getText().toString();
    }

    /**
     *  get email from the @+id/email_register input-field
     */
    private String getEMail(){
        return mMailEditText.getText().toString();
    }

    /**
     * get the password from the @+id/new_password_register input-field
     */
    private String getNewPassword(){
        return mNewPasswordEditText.getText().toString();
    }

    /**
     *  get the password from the @+id/rep_new_password_register input-field
     */
    private String getRepNewPassword(){
        return mRepNewPasswordEditText.getText().toString();
    }

    /**
     * @return the selected birth date
     */
    private Date getBirthDate(){
        // DatePicker and Calendar both count months from 0, so the month passes through unchanged.
        // The time of day stays at the current time, and the yyyy-MM-dd format in onRegister drops
        // it.
        int day = birthDatePicker.getDayOfMonth();
        int month = birthDatePicker.getMonth();
        int year = birthDatePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // For example, year 1990, month 4 and day 12 give a date that formats as "1990-05-12".
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRegisterUserStart() {
        setLoadingShown(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRegisterUserComplete(SoapRegisterServiceResult registerServiceResult, ApiError apiError) {
        // A null result means no server answer: a failed service connection gets the
        // backend-unreachable toast, and every other case, including a null error, gets the
        // no-connectivity toast.
        if (registerServiceResult == null) {
            if (apiError == null) {
                Utils.showLongToast(this, R.string.no_connectivity_message);
            }
            else {
                switch (apiError) {
                    case SERVICE_CONNECTION_FAILED:
                        Utils.showLongToast(this, R.string.backend_unreachable);
                        break;
                    default:
                        Utils.showLongToast(this, R.string.no_connectivity_message);
                }
            }
        } else {
            // The result string is upper-cased to match the constant names. An unknown string
            // is treated as a failure.
            RegisterResult registerResult;
            try {
                registerResult = RegisterResult.valueOf(registerServiceResult.getResultString().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                registerResult = RegisterResult.FAIL;
            }

            switch (registerResult) {
                case SUCCESS:

                    // The result is set before the dialog, and the activity finishes only when the
                    // user taps OK.
                    setResult(Activity.RESULT_OK);

                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.register_registration));
                    alertDialog.setMessage(getResources().getString(R.string.register_user_successfully));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                    );
                    alertDialog.show();
                    break;
                case FAIL:
                    setResult(Activity.RESULT_CANCELED);

                    // Only the exact server text "Invalid user data" maps to the specific
                    // user-data toast; any other text, or no text, gets the general failure toast.
                    if(registerServiceResult != null && !TextUtils.isEmpty(registerServiceResult.getErrorMsg())) {
                        final String errorMessage = registerServiceResult.getErrorMsg();
                        if (errorMessage.equals("Invalid user data")) {
                            Utils.showLongToast(this, R.string.register_userdata_wrong);
                        } else {
                            Utils.showLongToast(this, R.string.register_failed);
                        }
                    } else {
                        Utils.showLongToast(this, R.string.register_failed);
                    }
                    break;
            }
            setLoadingShown(false);
        }
        setLoadingShown(false);
    }

    /**
     * Turning loading off shows the message view again only if it holds text; it never hides a
     * message.
     */
    private void setLoadingShown(boolean on) {
        if (on) {
            mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mMessageTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            if(!TextUtils.isEmpty(mMessageTextView.getText().toString())) {
                mMessageTextView.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     *  called if register button is clicked
     */
    public void onRegister(View view) {
        // Checks run in order: username, email, both password fields present, email format, the
        // two passwords equal, then complexity. Only the first failure is reported.
        if(TextUtils.isEmpty(getUsername())) {
            Utils.showLongToast(this, R.string.register_username_missing);
        } else if (TextUtils.isEmpty(getEMail())) {
            Utils.showLongToast(this, R.string.register_email_missing);
        } else if (TextUtils.isEmpty(getNewPassword()) || TextUtils.isEmpty(getRepNewPassword())) {
            Utils.showLongToast(this, R.string.register_password_missing);
        } else if (!Utils.isValidEmailAddress(getEMail())) {
            Utils.showLongToast(this, R.string.register_password_wrong);
            setLoadingShown(false);
        } else if (getNewPassword().compareTo(getRepNewPassword()) != 0) {
            Utils.showLongToast(this, R.string.change_password_mismatch);
            setLoadingShown(false);
        } else {
            // With criteria, the task gets four values: username, password, email and the birth
            // date formatted as yyyy-MM-dd.
            if (OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()) {
                if (validatePassword(getNewPassword())) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    String birthDate = simpleDateFormat.format(getBirthDate());

                    registerUserTaskFragment.start(new String[]{getUsername(), getNewPassword(), getEMail(), birthDate});
                } else {
                    Utils.showLongToast(this, R.string.change_password_not_matching_complexity);
                    setLoadingShown(false);
                }
            } else {
                // Without criteria, the task gets three values in this order: username, email and
                // password, and no birth date.
                registerUserTaskFragment.start(new String[]{getUsername(), getEMail(), getNewPassword()});
            }
        }
    }
}
