package com.elvinor.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Collection of available modules */
public abstract class ModuleFactory {
    /*
     * Each builds the part of a module that its card edits; ReportHandler.updateModule merges it
     * into the stored module. The parameter names are those of the generated interface: see the
     * card that calls each for what it passes.
     */
    private static ReportModule module(long id, String type, BaseData data) {
        return new ReportModule(id, type, "", true, data);
    }

    private static HashMap<Integer, TextData> texts(HashMap<Integer, String> items) {
        HashMap<Integer, TextData> texts = new HashMap<>();
        for (java.util.Map.Entry<Integer, String> item : items.entrySet()) {
            texts.put(item.getKey(), new TextData(item.getValue()));
        }
        return texts;
    }

    /**
     * Each factory method only forwards to its native counterpart. The native library must already
     * be loaded, or the call throws UnsatisfiedLinkError. Java lets the boxed Long parameters be
     * null.
     */
    public static ReportModule paragraph(long id, String data, Long authorId)
    {
        return module(id, ReportModule.PARAGRAPH, new BaseData(new ParagraphData(new TextData(data), false, new NumericData(authorId), null), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule chapter(long id, String data, Long lastEditDate, boolean draft)
    {
        return module(id, ReportModule.CHAPTER, new BaseData(null, new ParagraphData(new TextData(data), draft, new NumericData(lastEditDate), null), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule comment(long id, String data)
    {
        return module(id, ReportModule.COMMENT, new BaseData(null, null, null, null, null, null, null, new CommentData(new TextData(data)), null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule player(long id, long teamId, String shorName, String fullname, ArrayList<String> positions, Long stealth)
    {
        return module(id, ReportModule.PLAYER, new BaseData(null, null, null, null, null, null, new PlayerData(teamId, positions, new NumericData(stealth), fullname, 0, null, new TextData(shorName)), null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule market(long id, String currency, Long tag, Long value, String key)
    {
        return module(id, ReportModule.MARKET, new BaseData(null, null, null, new MarketData(new TextData(currency), new NumericData(value), new TextData(key), new NumericData(tag), null), null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule opinions(long id, String tid, Long cdt, boolean tag)
    {
        return module(id, ReportModule.OPINIONS, new BaseData(null, null, null, null, new OpinionData(tid, new NumericData(cdt), tag), null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule proscons(long id, HashMap<Integer, String> title, HashMap<Integer, String> mdt)
    {
        return module(id, ReportModule.PROSCONS, new BaseData(null, null, null, null, null, new ProConsData(texts(title), texts(mdt)), null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule commentTags(long id, String data, ArrayList<String> states)
    {
        return module(id, ReportModule.COMMENT_TAGS, new BaseData(null, null, null, null, null, null, null, null, new CommentTagsData(new TextData(data), states), null, null, null, null, null, null, null, null));
    }

    public static ReportModule diagram(long id, String mtd, String style)
    {
        return module(id, ReportModule.DIAGRAM, new BaseData(null, null, new DiagramData(0, null, null, null, false, new TextData(mtd), new TextData(style), null, null, 0), null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule pes(long id, ArrayList<String> positions)
    {
        return module(id, ReportModule.PLAYER_SUMMARY, new BaseData(null, null, null, null, null, null, null, null, null, null, null, new PlayerEntitySummaryData(positions, 0), null, null, null, null, null));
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
