/* Stand-in for the FancyShowCaseView library, which no registry serves: see FancyShowCaseView. */
package me.toptas.fancyshowcase;

import java.util.ArrayDeque;

/** Shows its tips one after another: the next one when the one before is dismissed. */
public class FancyShowCaseQueue {
    private final ArrayDeque<FancyShowCaseView> queue = new ArrayDeque<>();
    private FancyShowCaseView current;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public void show() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        current.setQueueListener(() -> {
            current = null;
            show();
        });
        current.show();
    }

    /** Empties the queue; the tip on screen goes too when hideCurrent. */
    public void cancel(boolean hideCurrent) {
        queue.clear();
        if (current != null && hideCurrent) {
            FancyShowCaseView shown = current;
            current = null;
            shown.setQueueListener(null);
            shown.hide();
        }
    }
}
