/*
 * The failure of a Wy request, delivered on the main thread.
 */
package com.elvinor.wybase.api;

public interface ErrCbk {
    void op(WyException e);
}
