/*
 * Builds contract extract reports on top of RptContrato, with its own column layout and
 * publication text. linha maps the columns through ler and composes each extract's text. lista
 * keeps the returned list in extratos so emitir can reuse it. emitir first runs the parent's
 * emission. Then, if caminho is not blank, it writes either the RTF export of the report or the
 * extract texts joined as plain text. The text branch reads whatever list lista last returned.
 */
package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * "Extrato Simplificado 1": the extract of each contract and aditivo, as it is published. Besides
 * the report, when a folder is given the extracts are written there to extrato_contratos.rtf (the
 * report as RTF) or extrato_contratos.txt (their plain text). The query gives contract, start,
 * end, supplier, parent contract, process (twice), value, modality name and id, object and
 * signing date.
 */
public class RptContratoExtrato extends RptContrato {

    /**
     * The output folder; null or blank means only the report is emitted.
     */
    private final String caminho;
    private final boolean rtf;
    /**
     * Null until lista runs; afterwards it holds the built Contrato objects.
     */
    private List extratos;

    public RptContratoExtrato(Acesso acesso, String sql, String periodo, String caminho, boolean rtf) {
        super(acesso, sql, periodo, "/rpt/contrato_extrato.jasper");
        this.caminho = caminho;
        this.rtf = rtf;
    }

    @Override
    protected Object linha(EddyDataSource.Query qry) {
        // ler takes its columns in its own order: contract 1, process 6, object 11, start 2, end
        // 3, value 8, supplier 4.
        Contrato c = ler(qry, 1, 6, 11, 2, 3, 8, 4);
        c.modalidade = qry.getString(9);
        c.dt_assinatura = Util.parseSqlToBrDate(qry.getObject(12));
        // A null parent column marks a plain contract. Otherwise the row is an aditivo, and the
        // parent number gets the same mask.
        c.parente = qry.getObject(5) == null ? null : Util.mascarar("####/####", qry.getString(5));
        // The text has eight lines, and its heading depends on parente. The process is masked
        // again here because ler stores it unmasked.
        c.texto = (c.parente == null ? "EXTRATO DO CONTRATO Nº " + c.contrato
                : "EXTRATO DO TERMO ADITIVO Nº " + c.contrato + " AO CONTRATO Nº " + c.parente)
                + "\nCONTRATANTE: " + Global.Orgao.nome
                + "\nCONTRATADA: " + c.fornecedor
                + "\nPROCESSO: " + Util.mascarar("####/####", c.processo) + " - " + c.modalidade
                + "\nOBJETO: " + Util.extrairStr(c.objeto)
                + "\nVALOR: R$ " + Util.parseSqlToBrFloat(c.valor)
                + "\nVIGÊNCIA: " + c.dt_inicio + " a " + c.dt_termino
                + "\nASSINATURA: " + c.dt_assinatura;
        return c;
    }

    @Override
    protected List lista(EddyDataSource.Query qry) {
        // The list is kept as well as returned, so the text export can read the same objects.
        extratos = super.lista(qry);
        return extratos;
    }

    @Override
    public void emitir(boolean visualizar) throws JRException {
        super.emitir(visualizar);
        // With a null or blank path, emission ends after the report.
        if (caminho == null || caminho.trim().isEmpty()) {
            return;
        }
        // The path is trimmed and the file name is fixed, so each run writes to the same file in
        // that folder.
        File arquivo = new File(caminho.trim(), "extrato_contratos." + (rtf ? "rtf" : "txt"));
        if (rtf) {
            JRRtfExporter exportador = new JRRtfExporter();
            // The RTF is exported from the print object returned by getImpressao.
            exportador.setExporterInput(new SimpleExporterInput(getImpressao()));
            exportador.setExporterOutput(new SimpleWriterExporterOutput(arquivo));
            exportador.exportReport();
            return;
        }
        StringBuilder texto = new StringBuilder();
        // Each extract is followed by a blank line.
        for (Object c : extratos) {
            texto.append(((Contrato) c).texto).append("\n\n");
        }
        try {
            // The text is written as UTF-8 and Files.write replaces any existing file. An I/O
            // failure is wrapped in JRException, so callers handle a single exception type.
            Files.write(arquivo.toPath(), texto.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new JRException(ex);
        }
    }
}
