// Stand-in for the Baidu mobads SDK (not available here): request extras.
package com.baidu.mobads.sdk.api;

public class RequestParameters {

    public static class Builder {

        public Builder addExtra(String key, String value) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
