// Stand-in for Firebase's InstanceIdResult, which no served package holds.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
