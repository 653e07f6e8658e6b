/*
 * Builds an in-memory index of words taken from WordSources and finds those whose keypad encoding
 * starts with a typed key sequence. addSource turns each field's words into variants, encodes them
 * into slots, and stores them in words. In digitBuckets, the nth entry holds, for each slot, the
 * indexes of words whose nth encoded character falls in that slot. search intersects these sets
 * position by position, so a word matches when its prefix follows the typed keys. setSourceTypes
 * must run before addSource, and indexing and searching lock on the instance.
 */
package com.eldetec.findnow.numberfinderapp.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeSet;

public class WordFinder {


    /**
     * Chooses the slot count per position and which DigitEncoder methods encode words and map
     * typed characters.
     */
    public enum Keypad { NUMBER_KEYPAD, QWERTY_KEYPAD }

    /**
     * Field label to encoding rule, in insertion order; its size is the highest priority a source
     * can get.
     */
    private LinkedHashMap<String,WordSource.SourceType> sourceTypes;
    /**
     * Word indexes per source name; holding a name also makes a second addSource with that name a
     * no-op.
     */
    private HashMap<String,LinkedList<Integer>> indexesBySource;
    /**
     * Grows to the length of the longest encoded word; each array is indexed by slot, and an empty
     * slot stays null.
     */
    private LinkedList<HashSet<Integer>[]> digitBuckets;
    /**
     * Every stored variant, at the index the buckets refer to.
     */
    private ArrayList<SearchResult> words;
    private Keypad keypad;

    public WordFinder(Keypad keypad) {
        indexesBySource = new HashMap<>();
        digitBuckets = new LinkedList<>();
        words = new ArrayList<>(3000);
        this.keypad = keypad;
    }

