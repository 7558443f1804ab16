/*
 * Drives the Estimativa de Preços and Mapa de Preço screens of the running application through
 * Swing events, then checks what they show and what they write to the database. preparar clears
 * the reserved id ranges and creates two suppliers. Each test seeds its own process with processo
 * and reaches the screens with tela, link, clicar and botao. Clicks are posted to the event
 * thread. A Sessao.responder future is registered before any click that raises a question, then
 * awaited for up to 30 seconds. Results are read back as strings built by tabela.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import eddydata.modelo.abstrato.ModeloAbstratoBusca;
import eddydata.modelo.tabela.EddyTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Estimativa de preços and Mapa de preço, from the main window. Processes 0505xxxx, items 50001.., RCMS 50001... */
class EstimativaMapaPrecoTest {

    /**
     * Supplier ids created in preparar and shared by the Mapa de Preço tests; planilhaImportada
     * imports quotes for fornB and expects none for fornA.
     */
    private static int fornA;
    private static int fornB;

    @BeforeAll
    static void preparar() throws Exception {
        Sessao.principal();
        for (String t : new String[]{"OBTANIX_ESTIMATIVA", "OBTANIX_MEMORIAL_RCMS"}) {
            // Rows keyed by item are deleted while the items still exist, because the subquery
            // finds them through OBTANIX_PROCESSO_ITEM; deleting the items first would leave these
            // rows unmatched.
            Sessao.sql("DELETE FROM " + t + " WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM"
                    + " WHERE ID_PROCESSO BETWEEN 5050001 AND 5059999)");
        }
        Sessao.sql("DELETE FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 5050001 AND 5059999");
        Sessao.sql("DELETE FROM OBTANIX_COTACAO WHERE ID_PROCESSO BETWEEN 5050001 AND 5059999");
        Sessao.sql("DELETE FROM OBTANIX_PROPONENTE WHERE ID_PROCESSO BETWEEN 5050001 AND 5059999");
        // OBTANIX_PROCESSO is queried with string bounds, while the other tables compare the same
        // range as numbers (5050001 for '05050001').
        Sessao.sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '05050001' AND '05059999'");
        for (String t : new String[]{"RCMS", "RCMS_ITEM", "RCMS_FORNECEDOR", "RCMS_FORNECE_ITEM"}) {
            // RCMS ids 50001..59999 are this class's;
            // cotacoesDosFornecedoresDaRequisicaoViramRodadas inserts RCMS 50001.
            Sessao.sql("DELETE FROM " + t + " WHERE ID_RCMS BETWEEN 50001 AND 59999");
        }
        // Suppliers are deleted by name prefix and recreated on every run, so their fixed CNPJs
        // are unique again when fornecedor reads the ids back.
        Sessao.sql("DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN5 %'");
        fornA = fornecedor("FORN5 ALFA", "55000000000101");
        fornB = fornecedor("FORN5 BETA", "55000000000202");
    }

