/*
 * The constructor ignores both arguments, whereas the library's constructor loads the saved
 * licence state from shared preferences.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's ServerManagedPolicy: no registry serves that library
 * and its licence server can't be had here. It holds no licence state; the stand-in LicenseChecker
 * always refuses.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