    public void setSourceTypes(LinkedHashMap<String,WordSource.SourceType> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public void addSource(WordSource source) {
        // Checked outside the lock; without source types set, sources are dropped silently.
        if (indexesBySource.containsKey(source.getName()) || sourceTypes == null) {
            return;
        }
        synchronized(this) {
            // sort first by source: all its words share one priority, so that results of one
            // source, which compare as equal, never sort on both sides of another source's results
            int priority = sourceTypes.size();
            // Starting from the label count, each label the source has no words for lowers its
            // priority by one. For example, 4 labels with 1 missing gives 3, so sources that fill
            // more fields sort ahead in results.
            for (String label : sourceTypes.keySet()) {
                if (source.splitWords(label) == null) {
                    priority--; // don't give label priority if it doesn't exist
                }
            }
            for (String label : sourceTypes.keySet()) {
                List<String> fieldWords = source.splitWords(label);
                if (fieldWords == null) {
                    continue;
                }
                // index is the word's position within its field, and every variant of that word is
                // stored with the same index.
                for (int index = 0; index < fieldWords.size(); index++) {
                    String word = fieldWords.get(index);
                    final List<String> encodedWords;
                    switch (sourceTypes.get(label)) {
                    case NUMBER:                            // the entire field can be treated as a number
                        encodedWords = DigitEncoder.numberVariants(word);
                        break;
                    case TEXT_SEPARATED:                    // field should be searched in whole and part
                        encodedWords = DigitEncoder.textVariants(word, isQwerty());
                        break;
                    case TEXT_CONTIGUOUS:                   // field should be text and treated as one word
                    default:
                        encodedWords = new ArrayList<>();
                        encodedWords.add(word);
                        break;
                    }
                    // add text variants. all get added to same array index per source/field
                    for (String stringVariant : encodedWords) {
                        addWord(stringVariant, label, source, priority, index);
                    }
                }
            }
        }
    }

    public Collection<SearchResult> search(String digits) {
        // An empty query returns null rather than an empty collection, so callers must check for
        // it.
        if (digits == null || digits.isEmpty()) {
            return null;
        }
        synchronized(this) {
            // Ordered by SearchResult.compareTo, which ranks by priority and collapses results
            // from one source into a single entry.
            Collection<SearchResult> results = new TreeSet<SearchResult>();
            // search
            HashSet<Integer> set = null;

            ListIterator<HashSet<Integer>[]> iter = digitBuckets.listIterator();
            char[] chars = digits.toCharArray();
            int len = chars.length;
            int i = 0;
            int digitsEncodedCount = 0;
            while (i < len) {
                // Typed characters without a slot are skipped without using up a position,
                // matching how indexWord skips them.
                int slot = slotFor(chars[i]);
                if (slot == -1) {
                    i++;
                    continue;
                }
                // If the query has more slotted characters than any word has positions, matching
                // stops there, and the words found so far are returned with the shorter match
                // length.
                if (iter.hasNext()) {
                    HashSet<Integer>[] bucket = iter.next();
                    // no match on this digit
                    if (bucket[slot] == null) {
                        set = null;
                        break;
                    }
                    if (set == null) {
                        // create set on first find
                        set = new HashSet<Integer>(bucket[slot]);
                    } else {
                        set.retainAll(bucket[slot]);
                    }
                    digitsEncodedCount++;
                    i++;
                }
                else {
                    break;
                }
            }

            if (set != null && !set.isEmpty()) {
                for (Integer index : set) {
                    SearchResult word = words.get(index);
                    // This writes to the stored SearchResult itself, so its match length reflects
                    // the latest search that returned it.
                    word.setMatchLength(digitsEncodedCount);
                    results.add(word);
                }
            }
            return results;
        }
    }
    /**
     * Encodes one variant and drops it when it encodes to nothing or to 100 characters or more.
     * Otherwise it appends the variant, adds it to each bucket position, and records its index
     * under the source name.
     */
    private void addWord(String stringWord, String label, WordSource source, int priority, int index) {
        ArrayList<Integer> digitWord = new ArrayList<>(stringWord.length());
        // Alternative characters are allowed only for fields typed as NUMBER.
        boolean hasAltChars = sourceTypes.get(label) == WordSource.SourceType.NUMBER;

        String word = encodeWord(stringWord, hasAltChars, digitWord);
        if (word.isEmpty() || word.length() >= 100) {
            return;
        }
        words.add(new SearchResult(source, word, digitWord, label, priority, index));
        int wordIndex = words.size() - 1;
        indexWord(word, wordIndex);

        // also store indexes
        if (!indexesBySource.containsKey(source.getName())) {
            indexesBySource.put(source.getName(), new LinkedList<Integer>());
        }
        indexesBySource.get(source.getName()).add(wordIndex);
    }
    /**
     * Positions count only characters with a slot. A missing bucket array is appended when the
     * word runs past the current end, so the list is as deep as the longest word.
     */
    private void indexWord(String word, int wordIndex) {
        // cross reference
        ListIterator<HashSet<Integer>[]> iter = digitBuckets.listIterator();
        char[] chars = word.toCharArray();
        HashSet<Integer>[] bucket;
        for (char ch : chars) {
            int slot = slotFor(ch);
            if (slot == -1) {
                // ignore characters that have no slot
                continue;
            }
            if (iter.hasNext()) {
                bucket = iter.next();
            }
            else {
                // Each position holds one set per slot: 13 on the number keypad, 39 on QWERTY.
                bucket = new HashSet[slotCount(keypad)];
                iter.add(bucket);
            }
            if (bucket[slot] == null) {
                // if no ids are stored for this digit in this slot, create the set
                bucket[slot] = new HashSet<Integer>();
            }
            bucket[slot].add(wordIndex);
        }
    }
    private int slotCount(Keypad type) {
        return type == Keypad.NUMBER_KEYPAD ? 13 : 39;
    }

    private boolean isQwerty() {
        return keypad == Keypad.QWERTY_KEYPAD;
    }

    private int slotFor(char ch) {
        return keypad == Keypad.NUMBER_KEYPAD ? DigitEncoder.numberSlot(ch) : DigitEncoder.letterSlot(ch);
    }

    /**
     * The QWERTY encoder always receives true for the alternative-character flag, whatever the
     * field type.
     */
    private String encodeWord(String stringWord, boolean hasAltChars, List<Integer> digitWord) {
        return keypad == Keypad.NUMBER_KEYPAD ?
                DigitEncoder.encodeNumber(stringWord, hasAltChars, digitWord)
                : DigitEncoder.encodeLetters(stringWord, true, digitWord);
    }
}
