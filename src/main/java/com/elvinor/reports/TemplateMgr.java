/*
 * Declares the template manager's operations as abstract methods and gives out one shared instance
 * through instance(), which returns TemplateMgrImpl.INSTANCE. The nested CppProxy implements each
 * operation by passing its stored native handle and the arguments to a matching native method, so
 * the work happens outside Java. The proxy owns that handle and releases it through nativeDestroy,
 * either on an explicit destroy call or when the object is finalized.
 */
package com.elvinor.reports;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface for the template manager
 */
public abstract class TemplateMgr {
    /**
     * Get the singleton instance
     */
    public static TemplateMgr instance() {
        return TemplateMgrImpl.INSTANCE;
    }

    /**
     * Call to initialize the manager
     */
    public abstract void init(String token);

    /**
     * Get the recommendations
     */
    public abstract ArrayList<String> recommendations();

    /**
     * Get the templates
     */
    public abstract ArrayList<Template> get(String reportType);

    /**
     * Get template by id
     */
    public abstract Template getId(long id);

    /**
     * Get the schema used to create the templates
     */
    public abstract ArrayList<String> schema(String schema);

    public abstract void refresh();

    public abstract int ratingType();

    public abstract int unitOfMeasure();

    public abstract void clear();

    private static final class CppProxy extends TemplateMgr {
        /**
         * Set on the first destroy so the native handle is released at most once, even when both
         * the explicit destroy and finalize run or several threads call destroy together.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // A zero handle is rejected at construction, so every later native call receives a
            // non-zero reference.
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet swaps in true and returns the old value in one atomic step. Only the call
            // that finds false reaches nativeDestroy; every later call sees true and does nothing.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // Frees the native side when the proxy is collected without an explicit destroy; the
            // guard in _djinni_private_destroy makes this a no-op if destroy already ran.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void init(String apiToken) {
            native_init(this.nativeRef, apiToken);
        }

        @Override
        public ArrayList<String> recommendations() {
            return native_recommendations(this.nativeRef);
        }

        @Override
        public ArrayList<Template> get(String reportType) {
            return native_get(this.nativeRef, reportType);
        }

        @Override
        public Template getId(long id) {
            return native_getId(this.nativeRef, id);
        }

        @Override
        public ArrayList<String> schema(String token) {
            return native_schema(this.nativeRef, token);
        }

        @Override
        public void refresh() {
            native_refresh(this.nativeRef);
        }

        @Override
        public int ratingType() {
            return native_ratingType(this.nativeRef);
        }

        @Override
        public int unitOfMeasure() {
            return native_unitOfMeasure(this.nativeRef);
        }

        @Override
        public void clear() {
            native_clear(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);

        public static native TemplateMgr instance();

        private native void native_init(long _nativeRef, String apiToken);

        private native ArrayList<String> native_recommendations(long _nativeRef);

        private native ArrayList<Template> native_get(long _nativeRef, String reportType);

        private native Template native_getId(long _nativeRef, long id);

        private native ArrayList<String> native_schema(long _nativeRef, String token);

        private native void native_refresh(long _nativeRef);

        private native int native_ratingType(long _nativeRef);

        private native int native_unitOfMeasure(long _nativeRef);

        private native void native_clear(long _nativeRef);
    }
}
