/*
 * Checks Android form fields against fixed formats, shows any failure on the widget itself through
 * setError, and returns whether the field passed. Most validators first call validateForNull,
 * which rejects blank or whitespace-only text with the "missing" message. They then match the
 * trimmed text against a whole-string regular expression and either clear the error or set the
 * "invalid" message. The class holds no state, so its methods can be called in any order. The two
 * exceptions are comparePasscode, which needs both fields to already hold integer text, and
 * validateSpinner, which judges a position the caller passes in rather than any text.
 */
package co.ralvonix.rider_safety.app;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class ValidateForm {

    public ValidateForm() {

    }

    public boolean validateEmail(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && (validateForNull(editText, missingMessage))) {
                // The pattern is compiled on every call, and matches() requires the whole trimmed
                // text to fit it.
                Pattern pattern = Pattern.compile("([\\w\\-]([\\.\\w]*[\\w])?@([\\w\\-]+\\.)+[A-Za-z]{2,})");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            // Any Throwable is caught and printed, and the method then returns false.
            t.printStackTrace();
        }
        return b_return;
    }

    public boolean validateMobile(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {
                // Exactly ten digits with no sign, spaces or separators, so "98765 43210" fails.
                Pattern pattern = Pattern.compile("\\d{10}");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validateOTP(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {
                // Six digits whose first is 1 to 9; "012345" is rejected and "123456" accepted.
                Pattern pattern = Pattern.compile("^[1-9][0-9]{5}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validatePassCode(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {
                // Four digits whose first is 1 to 9, so the accepted values run from 1000 to 9999.
                Pattern pattern = Pattern.compile("^[1-9][0-9]{3}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    /**
     * Parsing happens outside the try, so empty or non-numeric text in either field throws
     * NumberFormatException to the caller; run validatePassCode on both fields first.
     */
    public boolean comparePasscode(EditText editText, EditText confirmPassCode, String invalidMessage)  {

        Integer passcode = Integer.parseInt(editText.getText().toString().trim());
        Integer confirmPass = Integer.parseInt(confirmPassCode.getText().toString().trim());
        boolean b_return = false;
        try {
            // Values are compared as integers, not text, so "0123" and "123" would count as equal;
            // only the confirm field receives the error.
            if (passcode.equals(confirmPass)) {
                b_return = true;
                confirmPassCode.setError(null);
            } else {
                confirmPassCode.setError(invalidMessage);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    /**
     * A negative position counts as no selection; a null position fails on unboxing, is caught,
     * and returns false.
     */
    public boolean validateSpinner(Spinner spinner, Integer position, String message) {
        boolean b_return = false;
        try {
            if (position < 0) {
                // The failure is only shown when the spinner's current item view is a TextView;
                // otherwise the method still returns false but marks nothing.
                View view = spinner.getSelectedView();
                if (view != null && view instanceof TextView) {
                    spinner.requestFocus();
                    TextView selectedTextView = (TextView) view;
                    selectedTextView.setError("error");
                    selectedTextView.setTextColor(Color.RED);
                    // This replaces the displayed item text with the message, so the spinner shows
                    // the prompt in red until its view is rebound.
                    selectedTextView.setText(message);
                }
            } else {
                b_return = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    public boolean validateAadharNumber(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {

            if (editText != null && validateForNull(editText, missingMessage)) {

                // Twelve digits with a first digit from 1 to 9; grouped input such as "1234 5678
                // 9012" fails because spaces are not allowed.
                Pattern pattern = Pattern.compile("^[1-9][0-9]{11}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validatePostalCode(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {

            if (editText != null && validateForNull(editText, missingMessage)) {

                // The same six-digit rule as validateOTP: no leading zero, no spaces.
                Pattern pattern = Pattern.compile("^[1-9][0-9]{5}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validateYear(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {

                // Four digits starting with 1 or 2, so any year from 1000 to 2999 passes; the
                // range is not checked against the current date.
                Pattern pattern = Pattern.compile("^[1-2][0-9]{3}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    public boolean validateName(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {

                // Letters and whitespace with at most one dot anywhere after the first character.
                // For example, "J. K" passes, while "J..K" and "Agent 7" fail.
                Pattern pattern = Pattern.compile("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validateAddress(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {

                // The lookahead demands at least one digit somewhere in the text, and the first
                // character must be a letter or digit. After that, letters, digits, whitespace,
                // comma, dot, slash, hash and hyphen are allowed. For example, "12, Main St."
                // passes and "Main Street" fails.
                Pattern pattern = Pattern.compile("^(?=.*\\d)[A-Za-z0-9][A-Za-z0-9\\s,./#-]*$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    public boolean validateCity(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {

                // Uses the same pattern as validateName, so a city name may hold one dot but no
                // digits or hyphens.
                Pattern pattern = Pattern.compile("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }
    public boolean validateAlphaNumericOnly(EditText editText, String missingMessage, String invalidMessage) {
        boolean b_return = false;
        try {
            if (editText != null && validateForNull(editText, missingMessage)) {

                // ASCII letters and digits only, with no spaces or punctuation; trimming removes
                // outer spaces before the match.
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (matcher.matches() || !(editText.getText().toString().trim().length() > 0)) {
                    b_return = true;
                    editText.setError(null);
                } else {
                    editText.setError(invalidMessage);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

    /**
     * Every text validator above calls this first, so a blank field reports missingMessage rather
     * than invalidMessage.
     */
    public boolean validateForNull(EditText editText, String message) {
        boolean b_return = false;
        try {
            // A null message returns false without setting any error, so a validator given a null
            // missingMessage fails silently on every input.
            if (editText != null && message != null) {
                // Trimming first means text made only of spaces counts as empty.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.setError(message);
                } else {
                    b_return = true;
                    editText.setError(null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return b_return;
    }

}
