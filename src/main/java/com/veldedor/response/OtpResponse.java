/*
 * Holds a one-time-password reply with separate SMS and email OTP strings, a success flag, and a
 * numeric error code and message, read back through getters.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpResponse {

    /**
     * Either OTP string is null when its key is missing from the reply.
     */
    @Expose
    @SerializedName(value = "otp_for_sms")
    private String otpForSms;

    @Expose
    @SerializedName(value = "otp_for_email")
    private String otpForEmail;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @Expose
    @SerializedName(value = "message")
    private int message;

    public boolean getSuccess() {
        return success;
    }

    public String getOtpForSms() {
        return otpForSms;
    }

    public String getOtpForEmail() {
        return otpForEmail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }
}
