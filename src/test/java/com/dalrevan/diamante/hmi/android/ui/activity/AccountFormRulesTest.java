/*
 * Checks the field validators of RegistrationActivity and LoginActivity one at a time. Each test
 * starts the activity, writes text straight into its EditTexts with set, calls a single validate
 * method, and reads that field's error text with error.
 */
package com.dalrevan.diamante.hmi.android.ui.activity;

import android.app.Activity;
import android.widget.EditText;

import com.dalrevan.diamante.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The local rules of the registration and login forms, one field at a time. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormRulesTest {

    @Test
    public void registrationRules() {
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        set(r, R.id.password_verify_input, "other");
        for (String[] c : new String[][]{
                {"abc1", "Password must be at least 8 characters length"},
                {"abcd-1234", "Password must contain at least a number"},
                {"12345678", "Password must contain at least a number"}}) {
            set(r, R.id.password_input, c[0]);
            assertFalse(c[0], r.validatePassword());
            assertEquals(c[1], error(r, R.id.password_input));
            assertNull("the match is checked last", error(r, R.id.password_verify_input));
            // Errors are cleared each round so the next case's error is its own.
            r.clearValidationMessages();
        }
        set(r, R.id.password_input, "abcd1234");
        set(r, R.id.password_verify_input, "abcd1234");
        assertTrue(r.validatePassword());

        // Serials of 15 and 17 characters fail, as does 16 characters ending in a dash; 16 letters
        // and digits pass.
        for (String serial : new String[]{"ABCDEF012345678", "ABCDEF01234567890", "ABCDEF012345678-"}) {
            set(r, R.id.serial_input, serial);
            assertFalse(serial, r.validateSerial());
        }
        set(r, R.id.serial_input, "ABCDEF0123456789");
        assertTrue(r.validateSerial());

        set(r, R.id.email_input, "ada@example");
        assertFalse(r.validateEmail());
        set(r, R.id.email_input, "ada@example.com");
        assertTrue(r.validateEmail());
        set(r, R.id.fullName_input, "A");
        assertTrue(r.validateFullName());
    }

    @Test
    public void loginRules() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        set(l, R.id.email_input, "bob.example.com");
        assertFalse(l.validateEmail());
        assertEquals("You must provide a valid e-mail address", error(l, R.id.email_input));
        set(l, R.id.password_input, "abcdefg");
        assertFalse(l.validatePassword());
        set(l, R.id.password_input, "abcdefgh");
        assertTrue("no digit needed to sign in", l.validatePassword());
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        // Null when the field carries no error, otherwise the error's text.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
