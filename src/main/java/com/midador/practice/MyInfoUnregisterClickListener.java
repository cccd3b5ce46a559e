/*
 * OK handler of BTMyInfoActivity's remove-account dialog: it checks the typed email, then the
 * password, showing a toast and stopping at the first failure, and only a passing form reaches
 * requestUnregister.
 */
package com.midador.practice;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

class MyInfoUnregisterClickListener implements View.OnClickListener {
    final BTMyInfoActivity activity;
    /**
     * Views are read at each click, so a retry after a toast sees the corrected text.
     */
    final EditText emailInput;
    final EditText passwordInput;

    MyInfoUnregisterClickListener(final BTMyInfoActivity activity, final EditText emailInput, final EditText passwordInput){
        this.activity = activity;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(View v) {
        // Email is trimmed and only checked for being non-empty; the password is taken untrimmed.
        String email = emailInput.getText().toString().trim();
        // Whitespace alone trims to empty and is refused with input_email.
        if(email.length() == 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.input_email, Toast.LENGTH_SHORT).show();
        }
        else {
            String pw = passwordInput.getText().toString();
            // Accepts 6 to 20 characters inclusive; 5 or 21 is rejected with a toast.
            if(pw == null || pw.length() < 6 || pw.length() > 20) {
                Toast.makeText(activity.getApplicationContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
            }
            else {
                // Dialog stays open when the request returns false, leaving the entered values in
                // place.
                if(activity.requestUnregister(email, pw)) {
                    activity.dialog.dismiss();
                }
            }
        }
    }
}
