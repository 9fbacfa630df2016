// Stand-in for Realm Java's io.realm.RealmConfiguration and its Builder: names the in-memory realm to open.
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    final String name;

    RealmConfiguration(Builder builder) {
        this.name = builder.name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
        }

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        /**
         * The schema version, modules and migration setting are all ignored here, while Realm
         * keeps them in the configuration.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
