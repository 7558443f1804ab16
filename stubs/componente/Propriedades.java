/*
 * Stand-in for the maker's componente library (componente.jar), which can't be had.
 * Only the members the project calls, written from their callers.
 */
package componente;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The settings file (key=value lines), read with carregar and written back with salvar. */
public class Propriedades {

    private final String arquivo;
    private final Properties propriedades = new Properties();

    public Propriedades(String arquivo) {
        this.arquivo = arquivo;
    }

    public void carregar() throws IOException {
        try (InputStream in = new FileInputStream(new File(arquivo))) {
            propriedades.clear();
            propriedades.load(in);
        }
    }

    public void salvar() throws IOException {
        try (OutputStream out = new FileOutputStream(new File(arquivo))) {
            propriedades.store(out, null);
        }
    }

    public String getPropriedade(String chave) {
        return propriedades.getProperty(chave);
    }

    public String getPropriedade(String chave, String padrao) {
        return propriedades.getProperty(chave, padrao);
    }

    public void setPropriedade(String chave, String valor) {
        if (valor == null) {
            propriedades.remove(chave);
        } else {
            propriedades.setProperty(chave, valor);
        }
    }
}
