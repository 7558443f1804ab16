/*
 * Exercises the report dialogs of the Relatórios menu against the 0909xxxx processes seeded once
 * in dados. It also holds the helpers RelatoriosEditalTest reuses: escolherProcesso goes through
 * the process search, relatorio flattens the open JasperReports preview into newline-joined text,
 * assertContem checks fragments, and escolherArquivo answers a file chooser. Previews are read
 * through the viewer's JasperPrint, and XLS outputs through Apache POI. Global.processo and
 * Global.utilizarPregaoPresencial are changed for the whole class and put back in restaurar.
 * Viewers and showing dialogs are disposed after each test.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report dialogs of the Relatórios menu, from Processos to Mapa de Preços (XLS), with a process, items and bids. */
class RelatoriosTest {

    /**
     * Expected amounts are built with the same pattern as the report uses, so grouping and decimal
     * symbols follow the default locale; under a Portuguese locale, for example, 1000 becomes
     * 1.000,00.
     */
    private static final DecimalFormat MOEDA = new DecimalFormat("#,##0.00");
    /**
     * Holds the two Global values from before this class; restaurar puts them back.
     */
    private static DlgBuscaProcesso.Processo processoGlobal;
    private static boolean pregaoGlobal;

    @BeforeAll
    static void dados() throws Exception {
        Sessao.principal();
        processoGlobal = Global.processo;
        pregaoGlobal = Global.utilizarPregaoPresencial;
        // The current process is cleared, so the dialogs start with none chosen, and the pregão
        // option is on while this class runs.
        Global.processo = null;
        Global.utilizarPregaoPresencial = true;
        // These rows are found through the items of the 0909 processes. That is why their deletes
        // come first in the list, while OBTANIX_PROCESSO_ITEM still holds those items.
        String itens = " WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 9090001 AND 9099999)";
        String[] limpar = {"DELETE FROM OBTANIX_PROCESSO_LOTE" + itens, "DELETE FROM OBTANIX_MEMORIAL_RCMS" + itens,
            "DELETE FROM OBTANIX_PREGAO_LANCE" + itens, "DELETE FROM OBTANIX_PREGAO_NEGOCIACAO" + itens,
            "DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '09090001' AND '09099999'",
            "DELETE FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 9090001 AND 9099999",
            "DELETE FROM OBTANIX_COTACAO WHERE ID_PROCESSO BETWEEN 9090001 AND 9099999",
            "DELETE FROM RCMS WHERE ID_RCMS BETWEEN 90001 AND 99999", "DELETE FROM ESTOQUE_DESTINO WHERE ID_DESTINO = 909",
            "DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN9 %'", "DELETE FROM OBTANIX_COMISSAO WHERE ID_COMISSAO = 9001",
            "DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO = '90012026'", "DELETE FROM RPL_REQUISICAO WHERE ID = 9001",
            "DELETE FROM RPL_ITEM WHERE ID_REQUISICAO = 9001"};
        for (String s : limpar) {
            Sessao.sql(s);
        }
        // Shared by all three processes: commission 9001, TIPO_JULGAMENTO 0, FILTRAGEM 1, and a
        // session on 10/03/2026 at 09:30. Per process: id, modality, number, object, RPL, opening
        // date, bid value, ratification date and APLICAR_LEI.
        String proc = "INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO, ID_COMISSAO, ID_RPL, "
                + "TIPO_JULGAMENTO, FILTRAGEM, DT_ABERTURA, VL_LICITADO, DT_RATIFICACAO, DT_JULGAMENTO, HR_JULGAMENTO, APLICAR_LEI) "
                + "VALUES (?, ?, 2026, '01', ?, ?, 9001, ?, 0, 1, ?, ?, ?, '2026-03-10', '09:30:00', ?)";
        // Opening dates of 9 and 10 September 1990 fall in the period 09/09/1990–10/09/1990 used
        // below; 0003's 11 September does not. Only 0001 has an RPL and a ratification date, and
        // only 0003 has APLICAR_LEI 'S'.
        Sessao.sql(proc, "09090001", 4, "P9-0001", "MATERIAL DE ESCRITÓRIO NOVE", 9001, "1990-09-09", 1000, "1990-09-20", null);
        Sessao.sql(proc, "09090002", 7, "P9-0002", "CADEIRAS NOVE", null, "1990-09-10", 500, null, null);
        Sessao.sql(proc, "09090003", 4, "P9-0003", "FASES NOVE", null, "1990-09-11", 0, null, "S");
        String item = "INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, FASE, "
                + "DESCRICAO, UNIDADE, QUANTIDADE, REFERENCIA, OBSERVACAO) VALUES (?, ?, ?, 2026, '01', ?, ?, ?, ?, ?, ?, ?)";
        // Columns: item id, process, modality, order, phase, description, unit, quantity,
        // REFERENCIA and observation. GRAMPEADOR gets no quote below. Process 0003's two items sit
        // in phases 1 and 2.
        Sessao.sql(item, 909001, 9090001, 4, 1, 1, "CANETA AZUL", "UN", 10, 2.5, "PONTA FINA");
        Sessao.sql(item, 909002, 9090001, 4, 2, 1, "PAPEL A4", "PCT", 5, 20, null);
        Sessao.sql(item, 909003, 9090001, 4, 3, 1, "GRAMPEADOR", "UN", 2, 30, null);
        Sessao.sql(item, 909011, 9090002, 7, 1, 1, "CADEIRA", "UN", 4, 110, null);
        Sessao.sql(item, 909021, 9090003, 4, 1, 1, "ITEM DA FASE UM", "UN", 3, 1, null);
        Sessao.sql(item, 909022, 9090003, 4, 2, 2, "ITEM DA FASE DOIS", "UN", 7, 1, null);
        for (String f : new String[]{"ALFA", "BETA"}) {
            Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ, REPRESENTANTE) VALUES ('01', ?, ?, ?)",
                    "FORN9 " + f, "99" + f, "REPRESENTANTE " + f);
        }
        int alfa = fornecedor("ALFA"), beta = fornecedor("BETA");
        String cot = "INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, "
                + "VL_UNITARIO, QUANTIDADE, MARCA, HORA, CLASSIFICACAO, VENCEDOR) VALUES (?, ?, 2026, '01', ?, ?, ?, ?, ?, '09:00:00', ?, ?)";
        // ALFA wins CANETA AZUL at 2.0 × 10 = 20 and BETA wins PAPEL A4 at 18 × 5 = 90, both with
        // VENCEDOR 2, so the julgamento total is 110. BETA's losing 2.3 reappears as 23 for ten in
        // Modelo 5.
        Sessao.sql(cot, 9090001, 4, 909001, alfa, 2.0, 10, "bic", 1, 2);
        Sessao.sql(cot, 9090001, 4, 909001, beta, 2.3, 10, "faber", 2, 1);
        Sessao.sql(cot, 9090001, 4, 909002, beta, 18.0, 5, "chamex", 1, 2);
        Sessao.sql(cot, 9090001, 4, 909002, alfa, 19.0, 5, "report", 2, 1);
        Sessao.sql(cot, 9090002, 7, 909011, alfa, 100.0, 4, "FLEX", 1, 2);
        Sessao.sql(cot, 9090002, 7, 909011, beta, 120.0, 4, "CONFORTO", 2, 1);
        String lance = "INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, HORA, RODADA, STATUS, "
                + "VALOR_UNITARIO) VALUES (?, 909011, ?, '01', ?, 1, 0, ?)";
        // Round-1 bids on CADEIRA only: BETA at 95, then ALFA at 90.
        Sessao.sql(lance, 909001, beta, "09:40:00", 95.0);
        Sessao.sql(lance, 909002, alfa, "09:41:00", 90.0);
        // ALFA's negotiation at 88 with status 3 gives the pregão julgamento 88 × 4 = 352.
        Sessao.sql("INSERT INTO OBTANIX_PREGAO_NEGOCIACAO (ID_NEGOCIACAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, HORA, STATUS, "
                + "VALOR_UNITARIO) VALUES (909001, 909011, ?, '01', '09:50:00', 3, 88)", alfa);
        Sessao.sql("INSERT INTO OBTANIX_COMISSAO (ID_COMISSAO, PRESIDENTE, MEMBRO_01, MEMBRO_02) VALUES (9001, 'PREGOEIRO NOVE', 'APOIO UM', 'APOIO DOIS')");
        Sessao.sql("INSERT INTO ESTOQUE_DESTINO (ID_DESTINO, NOME) VALUES (909, 'ALMOXARIFADO NOVE')");
        // RCMS 90001 goes to destination 909, and only CANETA AZUL is linked to it. The RCMS
        // models therefore show ALMOXARIFADO NOVE with a total of 20.
        Sessao.sql("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_DESTINO) VALUES (90001, 2026, '01', 909)");
        Sessao.sql("INSERT INTO OBTANIX_MEMORIAL_RCMS (ID_PROCESSO_ITEM, ID_RCMS, QUANTIDADE) VALUES (909001, 90001, 10)");
        // Two lot entries under CANETA AZUL; the material codes 9090011 and 9090012 print as
        // 909.0011 and 909.0012.
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO_LOTE (ID_PROCESSO_ITEM, ID_LOTE_ITEM, ID_MATERIAL, DESCRICAO, QUANTIDADE) VALUES "
                + "(909001, 1, '9090011', 'CANETA AZUL TINTA GEL', 6), (909001, 2, '9090012', 'CANETA AZUL ESFEROGRÁFICA', 4)");
        // Contract 90012026 prints as 9001/2026, starting 25/09/1990.
        Sessao.sql("INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_PROCESSO, DT_INICIO) VALUES ('90012026', '01', 'P9-0001', '1990-09-25')");
        // RPL 9001 is process 0001's ID_RPL. The expected average prices of its items, 2,50 and
        // 20,00, equal the REFERENCIA of that process's first two items.
        Sessao.sql("INSERT INTO RPL_REQUISICAO (ID, ID_ORGAO, ID_EXERCICIO, NUMERO_RPL) VALUES (9001, '01', 2026, '9001')");
        Sessao.sql("INSERT INTO RPL_ITEM (ID, ID_REQUISICAO, SEQ, DESCRICAO, UNIDADE, QUANTIDADE) VALUES "
                + "(909001, 9001, 1, 'CANETA AZUL DA RPL', 'UN', 10), (909002, 9001, 2, 'PAPEL A4 DA RPL', 'PCT', 5)");
    }

    /**
     * Runs after all tests of the class, so later classes see the Global values from before dados.
     */
    @AfterAll
    static void restaurar() {
        Global.processo = processoGlobal;
        Global.utilizarPregaoPresencial = pregaoGlobal;
    }

    /**
     * && binds tighter than ||, so viewers are disposed even when hidden, and dialogs only while
     * showing.
     */
    @AfterEach
    void fecharJanelas() throws Exception {
        Sessao.noEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer || w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Looks up a seeded supplier's generated id by name, given without the FORN9 prefix.
     */
    private static int fornecedor(String nome) throws Exception {
        return ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", "FORN9 " + nome)).intValue();
    }

    /**
     * Every dialog opened this way comes up as "Imprimir" after the search; a null process cancels
     * the search, and the dialog then opens with none.
     */
    private static JDialog abrir(String item, String idProcesso) throws Exception {
        escolherProcesso("Relatórios", item, idProcesso);
        return Sessao.dialogo("Imprimir");
    }

    /** Opens a menu entry whose dialog first searches a process, and picks that one (null cancels). */
    static void escolherProcesso(String menu, String item, String idProcesso) throws Exception {
        escolherProcesso(menu, item, idProcesso, Sessao.EXERCICIO);
    }

    /** The same, with the search's year spinner on that exercício. */
    static void escolherProcesso(String menu, String item, String idProcesso, int exercicio) throws Exception {
        Sessao.menu(menu, item);
        JDialog busca = Sessao.dialogo("Busca de Processos");
        if (idProcesso == null) {
            // Cancelar and Selecionar are posted with invokeLater, so the caller is free to await
            // the window that follows.
            SwingUtilities.invokeLater(() -> Sessao.achar(busca, AbstractButton.class, "Cancelar").doClick());
        } else {
            Sessao.noEdt(() -> {
                // The spinner is set before Buscar, so the search covers that exercise. The
                // process goes into the field whose class is exactly JTextField, which leaves out
                // subclasses such as formatted fields.
                Sessao.achar(busca, JSpinner.class, null).setValue(exercicio);
                Sessao.todos(busca, JTextField.class, c -> c.getClass() == JTextField.class).get(0).setText(idProcesso);
                Sessao.achar(busca, AbstractButton.class, "Buscar").doClick();
                Sessao.achar(busca, JTable.class, null).setRowSelectionInterval(0, 0);
            });
            SwingUtilities.invokeLater(() -> Sessao.achar(busca, AbstractButton.class, "Selecionar").doClick());
        }
    }

    private static void clicar(JDialog dlg, String botao) {
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, AbstractButton.class, botao).doClick());
    }

    private static void tecla(JDialog dlg, int tecla) {
        // Dispatched to the root pane, where F7 and the other keys these tests send are read. It
        // is posted without waiting, so a window the key opens does not hold the test thread.
        SwingUtilities.invokeLater(() -> dlg.getRootPane().dispatchEvent(
                new KeyEvent(dlg.getRootPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, tecla, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The text of the report shown in the preview window, which is then closed. */
    static String relatorio() throws Exception {
        // Waits for a showing JasperViewer, since the preview appears only after the posted click
        // has run.
        JasperViewer v = Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    return (JasperViewer) w;
                }
            }
            return null;
        });
        // JRViewer keeps its controller in the private field viewerContext, which is read by
        // reflection to reach the JasperPrint being shown. The viewer is disposed before the text
        // is gathered.
        Field f = JRViewer.class.getDeclaredField("viewerContext");
        f.setAccessible(true);
        JasperPrint impressao = ((JRViewerController) f.get(Sessao.achar(v, JRViewer.class, null))).getJasperPrint();
        Sessao.noEdt(v::dispose);
        // Pages are read in order, each text element on a line of its own, so neighbouring fields
        // show up as "A\nB" in the fragments the tests assert.
        StringBuilder sb = new StringBuilder();
        for (JRPrintPage p : impressao.getPages()) {
            textos(p.getElements(), sb);
        }
        return sb.toString();
    }

    /**
     * Frames are walked recursively, so their texts keep their place among the page's other
     * elements; elements that are neither text nor frame add nothing.
     */
    private static void textos(List<JRPrintElement> elementos, StringBuilder sb) {
        for (JRPrintElement e : elementos) {
            if (e instanceof JRPrintText) {
                sb.append(((JRPrintText) e).getFullText()).append('\n');
            } else if (e instanceof JRPrintFrame) {
                textos(((JRPrintFrame) e).getElements(), sb);
            }
        }
    }

    static void assertContem(String texto, String... trechos) {
        for (String t : trechos) {
            // A failure names the missing fragment and prints the whole report text.
            assertTrue(texto.contains(t), "falta \"" + t + "\" em:\n" + texto);
        }
    }

    /** Answers the file chooser that opens with the given file. */
    static void escolherArquivo(File arquivo) throws Exception {
        // Searches every window for a showing dialog with a JFileChooser inside, waiting until one
        // opens after the triggering action.
        JFileChooser fc = Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                JFileChooser c = w instanceof JDialog && w.isShowing() ? Sessao.achar((JDialog) w, JFileChooser.class, null) : null;
                if (c != null) {
                    return c;
                }
            }
            return null;
        });
        Sessao.noEdt(() -> {
            // approveSelection accepts as if the dialog's approve button had been pressed. A
            // folder can be passed too, as rplGeraOXls does.
            fc.setSelectedFile(arquivo);
            fc.approveSelection();
        });
    }

    private static HSSFSheet planilha(File arquivo) throws Exception {
        // The workbook is read in full before the stream closes, and only its first sheet is
        // returned.
        try (FileInputStream in = new FileInputStream(arquivo)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    private static String celula(HSSFSheet s, int linha, int coluna) {
        // A missing row or cell throws NullPointerException, which fails the test without an
        // assertion message.
        return s.getRow(linha).getCell(coluna).toString();
    }

    private static List<JTextField> datas(JDialog dlg) {
        // The date fields are the EddyFormattedTextField instances, in container order: start
        // first, then end.
        return Sessao.todos(dlg, JTextField.class, c -> c instanceof componente.EddyFormattedTextField);
    }

    /** Opens the processes report with the period filled. */
    private static JDialog processos(String de, String ate) throws Exception {
        Sessao.menu("Relatórios", "Processos");
        JDialog dlg = Sessao.dialogo("Imprimir");
        Sessao.noEdt(() -> {
            datas(dlg).get(0).setText(de);
            datas(dlg).get(1).setText(ate);
        });
        return dlg;
    }

    /**
     * Both 0001 and 0002 fall in the period, so P9-0002's absence comes from choosing LEILÃO, the
     * modality of P9-0001. After F7 the dialog is no longer displayable.
     */
    @Test
    void processosDoPeriodoEModalidade() throws Exception {
        JDialog dlg = processos("09/09/1990", "10/09/1990");
        Sessao.noEdt(() -> {
            JComboBox<?> modalidade = Sessao.achar(dlg, JComboBox.class, null);
            for (int i = 0; i < modalidade.getItemCount(); i++) {
                if (modalidade.getItemAt(i).toString().equals("LEILÃO")) {
                    modalidade.setSelectedIndex(i);
                }
            }
        });
        tecla(dlg, KeyEvent.VK_F7);
        String r = relatorio();
        assertContem(r, "PREFEITURA MUNICIPAL", "Processos Licitatórios - 09/09/1990 - 10/09/1990", "LEILÃO",
                "0909/0001", "P9-0001", "09/09/1990", "MATERIAL DE ESCRITÓRIO NOVE", MOEDA.format(1000));
        assertFalse(r.contains("P9-0002"), "outra modalidade");
        assertFalse(dlg.isDisplayable());
    }

    /**
     * With closed processes and contract number selected, 0001 shows both suppliers, contract
     * 9001/2026 from 25/09/1990, ratification on 20/09/1990 and the total 20 + 90 = 110. 0002
     * appears as PREGÃO PRESENCIAL.
     */
    @Test
    void processosEncerradosTrazemVencedoresEContrato() throws Exception {
        JDialog dlg = processos("09/09/1990", "10/09/1990");
        Sessao.noEdt(() -> {
            Sessao.achar(dlg, AbstractButton.class, "Somente Licitações Encerradas").doClick();
            Sessao.achar(dlg, AbstractButton.class, "Nº. Contrato").doClick();
        });
        clicar(dlg, "F7 - Visualizar");
        String r = relatorio();
        assertContem(r, "0909/0001", "Ensino", "FORN9 ALFA\nFORN9 BETA", "9001/2026", "25/09/1990", "20/09/1990", MOEDA.format(110),
                "0909/0002", "PREGÃO PRESENCIAL");
    }

    /**
     * 31/02/1990 is not a calendar date, so Data inválida appears, the dialog stays open, and no
     * viewer is showing.
     */
    @Test
    void processosComDataInvalidaNaoEmite() throws Exception {
        JDialog dlg = processos("31/02/1990", "");
        var aviso = Sessao.responder("Data inválida", "OK");
        clicar(dlg, "F7 - Visualizar");
        aviso.get(30, TimeUnit.SECONDS);
        assertTrue(dlg.isShowing());
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof JasperViewer && w.isShowing());
        }
    }

    /**
     * The default model lists winners in place order: ALFA with CANETA AZUL at 20, BETA with PAPEL
     * A4 at 90, GRAMPEADOR under Itens sem Proposta, and a total of 110. BETA's losing 2,30 must
     * not appear.
     */
    @Test
    void julgamentoPorFornecedorComItensSemProposta() throws Exception {
        JDialog dlg = abrir("Julgamento", "09090001");
        tecla(dlg, KeyEvent.VK_F7);
        String r = relatorio();
        assertContem(r, "JULGAMENTO - LEILÃO Nº 0909/0001 - PROCESSO: P9-0001", "1º FORN9 ALFA", "1 - CANETA AZUL", MOEDA.format(20),
                "1º FORN9 BETA", "2 - PAPEL A4", MOEDA.format(90), "Itens sem Proposta", "3 - GRAMPEADOR", "Total geral: " + MOEDA.format(110));
        assertFalse(r.contains(MOEDA.format(2.3)), "proposta não vencedora");
    }

    /**
     * Each model gets a fresh dialog, since the previous one is gone once its preview opens. Each
     * entry holds the radio button text followed by the fragments that model must print; Modelo 5,
     * for example, lists BETA second with its brand upper-cased and 2.3 × 10 = 23.
     */
    @Test
    void julgamentoEmCadaModelo() throws Exception {
        String[][] modelos = {{"Modelo 2 - Item(Nome)", "1º FORN9 BETA"}, {"Modelo 3 - Separado", "1 - CANETA AZUL - bic"},
            {"Modelo 4 - RCMS", "90001 - ALMOXARIFADO NOVE", "Total geral: " + MOEDA.format(20)},
            {"Modelo 5 - Classificação", "2º FORN9 BETA", "FABER", MOEDA.format(23)}, {"Modelo 7 - Item(Código)", "2 - PAPEL A4"}, {"Modelo 8 - Julgamento", "1º FORN9 ALFA"},
            {"Modelo 9 - Item(por RCMS)", "90001 - ALMOXARIFADO NOVE", "Total geral: " + MOEDA.format(20)}};
        for (String[] m : modelos) {
            JDialog dlg = abrir("Julgamento", "09090001");
            Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, m[0]).setSelected(true));
            clicar(dlg, "F7 - Visualizar");
            String r = relatorio();
            for (int i = 1; i < m.length; i++) {
                assertContem(r, m[i]);
            }
        }
    }

    /**
     * For a pregão the winning value is ALFA's negotiated 88, so 88 × 4 = 352 is both the line
     * total and the grand total, and the losing BETA is absent.
     */
    @Test
    void julgamentoDoPregaoUsaANegociacao() throws Exception {
        JDialog dlg = abrir("Julgamento", "09090002");
        clicar(dlg, "F7 - Visualizar");
        String r = relatorio();
        assertContem(r, "PREGÃO PRESENCIAL", "1º FORN9 ALFA", MOEDA.format(88), MOEDA.format(352), "Total geral: " + MOEDA.format(352));
        assertFalse(r.contains("FORN9 BETA"));
    }

    /**
     * Modelo 6 uses the first date field as the adjudication date, printed as ", 15/09/1990". Each
     * winner is printed with brand, unit and total.
     */
    @Test
    void adjudicacao() throws Exception {
        JDialog dlg = abrir("Julgamento", "09090001");
        Sessao.noEdt(() -> {
            Sessao.achar(dlg, AbstractButton.class, "Modelo 6 - Adjudicação").setSelected(true);
            datas(dlg).get(0).setText("15/09/1990");
        });
        clicar(dlg, "F7 - Visualizar");
        String r = relatorio();
        assertContem(r, "ADJUDICAÇÃO - LEILÃO 0909/0001    PROCESSO: P9-0001", "FORN9 ALFA", "CANETA AZUL", "bic", "UN", MOEDA.format(20),
                "FORN9 BETA", "PAPEL A4", "chamex", MOEDA.format(90), ", 15/09/1990");
    }

    /**
     * Both models must print the same session: date and time from DT_JULGAMENTO and HR_JULGAMENTO,
     * commission 9001's president and two members, the proposal, bid and negotiation phases, and
     * the places.
     */
    @Test
    void ataDoPregaoNosDoisModelos() throws Exception {
        for (String modelo : new String[]{"Modelo 1", "Modelo 2"}) {
            JDialog dlg = abrir("Ata do Pregão", "09090002");
            Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, modelo).setSelected(true));
            tecla(dlg, KeyEvent.VK_F7);
            String r = relatorio();
            assertContem(r, "ATA DA SESSÃO PÚBLICA - PREGÃO PRESENCIAL Nº 0909/0002 - PROCESSO: P9-0002", "Aos 10/03/2026, às 09:30:00",
                    "pregoeiro PREGOEIRO NOVE e a equipe de apoio: APOIO UM; APOIO DOIS;", "FORN9 ALFA", "REPRESENTANTE BETA",
                    "Fase: PROPOSTAS", "Classificado", "Fase: 1ª Rodada de Lances", "Fase: Negociação", "Melhor Oferta",
                    "1º Lugar", "2º Lugar", MOEDA.format(88), "USUÁRIO DE TESTE - ");
        }
    }

    /**
     * CANETA AZUL, the only item with lots, heads its two lot entries.
     */
    @Test
    void descricaoDosLotes() throws Exception {
        JDialog dlg = abrir("Descrição dos Lotes", "09090001");
        tecla(dlg, KeyEvent.VK_F7);
        String r = relatorio();
        assertContem(r, "DESCRIÇÃO DOS LOTES - LEILÃO Nº 0909/0001 - PROCESSO: P9-0001", "CANETA AZUL\n", "909.0011", "CANETA AZUL TINTA GEL",
                "909.0012", "CANETA AZUL ESFEROGRÁFICA");
    }

    /**
     * With the search cancelled, F7 in each dialog answers "Selecione um processo licitatório!"
     * and leaves the dialog open. The dialog is then disposed here before the next menu entry.
     */
    @Test
    void semProcessoOsDialogosRecusam() throws Exception {
        for (String item : new String[]{"Julgamento", "Ata do Pregão", "Descrição dos Lotes"}) {
            JDialog dlg = abrir(item, null);
            var erro = Sessao.responder("Selecione um processo licitatório!", "OK");
            tecla(dlg, KeyEvent.VK_F7);
            erro.get(30, TimeUnit.SECONDS);
            assertTrue(dlg.isShowing(), item);
            Sessao.noEdt(dlg::dispose);
        }
    }

    /**
     * The RPL dialog has no process search; the process number is typed into its first editable
     * text field.
     */
    @Test
    void rplVisualizaOsItensDaRequisicao() throws Exception {
        Sessao.menu("Relatórios", "RPL");
        JDialog dlg = Sessao.dialogo("Imprimir - Tabela de Itens e Preços Médios");
        Sessao.noEdt(() -> Sessao.todos(dlg, JTextField.class, c -> ((JTextField) c).isEditable()).get(0).setText("P9-0001"));
        clicar(dlg, "F7 - Visualizar");
        String r = relatorio();
        assertContem(r, "TABELA DE ITENS E PREÇOS MÉDIOS - LEILÃO - PROCESSO: P9-0001", "CANETA AZUL DA RPL", MOEDA.format(2.5),
                "PAPEL A4 DA RPL", MOEDA.format(20));
    }

    /**
     * Procurar picks the folder, and the report names the file itself, so the test finds it by the
     * TABELA_ prefix and the .xls suffix and expects exactly one. Row 4 is CANETA: 10 × 2,50 =
     * 25,00. Row 5 is PAPEL: 5 × 20 = 100,00. Row 6 must not exist.
     */
    @Test
    void rplGeraOXls(@TempDir File pasta) throws Exception {
        Sessao.menu("Relatórios", "RPL");
        JDialog dlg = Sessao.dialogo("Imprimir - Tabela de Itens e Preços Médios");
        Sessao.noEdt(() -> Sessao.todos(dlg, JTextField.class, c -> ((JTextField) c).isEditable()).get(0).setText("P9-0001"));
        clicar(dlg, "Procurar");
        escolherArquivo(pasta);
        var ok = Sessao.responder("Arquivo gerado com sucesso!", "OK");
        clicar(dlg, " Gerar XLS");
        ok.get(30, TimeUnit.SECONDS);
        File[] arquivos = pasta.listFiles((d, n) -> n.startsWith("TABELA_") && n.endsWith(".xls"));
        assertEquals(1, arquivos.length);
        HSSFSheet s = planilha(arquivos[0]);
        assertEquals("TABELA DE ITENS E PREÇOS MÉDIOS", celula(s, 0, 3));
        assertEquals("PREÇO MÉDIO TOTAL", celula(s, 3, 5));
        assertEquals("1|UN|10,00|CANETA AZUL DA RPL|2,50|25,00", String.join("|", celula(s, 4, 0), celula(s, 4, 1), celula(s, 4, 2),
                celula(s, 4, 3), celula(s, 4, 4), celula(s, 4, 5)));
        assertEquals("2|PAPEL A4 DA RPL|100,00", String.join("|", celula(s, 5, 0), celula(s, 5, 3), celula(s, 5, 5)));
        assertNull(s.getRow(6));
    }

    /**
     * Without an RPL the preview is refused, and without a chosen path the XLS is refused too. The
     * two messages are awaited in turn, and the dialog stays open.
     */
    @Test
    void rplSemProcessoOuSemCaminhoRecusa() throws Exception {
        Sessao.menu("Relatórios", "RPL");
        JDialog dlg = Sessao.dialogo("Imprimir - Tabela de Itens e Preços Médios");
        var aviso = Sessao.responder("Informe uma RPL para Visualização", "OK");
        clicar(dlg, "F7 - Visualizar");
        aviso.get(30, TimeUnit.SECONDS);
        aviso = Sessao.responder("Selecione um caminho para salvar o arquivo CSV", "OK");
        clicar(dlg, " Gerar XLS");
        aviso.get(30, TimeUnit.SECONDS);
        assertTrue(dlg.isShowing());
    }

    /**
     * Rows 6 to 8 hold 0001's three items, with the observation appended to CANETA's description.
     * The total column is a formula over quantity and price: row index 6 uses C7*E7 because Excel
     * numbers rows from 1. Row 9 must not exist.
     */
    @Test
    void mapaDePrecosXls(@TempDir File pasta) throws Exception {
        File arquivo = new File(pasta, "mapa.xls");
        JDialog dlg = abrir("Mapa de Preços (XLS)", "09090001");
        tecla(dlg, KeyEvent.VK_F7);
        escolherArquivo(arquivo);
        Sessao.esperar(() -> !dlg.isDisplayable());
        HSSFSheet s = planilha(arquivo);
        assertEquals("PREFEITURA MUNICIPAL", celula(s, 0, 3));
        assertEquals("PROCESSO ADMINISTRATIVO N.º  P9-0001", celula(s, 3, 3));
        assertEquals("MAPA DE PREÇOS - LEILÃO N.º 0909/0001", celula(s, 4, 3));
        assertEquals("VALOR TOTAL", celula(s, 5, 6));
        assertEquals("1|UN|10|CANETA AZUL - PONTA FINA", String.join("|", celula(s, 6, 0), celula(s, 6, 1), celula(s, 6, 2), celula(s, 6, 3)));
        assertTrue(s.getRow(6).getCell(6).getCellFormula().contains("C7*E7"));
        assertEquals("3|GRAMPEADOR", celula(s, 8, 0) + "|" + celula(s, 8, 3));
        assertTrue(s.getRow(8).getCell(6).getCellFormula().contains("C9*E9"));
        assertNull(s.getRow(9));
    }

    /**
     * With APLICAR_LEI 'S', one file is asked for per phase, phase 1 first, and each file holds
     * only its own item on row 6. The wait ends once the second file has content and the dialog is
     * gone.
     */
    @Test
    void mapaDePrecosComAplicarLeiGeraUmArquivoPorFase(@TempDir File pasta) throws Exception {
        JDialog dlg = abrir("Mapa de Preços (XLS)", "09090003");
        clicar(dlg, "F7 - Gerar XLS");
        escolherArquivo(new File(pasta, "fase1.xls"));
        escolherArquivo(new File(pasta, "fase2.xls"));
        Sessao.esperar(() -> new File(pasta, "fase2.xls").length() > 0 && !dlg.isDisplayable());
        HSSFSheet fase1 = planilha(new File(pasta, "fase1.xls")), fase2 = planilha(new File(pasta, "fase2.xls"));
        assertEquals("ITEM DA FASE UM", celula(fase1, 6, 3));
        assertNull(fase1.getRow(7));
        assertEquals("ITEM DA FASE DOIS", celula(fase2, 6, 3));
        assertNull(fase2.getRow(7));
    }
}
