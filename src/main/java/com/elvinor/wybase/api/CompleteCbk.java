package com.elvinor.wybase.api;

/** The end of a sign-in, a log-out or a forced log-out; e is null on success. */
public interface CompleteCbk {
    void op(boolean success, Exception e);
}
