package obtanix.edital;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills an edital template: a text document (plain text, RTF or HTML) in which each tag is written
 * as [[name]] (letters, digits and "_", e.g. [[codprocesso]], [[dtabertura]], [[venc_nomes]]), typed
 * in one go so that the editor keeps no formatting inside it. Every tag is replaced by what the
 * Substituidor gives for its name: "" removes it; null (nothing to list yet) keeps the tag as
 * written, so the filled document can be filled again later. In RTF (a file starting "{\rtf") and
 * HTML (a .htm/.html file) the text put in is escaped for that format. The file is read as UTF-8
 * when it is valid UTF-8, otherwise as ISO-8859-1, and written back the same way.
 */
public class GerarEditalParser {

    /**
     * \w matches only ASCII letters, digits and "_". A tag with an accented letter doesn't match
     * and stays as written.
     */
    private static final Pattern TAG = Pattern.compile("\\[\\[(\\w+)\\]\\]");
    private final Substituidor substituidor;

    public abstract static class Substituidor {

        public abstract String substituir(String tag);
    }

    public GerarEditalParser(Substituidor substituidor) {
        this.substituidor = substituidor;
    }

    public void gerar(File modelo, File saida) throws IOException {
        byte[] bytes = Files.readAllBytes(modelo.toPath());
        Charset cs = StandardCharsets.UTF_8;
        try {
            // A new decoder reports malformed input instead of replacing it, which is how invalid
            // UTF-8 is detected. Every byte sequence decodes as ISO-8859-1, so the fallback cannot
            // fail.
            cs.newDecoder().decode(ByteBuffer.wrap(bytes));
        } catch (CharacterCodingException e) {
            cs = StandardCharsets.ISO_8859_1;
        }
        String texto = new String(bytes, cs);
        boolean rtf = texto.startsWith("{\\rtf");
        // A file that starts as RTF is escaped as RTF whatever its name.
        boolean html = !rtf && modelo.getName().toLowerCase().matches(".*\\.html?");
        Matcher m = TAG.matcher(texto);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String valor = substituidor.substituir(m.group(1));
            // quoteReplacement keeps "$" and "\" in values literal. A null value puts the whole
            // tag back unchanged.
            m.appendReplacement(sb, Matcher.quoteReplacement(valor == null ? m.group() : rtf ? rtf(valor) : html ? html(valor) : valor));
        }
        m.appendTail(sb);
        // In ISO-8859-1 output, characters a value brings that this charset lacks become '?'. RTF
        // values are escaped to ASCII first, so they lose nothing.
        Files.write(saida.toPath(), sb.toString().getBytes(cs));
    }

    private static String rtf(String valor) {
        StringBuilder sb = new StringBuilder();
        for (char c : valor.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                // \r is dropped, so "\r\n" gives one break and not two.
                sb.append("\\line ");
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else if (c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String html(String valor) {
        // "&" is replaced first so the entities added after it aren't escaped again.
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
    }
}
