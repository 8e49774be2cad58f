package standin;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer for the stand-in server.
 *
 * <p>Parsing gives {@code LinkedHashMap<String, Object>} for objects, {@code ArrayList<Object>}
 * for arrays, {@code String}, {@code Long} (integral numbers) or {@code Double}, {@code Boolean}
 * and {@code null}. Invalid input throws {@link IllegalArgumentException}.
 */
public final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) > 0; ) {
            text.append(buffer, 0, n);
        }
        return parse(text.toString());
    }

    public static Object parse(String text) {
        Json parser = new Json(text);
        try {
            Object value = parser.value();
            parser.skipSpace();
            if (parser.pos != text.length()) {
                throw parser.error("unexpected text after the value");
            }
            return value;
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid JSON: unexpected end of input");
        }
    }

    public static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    // ---------------------------------------------------------------- writing

    private static void write(StringBuilder out, Object value) {
        if (value instanceof String) {
            quote(out, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            boolean integral = d == Math.rint(d) && Math.abs(d) < 1e15;
            out.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : integral ? String.valueOf((long) d) : String.valueOf(d));
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            String separator = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                quote(out, String.valueOf(entry.getKey()));
                write(out.append(':'), entry.getValue());
                separator = ",";
            }
            out.append(separator.equals("{") ? "{}" : "}");
        } else if (value instanceof Collection || value instanceof Object[]) {
            String separator = "[";
            for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                write(out.append(separator), item);
                separator = ",";
            }
            out.append(separator.equals("[") ? "[]" : "]");
        } else {
            quote(out, value.toString());
        }
    }

    private static void quote(StringBuilder out, String s) {
        out.append('"');
        for (char c : s.toCharArray()) {
            int escape = "\"\\\n\r\t\b\f".indexOf(c);
            if (escape >= 0) {
                out.append('\\').append("\"\\nrtbf".charAt(escape));
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    // ---------------------------------------------------------------- reading

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Invalid JSON at position " + pos + ": " + message);
    }

    private void skipSpace() {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    /** Skips white space and the given character if it comes next; true when it did. */
    private boolean skip(char c) {
        skipSpace();
        if (text.charAt(pos) != c) {
            return false;
        }
        pos++;
        return true;
    }

    private Object value() {
        skipSpace();
        char c = text.charAt(pos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (skip('}')) {
                return map;
            }
            do {
                skipSpace();
                if (text.charAt(pos) != '"') {
                    throw error("expected a key");
                }
                String key = string();
                if (!skip(':')) {
                    throw error("expected ':'");
                }
                map.put(key, value());
            } while (skip(','));
            if (!skip('}')) {
                throw error("expected ',' or '}'");
            }
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            if (skip(']')) {
                return list;
            }
            do {
                list.add(value());
            } while (skip(','));
            if (!skip(']')) {
                throw error("expected ',' or ']'");
            }
            return list;
        } else if (c == '"') {
            return string();
        } else if (c == '-' || (c >= '0' && c <= '9')) {
            return number();
        }
        for (Object literal : new Object[] {true, false, null}) {
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        throw error("unexpected character '" + c + "'");
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
            if (c < 0x20) {
                throw error("control character in a string");
            } else if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            int simple = "\"\\/bfnrt".indexOf(e);
            if (simple >= 0) {
                out.append("\"\\/\b\f\n\r\t".charAt(simple));
            } else if (e == 'u' && text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                throw error("bad escape '\\" + e + "'");
            }
        }
        return out.toString();
    }

    private Object number() {
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        if (!number.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
            throw error("malformed number " + number);
        }
        if (number.matches("-?\\d+") && number.length() < 19) {
            return Long.valueOf(number);
        }
        return Double.valueOf(number);
    }
}
