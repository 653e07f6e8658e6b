/*
 * Supplies words per field label for WordFinder; a null list from splitWords means the field is
 * absent.
 */
package com.eldetec.findnow.numberfinderapp.search;

import java.util.List;

public interface WordSource extends Comparable<WordSource> {

    enum SourceType { NUMBER, TEXT_SEPARATED, TEXT_CONTIGUOUS }

    String getName();
    String getKey();
    List<String> splitWords(String label);
}
