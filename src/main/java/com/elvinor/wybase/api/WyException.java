package com.elvinor.wybase.api;

/** A failed request: the server's error code (else the HTTP status, or -1 without an answer). */
public class WyException extends Exception {
    private final int code;

    public WyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "WyException " + code + ": " + getMessage();
    }
}
