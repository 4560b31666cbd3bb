package com.google.android.gms.location;

/** Stand-in for Play services' request for one current fix. */
public final class CurrentLocationRequest {
    int priority;
    long maxUpdateAgeMillis;

    public static final class Builder {
        private final CurrentLocationRequest request = new CurrentLocationRequest();

        public Builder setPriority(int priority) {
            request.priority = priority;
            return this;
        }

        public Builder setMaxUpdateAgeMillis(long maxUpdateAgeMillis) {
            request.maxUpdateAgeMillis = maxUpdateAgeMillis;
            return this;
        }

        /**
         * Returns the held request itself; Play services builds a new one on each call.
         */
        public CurrentLocationRequest build() {
            return request;
        }
    }
}