    private static int fornecedor(String nome, String cnpj) throws Exception {
        Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ) VALUES (?, ?, ?)", Sessao.ORGAO, nome, cnpj);
        // The generated id is read back by the CNPJ just inserted.
        return ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE CPF_CNPJ = ?", cnpj)).intValue();
    }

    /** A process of the session's órgão and exercício with items {id, descrição, quantidade}, in that order. */
    private static void processo(String id, int modalidade, Object[]... itens) throws Exception {
        // PROCESSO gets the id without its first four characters, e.g. '05050001' gives '0001'.
        // ORDEM numbers the items from 1 in the order passed, and the tests expect grid row 0 to
        // be the first item.
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO) VALUES (?, ?, ?, ?, ?, ?)",
                id, modalidade, Sessao.EXERCICIO, Sessao.ORGAO, id.substring(4), "OBJETO " + id);
        for (int i = 0; i < itens.length; i++) {
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, DESCRICAO, "
                    + "UNIDADE, QUANTIDADE) VALUES (?, ?, ?, ?, ?, ?, ?, 'UN', ?)", itens[i][0], id, modalidade, Sessao.EXERCICIO, Sessao.ORGAO,
                    i + 1, itens[i][1], itens[i][2]);
        }
    }

    private static String tabela(String sql, Object... valores) throws Exception {
        // Each row becomes Arrays.toString output and rows are joined by one space, e.g. "[50001,
        // 1, 12.5000] [50002, 1, 3.0000]". Assertions therefore compare a whole result set as one
        // string, including column order and numeric scale.
        return Sessao.linhas(sql, valores).stream().map(Arrays::toString).collect(Collectors.joining(" "));
    }

    private static <T extends Component> T tela(Class<T> tipo) throws Exception {
        // Only showing components of the type count, so hidden ones are skipped; the first match
        // of the walk is handed to Sessao.esperar.
        return Sessao.esperar(() -> Sessao.todos(Global.principal.getContentPane(), tipo, Component::isShowing).stream().findFirst().orElse(null));
    }

    private static void clicar(Component c) {
        // The click is posted with invokeLater and this method returns at once. A modal dialog
        // opened by the click then blocks the event thread, not the test thread, which can still
        // find and answer it. The links are JLabels, so a MOUSE_CLICKED event is dispatched
        // instead of a button click.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    private static JLabel link(Container c, String texto) {
        // Matches by text prefix and returns the first label of the walk, or null; labels with
        // null text are skipped.
        return Sessao.todos(c, JLabel.class, x -> ((JLabel) x).getText() != null && ((JLabel) x).getText().startsWith(texto)).stream()
                .findFirst().orElse(null);
    }

    private static void botao(Container c, String texto) {
        // Looked up and clicked on the event thread after this call returns, for the same reason
        // as clicar: buttons such as Salvar & Fechar open confirmation dialogs.
        SwingUtilities.invokeLater(() -> Sessao.achar(c, AbstractButton.class, texto).doClick());
    }

    /** The grid row of the process in a search screen, or -1. */
    private static int linha(ModeloAbstratoBusca b, String id) {
        EddyTableModel m = b.getEddyTableModel();
        for (int i = 0; i < m.getRowCount(); i++) {
            // Column 1 holds the process id as the same string passed to processo; the first
            // matching row is returned.
            if (id.equals(m.getCellAt(i, 1).getData())) {
                return i;
            }
        }
        return -1;
    }

    private static void selecionar(ModeloAbstratoBusca b, String id) throws Exception {
        // The row is selected inside a Sessao.noEdt task, before the F3 or F5 link that reads the
        // selection is clicked.
        Sessao.noEdt(() -> Sessao.achar(b, JTable.class, null).setRowSelectionInterval(linha(b, id), linha(b, id)));
    }

    /** Selects the process in the search screen's grid and opens it with F3. */
    private static <T extends Component> T abrir(Class<? extends ModeloAbstratoBusca> busca, String id, Class<T> cad) throws Exception {
        // The search screen is looked up again each time, since it is replaced by the edit screen
        // after F3.
        ModeloAbstratoBusca b = tela(busca);
        selecionar(b, id);
        clicar(link(b, "F3 - Alterar"));
        return tela(cad);
    }

    /** F2 on Estimativa: the search dialog opens and the process is chosen in it. */
    private static EstimativaCad incluirEstimativa(String id) throws Exception {
        // F2 opens the Busca de Processos dialog, which is found by its title and filled in one
        // event-thread task.
        clicar(link(tela(Estimativa.class), "F2 - Incluir"));
        JDialog d = Sessao.dialogo("Busca de Processos");
        Sessao.noEdt(() -> {
            // The exact-class test skips JTextField subclasses, so the id goes into the first
            // plain text field of the dialog.
            Sessao.todos(d, JTextField.class, x -> x.getClass() == JTextField.class).get(0).setText(id);
            Sessao.achar(d, AbstractButton.class, "Buscar").doClick();
            // Row 0 is taken as the process, since the search is by the full id.
            Sessao.achar(d, JTable.class, null).setRowSelectionInterval(0, 0);
        });
        // Selecionar is posted outside the noEdt task because it closes the dialog and opens
        // EstimativaCad.
        botao(d, "Selecionar");
        return tela(EstimativaCad.class);
    }

    /** Alterar on the row, the price typed into its cell, Salvar. */
    private static void preco(Container cad, int linha, int coluna, String valor) throws Exception {
        JTable t = Sessao.achar(cad, JTable.class, null);
        Sessao.noEdt(() -> t.setRowSelectionInterval(linha, linha));
        // Alterar puts the grid into edit mode; editCellAt is retried until it returns true, which
        // it does only once the cell accepts editing.
        clicar(link(cad, "Alterar"));
        Sessao.esperar(() -> t.editCellAt(linha, coluna));
        // Prices are typed with the comma decimal, e.g. "12,50".
        Sessao.noEdt(() -> ((JTextField) t.getEditorComponent()).setText(valor));
        clicar(link(cad, "Salvar"));
        // Salvar turning disabled marks the save as done before the next preco call or assertion.
        Sessao.esperar(() -> !link(cad, "Salvar").isEnabled());
    }

    private static String valorEstimado(Container cad) throws Exception {
        // The total is the first label starting with "R$". Null is returned until such a label
        // exists.
        return Sessao.esperar(() -> link(cad, "R$") == null ? null : link(cad, "R$").getText());
    }

    /** Salvar & Fechar, answering whether the estimated value goes into the process. */
    private static void salvarEstimativa(EstimativaCad cad, String resposta) throws Exception {
        // Registered before the click so the question raised by Salvar & Fechar is answered; get
        // fails the test after 30 seconds if it never appears.
        CompletableFuture<String> pergunta = Sessao.responder("Deseja salvar o valor estimado", resposta);
        botao(cad, "Salvar & Fechar");
        pergunta.get(30, TimeUnit.SECONDS);
        // Waiting for the screen to close ensures the save is finished before the database is
        // queried.
        Sessao.esperar(() -> !cad.isShowing());
    }

    private static String estimativas(int item1, int item2) throws Exception {
        // Ordered by round (ID_ESTIMATIVA), then item, so all of round 1 comes before round 2.
        return tabela("SELECT ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO FROM OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM IN (?, ?) ORDER BY 2, 1", item1, item2);
    }

    @Test
    void duasCotacoesDaoAEstimativa() throws Exception {
        processo("05050001", 7, new Object[]{50001, "PAPEL A4", 10}, new Object[]{50002, "CANETA AZUL", 4});
        Sessao.menu("Licitação", "Estimativa de Preços");
        EstimativaCad cad = incluirEstimativa("05050001");
        // Round 1: 12,50 for 10 sheets and 3,00 for 4 pens, a round total of 125 + 12 = 137.
        preco(cad, 0, 5, "12,50");
        preco(cad, 1, 5, "3,00");
        // Inserir adds round 2; the combo moving to index 1 shows it is the round now being
        // edited.
        clicar(link(cad, "Inserir"));
        Sessao.esperar(() -> Sessao.achar(cad, JComboBox.class, null).getSelectedIndex() == 1);
        preco(cad, 0, 5, "13,50");
        preco(cad, 1, 5, "5,00");
        // Round 2 is 13,50×10 + 5,00×4 = 155. The estimate is the mean price per item times
        // quantity: 13×10 + 4×4 = 146, equal to (137 + 155)/2.
        assertEquals("R$ 146,0000", valorEstimado(cad));
        // "Sim" writes 146 to VL_ESTIMADO besides the four prices.
        salvarEstimativa(cad, "Sim");
        assertEquals("[50001, 1, 12.5000] [50002, 1, 3.0000] [50001, 2, 13.5000] [50002, 2, 5.0000]", estimativas(50001, 50002));
        assertEquals(146.0, ((Number) Sessao.valor("SELECT VL_ESTIMADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '05050001'")).doubleValue());

        // Reopening with F3 must rebuild both rounds and the same total from the database.
        EstimativaCad lido = abrir(Estimativa.class, "05050001", EstimativaCad.class);
        assertEquals("R$ 146,0000", valorEstimado(lido));
        assertEquals(2, Sessao.achar(lido, JComboBox.class, null).getItemCount());
        assertEquals("12,50", Sessao.achar(lido, JTable.class, null).getValueAt(0, 5));
        // 14,50 makes item 1's mean 14: 140 + 16 = 156.
        preco(lido, 0, 5, "14,50");
        assertEquals("R$ 156,0000", valorEstimado(lido));
        salvarEstimativa(lido, "Sim");
        assertEquals(156.0, ((Number) Sessao.valor("SELECT VL_ESTIMADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '05050001'")).doubleValue());
    }

    /** Salvar & Novo goes on to another process, whose estimate starts from zero. */
    @Test
    void salvarENovoEstimaOProcessoSeguinteDoZero() throws Exception {
        processo("05050005", 7, new Object[]{50041, "PAPEL A4", 10});
        processo("05050006", 7, new Object[]{50051, "CANETA AZUL", 4});
        Sessao.menu("Licitação", "Estimativa de Preços");
        EstimativaCad cad = incluirEstimativa("05050005");
        // Only the first process is priced: 12,50 × 10 = 125.
        preco(cad, 0, 5, "12,50");
        CompletableFuture<String> pergunta = Sessao.responder("Deseja salvar o valor estimado", "Sim");
        // Salvar & Novo asks the same question, then opens Busca de Processos for the next process
        // in the same cad screen.
        botao(cad, "Salvar & Novo");
        pergunta.get(30, TimeUnit.SECONDS);
        JDialog d = Sessao.dialogo("Busca de Processos");
        Sessao.noEdt(() -> {
            Sessao.todos(d, JTextField.class, x -> x.getClass() == JTextField.class).get(0).setText("05050006");
            Sessao.achar(d, AbstractButton.class, "Buscar").doClick();
            Sessao.achar(d, JTable.class, null).setRowSelectionInterval(0, 0);
        });
        botao(d, "Selecionar");
        // The grid is ready once row 0, column 3 shows the second process's description.
        Sessao.esperar(() -> "CANETA AZUL".equals(Sessao.achar(cad, JTable.class, null).getValueAt(0, 3)));
        preco(cad, 0, 5, "3,00");
        // Only the new process's price counts: 3,00 × 4 = 12, not 125 + 12.
        assertEquals("R$ 12,0000", valorEstimado(cad));
        salvarEstimativa(cad, "Sim");
        assertEquals(125.0, ((Number) Sessao.valor("SELECT VL_ESTIMADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '05050005'")).doubleValue());
        assertEquals(12.0, ((Number) Sessao.valor("SELECT VL_ESTIMADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '05050006'")).doubleValue());
    }

    @Test
    void precoZeradoNaoEntraNaMedia() throws Exception {
        processo("05050002", 7, new Object[]{50011, "PAPEL A4", 5});
        // Two rounds are seeded directly, the second with price 0.
        Sessao.sql("INSERT INTO OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES (50011, 1, 8), (50011, 2, 0)");
        Sessao.menu("Licitação", "Estimativa de Preços");
        EstimativaCad cad = abrir(Estimativa.class, "05050002", EstimativaCad.class);
        // Only the price 8 counts: 8 × 5 = 40; averaging in the zero would give 4 × 5 = 20.
        assertEquals("R$ 40,0000", valorEstimado(cad));
        // Cancelar closes the screen without saving.
        botao(cad, "Cancelar");
        Sessao.esperar(() -> !cad.isShowing());
    }

    @Test
    void cotacoesDosFornecedoresDaRequisicaoViramRodadas() throws Exception {
        processo("05050003", 7, new Object[]{50021, "PAPEL A4", 2}, new Object[]{50022, "CANETA AZUL", 5});
        // Both items are tied to RCMS 50001, whose suppliers the import reads.
        Sessao.sql("INSERT INTO OBTANIX_MEMORIAL_RCMS (ID_PROCESSO_ITEM, ID_RCMS, QUANTIDADE) VALUES (50021, 50001, 2), (50022, 50001, 5)");
        Sessao.sql("INSERT INTO RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, DESCRICAO, QUANTIDADE) VALUES "
                + "(50001, 50001, 2026, '01', 'PAPEL A4', 2), (50002, 50001, 2026, '01', 'CANETA AZUL', 5)");
        // Each entry is supplier, value for PAPEL A4, value for CANETA AZUL. These values are
        // totals for the item's quantity: the rounds end up with 30/2 = 15 and 50/5 = 10 for
        // fornA.
        for (Object[] f : new Object[][]{{fornA, 30, 50}, {fornB, 34, 60}}) {
            Sessao.sql("INSERT INTO RCMS_FORNECEDOR (ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_FORNECEDOR) VALUES (50001, 2026, '01', ?)", f[0]);
            Sessao.sql("INSERT INTO RCMS_FORNECE_ITEM (ID_REGRCMS, ID_FORNECEDOR, ID_RCMS, ID_EXERCICIO, ID_ORGAO, VALOR) VALUES "
                    + "(50001, ?, 50001, 2026, '01', ?), (50002, ?, 50001, 2026, '01', ?)", f[0], f[1], f[0], f[2]);
        }
        Sessao.menu("Licitação", "Estimativa de Preços");
        EstimativaCad cad = incluirEstimativa("05050003");
        // Registered before the click, because the import asks for confirmation.
        CompletableFuture<String> confirma = Sessao.responder("Deseja realmente importar as cotações?", "Sim");
        clicar(link(cad, "Importar Cotações"));
        confirma.get(30, TimeUnit.SECONDS);
        // fornA's round totals 30 + 50 = 80 and fornB's 34 + 60 = 94, mean 87. Per item the same
        // result: 16×2 + 11×5 = 32 + 55.
        assertEquals("R$ 87,0000", valorEstimado(cad));
        Sessao.noEdt(() -> Sessao.achar(cad, JTabbedPane.class, null).setSelectedIndex(1));
        // The detail tab's table is the second JTable of the walk. Its row count is awaited
        // because the tab fills after being selected.
        JTable detalhe = Sessao.todos(cad, JTable.class, x -> true).get(1);
        Sessao.esperar(() -> detalhe.getRowCount() == 1);
        assertEquals("87,00", detalhe.getValueAt(0, 4));
        // The value cell's renderer foreground must be the RGB (119, 0, 0) the screen draws it
        // with.
        assertEquals(new Color(119, 0, 0), Sessao.esperar(() -> detalhe.prepareRenderer(detalhe.getCellRenderer(0, 4), 0, 4).getForeground()));
        confirma = Sessao.responder("Deseja realmente importar as cotações?", "Sim");
        clicar(link(cad, "Importar Cotações"));
        confirma.get(30, TimeUnit.SECONDS);
        // An empty event-thread task lets the events queued by the second import run before the
        // combo is read.
        Sessao.noEdt(() -> { });
        assertEquals(2, Sessao.achar(cad, JComboBox.class, null).getItemCount(), "importing again writes the same two rounds");
        // "Não" saves the rounds but leaves VL_ESTIMADO null.
        salvarEstimativa(cad, "Não");
        // One round per supplier, fornA first, each value divided by the quantities 2 and 5.
        assertEquals("[50021, 1, 15.0000] [50022, 1, 10.0000] [50021, 2, 17.0000] [50022, 2, 12.0000]", estimativas(50021, 50022));
        assertNull(Sessao.valor("SELECT VL_ESTIMADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '05050003'"), "\"Não\" leaves the process's value");
    }

    @Test
    void estimativaExcluidaSaiDaBusca() throws Exception {
        processo("05050004", 7, new Object[]{50031, "PAPEL A4", 1});
        // The seeded estimate makes the process appear in the Estimativa search grid.
        Sessao.sql("INSERT INTO OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES (50031, 1, 8)");
        Sessao.menu("Licitação", "Estimativa de Preços");
        Estimativa busca = tela(Estimativa.class);
        selecionar(busca, "05050004");
        CompletableFuture<String> confirma = Sessao.responder("Deseja realmente remover a estimativa", "Sim");
        clicar(link(busca, "F5 - Excluir"));
        confirma.get(30, TimeUnit.SECONDS);
        // The grid reloads after the delete; linha returning -1 shows the row is gone.
        Sessao.esperar(() -> linha(busca, "05050004") == -1);
        assertEquals(0L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM = 50031"));
    }

    /** The sheet as RltMapaPrecosXLS writes it: 5 title rows, the header, then one row per item. */
    private static File planilha(Object[]... linhas) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet();
        // Rows 0–4 only carry a title in column D (index 3), and the importer has to skip them.
        for (int i = 0; i < 5; i++) {
            s.createRow(i).createCell(3).setCellValue("MAPA DE PREÇOS");
        }
        String[] cabecalho = {"ITEM", "UNIDADE", "QUANTIDADE", "DESCRIÇÃO DAS MERCADORIAS OU SERVIÇOS", "VALOR UNITÁRIO", "MARCA", "VALOR TOTAL"};
        // The header is row index 5, the sheet's sixth row.
        HSSFRow r = s.createRow(5);
        for (int j = 0; j < cabecalho.length; j++) {
            r.createCell(j).setCellValue(cabecalho[j]);
        }
        for (int i = 0; i < linhas.length; i++) {
            // Data starts at index 6, sheet row 7, so item i is on sheet row i + 7, and "Linha 8"
            // in the log is the second item.
            r = s.createRow(6 + i);
            for (int j = 0; j < linhas[i].length; j++) {
                // Double values become numeric cells and anything else text, so a test can give a
                // price as text such as "7,25" or "".
                if (linhas[i][j] instanceof Double) {
                    r.createCell(j).setCellValue((Double) linhas[i][j]);
                } else {
                    r.createCell(j).setCellValue((String) linhas[i][j]);
                }
            }
            // Column G holds the total as C×E on the 1-based sheet row, e.g. "(C7*E7)" for the
            // first item.
            r.createCell(6).setCellFormula("(C" + (i + 7) + "*E" + (i + 7) + ")");
        }
        // A fresh temp directory with the fixed name mapa.xls makes the log's "Arquivo: mapa.xls"
        // line predictable.
        File f = Files.createTempDirectory("mapa5").resolve("mapa.xls").toFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            wb.write(out);
        }
        return f;
    }

    @Test
    void planilhaImportadaGravaCotacoesELogaLinhasRecusadas() throws Exception {
        // Item 3 of the process is BORRACHA, which the sheet's third row does not match.
        processo("05050101", 7, new Object[]{50501, "PAPEL A4 75G", 10}, new Object[]{50502, "CANETA AZUL", 4},
                new Object[]{50503, "BORRACHA", 2}, new Object[]{50504, "GRAMPEADOR", 5});
        for (int f : new int[]{fornA, fornB}) {
            Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO) VALUES (?, '01', 2026, 7, 5050101)", f);
        }
        // Row 1 has a numeric price and a brand, row 2 an empty price, row 3 the description
        // LAPIS, and row 4 a price written as text with a comma.
        File xls = planilha(new Object[]{"1", "UN", "10", "PAPEL A4", 12.5, "MARCA X"}, new Object[]{"2", "UN", "4", "CANETA AZUL", "", ""},
                new Object[]{"3", "UN", "2", "LAPIS", 3.0, ""}, new Object[]{"4", "UN", "5", "GRAMPEADOR", "7,25", ""});
        Sessao.menu("Licitação", "Mapa de Preço");
        MapaPrecoCad cad = abrir(MapaPreco.class, "05050101", MapaPrecoCad.class);
        JComboBox<?> proponente = Sessao.achar(cad, JComboBox.class, null);
        // Index 1 must be FORN5 BETA, so the imported quotes belong to fornB.
        Sessao.noEdt(() -> proponente.setSelectedIndex(1));
        assertTrue(proponente.getSelectedItem().toString().endsWith("FORN5 BETA"));
        clicar(link(cad, "Importar Planilha"));
        // The file chooser is found by scanning showing JDialog windows, since it is outside the
        // main window.
        JFileChooser fc = Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                JFileChooser c = w.isShowing() && w instanceof JDialog ? Sessao.achar(w, JFileChooser.class, null) : null;
                if (c != null) {
                    return c;
                }
            }
            return null;
        });
        Sessao.noEdt(() -> {
            fc.setSelectedFile(xls);
            fc.approveSelection();
        });
        // The log is a top-level window of its own type, found the same way.
        DlgMapaPrecoLOG log = Sessao.esperar(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof DlgMapaPrecoLOG && w.isShowing())
                .map(w -> (DlgMapaPrecoLOG) w).findFirst().orElse(null));
        // Sheet rows 8 and 9 (items 2 and 3) are refused, while item 4's text "7,25" is accepted.
        assertEquals("Arquivo: mapa.xls\nLinha 8 não processada: Valor Unitário não preenchido"
                + "\nLinha 9 não processada: Item 3 da planilha não condiz com o item 3 do memorial", Sessao.achar(log, JTextArea.class, null).getText());
        botao(log, "Fechar");
        Sessao.esperar(() -> !log.isShowing());
        // Column 4 of the grid shows the imported price of item 1.
        assertEquals("12,50", Sessao.achar(cad, JTable.class, null).getValueAt(0, 4));
        botao(cad, "Salvar & Fechar");
        Sessao.esperar(() -> !cad.isShowing());
        // Only items 1 and 4 get quotes, with the sheet's quantity and an empty brand for item 4.
        assertEquals("[50501, 12.5000, 10.0000, MARCA X] [50504, 7.2500, 5.0000, ]",
                tabela("SELECT ID_PROCESSO_ITEM, VL_UNITARIO, QUANTIDADE, MARCA FROM OBTANIX_COTACAO WHERE ID_PROCESSO = 5050101 AND ID_FORNECEDOR = ? "
                        + "ORDER BY 1", fornB));
        // Nothing is written for the supplier that was not selected.
        assertEquals(0L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_COTACAO WHERE ID_PROCESSO = 5050101 AND ID_FORNECEDOR = ?", fornA));
    }

    @Test
    void itemDesclassificadoFicaMarcadoAteEstorno() throws Exception {
        processo("05050102", 7, new Object[]{50511, "PAPEL A4", 3});
        Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO) VALUES (?, '01', 2026, 7, 5050102)", fornA);
        Sessao.sql("INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, VL_UNITARIO, QUANTIDADE) "
                + "VALUES (5050102, 7, 2026, '01', 50511, ?, 4, 3)", fornA);
        Sessao.menu("Licitação", "Mapa de Preço");
        // The same process is opened twice, first to Desclassificar and then to Estornar, each
        // pass saved and closed before the next.
        for (String acao : new String[]{"Desclassificar", "Estornar"}) {
            MapaPrecoCad cad = abrir(MapaPreco.class, "05050102", MapaPrecoCad.class);
            JTable t = Sessao.achar(cad, JTable.class, null);
            // Before Desclassificar the description cell is not red; before Estornar it is, which
            // shows the mark survived reopening.
            assertEquals(acao.equals("Estornar"), Sessao.esperar(() -> t.prepareRenderer(t.getCellRenderer(0, 3), 0, 3).getForeground()).equals(Color.RED));
            Sessao.noEdt(() -> t.setRowSelectionInterval(0, 0));
            // The future completes with the full message text, which is compared below.
            CompletableFuture<String> aviso = Sessao.responder("com sucesso", "OK");
            clicar(link(cad, acao));
            assertEquals(acao.equals("Desclassificar") ? "Item desclassificado com sucesso!" : "Item estornado com sucesso!", aviso.get(30, TimeUnit.SECONDS));
            botao(cad, "Salvar & Fechar");
            Sessao.esperar(() -> !cad.isShowing());
            // CLASSIFICACAO must read 10000 after Desclassificar and 5000 after Estornar.
            assertEquals(acao.equals("Desclassificar") ? 10000 : 5000, ((Number) Sessao.valor("SELECT CLASSIFICACAO FROM OBTANIX_COTACAO "
                    + "WHERE ID_PROCESSO = 5050102 AND ID_PROCESSO_ITEM = 50511 AND ID_FORNECEDOR = ?", fornA)).intValue());
        }
    }
}
