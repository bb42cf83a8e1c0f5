// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): holds the push token that the
// push service handed out; there is none until one is handed to FirebaseInstanceIdService.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, or null while none has been handed out. */
    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
