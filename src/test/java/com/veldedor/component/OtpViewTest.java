/*
 * Checks that the OTP view calls its completion listener each time its text reaches the full six
 * digits, whether by typing or by setText.
 */
package com.veldedor.component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtpViewTest {

    @Test
    public void tellsTheCodeOnlyOnceEveryDigitIsEntered() {
        OtpView otpView = new OtpView(RuntimeEnvironment.getApplication());
        final List<String> codes = new ArrayList<>();
        otpView.setOtpCompletionListener(codes::add);

        // Five digits are one short, so there is no call yet.
        otpView.append("12345");
        assertEquals(0, codes.size());
        otpView.append("6");
        assertEquals(List.of("123456"), codes);

        // Extra digits are cut off, and clearing does not count as a completion.
        otpView.append("7");
        assertEquals("123456", otpView.getText().toString());
        otpView.setText("");
        assertEquals(1, codes.size());

        // A full code set at once completes again, so the listener gets a second code.
        otpView.setText("654321");
        assertEquals(List.of("123456", "654321"), codes);
    }
}
