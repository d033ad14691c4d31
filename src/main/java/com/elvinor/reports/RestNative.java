/*
 * Declares how request results are delivered: as text via add or as bytes via addData, each keyed
 * by an int id and a success flag. set registers a RestIntf. instance() returns
 * RestNativeImpl.INSTANCE. CppProxy forwards every call to a native method with its nonzero handle
 * first, and releases that handle at most once through an AtomicBoolean check.
 */
package com.elvinor.reports;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RestNative {

    public abstract void add(int id, boolean success, String data);

    public abstract void addData(int id, boolean success, byte[] data);

    public abstract void set(RestIntf restIntf);

    /** A singleton that can be used to access the Rest interface */
    public static RestNative instance() {
        return RestNativeImpl.INSTANCE;
    }

    private static final class CppProxy extends RestNative
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The first caller sees false from getAndSet and calls nativeDestroy. Any later call,
            // explicit or from finalize, sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native RestNative instance();

        @Override
        public void add(int id, boolean success, String data)
        {
            native_add(this.nativeRef, id, success, data);
        }
        private native void native_add(long _nativeRef, int id, boolean success, String data);

        @Override
        public void addData(int id, boolean success, byte[] data)
        {
            native_addData(this.nativeRef, id, success, data);
        }
        private native void native_addData(long _nativeRef, int id, boolean success, byte[] data);

        @Override
        public void set(RestIntf restIntf)
        {
            native_set(this.nativeRef, restIntf);
        }
        private native void native_set(long _nativeRef, RestIntf restIntf);
    }
}
