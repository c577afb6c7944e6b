// Stand-in for an outside class that no registry serves: a user name and password.
package com.google.android.gms.internal.firebase_auth_api;

public final class r0_2 {
    public final String username;
    public final String password;

    public r0_2(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
