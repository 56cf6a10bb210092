/*
 * Stand-in for Facebook Account Kit (com.facebook.accountkit), a sign-in service that is not
 * rebuilt here. The app signs in with its own server; logging out of Account Kit has nothing to do.
 */
package com.facebook.accountkit;

public final class AccountKit {
    private AccountKit() {
    }

    public static void logOut() {
    }
}
