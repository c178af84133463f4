/*
 * Ignores the public key, so a malformed key does not throw here as it does in the library.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's LicenseChecker: no registry serves that library and
 * its licence server can't be had here. It always refuses: checkAccess answers NOT_LICENSED every
 * time, whatever key, device or date.
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
