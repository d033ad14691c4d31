/*
 * Callback that hands a single string value to its op method.
 */
package com.elvinor.scar.interfaces;

public interface RemoveInterface {
    void op(String value);
}
