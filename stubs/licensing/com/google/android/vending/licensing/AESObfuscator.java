/*
 * Ignores the salt, the application ID and the device ID, from which the library's constructor
 * derives its AES key.
 */
package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's AESObfuscator: no registry serves that library and its
 * licence server can't be had here. It is only handed to the policy and obfuscates nothing; the
 * stand-in LicenseChecker always refuses.
 */
public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
