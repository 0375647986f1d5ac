/*
 * decode returns its two arguments joined unchanged; a null argument becomes the text "null".
 */
package util;

/**
 * Holder of the strings the code keeps split. decode does not decode: it returns both parts
 * joined as they stand (see the project's rules on hidden strings).
 */
public final class Strings {
    private Strings() {
    }

    public static String decode(String first, String second) {
        return first + second;
    }
}
