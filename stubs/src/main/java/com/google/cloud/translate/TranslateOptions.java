// Stand-in for Google Cloud Translation's TranslateOptions (the cloud service can't be had): holds the API key and hands out the stand-in Translate.
package com.google.cloud.translate;

public class TranslateOptions {

    private final String apiKey;

    private TranslateOptions(Builder builder) {
        this.apiKey = builder.apiKey;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getApiKey() {
        return apiKey;
    }

    public Translate getService() {
        return new Translate(this);
    }

    public static class Builder {
        private String apiKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions(this);
        }
    }
}
