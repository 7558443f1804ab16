/*
 * Drives the memorial screens through Swing: the Memorial search grid, the MemorialCad editor and
 * the dialogs it opens for processes, materials, lots, requisitions and bulk changes. Each test
 * then reads OBTANIX_PROCESSO_ITEM and the linked tables back. The one-time setup clears fixed
 * ranges (processes 03030001 to 03039999, requisitions 30001 to 39999, material codes beginning
 * with 3) and adds three materials, and every test builds its own process inside that range.
 * Clicks that open a modal window are queued with clicarDepois. The window is then awaited with
 * Sessao.dialogo, and an expected message is armed with Sessao.responder before the action that
 * shows it.
 */
package obtanix;

import static obtanix.Sessao.achar;
import static obtanix.Sessao.esperar;
import static obtanix.Sessao.noEdt;
import static obtanix.Sessao.sql;
import static obtanix.Sessao.valor;
import static org.junit.jupiter.api.Assertions.*;

import componente.EddyLinkLabel;
import componente.EddyNumericField;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MemorialTest {

    /**
     * Column order is relied on by index elsewhere: 0 material, 1 quantity, 2 ORDEM, 3 ID_LOTE, 4
     * ID_PROCESSO_ITEM.
     */
    private static final String ITENS = "SELECT ID_MATERIAL, QUANTIDADE, ORDEM, ID_LOTE, ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM "
            + "WHERE ID_PROCESSO = ? AND ID_ORGAO = '01' AND ID_EXERCICIO = 2026 ORDER BY ORDEM";

    @BeforeAll
    static void dados() throws Exception {
        Sessao.principal();
        // Subquery selecting the item ids of every test process; rows in the tables below that
        // point at those items are deleted before the items themselves.
        String itens = "SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 3030001 AND 3039999";
        for (String t : new String[]{"OBTANIX_MEMORIAL_RCMS", "OBTANIX_LOTE_RCMS", "OBTANIX_PROCESSO_LOTE", "OBTANIX_ESTIMATIVA"}) {
            sql("DELETE FROM " + t + " WHERE ID_PROCESSO_ITEM IN (" + itens + ")");
        }
        sql("DELETE FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 3030001 AND 3039999");
        sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '03030001' AND '03039999'");
        sql("DELETE FROM OBTANIX_MEMORIAL_RCMS WHERE ID_RCMS BETWEEN 30001 AND 39999");
        sql("DELETE FROM OBTANIX_LOTE_RCMS WHERE ID_RCMS BETWEEN 30001 AND 39999");
        sql("DELETE FROM RCMS_ITEM WHERE ID_REGRCMS BETWEEN 30001 AND 39999");
        sql("DELETE FROM RCMS WHERE ID_RCMS BETWEEN 30001 AND 39999");
        // Each "_" matches one character, so this matches seven-character codes starting with 3,
        // such as 3000001.
        sql("DELETE FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL LIKE '3______'");
        // The screens show these codes masked, so 3000001 appears as "300.0001".
        sql("INSERT INTO ESTOQUE_MATERIAL (ID_MATERIAL, NOME, DESCRICAO, UNIDADE, INATIVO) VALUES "
                + "('3000001', 'PAPEL SULFITE T3', 'PAPEL A4 75G', 'RESMA', 'N'), ('3000002', 'CANETA AZUL T3', 'CANETA ESFEROGRAFICA', 'UN', 'N'), "
                + "('3000003', 'CANETA VERMELHA T3', 'CANETA ESFEROGRAFICA', 'UN', 'N')");
    }

    /**
     * Creates a process for órgão 01 and exercício 2026, with one item per material in order. For
     * id "03030001", PROCESSO becomes "0001/2026". Each item has ORDEM i + 1, quantity 2, REDUCAO
     * 0, CRITERIO -1 and REFERENCIA 0.
     */
    private static void processo(String id, int modalidade, String... materiais) throws Exception {
        sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, OBJETO) VALUES (?, ?, ?, 2026, '01', ?)",
                id, id.substring(4) + "/2026", modalidade, "OBJETO DO PROCESSO " + id);
        for (int i = 0; i < materiais.length; i++) {
            // ID_PROCESSO_ITEM is one above the highest id in the whole table. Items are therefore
            // inserted one statement at a time, so each sees the previous insert.
            sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, ID_MATERIAL, "
                    + "DESCRICAO, UNIDADE, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA) SELECT COALESCE(MAX(ID_PROCESSO_ITEM), 0) + 1, ?, ?, 2026, '01', ?, ?, "
                    + "'ITEM', 'UN', 2, 0, -1, 0 FROM OBTANIX_PROCESSO_ITEM", id, modalidade, i + 1, materiais[i]);
        }
    }

    /** Opens Licitação > Memorial and returns its search screen. */
    private static Memorial memorial() throws Exception {
        Sessao.menu("Licitação", "Memorial");
        // Polls until the Memorial screen is both inside the main window and showing, since the
        // menu action may finish before it is visible.
        return esperar(() -> {
            Memorial m = achar(Global.principal, Memorial.class, null);
            return m != null && m.isShowing() ? m : null;
        });
    }

    /** A new memorial: Incluir, then the process chosen in DlgBuscaProcesso. */
    private static MemorialCad incluir(Memorial memorial, String processo) throws Exception {
        // Incluir opens the modal process search, so the click is queued rather than run on a
        // blocked thread.
        clicarDepois(link(memorial, "F2 - Incluir"));
        JDialog busca = Sessao.dialogo("Busca de Processos");
        noEdt(() -> {
            // Column 0 of the process search holds the id under the "####/####" mask; for
            // "03030001" that is "0303/0001".
            selecionarLinha(achar(busca, JTable.class, null), 0, componente.Util.mascarar("####/####", processo));
            achar(busca, AbstractButton.class, "Selecionar").doClick();
        });
        return cadastro(memorial);
    }

    /** Opens the memorial of the process from the grid. */
    private static MemorialCad abrir(Memorial memorial, String processo) throws Exception {
        // In the memorial grid the masked process number is in column 1, not column 0 as in the
        // process search.
        noEdt(() -> selecionarLinha(achar(memorial, JTable.class, null), 1, componente.Util.mascarar("####/####", processo)));
        clicarDepois(link(memorial, "F3 - Alterar"));
        return cadastro(memorial);
    }

    private static MemorialCad cadastro(Memorial memorial) throws Exception {
        return esperar(() -> {
            MemorialCad c = achar(memorial, MemorialCad.class, null);
            return c != null && c.isShowing() ? c : null;
        });
    }

    private static void salvarEFechar(MemorialCad cad) throws Exception {
        clicarDepois(achar(cad, AbstractButton.class, "Salvar & Fechar"));
        // Done only once the editor is gone; a failed save leaves it showing, and esperar keeps
        // polling.
        esperar(() -> !cad.isShowing());
    }

    /** Salvar & Fechar of a new memorial, confirming the order of its items. */
    private static void salvarNovoEFechar(MemorialCad cad) throws Exception {
        // Armed before the click, because a new memorial asks to confirm the order of its items
        // while Salvar & Fechar runs.
        var ordem = Sessao.responder("Confirmando a ordem dos itens", "Sim");
        salvarEFechar(cad);
        ordem.get(30, TimeUnit.SECONDS);
    }

    /**
     * Compares cell text through String.valueOf, so numbers match by their printed form and an
     * empty cell only matches "null". The first matching row is selected; if none matches, an
     * AssertionError names the value.
     */
    private static void selecionarLinha(JTable t, int coluna, String valor) {
        for (int i = 0; i < t.getRowCount(); i++) {
            if (valor.equals(String.valueOf(t.getValueAt(i, coluna)))) {
                t.setRowSelectionInterval(i, i);
                return;
            }
        }
        throw new AssertionError(valor + " não está na lista");
    }

    private static EddyLinkLabel link(Container c, String texto) {
        // The first label whose text is exactly texto; no match throws IndexOutOfBoundsException.
        return Sessao.todos(c, EddyLinkLabel.class, x -> texto.equals(((EddyLinkLabel) x).getText())).get(0);
    }

    private static void clicar(Component c) {
        // A single MOUSE_CLICKED at (1, 1) with no modifiers, delivered synchronously on the
        // calling thread, so callers run it on the event thread.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    /** Clicks later on the event thread, for clicks that open a modal window. */
    private static void clicarDepois(Component c) {
        // invokeLater returns at once, so the test thread stays free to find and answer the modal
        // window the click opens. Buttons get doClick; other components, such as link labels, get
        // the synthetic mouse click.
        SwingUtilities.invokeLater(() -> {
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).doClick();
            } else {
                clicar(c);
            }
        });
    }

    /** Types into a cell through its editor, as the user does, and leaves the cell. */
    private static void digitar(JTable t, int linha, int coluna, String texto) throws Exception {
        noEdt(() -> {
            // The cell must be editable, and its editor is taken to be a JTextField.
            assertTrue(t.editCellAt(linha, coluna));
            ((JTextField) t.getEditorComponent()).setText(texto);
            // Stopping the edit commits the text to the model, as leaving the cell does, which is
            // what fills the cells that depend on it.
            t.getCellEditor().stopCellEditing();
        });
    }

    /** Alters the first item: that cell chosen, Alterar, the new value typed. */
    private static void alterar(MemorialCad cad, int coluna, String valor) throws Exception {
        JTable t = tabela(cad);
        noEdt(() -> {
            // The item's row and the target column are selected before Alterar, so the edit below
            // lands on that cell.
            t.changeSelection(0, coluna, false, false);
            clicar(cad.lblAlterar);
        });
        digitar(t, 0, coluna, valor);
    }

    /** Brings the requisition in through Importar Requisição and closes the log; gives the log's first line. */
    private static Object importar(MemorialCad cad, String rcms) throws Exception {
        clicarDepois(cad.lbImportarRcms);
        JDialog dlg = Sessao.dialogo("Importar Requisição");
        noEdt(() -> {
            selecionarLinha(tabela(dlg), 0, rcms);
            achar(dlg, AbstractButton.class, "Importar").doClick();
        });
        JDialog log = Sessao.dialogo("Log de Importação");
        // The log's first line is read while the log is still open, then the log is closed with
        // OK. A good import reads like "30001 - OK!".
        Object linha = achar(log, JList.class, null).getModel().getElementAt(0);
        noEdt(() -> achar(log, AbstractButton.class, "OK").doClick());
        return linha;
    }

    /** Inserts, through the screen, one saved item per material code, each of quantity 1. */
    private static void inserirItens(MemorialCad cad, String... materiais) throws Exception {
        JTable tbl = tabela(cad);
        // Each pass inserts one row at index i, because the earlier rows are already saved. It
        // types the material code in column 1 and quantity 1 in column 3, then saves.
        for (int i = 0; i < materiais.length; i++) {
            noEdt(() -> clicar(cad.lblInserir));
            digitar(tbl, i, 1, materiais[i]);
            digitar(tbl, i, 3, "1");
            noEdt(() -> clicar(cad.lblSalvar));
        }
    }

    private static JTable tabela(Container c) {
        return achar(c, JTable.class, null);
    }

    private static List<Object[]> itens(String processo) throws Exception {
        return Sessao.linhas(ITENS, processo);
    }

    private static void assertItem(Object[] item, String material, double quantidade) {
        assertEquals(material, item[0]);
        // compareTo ignores scale, so a stored 10.0000 equals 10. Numbers like 10 or 5 turn into
        // exact BigDecimal values.
        assertEquals(0, new BigDecimal(quantidade).compareTo((BigDecimal) item[1]), "quantidade de " + material);
    }

    @Test
    void memorialComDoisItensESalvoReabertoEAlterado() throws Exception {
        processo("03030001", 7);
        Memorial memorial = memorial();
        MemorialCad cad = incluir(memorial, "03030001");
        JTable tbl = tabela(cad);
        // The first row is typed by code: entering "300.0001" fills the name in column 2 and the
        // unit in column 4.
        noEdt(() -> clicar(cad.lblInserir));
        digitar(tbl, 0, 1, "300.0001");
        assertEquals("PAPEL SULFITE T3", tbl.getValueAt(0, 2));
        assertEquals("RESMA", tbl.getValueAt(0, 4));
        digitar(tbl, 0, 3, "10");
        noEdt(() -> clicar(cad.lblSalvar));
        noEdt(() -> clicar(cad.lblInserir));
        // The second row is found through its description instead: column 2 is edited, and Enter
        // opens the material search.
        noEdt(() -> assertTrue(tbl.editCellAt(1, 2)));
        JTextField edtMaterial = (JTextField) tbl.getEditorComponent();
        // Enter opens the modal Busca de Material, so typing and the key press are queued and the
        // test thread goes on to wait for the dialog.
        SwingUtilities.invokeLater(() -> {
            edtMaterial.setText("CANETA");
            edtMaterial.dispatchEvent(new KeyEvent(edtMaterial, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        JDialog busca = Sessao.dialogo("Busca de Material");
        noEdt(() -> {
            selecionarLinha(tabela(busca), 1, "CANETA AZUL T3");
            achar(busca, AbstractButton.class, "Selecionar").doClick();
        });
        // The chosen material's code reaches column 1 only after the search closes, so this polls
        // for it.
        esperar(() -> "300.0002".equals(tbl.getValueAt(1, 1)));
        digitar(tbl, 1, 3, "5");
        noEdt(() -> clicar(cad.lblSalvar));
        salvarNovoEFechar(cad);
        List<Object[]> itens = itens("03030001");
        assertEquals(2, itens.size());
        assertItem(itens.get(0), "3000001", 10);
        assertItem(itens.get(1), "3000002", 5);
        // The item's description is taken from the material's name, not from the text typed in the
        // cell.
        assertEquals("CANETA AZUL T3", valor("SELECT DESCRICAO FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?", itens.get(1)[4]));

        MemorialCad alt = abrir(memorial, "03030001");
        JTable tblAlt = tabela(alt);
        assertEquals(2, tblAlt.getRowCount());
        assertEquals("300.0001", tblAlt.getValueAt(0, 1));
        assertEquals("CANETA AZUL T3", tblAlt.getValueAt(1, 2));
        // Reopened, the first item's quantity in column 3 goes from 10 to 12, and the second item
        // must stay at 5.
        alterar(alt, 3, "12");
        noEdt(() -> clicar(alt.lblSalvar));
        salvarEFechar(alt);
        itens = itens("03030001");
        assertItem(itens.get(0), "3000001", 12);
        assertItem(itens.get(1), "3000002", 5);
    }

    @Test
    void itemSemMaterialERecusado() throws Exception {
        processo("03030002", 4);
        MemorialCad cad = incluir(memorial(), "03030002");
        noEdt(() -> clicar(cad.lblInserir));
        var aviso = Sessao.responder("Selecione um material ou serviço!", "OK");
        // Saving a row with no material shows a warning. The click is queued so the test can
        // answer it.
        clicarDepois(cad.lblSalvar);
        aviso.get(30, TimeUnit.SECONDS);
        // The row stays in edit after the warning, with Salvar enabled and Inserir disabled, and
        // Cancelar then leaves no item saved.
        esperar(() -> cad.lblSalvar.isEnabled() && !cad.lblInserir.isEnabled());
        clicarDepois(achar(cad, AbstractButton.class, "Cancelar"));
        esperar(() -> !cad.isShowing());
        assertEquals(0, itens("03030002").size());
    }

    @Test
    void loteAgrupaItensDeUmItemDoMemorial() throws Exception {
        processo("03030003", 4, "3000001");
        MemorialCad cad = abrir(memorial(), "03030003");
        noEdt(() -> tabela(cad).setRowSelectionInterval(0, 0));
        clicarDepois(cad.lblDefinirLote);
        JDialog dlg = Sessao.dialogo("Gerenciamento de Lotes");
        // The lot dialog's content pane is the lot editor itself, so its labels are reached
        // directly.
        MemorialLoteCad lote = (MemorialLoteCad) dlg.getContentPane();
        JTable tbl = tabela(lote);
        String[][] linhas = {{"300.0002", "3"}, {"300.0003", "4"}};
        for (int i = 0; i < linhas.length; i++) {
            noEdt(() -> clicar(lote.lblInserir));
            // In the lot grid the code goes in column 0 and the quantity in column 2, and column 1
            // fills with the material name.
            digitar(tbl, i, 0, linhas[i][0]);
            digitar(tbl, i, 2, linhas[i][1]);
            noEdt(() -> clicar(lote.lblSalvar));
        }
        assertEquals("CANETA VERMELHA T3", tbl.getValueAt(1, 1));
        // A requisition with one item of 6 resmas of 3000001 is made for the lot's own import.
        sql("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, BAIXA) VALUES (30002, 2026, '01', 'N')");
        sql("INSERT INTO RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE) "
                + "VALUES (30003, 30002, 2026, '01', '3000001', 'PAPEL DO LOTE', 'RESMA', 6)");
        clicarDepois(lote.lblImportarRequisicao);
        JDialog requisicao = Sessao.dialogo("Importar Requisição");
        noEdt(() -> {
            selecionarLinha(tabela(requisicao), 0, "30002");
            achar(requisicao, AbstractButton.class, "Importar").doClick();
        });
        // The import has finished when the third row is in and Inserir is enabled again.
        esperar(() -> tbl.getRowCount() == 3 && lote.lblInserir.isEnabled());
        clicarDepois(achar(lote, AbstractButton.class, "Salvar & Fechar"));
        esperar(() -> !dlg.isShowing());
        salvarEFechar(cad);
        Object[] item = itens("03030003").get(0);
        // The memorial item is now tied to lot 1. Its lot rows come back in insertion order: 3, 4,
        // and the imported 6.
        assertEquals(1, item[3]);
        List<Object[]> lotes = Sessao.linhas("SELECT ID_MATERIAL, QUANTIDADE FROM OBTANIX_PROCESSO_LOTE WHERE ID_PROCESSO_ITEM = ? ORDER BY ID_LOTE_ITEM", item[4]);
        assertEquals(3, lotes.size());
        assertItem(lotes.get(0), "3000002", 3);
        assertItem(lotes.get(1), "3000003", 4);
        assertItem(lotes.get(2), "3000001", 6);
        // The requisition is linked to lot item 3, the one it brought in.
        assertEquals(3, valor("SELECT ID_LOTE_ITEM FROM OBTANIX_LOTE_RCMS WHERE ID_RCMS = 30002 AND ID_PROCESSO_ITEM = ?", item[4]));
    }

    @Test
    void requisicaoImportadaTrazSeusItens() throws Exception {
        processo("03030004", 4);
        sql("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, REQUERENTE, BAIXA, EXCLUIDA) VALUES (30001, 2026, '01', 'SETOR T3', 'N', 'N')");
        sql("INSERT INTO RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE) VALUES "
                + "(30001, 30001, 2026, '01', '3000001', 'PAPEL', 'RESMA', 7), (30002, 30001, 2026, '01', '3000002', 'CANETA', 'UN', 8)");
        Memorial memorial = memorial();
        MemorialCad cad = incluir(memorial, "03030004");
        // Requisition 30001 holds 7 resmas of 3000001 and 8 units of 3000002, which become the
        // memorial's two rows.
        assertEquals("30001 - OK!", importar(cad, "30001"));
        assertEquals(2, tabela(cad).getRowCount());
        clicarDepois(cad.lbListarRequisicoes);
        JDialog requisicoes = Sessao.dialogo("Requisições");
        assertEquals("RCMS Nº. 30001", achar(requisicoes, JList.class, null).getModel().getElementAt(0));
        noEdt(() -> achar(requisicoes, AbstractButton.class, "OK").doClick());
        salvarNovoEFechar(cad);
        List<Object[]> itens = itens("03030004");
        assertItem(itens.get(0), "3000001", 7);
        assertItem(itens.get(1), "3000002", 8);
        // Saving the memorial marks the requisition as taken (BAIXA = 'S') and links each item to
        // it once.
        assertEquals("S", valor("SELECT BAIXA FROM RCMS WHERE ID_RCMS = 30001"));
        String vinculos = "SELECT COUNT(*) FROM OBTANIX_MEMORIAL_RCMS WHERE ID_RCMS = 30001 AND ID_PROCESSO_ITEM = ?";
        assertEquals(1L, valor(vinculos, itens.get(0)[4]));

        // Altering an imported item and closing its requisition dialog drops the item's link.
        MemorialCad alt = abrir(memorial, "03030004");
        alterar(alt, 3, "9");
        clicarDepois(alt.lblSalvar);
        JDialog rcms = Sessao.dialogo("Alteração de Item");
        // Armed before the close, since closing Alteração de Item asks to drop the item's
        // reference to its requisition. The message text is matched exactly as the screen spells
        // it.
        var exclusao = Sessao.responder("EXLUIR A REFERÊNCIA", "Sim");
        SwingUtilities.invokeLater(() -> rcms.dispatchEvent(new WindowEvent(rcms, WindowEvent.WINDOW_CLOSING)));
        exclusao.get(30, TimeUnit.SECONDS);
        // Salvar turns disabled once the altered row is saved after the confirmation.
        esperar(() -> !alt.lblSalvar.isEnabled());
        salvarEFechar(alt);
        itens = itens("03030004");
        assertItem(itens.get(0), "3000001", 9);
        // Only the altered first item loses its link; the second keeps its own.
        assertEquals(0L, valor(vinculos, itens.get(0)[4]));
        assertEquals(1L, valor(vinculos, itens.get(1)[4]));
    }

    @Test
    void itemRemovidoLevaSuaEstimativa() throws Exception {
        processo("03030005", 4, "3000001", "3000002");
        Object item = itens("03030005").get(0)[4];
        // Any leftover estimate for this item id is removed first, so the insert below does not
        // duplicate one.
        sql("DELETE FROM OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM = ?", item);
        sql("INSERT INTO OBTANIX_ESTIMATIVA (ID_PROCESSO_ITEM, ID_ESTIMATIVA, PRECO_UNITARIO) VALUES (?, 1, 3.5)", item);
        MemorialCad cad = abrir(memorial(), "03030005");
        noEdt(() -> tabela(cad).setRowSelectionInterval(0, 0));
        clicarDepois(cad.lblRemover);
        // Removing the item asks the same question twice and then whether to remove its estimate.
        // The answers are armed and awaited in that order.
        Sessao.responder("Deseja remover o(s) item(s)", "Sim").get(30, TimeUnit.SECONDS);
        Sessao.responder("Deseja remover o(s) item(s)", "Sim").get(30, TimeUnit.SECONDS);
        Sessao.responder("Remover estimativa?", "Sim").get(30, TimeUnit.SECONDS);
        esperar(() -> tabela(cad).getRowCount() == 1);
        salvarEFechar(cad);
        List<Object[]> itens = itens("03030005");
        assertEquals(1, itens.size());
        // The remaining item keeps the quantity 2 the helper gave it, and the removed item's
        // estimate is gone.
        assertItem(itens.get(0), "3000002", 2);
        assertEquals(0L, valor("SELECT COUNT(*) FROM OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM = ?", item));
    }

    @Test
    void lanceECriterioAplicadosATodosOsItensDoPregao() throws Exception {
        processo("03030006", 7, "3000001", "3000002");
        MemorialCad cad = abrir(memorial(), "03030006");
        clicarDepois(cad.lblAlteraValores);
        JDialog dlg = Sessao.dialogo("Alterar todos lances e critérios");
        var aviso = Sessao.responder("Lista Atualizada!", "OK");
        noEdt(() -> {
            // The numeric field takes a comma as the decimal mark, so "0,5" is stored as 0.5.
            achar(dlg, EddyNumericField.class, null).setText("0,5");
            achar(dlg, JComboBox.class, null).setSelectedIndex(2);
            achar(dlg, AbstractButton.class, "Confirmar").doClick();
        });
        aviso.get(30, TimeUnit.SECONDS);
        // Row 1, the second item, shows the new reduction too, so the change reached more than the
        // selected row.
        assertEquals("0,5", tabela(cad).getValueAt(1, 5));
        salvarEFechar(cad);
        List<Object[]> itens = Sessao.linhas("SELECT REDUCAO, CRITERIO FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = 3030006");
        assertEquals(2, itens.size());
        for (Object[] i : itens) {
            assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) i[0]));
            // Combo index 2 is expected to be stored as CRITERIO 2 on both items.
            assertEquals(2, i[1]);
        }
    }

    @Test
    void itemDaTomadaDePrecosSemReferenciaSoESalvoComQuantidade() throws Exception {
        processo("03030007", 2);
        MemorialCad cad = incluir(memorial(), "03030007");
        JTable tbl = tabela(cad);
        noEdt(() -> clicar(cad.lblInserir));
        digitar(tbl, 0, 1, "300.0001");
        // A quantity of 0 is refused on save with "Informe a quantidade!", and nothing reaches the
        // database until 5 is typed.
        digitar(tbl, 0, 3, "0");
        var aviso = Sessao.responder("Informe a quantidade!", "OK");
        clicarDepois(cad.lblSalvar);
        aviso.get(30, TimeUnit.SECONDS);
        esperar(() -> cad.lblSalvar.isEnabled() && !cad.lblInserir.isEnabled());
        assertEquals(0, itens("03030007").size());
        digitar(tbl, 0, 3, "5");
        noEdt(() -> clicar(cad.lblSalvar));
        salvarNovoEFechar(cad);
        assertEquals(1, itens("03030007").size());
        assertItem(itens("03030007").get(0), "3000001", 5);
    }

    @Test
    void itemDoPregaoRecemImportadoEAlterado() throws Exception {
        processo("03030008", 7);
        MemorialCad cad = incluir(memorial(), "03030008");
        sql("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, REQUERENTE, BAIXA, EXCLUIDA) VALUES (30003, 2026, '01', 'SETOR T3', 'N', 'N')");
        sql("INSERT INTO RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE) "
                + "VALUES (30004, 30003, 2026, '01', '3000003', 'CANETA', 'UN', 4)");
        assertEquals("30003 - OK!", importar(cad, "30003"));
        // Column 7 takes the reference price, with "2,5" stored as 2.5. The test expects REDUCAO
        // 0.0001 and CRITERIO 0 on this newly imported pregão item.
        alterar(cad, 7, "2,5");
        clicarDepois(cad.lblSalvar);
        // Salvar turns disabled once the altered row has been saved.
        esperar(() -> !cad.lblSalvar.isEnabled());
        salvarNovoEFechar(cad);
        Object[] item = Sessao.linhas("SELECT REDUCAO, CRITERIO, REFERENCIA FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO = 3030008").get(0);
        assertEquals(0, new BigDecimal("0.0001").compareTo((BigDecimal) item[0]));
        assertEquals(0, item[1]);
        assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) item[2]));
    }

    @Test
    void itemDescidoTrocaDeOrdemComOSeguinte() throws Exception {
        processo("03030009", 4);
        MemorialCad cad = incluir(memorial(), "03030009");
        inserirItens(cad, "300.0001", "300.0002", "300.0003");
        noEdt(() -> {
            tabela(cad).setRowSelectionInterval(1, 1);
            // The down-arrow button is found as the first toggle whose icon's string form contains
            // "seta_baixo".
            Sessao.todos(cad, JToggleButton.class, b -> ((JToggleButton) b).getIcon().toString().contains("seta_baixo")).get(0).doClick();
        });
        salvarNovoEFechar(cad);
        List<Object[]> itens = itens("03030009");
        // Moving the second item down swaps it with the third: 3000003 takes ORDEM 2 and 3000002
        // takes ORDEM 3.
        assertEquals(List.of("3000001 1", "3000003 2", "3000002 3"), itens.stream().map(i -> i[0] + " " + i[2]).toList());
    }

    @Test
    void salvarENovoSegueParaOMemorialDeOutroProcesso() throws Exception {
        processo("03030010", 4);
        processo("03030011", 4);
        Memorial memorial = memorial();
        MemorialCad cad = incluir(memorial, "03030010");
        inserirItens(cad, "300.0001");
        var ordem = Sessao.responder("Confirmando a ordem dos itens", "Sim");
        // Salvar & Novo also confirms the item order. It then opens the process search again, and
        // the same editor is reused for the next process.
        clicarDepois(achar(cad, AbstractButton.class, "Salvar & Novo"));
        ordem.get(30, TimeUnit.SECONDS);
        JDialog busca = Sessao.dialogo("Busca de Processos");
        noEdt(() -> {
            // "0303/0011" is the masked form of the second process id, 03030011.
            selecionarLinha(achar(busca, JTable.class, null), 0, "0303/0011");
            achar(busca, AbstractButton.class, "Selecionar").doClick();
        });
        inserirItens(cad, "300.0002");
        salvarNovoEFechar(cad);
        assertItem(itens("03030010").get(0), "3000001", 1);
        assertItem(itens("03030011").get(0), "3000002", 1);
    }

    /** Two requisitions of one material make one item; Cancelar then leaves neither item, link nor requisition taken. */
    @Test
    void requisicoesDoMesmoMaterialSomamNoItemECancelarDesfaz() throws Exception {
        processo("03030012", 4);
        for (int r = 0; r < 2; r++) {
            // Two requisitions, 30011 and 30012, each with one item of 3000001: 7 resmas for r = 0
            // and 7 - 4 = 3 for r = 1.
            sql("INSERT INTO RCMS (ID_RCMS, ID_EXERCICIO, ID_ORGAO, REQUERENTE, BAIXA, EXCLUIDA) VALUES (?, 2026, '01', 'SETOR T3', 'N', 'N')", 30011 + r);
            sql("INSERT INTO RCMS_ITEM (ID_REGRCMS, ID_RCMS, ID_EXERCICIO, ID_ORGAO, ID_MATERIAL, DESCRICAO, UNIDADE, QUANTIDADE) "
                    + "VALUES (?, ?, 2026, '01', '3000001', 'PAPEL', 'RESMA', ?)", 30011 + r, 30011 + r, 7 - 4 * r);
        }
        MemorialCad cad = incluir(memorial(), "03030012");
        assertEquals("30011 - OK!", importar(cad, "30011"));
        assertEquals("30012 - OK!", importar(cad, "30012"));
        JTable tbl = tabela(cad);
        assertEquals(1, tbl.getRowCount());
        // The two imports merge into one row whose quantity is 7 + 3 = 10, shown as "10,00".
        assertEquals("10,00", tbl.getValueAt(0, 3));
        clicarDepois(achar(cad, AbstractButton.class, "Cancelar"));
        esperar(() -> !cad.isShowing());
        assertEquals(0, itens("03030012").size());
        assertEquals(0L, valor("SELECT COUNT(*) FROM OBTANIX_MEMORIAL_RCMS WHERE ID_RCMS IN (30011, 30012)"));
        // After Cancelar, neither requisition is marked as taken, and neither has a link.
        assertEquals(0L, valor("SELECT COUNT(*) FROM RCMS WHERE ID_RCMS IN (30011, 30012) AND BAIXA = 'S'"));
    }
}
