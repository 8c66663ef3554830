package com.valvavo.android.model.response;

/**
 * One word of a catalog's store name; terms with the same text and flag are equal, so a set
 * keeps each once.
 */
public class SearchTerm {
    private final String term;
    private final boolean enabled;

    public SearchTerm(String term, boolean enabled) {
        this.term = term;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchTerm)) {
            return false;
        }
        SearchTerm other = (SearchTerm) o;
        return enabled == other.enabled && (term == null ? other.term == null : term.equals(other.term));
    }

    @Override
    public int hashCode() {
        return (term == null ? 0 : term.hashCode()) * 31 + (enabled ? 1 : 0);
    }
}
