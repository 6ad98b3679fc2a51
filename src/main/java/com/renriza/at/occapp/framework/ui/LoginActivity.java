/*
 * Shows the sign-in form and turns a successful login into a stored session customer bound to one
 * card. The login button's state, the keyboard Done action and onLoginClicked feed credentials
 * into LoginTaskFragment. Its callbacks, onLoginStart and onLoginComplete, toggle the progress
 * view and either show an error or start GetTagListTaskFragment. The card list then either fails
 * the login, picks the only card, or lets the user choose one in CardNumberDialog. onCardChosen
 * rewrites the session customer with that card's tag and finishes with RESULT_OK. The message text
 * and visibility survive recreation through the saved-state bundle.
 */
package com.renriza.at.occapp.framework.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.ui.dialogs.CardNumberDialog;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.RegisterResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapCard;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogin;
import com.renriza.at.occapp.framework.io.connectors.model.User;
import com.renriza.at.occapp.framework.io.translators.soap.CustomerTranslator;
import com.renriza.at.occapp.framework.tasks.GetTagListTaskFragment;
import com.renriza.at.occapp.framework.tasks.LoginTaskFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.uicomponents.widgets.AFButton;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.UserPrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener, TextWatcher, LoginTaskFragment.OnLoginListener, GetTagListTaskFragment.OnGetTagListener, CardNumberDialog.OnChoseCardNumberListener {
    /**
     * Bundle keys for the message view's visibility and text, written in onSaveInstanceState and
     * read back in onRestoreInstanceState.
     */
    private static final String KEY_MSG_VISIBILITY = "msg_visibility";
    private static final String KEY_MSG_TEXT = "msg_text";
    /**
     * Boolean intent extra; when true, the login-later button is shown and the action bar's up
     * arrow is disabled; it defaults to false when absent.
     */
    public static final String SHOW_LOGIN_LATER_BUTTON = "showLoginLater";
    private EditText mUserNameEditText;
    private CheckBox mRememberMeCheckBox;
    private CheckBox keepSignedInCheckBox;
    private EditText mPasswordEditText;
    private ProgressBar mProgressBar;
    private TextView mMessageTextView;
    private AFButton mLoginButton;
    /**
     * Both task fragments are obtained from the support fragment manager in onCreate, and their
     * callbacks arrive through the listener interfaces this activity implements.
     */
    private LoginTaskFragment mLoginTaskFragment;
    private GetTagListTaskFragment tagListTaskFragment;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The extra defaults to false, so a caller that does not set it gets up navigation and no
        // login-later button.
        boolean showLater = getIntent().getBooleanExtra(SHOW_LOGIN_LATER_BUTTON, false);

        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.login);
            mActionBar.setDisplayHomeAsUpEnabled(!showLater);
        }

        mUserNameEditText = (EditText) findViewById(R.id.username);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        mPasswordEditText.setOnEditorActionListener(this);
        mUserNameEditText.addTextChangedListener(this);
        mPasswordEditText.addTextChangedListener(this);

        // enable/disable based on inputs
        mLoginButton = (AFButton) findViewById(R.id.login);

        // A saved username is filled in and focus goes to the password. Otherwise the provider's
        // username prefix is filled in and the cursor is moved to its end, so typing continues
        // after the prefix.
        String savedUsername = UserPrefUtils.getDefaultUsername(this);
        if (!TextUtils.isEmpty(savedUsername)) {
            mUserNameEditText.setText(savedUsername);
            mPasswordEditText.requestFocus();
        } else {
            mUserNameEditText.setText(OCCMobilityServiceProvider.getInstance().getUserNamePrefix());
            if (mUserNameEditText.getText() != null) {
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
            }
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mMessageTextView = (TextView) findViewById(R.id.message);

        mRememberMeCheckBox = (CheckBox) findViewById(R.id.remember_me);
        keepSignedInCheckBox = (CheckBox) findViewById(R.id.keep_signed_in);

        // Three cases: with stored credentials only keep-signed-in is shown; otherwise remember-me
        // is shown, preset from the saved preference, only if the provider supports remembering
        // the user; else neither is shown.
        if (OCCMobilityServiceProvider.getInstance().hasStoreCredentials()) {
            mRememberMeCheckBox.setVisibility(View.GONE);
            keepSignedInCheckBox.setVisibility(View.VISIBLE);
        } else {
            keepSignedInCheckBox.setVisibility(View.GONE);
            if (OCCMobilityServiceProvider.getInstance().hasRememberUser()){
                mRememberMeCheckBox.setVisibility(View.VISIBLE);
                boolean rememberUsername = UserPrefUtils.getRememberLogin(this);
                mRememberMeCheckBox.setChecked(rememberUsername);
            } else {
                mRememberMeCheckBox.setVisibility(View.GONE);
            }
        }

        // If the fragment reports a login already running, the progress state is shown again,
        // because no start callback will come for that request.
        mLoginTaskFragment = LoginTaskFragment.add(getSupportFragmentManager());
        if (mLoginTaskFragment.isRunning()) {
            onLoginStart();
        }
        tagListTaskFragment = GetTagListTaskFragment.add(getSupportFragmentManager());

        // Asks for the soft keyboard to be shown when the window gets focus, so the user can type
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // set the visibility of the additional buttons depending on service availibility
        setupAdditionalButtons(showLater);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the button state on each resume, since the fields may already hold text, such
        // as a prefilled username.
        setLoginButtonVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The message text and visibility are saved by hand so an error shown before recreation
        // stays visible afterwards.
        outState.putInt(KEY_MSG_VISIBILITY, mMessageTextView.getVisibility());
        outState.putCharSequence(KEY_MSG_TEXT, mMessageTextView.getText());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so it overrides the visibility that onCreate and a running
        // login left on the message view.
        mMessageTextView.setVisibility(savedInstanceState.getInt(KEY_MSG_VISIBILITY));
        mMessageTextView.setText(savedInstanceState.getCharSequence(KEY_MSG_TEXT));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden only when a view has focus, because hiding needs that
                // view's window token.
                if (getCurrentFocus() != null) {
                    hideSoftInputFromWindow(getCurrentFocus());
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The Done action is consumed even when the button is disabled, so an incomplete form
            // does nothing instead of passing the action on.
            if (mLoginButton.isEnabled()) {
                onLoginClicked(mLoginButton);
            }
            return true;
        }
        return false;
    }

    /**
     * shows the additional buttons whose service is supported
     */
    private void setupAdditionalButtons(boolean showLoginLaterButton) {
        // Buttons are only switched to visible here, never hidden, so unsupported ones keep the
        // visibility set in the layout.
        if (OCCMobilityServiceProvider.getInstance().hasChangePassword()) {
            findViewById(R.id.change_password_button).setVisibility(View.VISIBLE);
        }

        if (OCCMobilityServiceProvider.getInstance().hasResetPassword()) {
            findViewById(R.id.restore_password_button).setVisibility(View.VISIBLE);
        }

        if (OCCMobilityServiceProvider.getInstance().hasRegisterUser()) {
            findViewById(R.id.register_user_button).setVisibility(View.VISIBLE);
        }

        if (showLoginLaterButton) {
            findViewById(R.id.login_later_button).setVisibility(View.VISIBLE);
        }
    }

    private void hideSoftInputFromWindow(View view) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * get username or null
     */
    private String getUsername(){
        // An empty field gives null rather than "", which is what setLoginButtonVisibility checks
        // first.
        return TextUtils.isEmpty(mUserNameEditText.getText()) ? null : mUserNameEditText.getText().toString();
    }

    /**
     * get password
     */
    private String getPassword(){
        return mPasswordEditText.getText().toString();
    }

    /**
     * sets the login button to 'enabled' or 'disabled' depending on the text input field if valid or not
     */
    private void setLoginButtonVisibility() {
        // Both fields must have non-blank text after trimming; for example, a username of three
        // spaces leaves the button disabled.
        mLoginButton.setEnabled(getUsername() != null && getUsername().trim().length() > 0 && getPassword().trim().length() > 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable editable) {
        setLoginButtonVisibility();
    }

    /**
     * Turning loading on hides the message; turning it off shows the message again only if it has
     * text, so this never hides a message by itself.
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
            // Messages are cleared before each start, so an empty text here means no error, and
            // the view stays hidden.
            if(!TextUtils.isEmpty(mMessageTextView.getText().toString())) {
                mMessageTextView.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoginStart() {
        setLoadingShown(true);
        // Clears any old error so that ending the load later does not show it again.
        mMessageTextView.setText(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoginComplete(SoapLogin login, ApiError apiError) {
        // A null login means no server answer: a failed service connection gets the
        // backend-unreachable text, and every other case, including a null error, gets the
        // no-connectivity text.
        if (login == null) {
            if (apiError == null) {
                mMessageTextView.setText(R.string.no_connectivity_message);
            }
            else {
                switch (apiError) {
                    case SERVICE_CONNECTION_FAILED:
                        mMessageTextView.setText(R.string.backend_unreachable);
                        break;
                    default:
                        mMessageTextView.setText(R.string.no_connectivity_message);
                }
            }
            setLoadingShown(false);
        } else {
            // The server's result string is upper-cased with Locale.ROOT to match the enum
            // constant names, so "success" becomes SUCCESS regardless of the device language.
            RegisterResult registerResult = RegisterResult.valueOf(login.getLoginResult().getResultString().toUpperCase(Locale.ROOT));
            switch (registerResult) {
                case SUCCESS:

                    PrefUtils.setDidEverRun(this, true);
                    mMessageTextView.setText(null);
                    setLoadingShown(false);
                    // When a password change is required, the password field is cleared and the
                    // change-password screen opens; the tag list is not fetched, so this activity
                    // stays open.
                    if(login.isMustChangePwd()) {
                        Utils.showLongToast(this, R.string.login_mustChangePwd);
                        mPasswordEditText.setText(null);
                        startActivity(new Intent(this, ChangePasswordActivity.class));
                    } else {
                        // A successful login is not final until the customer's card tags are
                        // loaded and one is chosen.
                        updateTags();
                    }
                    break;
                case FAIL:
                default:
                    mMessageTextView.setText(login.getLoginResult().getErrorMsg());
                    setLoadingShown(false);
            }
        }
    }

    /**
     * get tag of the selected customer
     */
    private void updateTags() {
        // Prevents a second fetch while one is already in progress.
        if (!tagListTaskFragment.isRunning()) {
            tagListTaskFragment.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGettingTagStart() {
        setLoadingShown(true);
        mMessageTextView.setText(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onGettingTagComplete(List<SoapCard> cards, ApiError apiError) {
        // Progress is hidden first; the message view is shown again once an error text is set below.
        setLoadingShown(false);

        if (apiError != null) {
            switch (apiError) {
                case SERVICE_CONNECTION_FAILED:
                    mMessageTextView.setText(R.string.backend_unreachable);
                    break;
                case INVALID_SESSION:
                    Session.getInstance().clearCustomer(this);
                    mMessageTextView.setText(R.string.invalid_session);
                    break;
                default:
                    mMessageTextView.setText(R.string.no_connectivity_message);
            }
            mMessageTextView.setVisibility(View.VISIBLE);
        }

        // Runs even after an error above, so a failed fetch with no cards shows both the error
        // text and the failure dialog.
        if (cards == null || cards.size() == 0) {
            //no tags are assigned to the customer;
            // clear Session -> login has failed
            Session.getInstance().clearCustomer(this);
            // The customer is cleared and RESULT_CANCELED is set, but the activity stays open so
            // the user can try again.
            setResult(Activity.RESULT_CANCELED);

            //show an error dialog
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.login_failed));
            alertDialog.setMessage(getResources().getString(R.string.login_failed_no_cards));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            alertDialog.show();
        } else if (cards.size() == 1) {
            // A single card is taken without asking the user.
            onCardChosen(cards.get(0));
        } else if (cards.size() > 1) {
            //let the customer choose the one
            setFinishOnTouchOutside(false);
            CardNumberDialog dlg = new CardNumberDialog(this, cards, this);
            dlg.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCardChosen(SoapCard card) {
        //store the contract key at the user
        if (card != null) {
            // Converts the session customer to a User, sets the chosen card's tag as its contract
            // key, and converts it back. The name is read first and put back on the new customer.
            User user = CustomerTranslator.toUser(getApplicationContext(), Session.getInstance().getCustomer(this));
            user.setContractKey(card.getTag());
            // keep the name for the newly translated customer
            String customerName = Session.getInstance().getCustomer(this).getName();

            Customer customer = CustomerTranslator.fromUser(getApplicationContext(), user);
            if (customer != null) {
                customer.setName(customerName);
            }

            // Whether the session customer is remembered follows the remember-me box even when
            // that box is hidden.
            Session.getInstance().setCustomer(this, customer, mRememberMeCheckBox.isChecked());
            Utils.showShortToast(this, R.string.login_successfully);
        }
        // Reached even for a null card, so the activity finishes with RESULT_OK without changing
        // the session.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * called from the @id/login button
     */
    public void onLoginClicked(View view) {
        hideSoftInputFromWindow(view);
        // The request's third flag is true when either checkbox is checked; the fourth carries
        // keep-signed-in alone.
        mLoginTaskFragment.start(new LoginTaskFragment.LoginRequest[] {new LoginTaskFragment.LoginRequest(getUsername(), getPassword(), keepSignedInCheckBox.isChecked()
                || mRememberMeCheckBox.isChecked(), keepSignedInCheckBox.isChecked())});
    }

    /**
     * called if the @+id/change_password button is clicked
     */
    public void onChangePasswordClicked(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    /**
     * called if the @+id/restore_password button is clicked
     */
    public void onRestorePasswordClicked(View view) {
        // The provider's enhanced-reset flag decides which of the two restore-password screens
        // opens.
        if (OCCMobilityServiceProvider.getInstance().hasResetPasswordEnhanced()) {
            startActivity(new Intent(this, RestorePasswordEnhancedActivity.class));
        } else {
            startActivity(new Intent(this, RestorePasswordActivity.class));
        }
    }

    /**
     * called if the @+id/register_user button is clicked
     */
    public void onRegisterUserClicked(View view) {
        startActivity(new Intent(this, RegisterUserActivity.class));
    }

    /**
     * called if the @+id/login_later button is clicked
     */
    public void onLoginLaterClicked(View view){
        // Marks the app as having run, so skipping login counts like a successful one; no result
        // is set, so the caller gets the default RESULT_CANCELED.
        PrefUtils.setDidEverRun(this, true);
        finish();
    }
}
