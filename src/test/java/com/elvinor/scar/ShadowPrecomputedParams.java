package com.elvinor.scar;

import android.graphics.text.LineBreakConfig;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Objects;

/**
 * Test-only, named in robolectric.properties: under Robolectric's legacy graphics a copied Paint loses its
 * text size and typeface and Paint's native comparison always says "different", so TextView refuses every
 * precomputed text (the report cards use them). The paints are left out of the check; the rest stays.
 */
@Implements(PrecomputedText.Params.class)
public class ShadowPrecomputedParams {
    @RealObject
    private PrecomputedText.Params real;

    @Implementation
    protected int checkResultUsable(TextPaint paint, TextDirectionHeuristic textDir, int strategy, int frequency,
            LineBreakConfig config) {
        if (real.getBreakStrategy() != strategy || real.getHyphenationFrequency() != frequency
                || !Objects.equals(real.getLineBreakConfig(), config)) {
            return PrecomputedText.Params.UNUSABLE;
        }
        return real.getTextDirection() == textDir ? PrecomputedText.Params.USABLE : PrecomputedText.Params.NEED_RECOMPUTE;
    }
}
