// Stand-in for Google Cloud Translation's Translate service (the cloud service can't be had): every call fails with TranslateException, as the real client does when the service is unreachable.
package com.google.cloud.translate;

public class Translate {

    private final TranslateOptions options;

    Translate(TranslateOptions options) {
        this.options = options;
    }

    public Translation translate(String text, TranslateOption... options) {
        String target = null;
        for (TranslateOption option : options) {
            target = option.targetLanguage;
        }
        throw new TranslateException("translation service not reachable (target " + target + ")");
    }

    public static class TranslateOption {
        private final String targetLanguage;

        private TranslateOption(String targetLanguage) {
            this.targetLanguage = targetLanguage;
        }

        public static TranslateOption targetLanguage(String targetLanguage) {
            return new TranslateOption(targetLanguage);
        }
    }
}
