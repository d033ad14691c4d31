package com.elvinor.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Collection of available modules */
public abstract class ModuleFactory {

    /**
     * Each factory method only forwards to its native counterpart. The native library must already
     * be loaded, or the call throws UnsatisfiedLinkError. Java lets the boxed Long parameters be
     * null.
     */
    public static ReportModule paragraph(long id, String data, Long authorId)
    {
        return CppProxy.paragraph(id, data, authorId);
    }

    public static ReportModule chapter(long id, String data, Long lastEditDate, boolean draft)
    {
        return CppProxy.chapter(id, data, lastEditDate, draft);
    }

    public static ReportModule comment(long id, String data)
    {
        return CppProxy.comment(id, data);
    }

    public static ReportModule player(long id, long teamId, String shorName, String fullname, ArrayList<String> positions, Long stealth)
    {
        return CppProxy.player(id, teamId, shorName, fullname, positions, stealth);
    }

    public static ReportModule market(long id, String currency, Long tag, Long value, String key)
    {
        return CppProxy.market(id, currency, tag, value, key);
    }

    public static ReportModule opinions(long id, String tid, Long cdt, boolean tag)
    {
        return CppProxy.opinions(id, tid, cdt, tag);
    }

    public static ReportModule proscons(long id, HashMap<Integer, String> title, HashMap<Integer, String> mdt)
    {
        return CppProxy.proscons(id, title, mdt);
    }

    public static ReportModule commentTags(long id, String data, ArrayList<String> states)
    {
        return CppProxy.commentTags(id, data, states);
    }

    public static ReportModule diagram(long id, String mtd, String style)
    {
        return CppProxy.diagram(id, mtd, style);
    }

    public static ReportModule pes(long id, ArrayList<String> positions)
    {
        return CppProxy.pes(id, positions);
    }

    /**
     * The only subclass, and it is private. It wraps a native handle that must be nonzero and is
     * released at most once.
     */
    private static final class CppProxy extends ModuleFactory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected here, so nativeDestroy never receives it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet ensures nativeDestroy runs at most once. This holds under concurrent
            // calls, and also when finalize runs after an explicit destroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the handle at collection if nothing released it earlier. When this runs is up
         * to the garbage collector.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native ReportModule paragraph(long id, String data, Long authorId);

        public static native ReportModule chapter(long id, String data, Long lastEditDate, boolean draft);

        public static native ReportModule comment(long id, String data);

        public static native ReportModule player(long id, long teamId, String shorName, String fullname, ArrayList<String> positions, Long stealth);

        public static native ReportModule market(long id, String currency, Long tag, Long value, String key);

        public static native ReportModule opinions(long id, String tid, Long cdt, boolean tag);

        public static native ReportModule proscons(long id, HashMap<Integer, String> title, HashMap<Integer, String> mdt);

        public static native ReportModule commentTags(long id, String data, ArrayList<String> states);

        public static native ReportModule diagram(long id, String mtd, String style);

        public static native ReportModule pes(long id, ArrayList<String> positions);

        private native void nativeDestroy(long nativeRef);
    }
}
