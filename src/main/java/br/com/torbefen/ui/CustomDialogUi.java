/*
 * Wraps one title-less, non-cancelable Dialog inflated from the custom_dialog layout. It is used
 * either as an alert with a single OK button or as a yes/no confirmation that reports to a
 * CustomDialogCallback. Each dialog overload switches which button row is visible, stores the
 * title, message and callback, shows the dialog through init, and then wires the buttons. The
 * button text setters can be called afterwards and update the dialog that is already on screen.
 */
package br.com.torbefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torbefen.R;

public class CustomDialogUi {

    private Dialog 		   mDialog;
    private TextView 	   mTitleLabel;
    private TextView 	   mMessageLabel;
    private String 		   mTitle;
    private String 		   mMessage;
    private CustomDialogCallback mCallback;
    private Button 		   mYesButton;
    private Button 		   mNoButton;
    private Button 		   mOkButton;
    private LinearLayout   mAlertButtons;
    private LinearLayout   mConfirmationButtons;

    public CustomDialogUi(Context context){

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_dialog);
        // Back presses and outside taps do not close it; only the button listener or a dismiss
        // call through getDialog does.
        mDialog.setCancelable(false);

        mMessageLabel = (TextView) mDialog.findViewById(R.id.message);
        mTitleLabel = (TextView) mDialog.findViewById(R.id.title);

        mYesButton = (Button) mDialog.findViewById(R.id.yes_button);
        mNoButton  = (Button) mDialog.findViewById(R.id.no_button);
        mOkButton  = (Button) mDialog.findViewById(R.id.ok_button);

        mAlertButtons = (LinearLayout) mDialog.findViewById(R.id.alertButtons);
        mConfirmationButtons = (LinearLayout) mDialog.findViewById(R.id.confirmationButtons);
    }

    public void dialog(String title, String message){

        mAlertButtons.setVisibility(View.VISIBLE);
        // INVISIBLE hides the row but, unlike GONE, keeps its space in the layout.
        mConfirmationButtons.setVisibility(View.INVISIBLE);

        mTitle 	  = title;
        mMessage  = message;
        // Cleared so that a callback from an earlier confirmation cannot fire from this alert.
        mCallback = null;

        init();

        mOkButton.setOnClickListener(new ButtonClickListener());
    }

    public void dialog(String title, String message, CustomDialogCallback callback){

        mAlertButtons.setVisibility(View.INVISIBLE);
        mConfirmationButtons.setVisibility(View.VISIBLE);

        mTitle 	  = title;
        mMessage  = message;
        mCallback = callback;

        init();

        mYesButton.setOnClickListener(new ButtonClickListener());
        mNoButton.setOnClickListener(new ButtonClickListener());
    }

    public void setNegativeButtonText(String text){
        mNoButton.setText(text);
    }

    public void setPositiveButtonText (String text){
        mYesButton.setText(text);
    }

    private void init(){

        mTitleLabel.setText(bold(mTitle));
        mMessageLabel.setText(mMessage);
        mDialog.show();
    }

    public SpannableString bold(String s){

        SpannableString spanString = new SpannableString(s);
        // The bold span covers the whole title, from index 0 to its length.
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
        return spanString;
    }

    public Dialog getDialog(){

        return mDialog;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // In alert mode the callback is null, so the OK button only dismisses; in confirmation
            // mode the clicked button's id selects yes or no.
            if(mCallback != null && view.getId() == R.id.yes_button){
                mCallback.yes();
            }

            if(mCallback != null && view.getId() == R.id.no_button){
                mCallback.no();
            }

            // Runs after the callback for every button, so the dialog closes even when the
            // callback does not close it.
            mDialog.dismiss();
        }
    }
}
