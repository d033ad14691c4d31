/*
 * Declares the report operations as abstract methods and pairs them with CppProxy, a nested
 * subclass that wraps a nonzero native handle. Each proxy method forwards to a private native
 * method, passing the handle first and the caller's arguments unchanged after it. Results such as
 * Report objects, ReportEntry and id lists, PDF bytes and playlist strings come back from those
 * native methods with no Java-side processing. instance() does not build a proxy; it returns
 * whatever ReportHandlerImpl.INSTANCE holds. A proxy's native side is released at most once,
 * either by an explicit _djinni_private_destroy call or by finalize, and an AtomicBoolean decides
 * which caller does the release.
 */
package com.elvinor.reports;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ReportHandler {
    public abstract void init(AppData reportData);

    /**
     * Ids and matches are longs here, while createOffline takes the typed name and the match
     * names as strings.
     */
    public abstract Report create(String type, long templateId, long entityId, ArrayList<Long> matches);

    public abstract Report createOffline(String type, long templateId, String placeholder, ArrayList<String> matchPlaceholders);

    public abstract Report load(long id);

    public abstract Report get(long id);

    public abstract boolean remove(long id);

    public abstract Report updateModule(long reportId, ReportModule data);

    public abstract Report showModule(long reportId, long moduleId, boolean visible);

    public abstract Report setRatingCalculated(long reportId, long moduleId, boolean calculated);

    public abstract Report updateMatchPlayerReports(long matchId, ArrayList<Long> reports);

    public abstract boolean sync(long reportId);

    public abstract boolean modified(long reportId);

    public abstract boolean editable(long reportId);

    public abstract void online(boolean state);

    public abstract boolean invalidate(long reportId);

    public abstract ArrayList<Long> locallyEdited();

    public abstract Report visibility(long id, String visibility);

    public abstract ArrayList<ReportEntry> localReports(boolean editable);

    public abstract void clear();

    public abstract Report linkReport(long offlineId, long entityId, ArrayList<Long> matches);

    public abstract Report createLinked(long parentId, long playerId, long templateId);

    public abstract byte[] reportPdf(long reportId);

    /**
     * Check if report has Attachments
     */
    public abstract boolean hasAttachments(long reportId);

    /**
     * Check if report has children reports
     */
    public abstract boolean hasChildren(long reportId);

    public abstract String modulePlaylist(long reportId, long moduleId);

    public abstract String rootPlaylist(long reportId);

    /** A singleton that can be used to access the Report interface */
    public static ReportHandler instance() {
        return ReportHandlerImpl.INSTANCE;
    }

    /**
     * Private and final, so code outside ReportHandler can neither subclass nor name this type.
     * Instances reach callers only as plain ReportHandler references.
     */
    private static final class CppProxy extends ReportHandler
    {
        /**
         * Opaque native handle, fixed at construction and passed as the first argument to every
         * native call. The Java side never reads or changes it in any other way.
         */
        private final long nativeRef;
        /**
         * Starts false and flips to true on the first destroy, which limits the native release to
         * one call.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected before the field is set, so every constructed proxy
            // carries a nonzero nativeRef. The RuntimeException propagates to whoever attempted
            // the construction.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * Can be called any number of times, but only the first call reaches nativeDestroy.
         * Afterwards the proxy still holds the same nativeRef and its methods still pass it on, so
         * callers must not use a proxy once it has been destroyed.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet swaps in true and returns the previous value atomically. The first caller
            // gets false and frees the handle. Any later caller, even on another thread or from
            // finalize, gets true and skips the release.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the collector reclaims an unreferenced proxy. It releases the native side
         * first and then lets Object finalization proceed. If destroy was already called
         * explicitly, the flag makes this release a no-op.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        /**
         * Static native method returning a ReportHandler, separate from the outer instance(),
         * which reads ReportHandlerImpl.INSTANCE instead.
         */
        public static native ReportHandler instance();

        @Override
        public void init(AppData reportData)
        {
            // reportData is passed by reference with no Java-side checks, so a null value reaches
            // native_init unchanged.
            native_init(this.nativeRef, reportData);
        }
        private native void native_init(long _nativeRef, AppData reportData);

        @Override
        public Report create(String type, long templateId, long entityId, ArrayList<Long> matches)
        {
            // Arguments keep their declared order after the handle. templateId and entityId are
            // both long, so swapping them at a call site still compiles and sends the wrong ids.
            // The same holds for offlineId and entityId in linkReport, and for the three adjacent
            // longs in createLinked.
            return native_create(this.nativeRef, type, templateId, entityId, matches);
        }
        private native Report native_create(long _nativeRef, String type, long templateId, long entityId, ArrayList<Long> matches);

        @Override
        public Report createOffline(String type, long templateId, String placeholder, ArrayList<String> matchPlaceholders)
        {
            // The placeholder string and the list of match placeholders are forwarded as they are.
            // A null list goes through as null, and any handling of it happens beyond this method.
            return native_createOffline(this.nativeRef, type, templateId, placeholder, matchPlaceholders);
        }
        private native Report native_createOffline(long _nativeRef, String type, long templateId, String placeholder, ArrayList<String> matchPlaceholders);

        @Override
        public Report load(long id)
        {
            return native_load(this.nativeRef, id);
        }
        private native Report native_load(long _nativeRef, long id);

        @Override
        public Report get(long id)
        {
            return native_get(this.nativeRef, id);
        }
        private native Report native_get(long _nativeRef, long id);

        @Override
        public boolean remove(long id)
        {
            return native_remove(this.nativeRef, id);
        }
        private native boolean native_remove(long _nativeRef, long id);

        @Override
        public Report updateModule(long reportId, ReportModule data)
        {
            // The whole ReportModule is handed over. Nothing on the Java side inspects its id,
            // type, variant, visible flag or data first.
            return native_updateModule(this.nativeRef, reportId, data);
        }
        private native Report native_updateModule(long _nativeRef, long reportId, ReportModule data);

        @Override
        public Report showModule(long reportId, long moduleId, boolean visible)
        {
            // reportId and moduleId are adjacent longs, so the compiler cannot catch a swapped
            // order. The same applies to setRatingCalculated and modulePlaylist.
            return native_showModule(this.nativeRef, reportId, moduleId, visible);
        }
        private native Report native_showModule(long _nativeRef, long reportId, long moduleId, boolean visible);

        @Override
        public Report setRatingCalculated(long reportId, long moduleId, boolean calculated)
        {
            return native_setRatingCalculated(this.nativeRef, reportId, moduleId, calculated);
        }
        private native Report native_setRatingCalculated(long _nativeRef, long reportId, long moduleId, boolean calculated);

        @Override
        public Report updateMatchPlayerReports(long matchId, ArrayList<Long> reports)
        {
            return native_updateMatchPlayerReports(this.nativeRef, matchId, reports);
        }
        private native Report native_updateMatchPlayerReports(long _nativeRef, long matchId, ArrayList<Long> reports);

        @Override
        public boolean sync(long reportId)
        {
            return native_sync(this.nativeRef, reportId);
        }
        private native boolean native_sync(long _nativeRef, long reportId);

        @Override
        public boolean modified(long reportId)
        {
            return native_modified(this.nativeRef, reportId);
        }
        private native boolean native_modified(long _nativeRef, long reportId);

        @Override
        public boolean editable(long reportId)
        {
            return native_editable(this.nativeRef, reportId);
        }
        private native boolean native_editable(long _nativeRef, long reportId);

        @Override
        public void online(boolean state)
        {
            native_online(this.nativeRef, state);
        }
        private native void native_online(long _nativeRef, boolean state);

        @Override
        public boolean invalidate(long reportId)
        {
            return native_invalidate(this.nativeRef, reportId);
        }
        private native boolean native_invalidate(long _nativeRef, long reportId);

        @Override
        public ArrayList<Long> locallyEdited()
        {
            return native_locallyEdited(this.nativeRef);
        }
        private native ArrayList<Long> native_locallyEdited(long _nativeRef);

        @Override
        public Report visibility(long id, String visibility)
        {
            return native_visibility(this.nativeRef, id, visibility);
        }
        private native Report native_visibility(long _nativeRef, long id, String visibility);

        @Override
        public ArrayList<ReportEntry> localReports(boolean editable)
        {
            return native_localReports(this.nativeRef, editable);
        }
        private native ArrayList<ReportEntry> native_localReports(long _nativeRef, boolean editable);

        @Override
        public void clear()
        {
            native_clear(this.nativeRef);
        }
        private native void native_clear(long _nativeRef);

        @Override
        public Report linkReport(long offlineId, long entityId, ArrayList<Long> matches)
        {
            return native_linkReport(this.nativeRef, offlineId, entityId, matches);
        }
        private native Report native_linkReport(long _nativeRef, long offlineId, long entityId, ArrayList<Long> matches);

        @Override
        public Report createLinked(long parentId, long playerId, long templateId)
        {
            return native_createLinked(this.nativeRef, parentId, playerId, templateId);
        }
        private native Report native_createLinked(long _nativeRef, long parentId, long playerId, long templateId);

        @Override
        public byte[] reportPdf(long reportId)
        {
            // The PDF arrives as a single byte array from the native method. Nothing here streams
            // it, copies it or checks its length.
            return native_reportPdf(this.nativeRef, reportId);
        }
        private native byte[] native_reportPdf(long _nativeRef, long reportId);

        @Override
        public boolean hasAttachments(long reportId)
        {
            return native_hasAttachments(this.nativeRef, reportId);
        }
        private native boolean native_hasAttachments(long _nativeRef, long reportId);

        @Override
        public boolean hasChildren(long reportId)
        {
            return native_hasChildren(this.nativeRef, reportId);
        }
        private native boolean native_hasChildren(long _nativeRef, long reportId);

        @Override
        public String modulePlaylist(long reportId, long moduleId)
        {
            return native_modulePlaylist(this.nativeRef, reportId, moduleId);
        }
        private native String native_modulePlaylist(long _nativeRef, long reportId, long moduleId);

        @Override
        public String rootPlaylist(long reportId)
        {
            return native_rootPlaylist(this.nativeRef, reportId);
        }
        private native String native_rootPlaylist(long _nativeRef, long reportId);
    }
}
