/*
 * Checks a keypad word search: sources whose fields hold words are added to a WordFinder with a
 * type per field label. Digit strings are then searched, and each result is checked for its
 * source, its field label and the character positions its digits matched. setUp builds a finder
 * over two contacts that each have a text name and a number. One test builds its own finder in
 * which all four fields are separated text.
 */
package com.eldetec.findnow.numberfinderapp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WordFinderTest {

    private WordFinder finder;

    /**
     * The whole name goes into the "name" field as one word. The finder is left to split it, which
     * the second-word match below depends on.
     */
    private static WordSource contact(String name, String number) {
        return source(name, "name", name, "number", number);
    }

    /** A source with one word in each of the given fields and none in the others. */
    private static WordSource source(final String name, final String... labelsAndWords) {
        // getKey always answers null. compareTo orders sources by name alone, and the last test's
        // expected order, Anna before Bee, matches that ordering.
        return new WordSource() {
            public String getName() {
                return name;
            }

            public String getKey() {
                return null;
            }

            public List<String> splitWords(String label) {
                // The varargs alternate label and word, so the loop steps by two and reads the
                // word at i + 1.
                for (int i = 0; i < labelsAndWords.length; i += 2) {
                    if (labelsAndWords[i].equals(label)) {
                        return Arrays.asList(labelsAndWords[i + 1]);
                    }
                }
                // Any field this source was not given answers null rather than an empty list.
                return null;
            }

            public int compareTo(WordSource other) {
                return name.compareTo(other.getName());
            }
        };
    }

    @Before
    public void setUp() {
        finder = new WordFinder(WordFinder.Keypad.NUMBER_KEYPAD);
        // LinkedHashMap keeps the labels in the order they are put in.
        LinkedHashMap<String, WordSource.SourceType> types = new LinkedHashMap<>();
        types.put("name", WordSource.SourceType.TEXT_SEPARATED);
        types.put("number", WordSource.SourceType.NUMBER);
        finder.setSourceTypes(types);
        finder.addSource(contact("John Smith", "+919876543210"));
        finder.addSource(contact("Alice Brown", "02212345678"));
    }

    private List<SearchResult> search(String digits) {
        return new ArrayList<>(finder.search(digits));
    }

    @Test
    public void typedDigitsMatchNamesFromAnyWordAndHighlightTheirLetters() {
        // On the keypad J=5, o=6, h=4 and n=6, so "5646" spells John and marks characters 0 to 3
        // of "John Smith".
        List<SearchResult> byFirstName = search("5646");
        assertEquals(1, byFirstName.size());
        assertEquals("John Smith", byFirstName.get(0).getSource().getName());
        assertEquals(Arrays.asList(0, 1, 2, 3), byFirstName.get(0).getDigits());

        // "76484" spells Smith (S=7, m=6, i=4, t=8, h=4). It starts after "John " at index 5, so
        // the matched positions are 5 to 9 of the whole name.
        List<SearchResult> bySecondWord = search("76484");
        assertEquals("name", bySecondWord.get(0).getLabel());
        assertEquals(Arrays.asList(5, 6, 7, 8, 9), bySecondWord.get(0).getDigits());
    }

    @Test
    public void typedDigitsMatchNumbersWithOrWithoutTheirPrefix() {
        // "98765" appears in +919876543210 only after its +91, so the number matches without its
        // country prefix.
        List<SearchResult> national = search("98765");
        assertEquals(1, national.size());
        assertEquals("number", national.get(0).getLabel());
        assertEquals("John Smith", national.get(0).getSource().getName());
        // "2212" appears in 02212345678 only after the leading 0.
        assertEquals("Alice Brown", search("2212").get(0).getSource().getName());
    }

    @Test
    public void digitsThatSpellNobodyFindNothing() {
        // Neither name spells 0000 and neither number contains it, so the result is an empty
        // collection.
        Collection<SearchResult> none = finder.search("0000");
        assertTrue(none.isEmpty());
        // An empty digit string answers null, not an empty collection.
        assertEquals(null, finder.search(""));
    }

    @Test
    public void aSourceMatchedInTwoOfItsFieldsIsListedOnceBesideAnotherSource() {
        // Here "number" is also typed as separated text, so "2345" is searched as a word.
        WordFinder fields = new WordFinder(WordFinder.Keypad.NUMBER_KEYPAD);
        LinkedHashMap<String, WordSource.SourceType> types = new LinkedHashMap<>();
        for (String label : new String[]{"name", "nickname", "company", "number"}) {
            types.put(label, WordSource.SourceType.TEXT_SEPARATED);
        }
        fields.setSourceTypes(types);
        // "2" is the key for A and for B. Anna matches in both her name and her number, and Bee
        // matches only in her nickname. The assertion expects Anna listed once, followed by Bee.
        fields.addSource(source("Bee", "nickname", "Bee"));
        fields.addSource(source("Anna", "name", "Anna", "number", "2345"));

        List<String> names = new ArrayList<>();
        for (SearchResult result : fields.search("2")) {
            names.add(result.getSource().getName());
        }
        assertEquals(Arrays.asList("Anna", "Bee"), names);
    }
}
