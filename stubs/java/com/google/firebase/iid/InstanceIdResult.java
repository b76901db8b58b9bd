// Stand-in for the push-messaging instance id result (see FirebaseInstanceId).
package com.google.firebase.iid;

public class InstanceIdResult {
}
