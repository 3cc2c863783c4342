/*
 * String helpers that build SQL text by plain concatenation, with no quoting or escaping of the
 * parts.
 */
package common.text.build.helpers;

/**
 * Small helpers for building SQL text.
 */
public final class SqlStrings {

    private SqlStrings() {
    }

    public static StringBuilder newQuery(String start) {
        return new StringBuilder(start);
    }

    public static String wrap(String prefix, String body, String suffix) {
        return prefix + body + suffix;
    }

    public static void appendParts(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
    }

    public static String finishWith(StringBuilder sb, String part, String end) {
        // Appends part and then end to the same builder, which keeps them, and returns its full
        // text.
        return sb.append(part).append(end).toString();
    }
}
