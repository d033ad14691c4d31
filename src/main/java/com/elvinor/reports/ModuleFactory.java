/*
 * Builds ReportModule values for each kind of report card from plain Java arguments. Each public
 * factory wraps its arguments in the matching data class and places that object in one argument of
 * the BaseData constructor, leaving every other argument null. It then hands the result to module,
 * which adds the id, the type constant, an empty string and true. Nullable text and rating
 * arguments are wrapped rather than dropped, so a null rating still yields a NumericData object.
 * The nested CppProxy pairs a native handle with a once-only release step and declares native
 * methods with the same signatures as the factories.
 */
package com.elvinor.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Collection of available modules */
public abstract class ModuleFactory {
    /*
     * Each builds the part of a module that its card edits; ReportHandler.updateModule merges it
     * into the stored module.
     */
    private static ReportModule module(long id, String type, BaseData data) {
        // Every public factory funnels through here, so each module built by this class gets an
        // empty string and true as its third and fourth ReportModule arguments.
        return new ReportModule(id, type, "", true, data);
    }

    /**
     * Returns a new map with the same Integer keys and each string wrapped in TextData; for
     * example, {1:"Quick", 2:"Strong"} becomes {1:TextData("Quick"), 2:TextData("Strong")}. An
     * empty map gives an empty map, a null value becomes TextData(null), and a null map throws
     * NullPointerException at entrySet.
     */
    private static HashMap<Integer, TextData> texts(HashMap<Integer, String> items) {
        HashMap<Integer, TextData> texts = new HashMap<>();
        for (java.util.Map.Entry<Integer, String> item : items.entrySet()) {
            texts.put(item.getKey(), new TextData(item.getValue()));
        }
        return texts;
    }

    /**
     * Java lets the boxed Long parameters be null.
     */
    public static ReportModule paragraph(long id, String comment, Long rating)
    {
        // ParagraphData goes in the first BaseData argument with ratingCalculated fixed to false
        // and no attached videos. A null rating becomes NumericData(null), not a null field.
        return module(id, ReportModule.PARAGRAPH, new BaseData(new ParagraphData(new TextData(comment), false, new NumericData(rating), null), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule chapter(long id, String comment, Long rating, boolean ratingCalculated)
    {
        // Uses the same ParagraphData type as paragraph but puts it in the second BaseData
        // argument, and lets the caller set ratingCalculated.
        return module(id, ReportModule.CHAPTER, new BaseData(null, new ParagraphData(new TextData(comment), ratingCalculated, new NumericData(rating), null), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule comment(long id, String comment)
    {
        return module(id, ReportModule.COMMENT, new BaseData(null, null, null, null, null, null, null, new CommentData(new TextData(comment)), null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule player(long id, long playerId, String comment, String recommendation, ArrayList<String> positions, Long rating)
    {
        // The PlayerData report id is set to 0 and the report type to null; only the player id,
        // positions, rating, recommendation and comment come from the caller.
        return module(id, ReportModule.PLAYER, new BaseData(null, null, null, null, null, null, new PlayerData(playerId, positions, new NumericData(rating), recommendation, 0, null, new TextData(comment)), null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule market(long id, String agent, Long salary, Long value, String contractExpiration)
    {
        // Arguments are reordered for MarketData. For example, market(id, agent, 1000L, 5000L,
        // exp) gives an estimated value of 5000 and a salary of 1000. The currency is left null.
        return module(id, ReportModule.MARKET, new BaseData(null, null, null, new MarketData(new TextData(agent), new NumericData(value), new TextData(contractExpiration), new NumericData(salary), null), null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule opinions(long id, String recommendation, Long rating, boolean ratingCalculated)
    {
        // The recommendation stays a plain String, while the rating is wrapped in NumericData even
        // when it is null.
        return module(id, ReportModule.OPINIONS, new BaseData(null, null, null, null, new OpinionData(recommendation, new NumericData(rating), ratingCalculated), null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule proscons(long id, HashMap<Integer, String> pros, HashMap<Integer, String> cons)
    {
        // Both maps go through texts, so the keys are kept and the caller's own maps are not the
        // ones placed in ProConsData.
        return module(id, ReportModule.PROSCONS, new BaseData(null, null, null, null, null, new ProConsData(texts(pros), texts(cons)), null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule commentTags(long id, String comment, ArrayList<String> tags)
    {
        // Only the comment is wrapped in TextData; the tags list is passed on as given.
        return module(id, ReportModule.COMMENT_TAGS, new BaseData(null, null, null, null, null, null, null, null, new CommentTagsData(new TextData(comment), tags), null, null, null, null, null, null, null, null));
    }

    public static ReportModule diagram(long id, String title, String comment)
    {
        // Only the title and comment are filled in; DiagramData's other arguments are 0, null or
        // false.
        return module(id, ReportModule.DIAGRAM, new BaseData(null, null, new DiagramData(0, null, null, null, false, new TextData(title), new TextData(comment), null, null, 0), null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    public static ReportModule pes(long id, ArrayList<String> positions)
    {
        // PlayerEntitySummaryData gets the caller's positions and a player id of 0.
        return module(id, ReportModule.PLAYER_SUMMARY, new BaseData(null, null, null, null, null, null, null, null, null, null, null, new PlayerEntitySummaryData(positions, 0), null, null, null, null, null));
    }

    /**
     * Holds a nonzero native handle. Its static native methods share names and signatures with the
     * outer static factories, but static methods hide rather than override.
     * ModuleFactory.paragraph therefore runs the Java body above, while CppProxy.paragraph calls
     * native code.
     */
    private static final class CppProxy extends ModuleFactory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected up front, so every constructed proxy carries a handle that
            // nativeDestroy can release.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet flips the flag atomically and returns the old value, so only the first
            // call reaches nativeDestroy, whether it comes directly or from finalize. Later or
            // concurrent calls see true and do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the collector finalizes the proxy, releasing the handle if no direct destroy
         * call came first.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native ReportModule paragraph(long id, String comment, Long rating);

        public static native ReportModule chapter(long id, String comment, Long rating, boolean ratingCalculated);

        public static native ReportModule comment(long id, String comment);

        public static native ReportModule player(long id, long playerId, String comment, String recommendation, ArrayList<String> positions, Long rating);

        public static native ReportModule market(long id, String agent, Long salary, Long value, String contractExpiration);

        public static native ReportModule opinions(long id, String recommendation, Long rating, boolean ratingCalculated);

        public static native ReportModule proscons(long id, HashMap<Integer, String> pros, HashMap<Integer, String> cons);

        public static native ReportModule commentTags(long id, String comment, ArrayList<String> tags);

        public static native ReportModule diagram(long id, String title, String comment);

        public static native ReportModule pes(long id, ArrayList<String> positions);

        private native void nativeDestroy(long nativeRef);
    }
}
