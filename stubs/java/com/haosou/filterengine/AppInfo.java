/*
 * Stand-in for the native ad-filter engine's Java front (com.haosou.filterengine; the engine runs
 * filter lists in a native JS VM that cannot load here). This small pure-Java version parses
 * Adblock-style filter lists and matches URLs against them.
 */
package com.haosou.filterengine;

public class AppInfo {
    public final String version;
    public final String applicationVersion;
    public final String locale;
    public final boolean developmentBuild;

    private AppInfo(Builder b) {
        version = b.version;
        applicationVersion = b.applicationVersion;
        locale = b.locale;
        developmentBuild = b.developmentBuild;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String version = "";
        private String applicationVersion = "";
        private String locale = "";
        private boolean developmentBuild;

        public Builder setVersion(String v) {
            version = v;
            return this;
        }

        public Builder setApplicationVersion(String v) {
            applicationVersion = v;
            return this;
        }

        public Builder setLocale(String v) {
            locale = v;
            return this;
        }

        public Builder setDevelopmentBuild(boolean v) {
            developmentBuild = v;
            return this;
        }

        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
