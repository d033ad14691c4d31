package com.elvinor.wybase.api;

import java.io.ByteArrayOutputStream;

/** A binary answer. */
public interface DataCbk {
    void op(ByteArrayOutputStream out);
}
