package com.b2b.slr.Interface;

/**
 * Receives the body of an OTP SMS from SmsReceiver.
 */
public interface SmsListener {
    void messageReceived(String messageBody);
}
