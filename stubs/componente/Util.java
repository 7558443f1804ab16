/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class Util {

    public static final Locale BRASIL = new Locale("pt", "BR");

    private Util() {
    }

    // ---------------------------------------------------------------- messages

    private static Component janelaAtiva() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        return w != null && w.isShowing() ? w : null;
    }

    public static void mensagemAlerta(String msg) {
        JOptionPane.showMessageDialog(janelaAtiva(), msg, "Atenção", JOptionPane.WARNING_MESSAGE);
    }

    public static void mensagemErro(String msg) {
        JOptionPane.showMessageDialog(janelaAtiva(), msg, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void mensagemInformacao(String msg) {
        JOptionPane.showMessageDialog(janelaAtiva(), msg, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirmado(String msg) {
        String[] opcoes = {"Sim", "Não"};
        return JOptionPane.showOptionDialog(janelaAtiva(), msg, "Confirmação", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION;
    }

    public static void erro(String msg, String causa) {
        mensagemErro(msg + (causa == null || causa.isEmpty() ? "" : "\n\n" + causa));
    }

    public static void erro(String msg, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        erro(msg, e == null ? null : e.getMessage());
    }

    // ---------------------------------------------------------------- SQL values

    public static String quotarStr(Object valor) {
        if (valor == null) {
            return "NULL";
        }
        return "'" + valor.toString().replace("'", "''") + "'";
    }

    public static String quotarStr(String valor) {
        return quotarStr((Object) valor);
    }

    /** A value for SQL: null stays NULL, numbers go as they are, everything else is quoted. */
    public static String parseSqlStr(Object valor) {
        if (valor == null) {
            return "NULL";
        }
        if (valor instanceof Number) {
            return valor.toString();
        }
        return quotarStr(valor.toString());
    }

    /** A Brazilian or ISO date, or a Date, as a quoted SQL date 'yyyy-MM-dd'; blank gives NULL. */
    public static String parseSqlDate(Object data, String sgbd) {
        Date d = data instanceof Date ? (Date) data : extrairDate(data == null ? null : data.toString());
        if (d == null) {
            return "NULL";
        }
        return quotarStr(new SimpleDateFormat("yyyy-MM-dd").format(d));
    }

    public static String parseSqlDate(Date data) {
        return parseSqlDate(data, null);
    }

    public static String parseSqlFloat(Object valor) {
        if (valor == null) {
            return "NULL";
        }
        if (valor instanceof Number) {
            return BigDecimal.valueOf(((Number) valor).doubleValue()).toPlainString();
        }
        return BigDecimal.valueOf(parseBrStrToDouble(valor.toString())).toPlainString();
    }

    // ---------------------------------------------------------------- dates

    /** Reads dd/MM/yyyy or yyyy-MM-dd (with or without time); blank or unreadable gives null. */
    public static Date extrairDate(String texto) {
        if (texto == null) {
            return null;
        }
        String t = texto.trim();
        if (t.replaceAll("[\\s/:-]", "").isEmpty()) {
            return null;
        }
        String[] formatos = t.contains("/") ? new String[]{"dd/MM/yyyy"} : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String f : formatos) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                return sdf.parse(t.length() > f.length() ? t.substring(0, f.length()) : t);
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    /** A dd/MM/yyyy date; blank or invalid text throws IllegalArgumentException. */
    public static Date parseBrStrToDate(String texto) {
        Date d = extrairDate(texto);
        if (d == null) {
            throw new IllegalArgumentException("Data inválida: " + texto);
        }
        return d;
    }

    /** A date from SQL (Date or yyyy-MM-dd text) as dd/MM/yyyy; null gives an empty string. */
    public static String parseSqlToBrDate(Object data) {
        Date d = data instanceof Date ? (Date) data : extrairDate(data == null ? null : data.toString());
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    /** A time from SQL as HH:mm:ss. */
    public static String parseSqlToBrTime(Object hora) {
        if (hora == null) {
            return "";
        }
        if (hora instanceof Date) {
            return new SimpleDateFormat("HH:mm:ss").format((Date) hora);
        }
        String t = hora.toString().trim();
        int espaco = t.indexOf(' ');
        return espaco >= 0 ? t.substring(espaco + 1) : t;
    }

    public static String getAno(Date data) {
        if (data == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        return String.valueOf(c.get(Calendar.YEAR));
    }

    // ---------------------------------------------------------------- numbers and text

    public static String extrairStr(Object valor) {
        return valor == null ? "" : valor.toString().trim();
    }

    public static String extrairStr(double valor) {
        return BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
    }

    public static int extrairInteiro(Object valor) {
        String s = extrairStr(valor);
        if (s.isEmpty() || s.equalsIgnoreCase("null")) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** A number written either way (1.234,56 or 1234.56); blank or unreadable gives 0. */
    public static double extrairDouble(Object valor) {
        if (valor instanceof Number) {
            return ((Number) valor).doubleValue();
        }
        String s = extrairStr(valor);
        if (s.isEmpty()) {
            return 0;
        }
        if (s.contains(",")) {
            return parseBrStrToDouble(s);
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Brazilian text: "1.234,56" gives 1234.56 (the dot separates thousands); blank gives 0. */
    public static double parseBrStrToDouble(String texto) {
        String s = extrairStr(texto).replace(" ", "");
        if (s.isEmpty()) {
            return 0;
        }
        s = s.replace(".", "").replace(',', '.');
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as Brazilian text with at least two and at most four decimals: 1234.5 gives "1.234,50". */
    public static String parseSqlToBrFloat(Object valor) {
        double d;
        if (valor instanceof Number) {
            d = ((Number) valor).doubleValue();
        } else {
            d = extrairDouble(valor == null ? null : valor.toString());
        }
        return formatarDecimal("#,##0.00##", d);
    }

    public static String formatarDecimal(String formato, Object valor) {
        double d = valor instanceof Number ? ((Number) valor).doubleValue() : extrairDouble(valor);
        return new DecimalFormat(formato, new DecimalFormatSymbols(BRASIL)).format(d);
    }

    public static String formatarDecimal(String formato, double valor) {
        return formatarDecimal(formato, (Object) valor);
    }

    public static String formatar(String formato, int valor) {
        return new DecimalFormat(formato).format(valor);
    }

    /** Cuts (does not round) to the given number of decimals. */
    public static double truncarValor(double valor, int casas) {
        return BigDecimal.valueOf(valor).setScale(casas, RoundingMode.DOWN).doubleValue();
    }

    public static double truncarValor(Double valor, int casas) {
        return truncarValor(valor == null ? 0 : valor.doubleValue(), casas);
    }

    /** Puts the characters of valor into the # places of the mask: ("####/####", "00012020") gives "0001/2020". */
    public static String mascarar(String mascara, String valor) {
        if (valor == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int v = 0;
        for (int i = 0; i < mascara.length() && v < valor.length(); i++) {
            char m = mascara.charAt(i);
            if (m == '#') {
                sb.append(valor.charAt(v++));
            } else {
                sb.append(m);
                if (valor.charAt(v) == m) {
                    v++;
                }
            }
        }
        if (v < valor.length()) {
            sb.append(valor.substring(v));
        }
        return sb.toString();
    }

    /** Takes every literal character of the mask out of the text. */
    public static String desmascarar(String mascara, String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : texto.toCharArray()) {
            if (c == '#' || mascara.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- components and files

    /** Clears every text field, combo and check box inside the container. */
    public static void limparCampos(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText("");
            } else if (c instanceof JComboBox) {
                if (((JComboBox) c).getItemCount() > 0) {
                    ((JComboBox) c).setSelectedIndex(-1);
                }
            } else if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(false);
            } else if (c instanceof Container) {
                limparCampos((Container) c);
            }
        }
    }

    /** Selects the first item of the combo whose text starts with the given text. */
    public static void buscarItemCombo(String texto, JComboBox combo) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item != null && item.toString().startsWith(texto)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    public static void criarArquivoBranco(String caminho) throws IOException {
        File f = new File(caminho);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        new FileOutputStream(f).close();
    }

    /** Reads a text resource next to the given class. */
    public static String lerTxt(String recurso, Class<?> classe) throws IOException {
        InputStream is = classe.getResourceAsStream(recurso);
        if (is == null) {
            throw new IOException("Recurso não encontrado: " + recurso);
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String linha;
            while ((linha = r.readLine()) != null) {
                sb.append(linha).append('\n');
            }
        }
        return sb.toString();
    }
}
