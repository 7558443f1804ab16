/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * Plain stand-in: the error log is a file in the working folder.
 */
package eddydata.errorlog;

import componente.Versao;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ErrorLog {

    public static FileOutputStream iniciarErrorlog(String sistema, Versao versao, String entidade, Object extra)
            throws FileNotFoundException {
        return new FileOutputStream(sistema.toLowerCase() + "_erros.log", true);
    }
}
