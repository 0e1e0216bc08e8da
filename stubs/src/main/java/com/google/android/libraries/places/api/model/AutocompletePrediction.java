// Stand-in for Google Places' AutocompletePrediction (the Places SDK is not served): one address found for a query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(secondaryText == null || secondaryText.isEmpty() ? primaryText : primaryText + ", " + secondaryText, style);
    }

    /**
     * The style spans the whole text in this stub, unlike the Places SDK, which applies it only to
     * the parts matching the query.
     */
    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (style != null && span.length() > 0) {
            span.setSpan(style, 0, span.length(), 0);
        }
        return span;
    }
}
