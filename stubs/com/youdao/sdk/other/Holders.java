// Stand-in for the youdao ad SDK's holders (an SDK class in com.youdao.sdk.other that the project's
// ObjectFactory uses; no package registry serves it): a response holder keeps an object under a name.
package com.youdao.sdk.other;

public class Holders {

    public static class ResponseHolder {

        final Object holder;
        final String name;

        public ResponseHolder(Object holder, String name) {
            this.holder = holder;
            this.name = name;
        }
    }
}
