// Stand-in for the Google Play licensing library
// (com.google.android.vending.licensing.ServerManagedPolicy). It keeps no licence state.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
