/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A report: its compiled template (a classpath resource such as "/rpt/processos.jasper") is
 * filled with the parameters of parametrosRelatorio and the rows of obterFonteDados, while a
 * progress window counts the rows; then it is previewed or sent to the printer.
 */
package eddydata.modelo.abstrato;

import eddydata.modelo.janela.DlgProgresso;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

public abstract class ModeloAbstratoRelatorio {

    private final String relatorio;
    private DlgProgresso progresso;
    private int registro;
    private JasperPrint impressao;

    /** @param tipo kept from the maker's signature; every report passes 1 */
    public ModeloAbstratoRelatorio(int tipo, String relatorio) {
        this.relatorio = relatorio;
    }

    protected abstract JRDataSource obterFonteDados();

    protected void parametrosRelatorio(Map parametros) {
    }

    protected void setQuantidadeRegistro(int quantidade) {
        progresso.setMaxProgress(quantidade);
    }

    protected void incrementarProgresso() {
        progresso.setProgress(++registro);
    }

    /** Fills the report; visualizar shows it in the preview window, otherwise it is printed. */
    public void emitir(boolean visualizar) throws JRException {
        progresso = new DlgProgresso(null);
        progresso.getLabel().setText("Preparando relatório...");
        progresso.setVisible(true);
        try {
            Map parametros = new HashMap();
            parametrosRelatorio(parametros);
            InputStream modelo = getClass().getResourceAsStream(relatorio);
            if (modelo == null) {
                throw new JRException("Relatório não encontrado: " + relatorio);
            }
            impressao = JasperFillManager.fillReport(modelo, parametros, obterFonteDados());
        } finally {
            progresso.dispose();
        }
        if (visualizar) {
            new JasperViewer(impressao, false).setVisible(true);
        } else {
            JasperPrintManager.printReport(impressao, false);
        }
    }

    /** The report as last filled by emitir. */
    public JasperPrint getImpressao() {
        return impressao;
    }
}
