/*
 * Stand-in for the Simple Facebook SDK's configuration (see SimpleFacebook): it only stores.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    private String appId;
    private Permissions[] permissions;

    public static class Builder {
        private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) {
            configuration.appId = appId;
            return this;
        }

        public Builder setPermissions(Permissions[] permissions) {
            configuration.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return configuration;
        }
    }
}
