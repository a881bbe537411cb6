/*
 * Holds one search suggestion, an id and its text. The id serves as the DataModel id, and both
 * fields decide equality and the hash.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class SuggestionDataModel implements DataModel {

    public long suggestionId;
    public String text;

    @Override
    public final long getId() {
        return suggestionId;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof SuggestionDataModel))
            return false;
        final SuggestionDataModel otherCast = (SuggestionDataModel) other;
        if (suggestionId != otherCast.suggestionId)
            return false;
        // Objects.equals lets two suggestions whose text is null compare equal.
        if (Objects.equals(text, otherCast.text) == false)
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(suggestionId, text);
    }
}
