/*
 * Drives the Ordem de Compra screen end to end against the database. limpar deletes the rows that
 * earlier runs left under the test's id ranges and adds two delivery terms. cenario inserts a
 * process with its supplier, budget line, two quoted items and contract, and abrir walks the
 * process search and supplier dialogs into a CompraCad with a valid date. Each test then posts the
 * save and answers the messages it expects. The first test checks the stored order, its items and
 * the printed report; the others check that the save is refused and that nothing new is stored.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import componente.EddyLinkLabel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompraCadTest {

    /**
     * This is the numeric range of the process ids cenario builds: "0808000" + 1 is "08080001",
     * that is 8080001.
     */
    private static final String DO_PROCESSO = "ID_PROCESSO BETWEEN 8080001 AND 8089999";

    @BeforeAll
    static void limpar() throws Exception {
        Sessao.principal();
        // Items are found through their COMPRA row, so they are deleted before it; the reverse
        // order would leave them behind.
        Sessao.sql("DELETE I FROM COMPRA_ITEM I INNER JOIN COMPRA C ON C.ID_COMPRA = I.ID_COMPRA AND C.ID_EXERCICIO = I.ID_EXERCICIO"
                + " AND C.ID_ORGAO = I.ID_ORGAO WHERE C.ID_OBTANIX LIKE '0808%'");
        Sessao.sql("DELETE FROM COMPRA WHERE ID_OBTANIX LIKE '0808%'");
        Sessao.sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO LIKE '0808%'");
        for (String t : new String[]{"OBTANIX_PROCESSO_ITEM", "OBTANIX_COTACAO", "OBTANIX_PROCESSO_FICHA"}) {
            Sessao.sql("DELETE FROM " + t + " WHERE " + DO_PROCESSO);
        }
        Sessao.sql("DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN8 %'");
        Sessao.sql("DELETE FROM CONTABIL_FICHA_DESPESA WHERE ID_FICHA BETWEEN 80000 AND 89999");
        Sessao.sql("DELETE FROM CONTABIL_DESPESA WHERE ID_REGDESPESA BETWEEN 80000 AND 89999");
        // The single-character wildcard matches the contracts cenario stores, e.g. "800" + 1 +
        // "2026" = "80012026", as long as n is one digit.
        Sessao.sql("DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO LIKE '800_2026'");
        Sessao.sql("DELETE FROM CONTABIL_CONTRATO_PRAZO WHERE ID_PRAZO BETWEEN 80000 AND 89999");
        // cenario's contracts use term 80001, and the first test picks the last entry of the terms
        // list and expects it to be 80002.
        Sessao.sql("INSERT INTO CONTABIL_CONTRATO_PRAZO (ID_PRAZO, ID_ORGAO, DESCRICAO) VALUES (80001, '01', 'ENTREGA IMEDIATA'), (80002, '01', 'EM 10 DIAS')");
    }

    /** A process of modality 1 whose two material items the supplier won, its budget line and contract. */
    private static int cenario(int n, double orcada, String autorizado) throws Exception {
        String proc = "0808000" + n;
        int ficha = 80000 + n, despesa = 80000 + n * 10, item = 80000 + n * 10;
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO) VALUES (?, 1, 2026, '01', ?, 'COMPRA 8')",
                proc, "808" + n + "/2026");
        Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ, ENDERECO, CIDADE, ESTADO, AUTORIZADO) VALUES ('01', ?, ?, 'RUA 8', 'CIDADE 8', 'SP', ?)",
                "FORN8 " + n, "8800000000000" + n, autorizado);
        int fornecedor = ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", "FORN8 " + n)).intValue();
        Sessao.sql("INSERT INTO CONTABIL_DESPESA (ID_REGDESPESA, ID_DESPESA, NOME, ID_PARENTE, NIVEL, ATIVO, MATERIAL) VALUES"
                + " (?, '339030', 'MATERIAL DE CONSUMO', NULL, 4, 'S', 'S'), (?, '33903001000', 'COMBUSTIVEIS', ?, 6, 'S', 'S')", despesa, despesa + 1, despesa);
        Sessao.sql("INSERT INTO CONTABIL_FICHA_DESPESA (ID_FICHA, ID_EXERCICIO, ID_ORGAO, ID_REGDESPESA, ID_UNIDADE, CONVENIO, CONTROLAR_COTA, VL_ORCADA)"
                + " VALUES (?, 2026, '01', ?, '80.01', 'N', 'N', ?)", ficha, despesa, orcada);
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO_FICHA (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_FICHA) VALUES (?, 1, 2026, '01', ?)", proc, ficha);
        // Each item gets one quotation from the supplier at the given unit price, marked VENCEDOR
        // 2: 10 × 12.5 = 125 and 5 × 20 = 100, 225 in all, which a budget of 1000 covers and a
        // budget of 100 does not.
        Object[][] itens = {{item + 1, "8000001", "ITEM A DE TESTE", 10, 12.5}, {item + 2, "8000002", "ITEM B DE TESTE", 5, 20}};
        for (Object[] i : itens) {
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE)"
                    + " VALUES (?, ?, 1, 2026, '01', ?, ?, 'UN', ?)", i[0], proc, i[1], i[2], i[3]);
            Sessao.sql("INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, VL_UNITARIO, VENCEDOR)"
                    + " VALUES (?, 1, 2026, '01', ?, ?, ?, 2)", proc, i[0], fornecedor, i[4]);
        }
        // The contract is keyed "800n2026" and points at the process by its number "808n/2026",
        // with term 80001 and payment in 15 days; the first test overrides both on screen.
        Sessao.sql("INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_EXERCICIO, ID_PROCESSO, ID_MODALIDADE, ID_FORNECEDOR, ID_PRAZO, PREV_PGTO)"
                + " VALUES (?, '01', 2026, ?, 1, ?, 80001, 15)", "800" + n + "2026", "808" + n + "/2026", fornecedor);
        return fornecedor;
    }

    /** Opens Ordem de Compra, picks the process and the supplier, and fills the date and type. */
    private static CompraCad abrir(int n) throws Exception {
        Sessao.menu("Licitação", "Ordem de Compra");
        JDialog busca = Sessao.dialogo("Busca de Processos");
        // Searches by the process number and selects the first result row.
        Sessao.noEdt(() -> {
            Sessao.achar(busca, JTextField.class, null).setText("0808000" + n);
            Sessao.achar(busca, AbstractButton.class, "Buscar").doClick();
            Sessao.achar(busca, JTable.class, null).setRowSelectionInterval(0, 0);
        });
        // The click is posted with invokeLater instead of being run through noEdt, so this thread
        // goes on to wait for the "Geração de OFs" dialog instead of waiting for the click.
        SwingUtilities.invokeLater(() -> Sessao.achar(busca, AbstractButton.class, "Selecionar").doClick());
        JDialog fornecedores = Sessao.dialogo("Geração de OFs");
        Sessao.noEdt(() -> {
            // Selects the entry "FORN8 n - Material" in every list that has it, then clicks the
            // first link label with a synthetic mouse event.
            for (JList<?> l : Sessao.todos(fornecedores, JList.class, x -> true)) {
                for (int i = 0; i < l.getModel().getSize(); i++) {
                    if (l.getModel().getElementAt(i).equals("FORN8 " + n + " - Material")) {
                        l.setSelectedIndex(i);
                    }
                }
            }
            clicar(Sessao.todos(fornecedores, EddyLinkLabel.class, x -> true).get(0));
        });
        SwingUtilities.invokeLater(() -> Sessao.achar(fornecedores, AbstractButton.class, "Prosseguir com Geração das OFs").doClick());
        CompraCad compra = Sessao.esperar(() -> Sessao.achar(Global.principal.getContentPane(), CompraCad.class, null));
        // Latest purchase date of 2026 for órgão 01, never before 02/01/2026, as dd/mm/yyyy: with
        // no purchases it is "02/01/2026", and with one on 2026-03-05 it is "05/03/2026". This
        // keeps the date from falling before the last purchase.
        String data = Sessao.valor("SELECT DATE_FORMAT(GREATEST(COALESCE(MAX(DATA), '2026-01-02'), '2026-01-02'), '%d/%m/%Y') FROM COMPRA"
                + " WHERE ID_ORGAO = '01' AND ID_EXERCICIO = 2026").toString();
        Sessao.noEdt(() -> {
            Sessao.achar(compra, JTextField.class, "DATA").setText(data);
            Sessao.achar(compra, JComboBox.class, "TIPO_COMPRA").setSelectedIndex(0);
        });
        return compra;
    }

    /**
     * Labels have no doClick, so a single MOUSE_CLICKED at (1, 1) with no modifiers is dispatched
     * straight to the component.
     */
    private static void clicar(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    private static void salvar(CompraCad compra) {
        SwingUtilities.invokeLater(() -> Sessao.achar(compra, AbstractButton.class, "Salvar & Próximo").doClick());
    }

    /** After the refusal's message the process has only the orders it had; the screen is cancelled. */
    private static void recusada(CompraCad compra, int n, CompletableFuture<String> aviso, long ordens) throws Exception {
        // ordens is the count expected to remain: 0, or 1 in the test that stores an earlier
        // purchase first.
        aviso.get(30, TimeUnit.SECONDS);
        assertEquals(ordens, ((Number) Sessao.valor("SELECT COUNT(*) FROM COMPRA WHERE ID_OBTANIX = ?", "0808000" + n)).longValue());
        // Cancel has to close the screen, so no CompraCad is left in the main window.
        Sessao.noEdt(() -> Sessao.achar(compra, AbstractButton.class, "Cancelar").doClick());
        assertNull(Sessao.achar(Global.principal.getContentPane(), CompraCad.class, null));
    }

    @Test
    void ordemDeCompraComDoisItensESeuRelatorio() throws Exception {
        int fornecedor = cenario(1, 1000, "N");
        CompraCad compra = abrir(1);
        // The stored contract "80012026" is shown as "8001/2026".
        assertEquals("8001/2026", Sessao.achar(compra, JTextField.class, "ID_CONTRATO").getText());
        assertEquals("80001 - ENTREGA IMEDIATA", compra.lblPrazoEntr.getText());
        SwingUtilities.invokeLater(() -> clicar(compra.lblPrazoEntr));
        JDialog prazos = Sessao.dialogo("Prazos da OF");
        Sessao.noEdt(() -> {
            JComboBox<?> prazo = Sessao.achar(prazos, JComboBox.class, "prazo");
            // The last entry is expected to be term 80002; the payment goes from the contract's 15
            // days to 30.
            prazo.setSelectedIndex(prazo.getItemCount() - 1);
            Sessao.achar(prazos, JTextField.class, "pagto").setText("30");
            Sessao.achar(prazos, AbstractButton.class, "OK").doClick();
        });
        assertEquals("80002 - EM 10 DIAS", compra.lblPrazoEntr.getText());
        // Both answers are set up before the save is posted; the supplier was inserted with
        // AUTORIZADO "N", so the save asks to authorize it.
        CompletableFuture<String> autorizar = Sessao.responder("Deseja autorizá-lo agora?", "Sim");
        CompletableFuture<String> imprimir = Sessao.responder("Deseja imprimir a Ordem de Fornecimento?", "Sim");
        salvar(compra);
        autorizar.get(30, TimeUnit.SECONDS);
        imprimir.get(30, TimeUnit.SECONDS);
        JasperViewer viewer = Sessao.esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JasperViewer && w.isShowing()) {
                    return (JasperViewer) w;
                }
            }
            return null;
        });
        // Expects one order for process "08080001". Columns 1 to 10 skip ID_COMPRA: ficha 80001,
        // contract "80012026", term 80002, payment 30 and subelement 80011, the child expense
        // cenario inserted.
        Object[] c = Sessao.linhas("SELECT ID_COMPRA, ID_FORNECEDOR, ID_FICHA, ID_CONTRATO, ID_PRAZO, PREV_PGTO, TIPO_COMPRA, ID_PROCESSO, ID_MODALIDADE,"
                + " ID_SUBELEMENTO, OPERADOR FROM COMPRA WHERE ID_OBTANIX = '08080001'").get(0);
        assertArrayEquals(new Object[]{fornecedor, 80001, "80012026", 80002, 30, "O", "8081/2026", 1, 80011, "TESTE"},
                Arrays.copyOfRange(c, 1, 11));
        List<Object[]> itens = Sessao.linhas("SELECT ID_MATERIAL, QUANTIDADE, VL_UNITARIO, VALOR FROM COMPRA_ITEM WHERE ID_COMPRA = ?"
                + " AND ID_EXERCICIO = 2026 AND ID_ORGAO = '01' ORDER BY ID_MATERIAL", c[0]);
        assertEquals(2, itens.size());
        // Ordered by material, so 10 × 12.5 = 125 comes before 5 × 20 = 100.
        assertEquals(125.0, ((Number) itens.get(0)[3]).doubleValue());
        assertEquals(100.0, ((Number) itens.get(1)[3]).doubleValue());
        // Both process items now carry the new order's ID_COMPRA in BAIXA_OF.
        assertEquals(2L, ((Number) Sessao.valor("SELECT COUNT(*) FROM OBTANIX_PROCESSO_ITEM WHERE BAIXA_OF = ? AND " + DO_PROCESSO, c[0])).longValue());
        assertEquals("S", Sessao.valor("SELECT AUTORIZADO FROM FORNECEDOR WHERE ID_FORNECEDOR = ?", fornecedor));
        // JasperViewer and JRViewer expose no getter for the printed report, so their private
        // fields viewer and viewerContext are read by reflection.
        Field f = JasperViewer.class.getDeclaredField("viewer");
        f.setAccessible(true);
        Field g = JRViewer.class.getDeclaredField("viewerContext");
        g.setAccessible(true);
        JasperPrint impressao = ((JRViewerController) g.get(f.get(viewer))).getJasperPrint();
        StringBuilder texto = new StringBuilder();
        for (JRPrintPage p : impressao.getPages()) {
            for (JRPrintElement e : p.getElements()) {
                if (e instanceof JRPrintText) {
                    texto.append(((JRPrintText) e).getFullText()).append('\n');
                }
            }
        }
        // "225,00" is 125 + 100 in the Brazilian number format.
        for (String s : new String[]{"ORDEM DE FORNECIMENTO Nº " + c[0] + "/2026", "FORN8 1", "ITEM A DE TESTE", "ITEM B DE TESTE", "225,00", "80002-EM 10 DIAS"}) {
            assertTrue(texto.toString().contains(s), s + " em\n" + texto);
        }
        Sessao.noEdt(viewer::dispose);
        assertNull(Sessao.achar(Global.principal.getContentPane(), CompraCad.class, null), "sem outro fornecedor a tela fecha");
    }

    @Test
    void valorAcimaDaDotacaoERecusado() throws Exception {
        // The budget of 100 is below the 225 the two items cost, and the supplier is already
        // authorized, so the only message is the budget refusal.
        cenario(2, 100, "S");
        CompraCad compra = abrir(2);
        CompletableFuture<String> aviso = Sessao.responder("Dotação da ficha insuficiente para OF!", "OK");
        salvar(compra);
        recusada(compra, 2, aviso, 0);
    }

    @Test
    void fornecedorNaoAutorizadoERecusado() throws Exception {
        int fornecedor = cenario(3, 1000, "N");
        CompraCad compra = abrir(3);
        // Refusing the authorization leaves the supplier at "N", which the save then rejects.
        Sessao.responder("Deseja autorizá-lo agora?", "Não");
        CompletableFuture<String> aviso = Sessao.responder("O fornecedor deve estar autorizado antes de salvar a OF.", "OK");
        salvar(compra);
        recusada(compra, 3, aviso, 0);
        assertEquals("N", Sessao.valor("SELECT AUTORIZADO FROM FORNECEDOR WHERE ID_FORNECEDOR = ?", fornecedor));
    }

    @Test
    void dataAnteriorAUltimaCompraERecusada() throws Exception {
        cenario(4, 1000, "S");
        // Stores an earlier purchase of this process dated 2026-01-02 with the next free
        // ID_COMPRA, so recusada expects the count to stay at 1.
        Sessao.sql("INSERT INTO COMPRA (ID_COMPRA, ID_EXERCICIO, ID_ORGAO, DATA, ID_OBTANIX, EXCLUIDA) SELECT COALESCE(MAX(ID_COMPRA), 0) + 1, 2026, '01',"
                + " '2026-01-02', '08080004', 'N' FROM COMPRA WHERE ID_EXERCICIO = 2026 AND ID_ORGAO = '01'");
        CompraCad compra = abrir(4);
        // 01/01/2026 is before that purchase and overrides the date abrir filled in.
        Sessao.noEdt(() -> Sessao.achar(compra, JTextField.class, "DATA").setText("01/01/2026"));
        CompletableFuture<String> aviso = Sessao.responder("Data inferior à última data de compra", "OK");
        salvar(compra);
        recusada(compra, 4, aviso, 1);
    }
}
