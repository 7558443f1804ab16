/*
 * Covers the reports of the Relatórios menu, from the contract reports to the price lookup, by
 * driving their Swing dialogs end to end against the database. A one-time setup wipes and
 * re-inserts a fixed set of rows under reserved ids (processes starting 1010, ids 100000–109999,
 * contracts starting 100000). Each test opens a menu entry through abrir, optionally picks a
 * process in the search dialog, and sets options on the dialog. It then calls visualizar to click
 * Visualizar and take the JasperPrint out of the preview window. texto flattens the print so
 * assertContem can search it. After each test, fecharJanelas disposes leftover dialogs and viewers
 * so the next window lookup cannot find a stale one.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import componente.EddyFormattedTextField;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The reports from Contratos to Consulta de Preços in the Relatórios menu, each previewed from its options dialog. */
class RltRelatoriosTest {

    /**
     * Raw id of the main test process; the reports print it as 1010/0001, which is the number
     * abrir selects in the search table.
     */
    private static final String P = "10100001";

    @BeforeAll
    static void dados() throws Exception {
        // Runs before any of the SQL below.
        Sessao.principal();
        // Deletes by prefix or range so reruns, and rows inserted by earlier runs' tests (contract
        // 10000003, supplier 100003, process 10100002), start from nothing. OBTANIX_ESTIMATIVA is
        // cleared through a subquery on OBTANIX_PROCESSO_ITEM, so it must come before the item
        // rows are deleted or its rows would no longer be found.
        String[] limpar = {"DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO LIKE '1010%'",
            "DELETE FROM OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO LIKE '1010%')",
            "DELETE FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO LIKE '1010%'",
            "DELETE FROM OBTANIX_COTACAO WHERE ID_PROCESSO LIKE '1010%'",
            "DELETE FROM OBTANIX_COMISSAO WHERE ID_COMISSAO BETWEEN 100000 AND 109999",
            "DELETE FROM FORNECEDOR WHERE ID_FORNECEDOR BETWEEN 100000 AND 109999",
            "DELETE FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL LIKE '1010%'",
            "DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO LIKE '100000%'",
            "DELETE FROM OBTANIX_PROCESSO_FICHA WHERE ID_FICHA BETWEEN 100000 AND 109999",
            "DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA BETWEEN 100000 AND 109999",
            "DELETE FROM CONTABIL_RECURSO WHERE ID_RECURSO LIKE '10000%'"};
        for (String s : limpar) {
            Sessao.sql(s);
        }
        Sessao.sql("INSERT INTO OBTANIX_COMISSAO (ID_COMISSAO, PORTARIA, TIPOLICITACAO, PRESIDENTE, MEMBRO_01, MEMBRO_02, MEMBRO_03) "
                + "VALUES (100001, 'PORTARIA 10/2026', 'LICITAÇÃO', 'PRESIDENTE 10', 'MEMBRO 10 A', 'MEMBRO 10 B', NULL)");
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO, ID_COMISSAO, DEPTO_REQ, "
                + "FUNDAMENTO, VL_ESTIMADO, VL_LICITADO, DT_ABERTURA, DT_AB_ENVELOPES, DT_ASS_CONTRATO) VALUES (?, 4, ?, ?, 'PROC 10', 'OBJETO DO PROCESSO 10', "
                + "100001, 'SETOR 10', 'LEI 10', 2000, 1500, '2026-03-10', '2026-03-20', '2026-04-01')", P, Sessao.EXERCICIO, Sessao.ORGAO);
        // Each row is id, name and CPF/CNPJ.
        Object[][] fornecedores = {{100001, "FORN10 ALFA", "10000000000101"}, {100002, "FORN10 BETA", "10000000000202"}};
        for (Object[] f : fornecedores) {
            Sessao.sql("INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ) VALUES (?, ?, ?, ?)", f[0], Sessao.ORGAO, f[1], f[2]);
        }
        // Each row is item id, ORDEM, material id, description and quantity; ZETA has ORDEM 1 but
        // sorts after ALFA by name.
        Object[][] itens = {{100001, 1, "1010001", "ITEM 10 ZETA", 3}, {100002, 2, "1010002", "ITEM 10 ALFA", 5}};
        for (Object[] i : itens) {
            // Every item gets a material whose name is "MATERIAL " plus the description, which the
            // price lookup later prints.
            Sessao.sql("INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME) VALUES (?, ?)", i[2], "MATERIAL " + i[3]);
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, "
                    + "ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE) VALUES (?, ?, 4, ?, ?, ?, ?, ?, 'UN', ?)",
                    i[0], P, Sessao.EXERCICIO, Sessao.ORGAO, i[1], i[2], i[3], i[4]);
        }
        // Columns are item, supplier, unit price, quantity and VENCEDOR. The winners give ALFA
        // 12.5×3 = 37,50 and BETA 20×5 = 100,00, total 137,50. BETA's row for the first item has
        // VENCEDOR 0 and stays out of the edital totals, but the price lookup still lists its
        // 15,00.
        Object[][] cotacoes = {{100001, 100001, 12.5, 3, 2}, {100001, 100002, 15, 3, 0}, {100002, 100002, 20, 5, 2}};
        for (Object[] c : cotacoes) {
            Sessao.sql("INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, "
                    + "VL_UNITARIO, QUANTIDADE, VENCEDOR) VALUES (?, 4, ?, ?, ?, ?, ?, ?, ?)", P, Sessao.EXERCICIO, Sessao.ORGAO, c[0], c[1], c[2], c[3], c[4]);
        }
        // The first item gets two estimates, 10 and 14, averaging 12, so 12×3 = 36,00. The second
        // gets 30, so 30×5 = 150,00.
        Sessao.sql("INSERT INTO OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES (100001, 1, 10), (100001, 2, 14), (100002, 1, 30)");
        String contrato = "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_EXERCICIO, ID_PARENTE, ID_PROCESSO, ID_OBTANIX, ID_MODALIDADE, "
                + "ID_FORNECEDOR, OBJETO, VALOR, DT_INICIO, DT_TERMINO) VALUES (?, ?, ?, ?, ?, ?, 4, 100001, ?, ?, '2026-04-01', ?)";
        // The contract ends tomorrow relative to the run date, so the "a vencer" report always
        // includes it whatever day the test runs.
        Sessao.sql(contrato, "10000001", Sessao.ORGAO, Sessao.EXERCICIO, null, P, P, "CONTRATO 10", 1234.5, LocalDate.now().plusDays(1).toString());
        // The amendment points at the first contract through ID_PARENTE. Its value of 100 sorts
        // before 1234.5, and its 2030 end keeps it out of the expiring list.
        Sessao.sql(contrato, "10000002", Sessao.ORGAO, Sessao.EXERCICIO, "10000001", P, P, "ADITIVO 10", 100, "2030-12-31");
        // For f = 1 and 2 this creates resource "10000f", an expense ficha 10000f applied to it,
        // and links the ficha to the process; Modelo III prints these as "100001 - RECURSO 10 1"
        // and "100002 - RECURSO 10 2".
        for (int f = 1; f <= 2; f++) {
            Sessao.sql("INSERT INTO CONTABIL_RECURSO (ID_RECURSO, NOME) VALUES (?, ?)", "10000" + f, "RECURSO 10 " + f);
            Sessao.sql("INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_EXERCICIO, ID_ORGAO, ID_APLICACAO) VALUES (?, ?, ?, ?)",
                    100000 + f, Sessao.EXERCICIO, Sessao.ORGAO, "10000" + f);
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO_FICHA (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_FICHA) VALUES (?, 4, ?, ?, ?)",
                    P, Sessao.EXERCICIO, Sessao.ORGAO, 100000 + f);
        }
    }

    @AfterEach
    void fecharJanelas() throws Exception {
        // Only showing dialogs and Jasper viewers are closed, because abrir and visualizar find
        // their window as the first showing instance of a type.
        Sessao.noEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (w instanceof JDialog || w instanceof JasperViewer)) {
                    w.dispose();
                }
            }
        });
    }

    /** Opens the menu entry; with a process search first, chooses the test's process in it. */
    private static JDialog abrir(String item, Class<? extends JDialog> tipo, boolean processo) throws Exception {
        // "1010/0001" is how the search table shows the process P.
        return abrir(item, tipo, processo ? "1010/0001" : null);
    }

    /** The same, choosing the process of that number (none when null). */
    private static JDialog abrir(String item, Class<? extends JDialog> tipo, String processo) throws Exception {
        Sessao.menu("Relatórios", item);
        if (processo != null) {
            // The report dialog first opens the process search; the test thread waits for it here.
            JDialog busca = Sessao.dialogo("Busca de Processos");
            Sessao.noEdt(() -> {
                JTable t = Sessao.achar(busca, JTable.class, null);
                // If several rows match, the last one stays selected. If none match, nothing is
                // selected before Selecionar is clicked.
                for (int i = 0; i < t.getRowCount(); i++) {
                    if (processo.equals(t.getValueAt(i, 0))) {
                        t.setRowSelectionInterval(i, i);
                    }
                }
            });
            clicar(busca, "Selecionar");
        }
        // The supplier returns null while no showing window of the requested type exists yet.
        return Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (tipo.isInstance(w) && w.isShowing()) {
                    return tipo.cast(w);
                }
            }
            return null;
        });
    }

    private static void clicar(JDialog dlg, String botao) {
        // The click is posted with invokeLater, so the test thread returns at once even when the
        // click opens a modal dialog that the test must then find or answer.
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, AbstractButton.class, botao).doClick());
    }

    private static void datas(JDialog dlg, String inicio, String fim) throws Exception {
        Sessao.noEdt(() -> {
            // Assumes the first two formatted fields in the dialog are the start and end dates; a
            // dialog with fewer throws IndexOutOfBoundsException.
            java.util.List<EddyFormattedTextField> d = Sessao.todos(dlg, EddyFormattedTextField.class, x -> true);
            d.get(0).setText(inicio);
            d.get(1).setText(fim);
        });
    }

    /** Fires Visualizar, takes the filled report from the preview window and closes it. */
    private static JasperPrint visualizar(JDialog dlg) throws Exception {
        clicar(dlg, "F7 - Visualizar");
        JasperViewer viewer = Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    return (JasperViewer) w;
                }
            }
            return null;
        });
        // JasperViewer does not expose its report, so the test reads the private "viewer" field,
        // then JRViewer's private "viewerContext", whose controller holds the JasperPrint. A
        // renamed field in the library surfaces here as NoSuchFieldException.
        Field f = JasperViewer.class.getDeclaredField("viewer");
        f.setAccessible(true);
        Field c = JRViewer.class.getDeclaredField("viewerContext");
        c.setAccessible(true);
        JasperPrint print = ((JRViewerController) c.get(f.get(viewer))).getJasperPrint();
        Sessao.noEdt(viewer::dispose);
        // Visualizar is expected to dispose the options dialog once the preview is up; this waits
        // for that before returning.
        Sessao.esperar(() -> !dlg.isDisplayable());
        return print;
    }

    private static String texto(JasperPrint print) {
        StringBuilder sb = new StringBuilder();
        // Each text element's full text is followed by '|', page by page, so adjacent cells can be
        // matched as one string such as "FORN10 ALFA|37,50". A report with no text yields "".
        for (JRPrintPage p : print.getPages()) {
            for (JRPrintElement e : p.getElements()) {
                if (e instanceof JRPrintText) {
                    sb.append(((JRPrintText) e).getFullText()).append('|');
                }
            }
        }
        return sb.toString();
    }

    private static void assertContem(String texto, String... trechos) {
        for (String t : trechos) {
            // The failure message carries the whole report text, so a missing fragment can be
            // diagnosed from the log.
            assertTrue(texto.contains(t), t + " em " + texto);
        }
    }

    @Test
    void contratosPorValor() throws Exception {
        JDialog dlg = abrir("Contratos", RltContrato.class, false);
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Valor").doClick());
        JasperPrint print = visualizar(dlg);
        assertEquals("contrato", print.getName());
        String t = texto(print);
        // Contract ids print as 1000/0001, and modality 4 is expected to print as LEILÃO.
        assertContem(t, "LEILÃO", "1000/0001", "OBJETO DO PROCESSO 10", "FORN10 ALFA", "1.234,50", "01/04/2026", "1000/0002");
        // The 100,00 amendment must come before the 1.234,50 contract, so the order is by
        // ascending value.
        assertTrue(t.indexOf("1000/0002") < t.indexOf("1000/0001"), "ordenado por valor");
    }

    @Test
    void contratosAVencer() throws Exception {
        JDialog dlg = abrir("Contratos", RltContrato.class, false);
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Contratos a Vencer").doClick());
        String t = texto(visualizar(dlg));
        assertContem(t, "1000/0001", LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        assertFalse(t.contains("1000/0002"), "o aditivo vence em 2030");
    }

    @Test
    void dataInvalidaNaoEmite() throws Exception {
        JDialog dlg = abrir("Contratos", RltContrato.class, false);
        // 31/02/2026 does not exist. The end field is left as the empty mask, so only the start
        // date is quoted in the warning.
        datas(dlg, "31/02/2026", "  /  /    ");
        // The answer is set up before the click, so it is in place when the modal warning appears.
        CompletableFuture<String> aviso = Sessao.responder("Data inválida", "OK");
        clicar(dlg, "F7 - Visualizar");
        assertEquals("Data inválida: 31/02/2026", aviso.get(30, TimeUnit.SECONDS));
        // After OK the options dialog must still be open, and no preview may have been created.
        Sessao.esperar(() -> dlg.isShowing());
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof JasperViewer && w.isShowing());
        }
        Sessao.noEdt(dlg::dispose);
    }

    @Test
    void extratoSimplificado2EModeloIII() throws Exception {
        // A supplier and contract of órgão '02' that both reports must leave out. Their ids fall
        // in the cleanup ranges, so the next run removes them.
        Sessao.sql("INSERT INTO FORNECEDOR (ID_FORNECEDOR, ID_ORGAO, NOME, CPF_CNPJ) VALUES (100003, '02', 'FORN10 OUTRO ÓRGÃO', '10000000000303')");
        Sessao.sql("INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_EXERCICIO, ID_FORNECEDOR, OBJETO, VALOR, DT_INICIO, DT_TERMINO) "
                + "VALUES ('10000003', '02', ?, 100003, 'CONTRATO DE OUTRO ÓRGÃO', 50, '2026-04-01', '2026-12-31')", Sessao.EXERCICIO);
        JDialog dlg = abrir("Contratos", RltContrato.class, false);
        // 01/04/2026 is DT_INICIO of both contracts, so both fall in the range.
        datas(dlg, "01/04/2026", "01/04/2026");
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Extrato Simplificado 2").doClick());
        JasperPrint print = visualizar(dlg);
        assertEquals("contrato_simples", print.getName());
        // The parent contract number is followed directly by the raw process id P in the next
        // cell.
        assertContem(texto(print), "1000/0002", "ADITIVO 10", "100,00", "1000/0001|" + P);
        assertFalse(texto(print).contains("OUTRO ÓRGÃO"), "only the contracts of the órgão logged in");

        JDialog dlg3 = abrir("Contratos", RltContrato.class, false);
        datas(dlg3, "01/04/2026", "01/04/2026");
        Sessao.noEdt(() -> Sessao.achar(dlg3, AbstractButton.class, "Modelo III").doClick());
        print = visualizar(dlg3);
        assertEquals("contrato_modelo3", print.getName());
        String t = texto(print);
        assertContem(t, "4 - LEILÃO", "LEI 10", "100001 - RECURSO 10 1", "100002 - RECURSO 10 2");
        // The contract has two fichas, yet its object must appear only once: the resources stay on
        // one line instead of duplicating the contract.
        assertEquals(t.indexOf("CONTRATO 10|"), t.lastIndexOf("CONTRATO 10|"), "um contrato por linha");
        assertFalse(t.contains("OUTRO ÓRGÃO"), "only the contracts of the órgão logged in");
    }

    /** Extrato Simplificado 1 writes its file as the radio button picks: .txt or .rtf. */
    @Test
    void extratoSimplificado1GravaTxtOuRtf() throws Exception {
        Path pasta = Files.createTempDirectory("extrato");
        for (String formato : new String[]{"txt", "rtf"}) {
            JDialog dlg = abrir("Contratos", RltContrato.class, false);
            datas(dlg, "01/04/2026", "01/04/2026");
            Sessao.noEdt(() -> {
                // The txt round first picks Modelo III and then clicks Simplificado 1 twice,
                // checking that switching and repeated clicks leave the same options as one click.
                // The rtf round clicks once.
                if ("txt".equals(formato)) { // Modelo III first, then Simplificado 1 clicked twice: the same options as one click
                    Sessao.achar(dlg, AbstractButton.class, "Modelo III").doClick();
                    Sessao.achar(dlg, AbstractButton.class, "Extrato Simplificado 1").doClick();
                }
                Sessao.achar(dlg, AbstractButton.class, "Extrato Simplificado 1").doClick();
                assertTrue(Sessao.achar(dlg, JComboBox.class, null).isEnabled(), "the modality filters the extract");
                // The getClass check skips subclasses such as the formatted date fields, so the
                // first plain text field is taken as the output folder.
                Sessao.todos(dlg, JTextField.class, x -> x.getClass() == JTextField.class).get(0).setText(pasta.toString());
                Sessao.achar(dlg, AbstractButton.class, "Gerar extensão ." + formato).doClick();
            });
            JasperPrint print = visualizar(dlg);
            assertEquals("contrato_extrato", print.getName());
            assertContem(texto(print), "EXTRATO DO TERMO ADITIVO Nº 1000/0002 AO CONTRATO Nº 1000/0001", "CONTRATADA: FORN10 ALFA");
            // Both rounds write into the same temp folder as extrato_contratos.txt or
            // extrato_contratos.rtf.
            String arquivo = new String(Files.readAllBytes(pasta.resolve("extrato_contratos." + formato)), StandardCharsets.UTF_8);
            // Only the rtf file must begin with the RTF header "{\rtf".
            assertEquals("rtf".equals(formato), arquivo.startsWith("{\\rtf"));
            assertContem(arquivo, "EXTRATO DO CONTRATO N", "1000/0001", "CONTRATO 10");
        }
        // The txt file is checked line by line, with "\n" separators and the órgão name taken from
        // Global.Orgao.
        assertContem(new String(Files.readAllBytes(pasta.resolve("extrato_contratos.txt")), StandardCharsets.UTF_8),
                "EXTRATO DO CONTRATO Nº 1000/0001\nCONTRATANTE: " + Global.Orgao.nome + "\nCONTRATADA: FORN10 ALFA\nPROCESSO: 1010/0001 - LEILÃO");
    }

    @Test
    void cronograma() throws Exception {
        JDialog dlg = abrir("Cronograma", RltCronograma.class, false);
        // The single-day range matches DT_ABERTURA of process P. The row then shows
        // DT_AB_ENVELOPES 20/03/2026, department SETOR 10 and VL_LICITADO 1.500,00.
        datas(dlg, "10/03/2026", "10/03/2026");
        JasperPrint print = visualizar(dlg);
        assertEquals("cronograma", print.getName());
        assertContem(texto(print), "10/03/2026 - 10/03/2026", "PROC 10|10/03/2026|OBJETO DO PROCESSO 10|20/03/2026|SETOR 10|1.500,00|", "Total: 1.500,00");
    }

    @Test
    void editalDeAdjudicacao() throws Exception {
        String t = texto(visualizar(abrir("Edital de Adjudicação", RltEditalAdjudicacao.class, true)));
        // The first pass uses the dialog's default model. MEMBRO_03 is NULL, so only two members
        // are expected.
        assertContem(t, "EDITAL DE ADJUDICAÇÃO", "LEILÃO nº 1010/0001", "OBJETO DO PROCESSO 10", "PORTARIA 10/2026",
                "FORN10 ALFA|37,50", "FORN10 BETA|100,00", "PRESIDENTE 10", "MEMBRO 10 B");

        JDialog dlg = abrir("Edital de Adjudicação", RltEditalAdjudicacao.class, true);
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Modelo 2").doClick());
        JasperPrint print = visualizar(dlg);
        assertEquals("edital_adjudicacao2", print.getName());
        // Modelo 2 numbers the winners and adds a total: 37,50 + 100,00 = 137,50.
        assertContem(texto(print), "1|FORN10 ALFA|37,50", "2|FORN10 BETA|100,00", "Total: 137,50");
    }

    /** Each model of the homologation picks its own template; the totals are the winners'. */
    @Test
    void editalDeHomologacao() throws Exception {
        for (String modelo : new String[]{"Modelo 1", "Modelo 2", "Modelo 3"}) {
            JDialog dlg = abrir("Edital de Homologação", RltEditalHomologacao.class, true);
            Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, modelo).doClick());
            JasperPrint print = visualizar(dlg);
            // The expected name is "edital_homologacao" for Modelo 1; otherwise the text after
            // "Modelo " is appended, e.g. "Modelo 3".substring(7) gives "3", so
            // "edital_homologacao3".
            assertEquals("edital_homologacao" + ("Modelo 1".equals(modelo) ? "" : modelo.substring(7)), print.getName());
            assertContem(texto(print), "FORN10 ALFA|37,50", "FORN10 BETA|100,00", "Total: 137,50");
        }
    }

    /** The items come in the order the radio button picks; Média sorts by the average estimate. */
    @Test
    void estimativa() throws Exception {
        String t = texto(visualizar(abrir("Estimativa", RltEstimativa.class, true)));
        // ZETA shows its two estimates on separate lines, their average 12,00 and 3 × 12 = 36,00.
        // "2.000,00" is the process's VL_ESTIMADO.
        assertContem(t, "ITEM 10 ZETA|3,00|1: 10,00\n2: 14,00|12,00|36,00", "ITEM 10 ALFA|5,00|1: 30,00|30,00|150,00", "2.000,00");
        // By default ALFA comes first even though ZETA has ORDEM 1.
        assertTrue(t.indexOf("ITEM 10 ALFA") < t.indexOf("ITEM 10 ZETA"));

        JDialog dlg = abrir("Estimativa", RltEstimativa.class, true);
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Média").doClick());
        t = texto(visualizar(dlg));
        // With Média, ZETA's average of 12 comes before ALFA's 30.
        assertTrue(t.indexOf("ITEM 10 ZETA") < t.indexOf("ITEM 10 ALFA"));
    }

    /** An object of more lines than fit keeps its line count however wide the dialog grows: the dialogs still open. */
    @Test
    void objetoDeMuitasLinhasNaoTravaOsDialogos() throws Exception {
        // The object is 40 copies of one line joined by "\n".
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO) VALUES ('10100002', 4, ?, ?, 'PROC 10 B', ?)",
                Sessao.EXERCICIO, Sessao.ORGAO, String.join("\n", Collections.nCopies(40, "LINHA DO OBJETO")));
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, DESCRICAO, UNIDADE, QUANTIDADE) "
                + "VALUES (100003, '10100002', 4, ?, ?, 1, 'ITEM 10 B', 'UN', 1)", Sessao.EXERCICIO, Sessao.ORGAO);
        // Each dialog is disposed as soon as abrir returns it; the test passes if all three open
        // for process 1010/0002.
        Sessao.noEdt(abrir("Estimativa", RltEstimativa.class, "1010/0002")::dispose);
        Sessao.noEdt(abrir("Listagem de Presença", RltListagemPresenca.class, "1010/0002")::dispose);
        Sessao.noEdt(abrir("Mapa de Preços (XLS)", RltMapaPrecosXLS.class, "1010/0002")::dispose);
    }

    @Test
    void listagemDePresenca() throws Exception {
        JasperPrint print = visualizar(abrir("Listagem de Presença", RltListagemPresenca.class, true));
        assertEquals("listagem_presenca", print.getName());
        assertContem(texto(print), "LEILÃO nº 1010/0001", "FORN10 ALFA", "FORN10 BETA");
    }

    /** The supplier is chosen through DlgBuscaFornecedor, by the lupa of the dialog. */
    @Test
    void consultaDePrecosPorFornecedor() throws Exception {
        JDialog dlg = abrir("Consulta de Preços", RltConsultaPrecos.class, false);
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Fornecedor").doClick());
        // The lupa opens a modal search, so the click is posted rather than run through noEdt. The
        // lupa is the second EddyLinkLabel of the dialog.
        SwingUtilities.invokeLater(() -> {
            JLabel lupa = Sessao.todos(dlg, componente.EddyLinkLabel.class, x -> true).get(1);
            lupa.dispatchEvent(new MouseEvent(lupa, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        JDialog busca = Sessao.dialogo("Busca de Fornecedores");
        Sessao.noEdt(() -> {
            // Filtering by the full name leaves BETA as row 0.
            Sessao.todos(busca, JTextField.class, x -> true).get(0).setText("FORN10 BETA");
            Sessao.achar(busca, AbstractButton.class, "Buscar").doClick();
            Sessao.achar(busca, JTable.class, null).setRowSelectionInterval(0, 0);
            Sessao.achar(busca, AbstractButton.class, "Selecionar").doClick();
        });
        // Picking in the search fills the dialog's supplier combo box.
        assertEquals("FORN10 BETA", Sessao.achar(dlg, JComboBox.class, null).getSelectedItem().toString());
        JasperPrint print = visualizar(dlg);
        assertEquals("consulta_precos", print.getName());
        // ZETA's price 15,00 comes from BETA's losing quote, and ALFA's 20,00 from its winning
        // one.
        assertContem(texto(print), "CONSULTA DE PREÇOS - FORNECEDOR: FORN10 BETA", "MATERIAL ITEM 10 ZETA|15,00|PROC 10",
                "MATERIAL ITEM 10 ALFA|20,00|PROC 10");
    }
}
