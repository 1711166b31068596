package com.weltenix.smsshare2.util.bytes;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the text of a vNote file (.vnt): the BODY of each note, decoded from quoted-printable
 * and its CHARSET (UTF-8 when none is named). Several bodies are joined by a blank line; a file
 * with none gives "".
 */
public class VNoteReader {
    private final String text;

    private VNoteReader(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static VNoteReader parse(File file) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the bytes can be decoded later with the
        // charset the property names.
        String content = FileUtils.readFileToString(file, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder();
        for (String line : unfold(content.split("\r?\n"))) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String[] params = line.substring(0, colon).split(";");
            if (!params[0].trim().equalsIgnoreCase("BODY")) continue;
            if (text.length() > 0) text.append("\n\n");
            text.append(decode(line.substring(colon + 1), params));
        }
        return new VNoteReader(text.toString());
    }

    /**
     * Joins continued lines: a quoted-printable line ending in '=' goes on with the next line, and
     * a line starting with a space or tab continues the one before.
     */
    private static List<String> unfold(String[] lines) {
        List<String> result = new ArrayList<>();
        StringBuilder current = null;
        boolean softBreak = false;
        for (String line : lines) {
            if (current != null && (softBreak || line.startsWith(" ") || line.startsWith("\t"))) {
                current.append(softBreak ? line : line.substring(1));
            } else {
                if (current != null) result.add(current.toString());
                current = new StringBuilder(line);
            }
            String joined = current.toString();
            softBreak = joined.endsWith("=") && joined.toUpperCase().contains("QUOTED-PRINTABLE");
            if (softBreak) current.setLength(current.length() - 1);
        }
        if (current != null) result.add(current.toString());
        return result;
    }

    private static String decode(String value, String[] params) {
        boolean quotedPrintable = false;
        Charset charset = StandardCharsets.UTF_8;
        for (String param : params) {
            String p = param.trim().toUpperCase();
            if (p.equals("QUOTED-PRINTABLE") || p.equals("ENCODING=QUOTED-PRINTABLE")) quotedPrintable = true;
            else if (p.startsWith("CHARSET=")) charset = Charset.forName(p.substring(8));
        }
        ByteVector bytes = new ByteVector();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (quotedPrintable && c == '=' && i + 2 < value.length() && isHex(value.charAt(i + 1)) && isHex(value.charAt(i + 2))) {
                bytes.writeByte(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.writeByte(c);
            }
        }
        return new String(bytes.toByteArray(), charset);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
