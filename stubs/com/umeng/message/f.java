// Stand-in for the Umeng push agent (com.umeng.message, PushAgent, called here under its obfuscated
// name f), which no package registry serves. Push is an outside service: this plain stand-in has
// the members the app calls, and the alias calls do nothing more.
package com.umeng.message;

import android.content.Context;

public class f {

    private static f instance;

    private final AliasManager aliasManager = new AliasManager();

    private f() {
    }

    /** The agent of the app (PushAgent.getInstance). */
    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    /** Adds an alias of the given type for this device. */
    public void a(String alias, String type) {
    }

    /** Sets the only alias of the given type for this device. */
    public void b(String alias, String type) {
    }

    public AliasManager e() {
        return aliasManager;
    }

    /** What f.e() returns; its a() does nothing more. */
    public static class AliasManager {

        public void a() {
        }
    }
}
