/*
 * Checks the password field's length on every edit and updates the auth screen. It enables or dims
 * the right button and, for action 1, changes the hint in the second text view. The accepted range
 * comes from the activity's m_nMinPasswordLength and m_nMaxPasswordLength. For action 1,
 * confirmStage chooses between a length hint and the confirm prompt. Only onTextChanged does work;
 * the other two callbacks are empty.
 */
package com.evrevo.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrevo.R;

import java.util.Locale;

class PasswordTextWatcher implements TextWatcher {

    final evrevoUserAuthActivity activity;

    PasswordTextWatcher(evrevoUserAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Each change starts from a disabled, dimmed button, so only the branches that accept the
        // length need to re-enable it.
        activity.m_RightButton.setEnabled(false);
        activity.m_RightButton.setTextColor(activity.getResources().getColor(R.color.ButtonDim));
        String second_password = null;

        // A backup gives the user length hints and an upper limit. Any other action only
        // checks the minimum.
        if (evrevoUserAuthActivity.authData.getAction() == 1) {
            // With a minimum of 6, lengths 1 to 5 land here and show the formatted minimum hint,
            // or the confirm prompt during the confirm stage; the button stays disabled.
            if (s.length() > 0 && s.length() < activity.m_nMinPasswordLength) {
                second_password = String.format(Locale.getDefault(),
                        activity.getString(R.string.second_password), activity.m_nMinPasswordLength);
                if (activity.confirmStage == false) {
                    activity.m_SecondTextView.setText(second_password);
                } else {
                    activity.m_SecondTextView.setText(R.string.password_confirm);
                }
            } else if (s.length() == 0) {
                // An emptied field restores the first prompt only before the confirm stage; during
                // it the current text is left unchanged.
                if (activity.confirmStage == false) {
                    activity.m_SecondTextView.setText(R.string.first_password);
                }
            } else if (s.length() >= activity.m_nMinPasswordLength && s.length() < activity.m_nMaxPasswordLength) {
                // The minimum is inclusive and the maximum exclusive: with a minimum of 6 and a
                // maximum of 16, lengths 6 to 15 enable the button.
                if (activity.confirmStage == false) {
                    activity.m_SecondTextView.setText(R.string.third_password);
                } else {
                    activity.m_SecondTextView.setText(R.string.password_confirm);
                }
                activity.m_RightButton.setEnabled(true);
                activity.m_RightButton.setTextColor(activity.getResources().getColor(R.color.ButtonNormal));
            } else if (s.length() == activity.m_nMaxPasswordLength) {
                // A length exactly at the maximum shows the limit hint in both stages and leaves
                // the button disabled from the reset above.
                second_password = String.format(Locale.getDefault(),
                        activity.getString(R.string.fourth_password), activity.m_nMaxPasswordLength);
                activity.m_SecondTextView.setText(second_password);
            } else {
                activity.m_RightButton.setEnabled(false);
                activity.m_RightButton.setTextColor(activity.getResources().getColor(R.color.ButtonDim));
            }
        } else {
            // For other actions there is no upper bound and the hint text is never changed.
            if (s.length() >= activity.m_nMinPasswordLength) {
                activity.m_RightButton.setEnabled(true);
                activity.m_RightButton.setTextColor(activity.getResources().getColor(R.color.ButtonNormal));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
