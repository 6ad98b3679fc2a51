/*
 * A dialog fragment that shows a title, a message and up to three buttons, and reports the pressed
 * button to an OnResultListener together with a request code and a caller-supplied cookie bundle.
 * newInstance stores every setting in the arguments bundle and makes the source fragment the
 * target; the show overloads fill in defaults and show it under TAG. The listener is the target
 * fragment when one is set, otherwise the hosting activity, and onAttach checks that the activity
 * implements the interface when there is no target. The message is a string resource id, or plain
 * text when the stored id is -1.
 */
package com.renriza.at.occapp.framework.commons.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ConfirmationDialogFragment extends DialogFragment
		implements DialogInterface.OnClickListener {
	/**
	 * Keys under which newInstance stores the dialog settings in the arguments bundle.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TEXT_MESSAGE = "text_message";
	private static final String KEY_POSITIVE_BUTTON = "positive_btn";
	private static final String KEY_NEGATIVE_BUTTON = "negative_btn";
	private static final String KEY_NEUTRAL_BUTTON = "neutral_btn";
	private static final String KEY_CANCELABLE = "cancelable";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_REQUEST_CODE = "request_code";

	/**
	 * Button texts used when 0 is passed as the positive or negative text id.
	 */
	private static final int POSITIVE_BUTTON_DEFAULT_TEXT_ID = android.R.string.yes;
	private static final int NEGATIVE_BUTTON_DEFAULT_TEXT_ID = android.R.string.no;

	public final static String TAG = "ConfirmationDialog";

	/**
	 * Each callback receives the request code and cookie exactly as they were stored in the
	 * arguments.
	 */
	public interface OnResultListener {
		void onConfirmationDialogPositiveResult(int requestCode, Bundle cookie);
		void onConfirmationDialogNegativeResult(int requestCode, Bundle cookie);
		void onConfirmationDialogNeutralResult(int requestCode, Bundle cookie);
	};

    public static ConfirmationDialogFragment newInstance(Fragment source,
                                                         int titleId,
                                                         int messageId,
                                                         int positiveBtnTextId,
                                                         int negativeBtnTextId,
                                                         int neutralBuyResource,
                                                         boolean cancelable,
                                                         int requestCode,
                                                         Bundle cookie)
    {
        // A non-null source is checked at creation rather than at click time; a null source is
        // allowed, and then the activity must implement the listener.
        if (source != null && !(source instanceof OnResultListener))
            throw new ClassCastException(source.toString() +
                " must implement ConfirmationDialogFragment.OnResultListener");

        ConfirmationDialogFragment result = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleId);
        args.putInt(KEY_MESSAGE, messageId);
        // 0 means no text was given; for example positiveBtnTextId 0 is stored as
        // android.R.string.yes.
        args.putInt(KEY_POSITIVE_BUTTON, positiveBtnTextId == 0 ?
                POSITIVE_BUTTON_DEFAULT_TEXT_ID : positiveBtnTextId);
        args.putInt(KEY_NEGATIVE_BUTTON, negativeBtnTextId == 0 ?
                NEGATIVE_BUTTON_DEFAULT_TEXT_ID : negativeBtnTextId);
        // The neutral button has no default; 0 means no neutral button is added.
        args.putInt(KEY_NEUTRAL_BUTTON, neutralBuyResource);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putBundle(KEY_COOKIE, cookie);

        result.setArguments(args);
        // With a null source no target is set, so results go to the activity.
        result.setTargetFragment(source, requestCode);

        return result;
    }

    public static ConfirmationDialogFragment newInstance(Fragment source,
                                                         int messageId,
                                                         String textMessage,
                                                         int positiveBtnTextId,
                                                         int negativeBtnTextId,
                                                         int neutralBuyResource,
                                                         boolean cancelable,
                                                         int requestCode,
                                                         Bundle cookie)
    {
        if (source != null && !(source instanceof OnResultListener))
            throw new ClassCastException(source.toString() +
                    " must implement ConfirmationDialogFragment.OnResultListener");

        ConfirmationDialogFragment result = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        // In this variant the messageId argument is stored under KEY_TITLE, and KEY_MESSAGE holds
        // -1 as the marker that KEY_TEXT_MESSAGE holds the message.
        args.putInt(KEY_TITLE, messageId);
        args.putInt(KEY_MESSAGE, -1);
        args.putString(KEY_TEXT_MESSAGE, textMessage);
        args.putInt(KEY_POSITIVE_BUTTON, positiveBtnTextId == 0 ?
                POSITIVE_BUTTON_DEFAULT_TEXT_ID : positiveBtnTextId);
        args.putInt(KEY_NEGATIVE_BUTTON, negativeBtnTextId == 0 ?
                NEGATIVE_BUTTON_DEFAULT_TEXT_ID : negativeBtnTextId);
        args.putInt(KEY_NEUTRAL_BUTTON, neutralBuyResource);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putBundle(KEY_COOKIE, cookie);

        result.setArguments(args);
        result.setTargetFragment(source, requestCode);

        return result;
    }

	public static void show(FragmentManager fm,
	                        int titleId,
							int messageId,
							int positiveBtnTextId,
							int negativeBtnTextId,
							int neutralBuyResource,
							boolean cancelable,
							int requestCode,
							Bundle cookie)
	{
		// The FragmentManager overloads pass a null source, so the hosting activity receives the
		// result.
		ConfirmationDialogFragment.newInstance(null /* source */, titleId, messageId,
                positiveBtnTextId, negativeBtnTextId, neutralBuyResource, cancelable, requestCode, cookie)
				.show(fm, TAG);
	}

    public static void show(Fragment source,
                            int titleId,
                            int messageId,
                            int positiveBtnTextId,
                            int negativeBtnTextId,
                            int neutralBuyResource,
                            boolean cancelable,
                            int requestCode,
                            Bundle cookie)
    {
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(source, titleId, messageId,
                positiveBtnTextId, negativeBtnTextId, neutralBuyResource, cancelable, requestCode, cookie);
        // Nothing is shown when source.getFragmentManager() returns null.
        if (source.getFragmentManager() != null) {
            fragment.show(source.getFragmentManager(), TAG);
        }
    }

    public static void show(Fragment source,
                            int titleId,
                            String messageText,
                            int positiveBtnTextId,
                            int negativeBtnTextId,
                            boolean cancelable,
                            int requestCode,
                            Bundle cookie)
    {
        // The text-message variant never adds a neutral button.
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(source, titleId, messageText,
                positiveBtnTextId, negativeBtnTextId, 0, cancelable, requestCode, cookie);
        if (source.getFragmentManager() != null) {
            fragment.show(source.getFragmentManager(), TAG);
        }
    }


	public static void show(FragmentManager fm,
	                        int titleId,
							int messageId,
							int positiveBtnTextId,
							int negativeBtnTextId,
							boolean cancelable,
							int requestCode,
							Bundle cookie)
	{
		ConfirmationDialogFragment.newInstance(null /* source */, titleId, messageId,
                positiveBtnTextId, negativeBtnTextId, 0, cancelable, requestCode, cookie)
                .show(fm, TAG);
	}

    public static void show(Fragment source,
                            int titleId,
                            int messageId,
                            int positiveBtnTextId,
                            int negativeBtnTextId,
                            boolean cancelable,
                            int requestCode,
                            Bundle cookie)
    {
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(source, titleId, messageId,
                positiveBtnTextId, negativeBtnTextId, 0, cancelable, requestCode, cookie);
        if (source.getFragmentManager() != null) {
            fragment.show(source.getFragmentManager(), TAG);
        }
    }


	public static void show(FragmentManager fm,
	                        int titleId,
							int messageId,
							boolean cancelable,
							int requestCode,
							Bundle cookie)
	{
		// Passing 0 for all three button ids gives the yes/no default texts and no neutral button.
		ConfirmationDialogFragment.newInstance(null /* source */, titleId, messageId,
                0, 0, 0, cancelable, requestCode, cookie)
                .show(fm, TAG);
	}

    public static void show(Fragment source,
                            int titleId,
                            int messageId,
                            boolean cancelable,
                            int requestCode,
                            Bundle cookie)
    {
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance(source, titleId, messageId,
                0, 0, 0, cancelable, requestCode, cookie);
        if (source.getFragmentManager() != null) {
            fragment.show(source.getFragmentManager(), TAG);
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Without a target fragment, the activity is the only possible listener, so it must
        // implement the interface.
        if (getTargetFragment() == null && !(activity instanceof OnResultListener))
            throw new ClassCastException(activity.toString() +
                    " must implement ConfirmationDialogFragment.OnResultListener");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		int titleResourceId = getArguments().getInt(KEY_TITLE);
		int messageResourceId = getArguments().getInt(KEY_MESSAGE);
		// The text message is read only when the -1 marker is stored; otherwise it stays empty and
		// is not used.
		String textMessage = messageResourceId == -1 ?
                getArguments().getString(KEY_TEXT_MESSAGE) : "";
		int positiveBtnTextResourceId = getArguments().getInt(KEY_POSITIVE_BUTTON);
		int negativeBtnTextResourceId = getArguments().getInt(KEY_NEGATIVE_BUTTON);
		int neutralBtnTextResourceId = getArguments().getInt(KEY_NEUTRAL_BUTTON);
		boolean cancelable = getArguments().getBoolean(KEY_CANCELABLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(titleResourceId)
				.setPositiveButton(positiveBtnTextResourceId, this);

        if (messageResourceId != -1)
		    builder.setMessage(messageResourceId);
        else
            builder.setMessage(textMessage);

		// Since 0 becomes the default text, -1 is the way to hide the negative button; for example
		// negativeBtnTextId -1 is stored as -1 and no button is added.
		if (negativeBtnTextResourceId != -1)
			builder.setNegativeButton(negativeBtnTextResourceId, this);
		if (neutralBtnTextResourceId != 0)
			builder.setNeutralButton(neutralBtnTextResourceId, this);

		// Cancelable is set on the fragment, which applies it to the dialog it shows.
		setCancelable(cancelable);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bundle cookie = getArguments().getBundle(KEY_COOKIE);
        int requestCode = getArguments().getInt(KEY_REQUEST_CODE);

        // The cast relies on the listener checks in newInstance and onAttach; getActivity() is
        // null when detached, which the null checks below handle.
        OnResultListener listener = (OnResultListener) ((getTargetFragment() != null) ?
                getTargetFragment() : getActivity());

		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Positive and neutral clicks dismiss before the callback; the negative branch
				// relies on the AlertDialog closing itself after a button press.
				dismiss();
				if (listener != null) {
					listener.onConfirmationDialogPositiveResult(requestCode, cookie);
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    listener.onConfirmationDialogNegativeResult(requestCode, cookie);
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                dismiss();
                if (listener != null) {
                    listener.onConfirmationDialogNeutralResult(requestCode, cookie);
                }
                break;
		}
	}

}
