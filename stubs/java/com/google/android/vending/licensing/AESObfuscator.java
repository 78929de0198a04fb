// Stand-in for the Google Play licensing library (com.google.android.vending.licensing.AESObfuscator).
// The stand-in policy stores nothing, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
