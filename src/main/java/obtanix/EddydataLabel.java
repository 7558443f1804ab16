package obtanix;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * A label that wraps its text into lines as wide as the label, counting charSize pixels per
 * character (a monospaced font); the lines are joined with "<br>" in HTML. The text is wrapped
 * again when it is set and on forceResized, after the label's width changed.
 */
public class EddydataLabel extends JLabel {

    private String texto = "";
    private double charSize = 7.0;

    @Override
    public void setText(String texto) {
        // Null is kept as "" so that forceResized clears the label.
        this.texto = texto == null ? "" : texto;
        forceResized();
    }

    public void forceResized() {
        if (texto == null || texto.isEmpty()) {
            super.setText("");
            return;
        }
        // Width 350 at 7.0 gives 50 columns. Width 0 (not laid out yet) or charSize ≤ 0 gives 0
        // columns, and then nothing wraps: each paragraph becomes one line.
        int colunas = charSize > 0 ? (int) (getWidth() / charSize) : 0;
        List<String> linhas = new ArrayList<String>();
        for (String paragrafo : texto.split("\n")) {
            StringBuilder linha = new StringBuilder();
            for (String palavra : paragrafo.split(" ")) {
                // A word longer than a line is cut into chunks of exactly colunas characters, each
                // on its own line.
                while (colunas > 0 && palavra.length() > colunas) {
                    if (linha.length() > 0) {
                        linhas.add(linha.toString());
                        linha.setLength(0);
                    }
                    linhas.add(palavra.substring(0, colunas));
                    palavra = palavra.substring(colunas);
                }
                // A word joins the line only if the line, one space and the word fit in colunas.
                if (colunas > 0 && linha.length() > 0 && linha.length() + 1 + palavra.length() > colunas) {
                    linhas.add(linha.toString());
                    linha.setLength(0);
                }
                linha.append(linha.length() > 0 ? " " : "").append(palavra);
            }
            linhas.add(linha.toString());
        }
        StringBuilder html = new StringBuilder("<html>");
        for (int i = 0; i < linhas.size(); i++) {
            // The text is escaped because inside <html> a "<" or "&" would be read as markup.
            html.append(i > 0 ? "<br>" : "").append(linhas.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        super.setText(html.append("</html>").toString());
    }

    public double getCharSize() {
        return charSize;
    }

    /**
     * The text is not wrapped again here; call forceResized afterwards.
     */
    public void setCharSize(double charSize) {
        this.charSize = charSize;
    }
}
