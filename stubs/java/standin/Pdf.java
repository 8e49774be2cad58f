package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A minimal PDF writer for letters: one page per paragraph, Helvetica text wrapped at 80
 * characters, uncompressed streams and a correct cross-reference table.
 */
final class Pdf {
    private static final int WIDTH = 80;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<Integer> offsets = new ArrayList<>();

    private Pdf() {
    }

    static byte[] letter(String title, String from, String date, String body) {
        List<String> paragraphs = new ArrayList<>();
        for (String paragraph : body.split("\\n\\s*\\n")) {
            if (!paragraph.trim().isEmpty()) {
                paragraphs.add(paragraph.trim());
            }
        }
        if (paragraphs.isEmpty()) {
            paragraphs.add("");
        }
        int pages = paragraphs.size();
        Pdf pdf = new Pdf();
        pdf.raw("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(i == 0 ? "" : " ").append(5 + 2 * i).append(" 0 R");
        }
        pdf.object("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " /MediaBox [0 0 612 792] >>");
        pdf.object("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        pdf.object("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages; i++) {
            pdf.object("<< /Type /Page /Parent 2 0 R /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            StringBuilder text = new StringBuilder("BT\n/F2 14 Tf\n16 TL\n72 720 Td\n").append(string(title)).append(" Tj\n")
                    .append("/F1 10 Tf\nT*\n").append(string("From " + from + ", " + date + " - page " + (i + 1) + " of " + pages))
                    .append(" Tj\n/F1 11 Tf\nT*\n");
            for (String line : wrap(paragraphs.get(i))) {
                text.append("T*\n").append(string(line)).append(" Tj\n");
            }
            String stream = text.append("ET\n").toString(); // one byte per char: string() keeps it Latin-1
            pdf.object("<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream");
        }
        int xref = pdf.out.size();
        StringBuilder table = new StringBuilder("xref\n0 ").append(pdf.offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : pdf.offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(pdf.offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.raw(table.toString());
        return pdf.out.toByteArray();
    }

    private void object(String content) {
        offsets.add(out.size());
        raw(offsets.size() + " 0 obj\n" + content + "\nendobj\n");
    }

    private void raw(String s) {
        byte[] bytes = latin1(s);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] latin1(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            bytes[i] = (byte) (c < 256 ? c : '?');
        }
        return bytes;
    }

    /** A PDF string literal: ( ) and \ escaped, control characters as spaces, non Latin-1 as '?'. */
    private static String string(String s) {
        StringBuilder out = new StringBuilder("(");
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\');
            }
            out.append(c < 0x20 ? ' ' : c < 256 ? c : '?');
        }
        return out.append(')').toString();
    }

    /** Word-wraps a paragraph at WIDTH characters, keeping its own line breaks. */
    static List<String> wrap(String paragraph) {
        List<String> lines = new ArrayList<>();
        for (String source : paragraph.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : source.trim().split("\\s+")) {
                while (word.length() > WIDTH) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    lines.add(word.substring(0, WIDTH));
                    word = word.substring(WIDTH);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > WIDTH) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
