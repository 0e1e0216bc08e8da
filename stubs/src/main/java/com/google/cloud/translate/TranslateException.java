// Stand-in for Google Cloud Translation's TranslateException (the cloud service can't be had).
package com.google.cloud.translate;

public class TranslateException extends RuntimeException {

    public TranslateException(String message) {
        super(message);
    }
}
