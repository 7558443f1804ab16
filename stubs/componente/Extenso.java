/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.util.ArrayList;
import java.util.List;

/** An amount of money in words, in Portuguese: 1234.56 gives "mil duzentos e trinta e quatro reais e cinquenta e seis centavos". */
public class Extenso {

    private static final String[] UNIDADES = {"", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez",
        "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
        "setecentos", "oitocentos", "novecentos"};
    private static final String[][] GRUPOS = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"},
        {"trilhão", "trilhões"}, {"quatrilhão", "quatrilhões"}};

    private final long reais;
    private final int centavos;

    public Extenso(double valor) {
        long total = Math.round(Math.abs(valor) * 100);
        reais = total / 100;
        centavos = (int) (total % 100);
    }

    /** 0 to 999 in words. */
    private static String centena(int n) {
        if (n == 100) {
            return "cem";
        }
        String c = CENTENAS[n / 100], d = n % 100 < 20 ? UNIDADES[n % 100] : DEZENAS[n % 100 / 10];
        String u = n % 100 < 20 ? "" : UNIDADES[n % 10];
        StringBuilder sb = new StringBuilder(c);
        for (String parte : new String[]{d, u}) {
            if (!parte.isEmpty()) {
                sb.append(sb.length() > 0 ? " e " : "").append(parte);
            }
        }
        return sb.toString();
    }

    /** A whole number in words: groups of three digits, the last one joined by "e" when it is below 100 or whole hundreds. */
    private static String inteiro(long n) {
        List<String> partes = new ArrayList<>();
        int ultimo = 0;
        for (int g = 0; n > 0; g++, n /= 1000) {
            int grupo = (int) (n % 1000);
            if (grupo > 0) {
                ultimo = partes.isEmpty() ? grupo : ultimo;
                partes.add(0, g == 1 && grupo == 1 ? "mil" : (centena(grupo) + " " + GRUPOS[g][grupo == 1 ? 0 : 1]).trim());
            }
        }
        StringBuilder sb = new StringBuilder(partes.get(0));
        for (int i = 1; i < partes.size(); i++) {
            sb.append(i == partes.size() - 1 && (ultimo < 100 || ultimo % 100 == 0) ? " e " : " ").append(partes.get(i));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        String r = reais == 0 ? "" : inteiro(reais) + (reais % 1000000 == 0 ? " de" : "") + (reais == 1 ? " real" : " reais");
        String c = centavos == 0 ? "" : centena(centavos) + (centavos == 1 ? " centavo" : " centavos");
        if (r.isEmpty() && c.isEmpty()) {
            return "zero reais";
        }
        return r.isEmpty() ? c : c.isEmpty() ? r : r + " e " + c;
    }
}
