/*
 * Collects a username, the old password and the new password twice, checks them locally, then
 * hands the three values to a task fragment that reports back through onChangePasswordStart and
 * onChangePasswordComplete. The submit button is enabled only while all four fields hold non-blank
 * text. This is re-checked on every text change and on resume. setLoadingShown swaps the message
 * view and the progress bar. The message text and its visibility are kept across recreation
 * through the saved state bundle. On success the screen closes with RESULT_OK.
 */
package com.renriza.at.occapp.framework.ui;

import android.app.ActionBar;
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
import com.renriza.at.occapp.framework.tasks.ChangePasswordTaskFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.uicomponents.widgets.AFButton;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.Locale;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
		TextWatcher, ChangePasswordTaskFragment.OnChangePasswordListener {

	/**
	 * Bundle keys for the message view's visibility constant and its text.
	 */
	private final static String KEY_MSG_VISIBILITY = "msg_visibility";
	private final static String KEY_MSG_TEXT = "msg_text";

	private ChangePasswordTaskFragment changePasswordTaskFragment;

	// UI references.
	private EditText mUserNameEditText;
	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mRepNewPasswordEditText;
	private AFButton mChangeButton;
	private ProgressBar mProgressBar;

	private TextView mMessageTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.change_password);
		}

		// Set up the change password form.
		mUserNameEditText = (EditText) findViewById(R.id.username_change);
		mOldPasswordEditText = (EditText) findViewById(R.id.old_password_change);
		mNewPasswordEditText = (EditText) findViewById(R.id.new_password_change);
		mRepNewPasswordEditText = (EditText) findViewById(R.id.rep_new_password_change);
		// Only the repeat field handles the keyboard action, so Done there submits the form.
		mRepNewPasswordEditText.setOnEditorActionListener(this);
		// Every field routes into afterTextChanged, which recomputes the button's enabled state.
		mUserNameEditText.addTextChangedListener(this);
		mOldPasswordEditText.addTextChangedListener(this);
		mNewPasswordEditText.addTextChangedListener(this);
		mRepNewPasswordEditText.addTextChangedListener(this);
		mChangeButton = (AFButton) findViewById(R.id.change_password_button);
		mChangeButton.setTextColor(getResources().getColor(android.R.color.white));
		mChangeButton.setOnClickListener(this);
		// preset username by default
		String defaultUsername = UserPrefUtils.getDefaultUsername(this);
		if (!TextUtils.isEmpty(defaultUsername)) {
			// With no stored default, the provider's username prefix is prefilled and the cursor
			// moved after it, so typing continues the prefix.
			mUserNameEditText.setText(defaultUsername);
		}else{
			// use username prefix as default username
			mUserNameEditText.setText(OCCMobilityServiceProvider.getInstance().getUserNamePrefix());
			if(mUserNameEditText.getText() != null){
				mUserNameEditText.setSelection(mUserNameEditText.getText().length());
			}
		}
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mMessageTextView = (TextView) findViewById(R.id.message);
		
		TextView pwCriteria = (TextView)findViewById(R.id.pw_criteria);
		// The criteria hint is shown only when the provider defines password criteria.
		if(OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()){
			pwCriteria.setText(OCCMobilityServiceProvider.getInstance().getPasswordCriteriaHint());
			pwCriteria.setVisibility(View.VISIBLE);
		}else{
			pwCriteria.setVisibility(View.GONE);
		}

		// change logic
		changePasswordTaskFragment = ChangePasswordTaskFragment.add(getSupportFragmentManager());
		// A task that reports it is still running puts the form back into its loading state.
		if (changePasswordTaskFragment.isRunning()) {
			onChangePasswordStart();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluates the enabled state, which also accounts for the prefilled username.
		setChangeButtonVisibility();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The visibility is stored as its int constant, so onRestoreInstanceState can pass it
		// straight back to setVisibility.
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
				// The keyboard is hidden before the screen closes through the home button.
				if (getCurrentFocus() != null) hideSoftInputFromWindow(getCurrentFocus());
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.change_password_button) {
			hideSoftInputFromWindow(v);
			// The trimmed new password must equal the trimmed repeated entry before anything is sent.
			if (getNewPassword() != null && getRepNewPassword() != null
							&& getNewPassword().trim().compareTo(getRepNewPassword().trim()) == 0){
				// With criteria defined, the untrimmed new password must also pass
				// validatePassword. The equality check trims both entries, so "abc " and "abc"
				// count as equal, but "abc " is what gets sent.
				if(OCCMobilityServiceProvider.getInstance().hasPasswordCriteria()){
					if(!validatePassword(getNewPassword())){
						mMessageTextView.setText(R.string.change_password_not_matching_complexity);
						setLoadingShown(false);
						return;
					}
					// The task receives username, old password and new password, in that order.
					changePasswordTaskFragment.start(new String[]{getUsername(), getOldPassword(), getNewPassword()});
				}else{
					changePasswordTaskFragment.start(new String[]{getUsername(), getOldPassword(), getNewPassword()});
				}
			}else {
				// Because the message now has text, setLoadingShown(false) makes it visible.
				mMessageTextView.setText(R.string.change_password_mismatch);
				setLoadingShown(false);
			}
		}
	}
	
	/**
	 * A null criteria string accepts any password. Otherwise the whole string must match the
	 * regex: with ".{8,}", "abc" fails and "abcdefgh" passes.
	 */
	public boolean validatePassword(String password){
		String criteria = OCCMobilityServiceProvider.getInstance().getPasswordCriteria();
		if(criteria == null){
			return true;
		}else{
			return password.matches(criteria);
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		// Done submits only while the button is enabled, but the action is consumed either way.
		if (i == EditorInfo.IME_ACTION_DONE) {
			if (mChangeButton.isEnabled()) onClick(mChangeButton);
			return true;
		}
		return false;
	}

	@Override
	public void onChangePasswordStart() {
		setLoadingShown(true);
		mMessageTextView.setText(null);
	}

	@Override
	public void onChangePasswordComplete(SoapRegisterServiceResult result, ApiError error) {
		// With no result, a null error or any error other than SERVICE_CONNECTION_FAILED gives the
		// no-connectivity message; SERVICE_CONNECTION_FAILED gives the backend-unreachable
		// message.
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
						break;
				}
			}
		} else {
			// Maps the result string to an enum constant after upper-casing it with Locale.ROOT,
			// e.g. "success" to SUCCESS. A string with no matching constant makes valueOf throw
			// IllegalArgumentException.
			final RegisterResult r = RegisterResult.valueOf(result.getResultString().toUpperCase(Locale.ROOT));
			switch (r) {
				case SUCCESS:
					mMessageTextView.setText(null);
					Utils.showLongToast(this, R.string.change_password_successfully);
					setResult(RESULT_OK);
					finish();
					break;
				default:
					// Any non-success result shows the error message supplied by the service.
					mMessageTextView.setText(result.getErrorMsg());
					setLoadingShown(false);
					break;
			}
		}
		// Runs on every path, including after finish on success.
		setLoadingShown(false);
	}

	private void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// noop
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// noop
	}

	@Override
	public void afterTextChanged(Editable editable) {
		setChangeButtonVisibility();
	}

	private String getUsername() {
		// Empty input yields null, which the enable check treats as a missing username.
		return TextUtils.isEmpty(mUserNameEditText.getText()) ? null : mUserNameEditText.getText().toString();
	}

	private String getOldPassword() {
		return mOldPasswordEditText.getText().toString();
	}

	private String getNewPassword() {
		return mNewPasswordEditText.getText().toString();
	}

	private String getRepNewPassword() {
		return mRepNewPasswordEditText.getText().toString();
	}

	/**
	 * Whitespace-only entries count as empty, so "   " in any field keeps the button disabled.
	 */
	private void setChangeButtonVisibility() {
		mChangeButton.setEnabled(getUsername() != null && getUsername().trim().length() > 0
						&& getOldPassword().trim().length() > 0
						&& getNewPassword().trim().length() > 0
						&& getRepNewPassword().trim().length() > 0);
	}

	private void setLoadingShown(boolean show) {
		if (show) {
			// Fades the message out and the progress bar in while the request is pending.
			mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

			mMessageTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mMessageTextView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mProgressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

			// An empty message stays hidden, so only the progress bar disappears.
			if (!TextUtils.isEmpty(mMessageTextView.getText().toString())) {
				mMessageTextView.setVisibility(View.VISIBLE);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
