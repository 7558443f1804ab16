/*
 * Drives the Proponentes screen (ProponenteCad) end to end against the database. Each test seeds
 * suppliers and bidders with SQL and opens the screen from the main window for one of the seeded
 * processes. It then edits the screen's table with setValueAt and synthetic key events, and checks
 * both the table and the stored OBTANIX_PROPONENTE rows. The static helpers at the bottom carry
 * the shared steps: fornecedor inserts a supplier and returns its id, abrir goes through the
 * process search, and tecla, clicar and preencher act on the components. The tests that open the
 * screen each use a process of their own, so one test's rows do not change the counts another
 * asserts.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import componente.Acesso;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProponenteCadTest {

    /**
     * Runs once before the tests. It clears anything left under the FORN4 names, the 44 CPF/CNPJ
     * prefix and the 0404 process range, then inserts processes 04040001 to 04040005 with modality
     * 4 and the session's exercise and organ.
     */
    @BeforeAll
    static void limpar() throws Exception {
        Sessao.principal();
        // The penalty delete reuses this subquery, so it has to run while these suppliers still
        // exist; deleting FORNECEDOR first would leave the subquery finding nothing and the
        // penalties in place.
        String meus = "SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME LIKE 'FORN4 %' OR CPF_CNPJ LIKE '44%'";
        Sessao.sql("DELETE FROM FORNECEDOR_PENALIDADE WHERE ID_FORNECEDOR IN (" + meus + ")");
        // Bidders are removed before their suppliers and processes. Here the process column is
        // compared as a number, while the process delete below compares zero-padded text.
        Sessao.sql("DELETE FROM OBTANIX_PROPONENTE WHERE ID_PROCESSO BETWEEN 4040001 AND 4049999");
        Sessao.sql("DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN4 %' OR CPF_CNPJ LIKE '44%'");
        Sessao.sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '04040001' AND '04049999'");
        // PROCESSO is set to the same eight-character id, which is the text abrir later types into
        // the search.
        for (String p : new String[]{"04040001", "04040002", "04040003", "04040004", "04040005"}) {
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO) VALUES (?, 4, ?, ?, ?, 'FORN4 OBJETO')",
                    p, Sessao.EXERCICIO, Sessao.ORGAO, p);
        }
    }

    /**
     * Covers a whole session. ALFA is typed by code, BETA is created through the Cadastrar dialog
     * and typed by name, and both are saved with Salvar & Fechar. ALFA is EPP and is stored with
     * EPP_ME 1, while BETA is saved as OUT and gets 0. On reload, the ME/EPP row's name is painted
     * red.
     */
    @Test
    void cadastraDoisProponentesUmNovoPeloDialogo() throws Exception {
        int alfa = fornecedor("FORN4 ALFA", "44000000000101", "EPP");
        ProponenteCad tela = abrir("04040001");
        JTable tabela = Sessao.achar(tela, JTable.class, null);
        // Column 0 takes the supplier code as text, and setting it fills the rest of the row;
        // Enter then commits the row.
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(alfa), 0, 0));
        salvarLinha(tabela);
        // The click is posted with invokeLater rather than run through noEdt, so the test thread
        // goes on to wait for the dialog while the dialog is open.
        SwingUtilities.invokeLater(() -> clicar(tela, "Cadastrar"));
        JDialog dlg = Sessao.dialogo("Meses encerrados");
        Sessao.noEdt(() -> {
            // The stored values come back normalised: "Forn4 Beta" upper-cased,
            // "44.000.000/0001-02" reduced to the digits 44000000000102, and the representative
            // upper-cased, as the assertion below expects.
            preencher(dlg, "Forn4 Beta", "44.000.000/0001-02", "Fulano");
            Sessao.achar(dlg, JComboBox.class, null).setSelectedIndex(2);
            Sessao.achar(dlg, JButton.class, "F6 - Salvar").doClick();
        });
        assertFalse(dlg.isShowing());
        assertArrayEquals(new Object[]{"44000000000102", "OUT", "FULANO"},
                Sessao.linhas("SELECT CPF_CNPJ, TIPO_FORNECEDOR, REPRESENTANTE FROM FORNECEDOR WHERE NOME = 'FORN4 BETA'").get(0));
        // Insert adds row 1, and the new supplier is typed into it by name in column 1 instead of
        // by code.
        tecla(tabela, KeyEvent.VK_INSERT);
        Sessao.noEdt(() -> tabela.setValueAt("FORN4 BETA", 1, 1));
        salvarLinha(tabela);
        Sessao.noEdt(() -> Sessao.achar(tela, JButton.class, "Salvar & Fechar").doClick());
        assertFalse(tela.isShowing());

        // The join also matches ID_ORGAO. ORDER BY NOME puts ALFA at index 0 and BETA at index 1
        // for the checks that follow.
        List<Object[]> linhas = Sessao.linhas("SELECT F.NOME, P.EPP_ME FROM OBTANIX_PROPONENTE P JOIN FORNECEDOR F ON F.ID_FORNECEDOR = P.ID_FORNECEDOR "
                + "AND F.ID_ORGAO = P.ID_ORGAO WHERE P.ID_PROCESSO = 4040001 AND P.ID_MODALIDADE = 4 ORDER BY F.NOME");
        assertEquals(2, linhas.size());
        assertArrayEquals(new Object[]{"FORN4 ALFA", 1}, linhas.get(0));
        assertArrayEquals(new Object[]{"FORN4 BETA", 0}, linhas.get(1));
        Acesso acesso = Sessao.acesso();
        Sessao.noEdt(() -> {
            // Builds the screen straight from the process key, without the search, to check that
            // what was saved loads back. The process and organ parts carry their own quotes.
            ProponenteCad lida = new ProponenteCad(acesso, new String[]{"'04040001'", "4", "2026", "'01'"});
            JTable t = Sessao.achar(lida, JTable.class, null);
            assertEquals(2, t.getRowCount());
            assertEquals("FORN4 ALFA", t.getValueAt(0, 1));
            // prepareRenderer returns the component the table would paint for that cell, so its
            // foreground is the colour shown on screen.
            assertEquals(Color.RED, t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getForeground(), "ME/EPP em vermelho");
            assertEquals("FORN4 BETA", t.getValueAt(1, 1));
            assertNotEquals(Color.RED, t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getForeground());
            lida.fechar();
        });
    }

    /**
     * Both attempts go through cadastrar, which returns the message shown. "44.000.000/0003-03"
     * matches GAMA's stored 44000000000303 once its punctuation is dropped. The final count of 1
     * under the 440000000003 prefix shows that neither attempt stored a row, including the
     * blank-named 44000000000304.
     */
    @Test
    void fornecedorSemRazaoOuComCpfCnpjRepetidoERecusado() throws Exception {
        fornecedor("FORN4 GAMA", "44000000000303", "OUT");
        assertEquals("Preencha a Razão Social!", cadastrar("", "44.000.000/0003-04"));
        assertEquals("CPF/CNPJ já cadastrado. Verifique!", cadastrar("FORN4 DELTA", "44.000.000/0003-03"));
        assertEquals(1L, Sessao.valor("SELECT COUNT(*) FROM FORNECEDOR WHERE CPF_CNPJ LIKE '440000000003%'"));
    }

    @Test
    void fornecedorPenalizadoNaoEntraComoProponente() throws Exception {
        int id = fornecedor("FORN4 PENALIZADO", "44000000000404", "EPP");
        Sessao.sql("INSERT INTO FORNECEDOR_PENALIDADE (ID_FORNECEDOR, IMPEDIDO_CONTRATAR) VALUES (?, 'S')", id);
        ProponenteCad tela = abrir("04040002");
        JTable tabela = Sessao.achar(tela, JTable.class, null);
        // The answer is registered before the code is typed, because the warning comes up during
        // setValueAt; waiting on the future proves the warning was shown.
        CompletableFuture<String> aviso = Sessao.responder("Fornecedor penalizado", "OK");
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(id), 0, 0));
        aviso.get(30, TimeUnit.SECONDS);
        // After the warning the row is emptied instead of kept. Both cells are null, so Enter is
        // refused with "Selecione um fornecedor!".
        assertNull(tabela.getValueAt(0, 0));
        assertNull(tabela.getValueAt(0, 1));
        CompletableFuture<String> recusa = Sessao.responder("Selecione um fornecedor!", "OK");
        salvarLinha(tabela);
        recusa.get(30, TimeUnit.SECONDS);
        // Cancel closes the screen, and the count of 0 confirms that nothing reached
        // OBTANIX_PROPONENTE.
        Sessao.noEdt(() -> Sessao.achar(tela, JButton.class, "Cancelar").doClick());
        assertEquals(0L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_PROPONENTE WHERE ID_PROCESSO = 4040002"));
    }

    /**
     * The supplier is already a bidder of 04040003, so it loads into row 0. Typing it again into
     * the new row 1 is refused with "Nenhum item inserido.", and the stored count stays at 1.
     */
    @Test
    void proponenteRepetidoNaoEInserido() throws Exception {
        int id = fornecedor("FORN4 REPETIDO", "44000000000505", "OUT");
        Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME) VALUES (?, ?, ?, 4, 4040003, 0)",
                id, Sessao.ORGAO, Sessao.EXERCICIO);
        ProponenteCad tela = abrir("04040003");
        JTable tabela = Sessao.achar(tela, JTable.class, null);
        tecla(tabela, KeyEvent.VK_INSERT);
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(id), 1, 0));
        CompletableFuture<String> erro = Sessao.responder("Nenhum item inserido.", "OK");
        salvarLinha(tabela);
        erro.get(30, TimeUnit.SECONDS);
        Sessao.noEdt(() -> Sessao.achar(tela, JButton.class, "Cancelar").doClick());
        assertEquals(1L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_PROPONENTE WHERE ID_PROCESSO = 4040003"));
    }

    @Test
    void proponentesDoProcessoVoltamParaAlterarRemoverEIncluir() throws Exception {
        int[] ids = new int[4];
        String[] nomes = {"FORN4 UM", "FORN4 DOIS", "FORN4 TRES", "FORN4 QUATRO"};
        for (int i = 0; i < ids.length; i++) {
            // CPF/CNPJ values run from 44000000000600 to 44000000000603, one per name, all of type
            // OUT.
            ids[i] = fornecedor(nomes[i], "4400000000060" + i, "OUT");
        }
        for (int i = 0; i < 2; i++) {
            Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME) VALUES (?, ?, ?, 4, 4040004, 0)",
                    ids[i], Sessao.ORGAO, Sessao.EXERCICIO);
        }
        ProponenteCad tela = abrir("04040004");
        JTable tabela = Sessao.achar(tela, JTable.class, null);
        assertEquals(2, tabela.getRowCount());
        // The two loaded rows are compared as a set because this test does not fix their order.
        assertEquals(Set.of("FORN4 UM", "FORN4 DOIS"), Set.of(tabela.getValueAt(0, 1), tabela.getValueAt(1, 1)));
        Sessao.noEdt(() -> tabela.setRowSelectionInterval(0, 0));
        // F2 edits the selected row 0, whose supplier (UM or DOIS) is replaced by TRES. The other
        // one, in row 1, is deleted after the Sim answer, and Insert then adds a new row 1 for
        // QUATRO. Whatever order the rows loaded in, the stored result sorted by name is QUATRO,
        // TRES.
        tecla(tabela, KeyEvent.VK_F2);
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(ids[2]), 0, 0));
        salvarLinha(tabela);
        Sessao.noEdt(() -> tabela.setRowSelectionInterval(1, 1));
        CompletableFuture<String> remocao = Sessao.responder("Deseja remover o item selecionado?", "Sim");
        tecla(tabela, KeyEvent.VK_DELETE);
        remocao.get(30, TimeUnit.SECONDS);
        tecla(tabela, KeyEvent.VK_INSERT);
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(ids[3]), 1, 0));
        salvarLinha(tabela);
        Sessao.noEdt(() -> Sessao.achar(tela, JButton.class, "Salvar & Fechar").doClick());
        List<Object[]> linhas = Sessao.linhas("SELECT F.NOME FROM OBTANIX_PROPONENTE P JOIN FORNECEDOR F ON F.ID_FORNECEDOR = P.ID_FORNECEDOR "
                + "WHERE P.ID_PROCESSO = 4040004 ORDER BY F.NOME");
        assertArrayEquals(new Object[]{"FORN4 QUATRO", "FORN4 TRES"}, linhas.stream().map(l -> l[0]).toArray());
    }

    /** Suppliers stored with no phone, as other modules leave them: one a bidder loaded with the process, one typed by its code. */
    @Test
    void fornecedoresSemTelefoneCarregamInteiros() throws Exception {
        // The rows are inserted directly, not through fornecedor, which always sets a phone.
        // Column 8 holds the representative, checked both for the bidder loaded with the process
        // and for the supplier typed into the new row.
        int[] ids = new int[2];
        for (int i = 0; i < ids.length; i++) {
            Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ, TIPO_FORNECEDOR, REPRESENTANTE, FONE_DDD, FONE) VALUES (?, ?, ?, 'OUT', ?, NULL, NULL)",
                    Sessao.ORGAO, "FORN4 SEM FONE " + i, "4400000000070" + i, "REPRESENTANTE " + i);
            ids[i] = ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", "FORN4 SEM FONE " + i)).intValue();
        }
        Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME) VALUES (?, ?, ?, 4, 4040005, 0)",
                ids[0], Sessao.ORGAO, Sessao.EXERCICIO);
        ProponenteCad tela = abrir("04040005");
        JTable tabela = Sessao.achar(tela, JTable.class, null);
        assertEquals("REPRESENTANTE 0", tabela.getValueAt(0, 8));
        tecla(tabela, KeyEvent.VK_INSERT);
        Sessao.noEdt(() -> tabela.setValueAt(String.valueOf(ids[1]), 1, 0));
        assertEquals("REPRESENTANTE 1", tabela.getValueAt(1, 8));
        Sessao.noEdt(() -> Sessao.achar(tela, JButton.class, "Cancelar").doClick());
    }

    /**
     * Inserts a supplier with a fixed phone and returns its generated id, looked up by name. The
     * FORN4 names differ between tests and the setup removed earlier ones, so the lookup finds the
     * row just inserted.
     */
    private static int fornecedor(String nome, String cpfCnpj, String tipo) throws Exception {
        Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ, TIPO_FORNECEDOR, FONE_DDD, FONE) VALUES (?, ?, ?, ?, '11', '3333-4444')",
                Sessao.ORGAO, nome, cpfCnpj, tipo);
        return ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", nome)).intValue();
    }

    /** Opens Proponentes from the main window and picks the process in its search. */
    private static ProponenteCad abrir(String processo) throws Exception {
        // The opened screen is awaited as a component inside the main frame's content pane, not as
        // a window of its own.
        FrmPrincipal p = Sessao.principal();
        Sessao.menu("Licitação", "Proponentes");
        JDialog busca = Sessao.dialogo("Busca de Processos");
        Sessao.noEdt(() -> {
            // Formatted fields are skipped, so the first plain text field is the process number.
            // After Buscar, the first result row is selected before Selecionar.
            Sessao.todos(busca, JTextField.class, x -> !(x instanceof JFormattedTextField)).get(0).setText(processo);
            Sessao.achar(busca, JButton.class, "Buscar").doClick();
            Sessao.achar(busca, JTable.class, null).setRowSelectionInterval(0, 0);
            Sessao.achar(busca, JButton.class, "Selecionar").doClick();
        });
        return Sessao.esperar(() -> Sessao.achar(p.getContentPane(), ProponenteCad.class, null));
    }

    /** Enter on the row being edited; a supplier with no bank account asks no confirmation of it. */
    private static void salvarLinha(JTable tabela) throws Exception {
        tecla(tabela, KeyEvent.VK_ENTER);
    }

    private static void tecla(JComponent c, int codigo) throws Exception {
        // The event goes straight to the component with dispatchEvent, so the component needs no
        // focus. Only KEY_PRESSED is sent, with CHAR_UNDEFINED, since the keys used are action
        // keys.
        Sessao.noEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, KeyEvent.CHAR_UNDEFINED)));
    }

    private static void clicar(ProponenteCad tela, String link) {
        // The link is a JLabel matched by exact text; get(0) throws if none matches. A single
        // MOUSE_CLICKED at (1,1) is dispatched to it, from inside the invokeLater the caller
        // posts.
        JLabel l = Sessao.todos(tela, JLabel.class, x -> link.equals(((JLabel) x).getText())).get(0);
        l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    /** Razão social, CPF/CNPJ and representante, in the dialog's order. */
    private static void preencher(JDialog dlg, String... valores) {
        List<JTextField> campos = Sessao.todos(dlg.getContentPane(), JTextField.class, x -> true);
        for (int i = 0; i < valores.length; i++) {
            campos.get(i).setText(valores[i]);
        }
    }

    /** Saves a supplier through DlgCadFornecedor and gives the message it answers with; the dialog stays open with the typed data. */
    private static String cadastrar(String razao, String cpfCnpj) throws Exception {
        // The dialog is shown with invokeLater so the test thread stays free to fill it. The save
        // click is also posted rather than waited on, because it only ends once its message is
        // answered.
        Acesso acesso = Sessao.acesso();
        SwingUtilities.invokeLater(() -> new DlgCadFornecedor(acesso, Sessao.ORGAO).setVisible(true));
        JDialog dlg = Sessao.dialogo("Meses encerrados");
        Sessao.noEdt(() -> preencher(dlg, razao, cpfCnpj, "FULANO"));
        CompletableFuture<String> aviso = Sessao.responder("", "OK");
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, JButton.class, "F6 - Salvar").doClick());
        // Waits up to 30 seconds for the message. The dialog must still be open with the typed
        // name; it is disposed here because nothing else closes it.
        String mensagem = aviso.get(30, TimeUnit.SECONDS);
        Sessao.noEdt(() -> {
            assertTrue(dlg.isShowing());
            assertEquals(razao, Sessao.todos(dlg.getContentPane(), JTextField.class, x -> true).get(0).getText());
            dlg.dispose();
        });
        return mensagem;
    }
}
