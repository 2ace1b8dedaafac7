package com.veldedor.interfaces;

/**
 * Told the code once every box of an OTP field is filled.
 */
public interface OtpCompletionListener {

    /**
     * otp is as long as the field's item count.
     */
    void onOtpCompleted(String otp);
}
