package ghesar;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a distinguished name such as {@code CN=Ion Popescu, O="Org, SRL"} into its attributes.
 * Commas inside quotes or behind a backslash stay in the value; the first value of a type wins.
 */
public final class DNParser {

    /**
     * Keys are the attribute types trimmed and upper-cased; values are trimmed and lose their
     * quotes.
     */
    private final Map<String, String> values = new HashMap<>();

    public DNParser(final String dn) {
        final StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            final char c = dn.charAt(i);
            // A backslash copies the next character as is, so "\," stays in the value. A backslash
            // at the very end is kept as an ordinary character.
            if (c == '\\' && i + 1 < dn.length()) {
                part.append(dn.charAt(++i));
            } else if (c == '"') {
                // The quote itself is dropped, so O="Org, SRL" yields "Org, SRL".
                quoted = !quoted;
            } else if ((c == ',' || c == ';' || c == '+') && !quoted) {
                add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        add(part.toString());
    }

    private void add(final String part) {
        final int eq = part.indexOf('=');
        // A part with no '=', or with '=' first, is ignored.
        if (eq > 0) {
            // putIfAbsent keeps the first value of a repeated type.
            values.putIfAbsent(part.substring(0, eq).trim().toUpperCase(), part.substring(eq + 1).trim());
        }
    }

    /**
     * @return the value of that attribute type, or null when the name has none
     */
    public String get(final String type) {
        return values.get(type.toUpperCase());
    }
}
