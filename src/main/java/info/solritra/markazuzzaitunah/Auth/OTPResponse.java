package info.solritra.markazuzzaitunah.Auth;

/**
 * Body of the otp_send reply. Callers only check that a body arrived; the OTP itself goes out by
 * another channel.
 */
public class OTPResponse {
    /**
     * Stays null when the reply has no message key.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
