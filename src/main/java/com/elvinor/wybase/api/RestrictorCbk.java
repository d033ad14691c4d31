package com.elvinor.wybase.api;

import com.elvinor.wybase.model.Restrictor;

/** A sign-in that the server restricts instead of opening a session. */
public interface RestrictorCbk {
    void op(Restrictor restrictor);
}
