/*
 * Declares only the response codes; the library's interface also has allowAccess and
 * processServerResponse.
 */
package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's Policy: no registry serves that library and its
 * licence server can't be had here. The stand-in LicenseChecker always refuses with NOT_LICENSED.
 */
public interface Policy {

    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int RETRY = 0x0123;
}
