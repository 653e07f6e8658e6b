package com.eldetec.findnow.numberfinderapp.search;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Results are ordered by priority so that a TreeSet can hold them.
 */
@SuppressWarnings("rawtypes")
public class SearchResult implements Comparable {

    private WordSource source;
    private String word;
    private ArrayList<Integer> digits;
    private int priority;
    private int matchLength;
    private String label;
    private int index;

    @Override
    public int compareTo(@NonNull Object another) {
        return compareByPriority((SearchResult)another);
    }

    SearchResult(WordSource source, String word, ArrayList<Integer> digits, String label, int priority, int index) {
        this.source = source;
        this.word = word;
        this.digits = digits;
        this.priority = priority;
        this.label = label;
        this.index = index;
    }

    void setMatchLength(int length) {
        matchLength = length;
    }

    public WordSource getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the first matchLength digits are returned, as set by the latest search. Before any
     * search this list is empty.
     */
    public List<Integer> getDigits() {
        return digits.subList(0, matchLength);
    }

    public int compareByPriority(SearchResult another) {
        // A higher priority sorts first. Results from the same source compare as 0, so a TreeSet
        // keeps only one result per source; WordFinder gives all of a source's results one
        // priority, which keeps this order consistent.
        int sort = another.priority - priority;
        if (this.equals(another)) {
            sort = 0;
        }
        if (sort == 0) {
            sort = source.compareTo(another.source);
        }
        return sort;
    }

    @Override
    public boolean equals(Object o) {
        SearchResult other = (SearchResult) o;
        // Equality looks at the source only, so two different words from one source are equal.
        return source.equals(other.source);
    }
}
