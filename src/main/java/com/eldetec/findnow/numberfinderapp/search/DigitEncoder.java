package com.eldetec.findnow.numberfinderapp.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Keypad encoding for WordFinder. On the number pad a letter becomes its phone-key digit; slots
 * are 0-9 for the digits, 10 for '*', 11 for '#' and 12 for '+'. On a QWERTY keypad letters keep
 * their own slots (0-25), digits follow (26-35), then '*', '#' and '+' (36-38). The encoders also
 * list, for each encoded character, its index in the original word, so that matches can be
 * highlighted there.
 */
class DigitEncoder {

    private static final String KEYS = "22233344455566677778889999";
    private static final String ALT_CHARS = "*#+";

    private DigitEncoder() {
    }

    /**
     * The number itself and, for a number with a "+" or "0" prefix, the same number with that
     * prefix blanked, so that it also matches from the national part.
     */
    static List<String> numberVariants(String number) {
        List<String> variants = new ArrayList<>();
        variants.add(number);
        String trimmed = number.replaceFirst("^(\\+91|\\+|0+)", "");
        if (!trimmed.isEmpty() && trimmed.length() < number.length()) {
            variants.add(blank(number.length() - trimmed.length()) + trimmed);
        }
        return variants;
    }

    /**
     * The whole text and, for each later word of it, the text with the words before it blanked,
     * so that a search also matches from any word.
     */
    static List<String> textVariants(String text, boolean qwerty) {
        List<String> variants = new ArrayList<>();
        variants.add(text);
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i - 1) == ' ' && text.charAt(i) != ' ') {
                variants.add(blank(i) + text.substring(i));
            }
        }
        return variants;
    }

    static int numberSlot(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        int alt = ALT_CHARS.indexOf(ch);
        return alt == -1 ? -1 : 10 + alt;
    }

    static int letterSlot(char ch) {
        char lower = Character.toLowerCase(ch);
        if (lower >= 'a' && lower <= 'z') {
            return lower - 'a';
        }
        if (ch >= '0' && ch <= '9') {
            return 26 + ch - '0';
        }
        int alt = ALT_CHARS.indexOf(ch);
        return alt == -1 ? -1 : 36 + alt;
    }

    static String encodeNumber(String word, boolean altChars, List<Integer> outDigits) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            char ch = word.charAt(i);
            char lower = Character.toLowerCase(ch);
            char key;
            if (ch >= '0' && ch <= '9') {
                key = ch;
            } else if (lower >= 'a' && lower <= 'z') {
                key = KEYS.charAt(lower - 'a');
            } else if (altChars && ALT_CHARS.indexOf(ch) != -1) {
                key = ch;
            } else {
                continue;
            }
            encoded.append(key);
            outDigits.add(i);
        }
        return encoded.toString();
    }

    static String encodeLetters(String word, boolean altChars, List<Integer> outDigits) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            char ch = Character.toLowerCase(word.charAt(i));
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || (altChars && ALT_CHARS.indexOf(ch) != -1)) {
                encoded.append(ch);
                outDigits.add(i);
            }
        }
        return encoded.toString();
    }

    private static String blank(int length) {
        return new String(new char[length]).replace('\0', ' ');
    }
}
