/*
 * Drives the Julgamento screen of the running application and checks the winners it shows and the
 * VENCEDOR, FRUSTADO and VL_LICITADO values it writes. dados clears the 0606xxxx process range and
 * creates three suppliers. Each test seeds its own process with processo, opens it through grade
 * and abrir, and reads the winners tab with vencedores. Ajuste Manual changes go through ajustar
 * or marcar, and salvo saves, waits for the grid and compares VL_LICITADO. Clicks are posted to
 * the event thread, and any expected question is registered with Sessao.responder before the click
 * that raises it.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JulgamentoTest {

    /**
     * Bidder ids; processo takes them in this order, as many as there are price pairs.
     */
    private static int alfa, beta, gama;

    @BeforeAll
    static void dados() throws Exception {
        Sessao.principal();
        // These tables compare ID_PROCESSO as a number, while OBTANIX_PROCESSO below is cleared
        // with string bounds.
        for (String t : new String[]{"OBTANIX_COTACAO", "OBTANIX_PROPONENTE", "OBTANIX_PROCESSO_ITEM", "OBTANIX_JULGAMENTO_MOTIVO"}) {
            Sessao.sql("DELETE FROM " + t + " WHERE ID_PROCESSO BETWEEN 6060001 AND 6069999");
        }
        Sessao.sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '06060001' AND '06069999'");
        Sessao.sql("DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN6 %'");
        alfa = fornecedor("FORN6 ALFA", "66000000000101");
        beta = fornecedor("FORN6 BETA", "66000000000202");
        gama = fornecedor("FORN6 GAMA", "66000000000303");
    }

    private static int fornecedor(String nome, String cnpj) throws Exception {
        Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ) VALUES (?, ?, ?)", Sessao.ORGAO, nome, cnpj);
        // The id is read back by the name just inserted.
        return ((Number) Sessao.valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", nome)).intValue();
    }

    /** A process with items CANETA (10 un.) and PAPEL (5 un.), the bidders alfa, beta (and gama) and their unit prices for both items. */
    private static void processo(String id, int modalidade, int tipoJulgamento, double... precos) throws Exception {
        // PROCESSO is "P" plus the id. TIPO_JULGAMENTO is passed through: 0 in the per-item tests
        // and 1 in the global ones.
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO, TIPO_JULGAMENTO) "
                + "VALUES (?, ?, ?, ?, ?, 'MATERIAL DE ESCRITÓRIO', ?)", id, modalidade, Sessao.EXERCICIO, Sessao.ORGAO, "P" + id, tipoJulgamento);
        // Item ids come from the numeric process id: "06062026" gives 6062026, with items 60620261
        // and 60620262; cotacao rebuilds the same ids.
        long n = Long.parseLong(id);
        Object[][] itens = {{1, "CANETA AZUL", 10}, {2, "PAPEL A4", 5}};
        // Two prices per bidder: four prices give alfa and beta, and six add gama.
        int[] fornecedores = Arrays.copyOf(new int[]{alfa, beta, gama}, precos.length / 2);
        for (Object[] i : itens) {
            long item = n * 10 + (Integer) i[0];
            Sessao.sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, DESCRICAO, QUANTIDADE) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", item, n, modalidade, Sessao.EXERCICIO, Sessao.ORGAO, i[0], i[1], i[2]);
            for (int f = 0; f < fornecedores.length; f++) {
                // precos is read in pairs per bidder, item 1 then item 2: index 2*f + ordem - 1,
                // so beta (f = 1) on item 2 reads precos[3].
                Sessao.sql("INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, VL_UNITARIO, QUANTIDADE) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", n, modalidade, Sessao.EXERCICIO, Sessao.ORGAO, item, fornecedores[f], precos[2 * f + (Integer) i[0] - 1], i[2]);
            }
        }
        for (int f : fornecedores) {
            Sessao.sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO) VALUES (?, ?, ?, ?, ?)",
                    f, Sessao.ORGAO, Sessao.EXERCICIO, modalidade, n);
        }
    }

    /** Opens Julgamento from the main window and asks F3 - Alterar on the process's row of the grid. */
    private static Julgamento grade(String id) throws Exception {
        Sessao.menu("Licitação", "Julgamento");
        // The Julgamento screen is looked up inside the main window's content pane.
        Julgamento j = Sessao.esperar(() -> Sessao.achar(Sessao.principal().getContentPane(), Julgamento.class, null));
        Sessao.noEdt(() -> {
            JTable grade = Sessao.achar(j, JTable.class, null);
            for (int r = 0; r < grade.getRowCount(); r++) {
                // Column 1 shows the id split after four characters, "06062026" as "0606/2026".
                if (grade.getValueAt(r, 1).equals(id.substring(0, 4) + "/" + id.substring(4))) {
                    grade.setRowSelectionInterval(r, r);
                }
            }
        });
        // Posted after the selection task on the event thread, so F3 sees the selected row.
        clicar(j, "F3 - Alterar");
        return j;
    }

    /** Records the process with the bidders' prices, opens it and checks the winners judged. */
    private static JulgamentoCad julgado(String id, int tipoJulgamento, double alfa1, double alfa2, double beta1, double beta2, String... vencedores) throws Exception {
        // Modality 4 is used here; pregaoSoEJulgadoSeConfirmado uses 7, which raises the pregão
        // question instead.
        processo(id, 4, tipoJulgamento, alfa1, alfa2, beta1, beta2);
        JulgamentoCad cad = abrir(id);
        assertEquals(List.of(vencedores), vencedores(cad, vencedores.length));
        return cad;
    }

    private static JulgamentoCad abrir(String id) throws Exception {
        Julgamento j = grade(id);
        // The edit screen is found as a child of the Julgamento screen.
        return Sessao.esperar(() -> Sessao.achar(j, JulgamentoCad.class, null));
    }

    /** Opens the judged process again, answering "Não" to judging it again. */
    private static JulgamentoCad reaberto(String id) throws Exception {
        // Registered before the F3 click, because opening a process already judged raises this
        // question.
        CompletableFuture<String> pergunta = Sessao.responder("Deseja julgar os itens novamente?", "Não");
        JulgamentoCad cad = abrir(id);
        pergunta.get(30, TimeUnit.SECONDS);
        return cad;
    }

    /** Clicks, as the mouse does, the link of that text (later, on the event thread: it may open a modal dialog). */
    private static void clicar(JComponent tela, String texto) {
        SwingUtilities.invokeLater(() -> {
            // Only showing labels with exactly this text are clicked, and every such label gets
            // the click.
            for (JLabel l : Sessao.todos(tela, JLabel.class, c -> c.isShowing() && texto.equals(((JLabel) c).getText()))) {
                l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            }
        });
    }

    private static void botao(JComponent tela, String texto) {
        SwingUtilities.invokeLater(() -> Sessao.achar(tela, AbstractButton.class, texto).doClick());
    }

    private static JTable tabela(JulgamentoCad cad, int aba) {
        // The table is searched inside the given tab: 0 is the winners tab and 1 Ajuste Manual.
        return Sessao.achar((java.awt.Container) Sessao.achar(cad, JTabbedPane.class, null).getComponentAt(aba), JTable.class, null);
    }

    /** The winners tab once it shows n rows, as "item - supplier". */
    private static List<String> vencedores(JulgamentoCad cad, int n) throws Exception {
        return Sessao.esperar(() -> {
            JTable t = tabela(cad, 0);
            // Null until the row count is n, which keeps Sessao.esperar polling.
            if (t.getRowCount() != n) {
                return null;
            }
            List<String> l = new ArrayList<>();
            for (int r = 0; r < n; r++) {
                l.add(t.getValueAt(r, 1) + " - " + t.getValueAt(r, 0));
            }
            // Column 1 is the item and column 0 the supplier. Sorting makes the list independent
            // of the grid's row order.
            l.sort(null);
            return l;
        });
    }

    private static Object[] cotacao(String id, int ordem, int fornecedor) throws Exception {
        // The item id is rebuilt as process × 10 + ordem, as processo built it.
        return Sessao.linhas("SELECT VENCEDOR, FRUSTADO FROM OBTANIX_COTACAO WHERE ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?",
                Long.parseLong(id) * 10 + ordem, fornecedor).get(0);
    }

    private static BigDecimal licitado(String id) throws Exception {
        // BigDecimal, or null while nothing has been written.
        return (BigDecimal) Sessao.valor("SELECT VL_LICITADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = ?", id);
    }

    private static void aba(JulgamentoCad cad, int aba) throws Exception {
        Sessao.noEdt(() -> Sessao.achar(cad, JTabbedPane.class, null).setSelectedIndex(aba));
    }

    /** Salvar & Fechar, back at the grid, with the total of the winners written to the process. */
    private static void salvo(JulgamentoCad cad, String id, String licitado) throws Exception {
        // The parent is taken before saving, because closing removes the edit screen from it,
        // which the wait below checks.
        Julgamento j = (Julgamento) cad.getParent();
        botao(cad, "Salvar & Fechar");
        Sessao.esperar(() -> cad.getParent() == null && Sessao.achar(j, JTable.class, null).isShowing());
        // compareTo ignores scale, so "118" matches 118.00.
        assertEquals(0, new BigDecimal(licitado).compareTo(licitado(id)));
    }

    /** Back at the winners tab, which judges again from the table. */
    private static void vencedores(JulgamentoCad cad, String... vencedores) throws Exception {
        aba(cad, 0);
        assertEquals(List.of(vencedores), vencedores(cad, vencedores.length));
    }

    /** Marks, in Ajuste Manual, the bidder's item row as winner and/or failed, and saves it. */
    private static void ajustar(JulgamentoCad cad, int fornecedor, int linha, boolean vencedor, boolean frustrado) throws Exception {
        aba(cad, 1);
        Sessao.noEdt(() -> {
            JComboBox<?> cmb = Sessao.achar(cad, JComboBox.class, null);
            for (int i = 0; i < cmb.getItemCount(); i++) {
                // Combo entries start with the supplier id padded to five digits, e.g. 7 becomes
                // "00007".
                if (cmb.getItemAt(i).toString().startsWith(String.format("%05d", fornecedor))) {
                    cmb.setSelectedIndex(i);
                }
            }
            tabela(cad, 0).clearSelection();
        });
        // Column 5 is the winner mark in the per-item Ajuste Manual list, and column 6 the failed
        // mark.
        marcar(cad, linha, 5, vencedor, frustrado);
    }

    /** Marks the Ajuste Manual row as winner and/or failed (in the column given and the next) and saves it. */
    private static void marcar(JulgamentoCad cad, int linha, int coluna, boolean vencedor, boolean frustrado) throws Exception {
        Sessao.noEdt(() -> tabela(cad, 1).setRowSelectionInterval(linha, linha));
        clicar(cad, "Alterar");
        Sessao.noEdt(() -> {
            // The marks are set on the table model through setValueAt after Alterar, not typed
            // into an editor.
            tabela(cad, 1).setValueAt(vencedor, linha, coluna);
            tabela(cad, 1).setValueAt(frustrado, linha, coluna + 1);
        });
        clicar(cad, "Salvar");
        // An empty event-thread task queued after the posted Salvar click, so the click has been
        // handled before the caller reads the database.
        Sessao.noEdt(() -> { });
    }

    /** Alterar fonte e valor compatível of the winners listed: BANCO DE PREÇOS, valor compatível ticked. */
    private static void fonte(JulgamentoCad cad) throws Exception {
        clicar(cad, "Alterar fonte e valor compativel");
        // The dialog is found by its title; the notice that Confirmar raises is registered before
        // the click.
        javax.swing.JDialog dlg = Sessao.dialogo("Fonte e valor compatível");
        CompletableFuture<String> aviso = Sessao.responder("Lista(s) Atualizada(s)!", "OK");
        Sessao.noEdt(() -> {
            Sessao.achar(dlg, JTextField.class, null).setText("BANCO DE PREÇOS");
            Sessao.achar(dlg, JCheckBox.class, null).setSelected(true);
        });
        botao((JComponent) dlg.getContentPane(), "Confirmar");
        aviso.get(30, TimeUnit.SECONDS);
    }

    /** Ajuste Manual of a global judgement once it lists n bidders: name, total, winner and failed mark of each. */
    private static List<Object> global(JulgamentoCad cad, int n) throws Exception {
        aba(cad, 1);
        Sessao.esperar(() -> tabela(cad, 1).getRowCount() == n);
        List<Object> l = new ArrayList<>();
        Sessao.noEdt(() -> {
            // Row-major read: r / 4 is the row and r % 4 the column, so n = 2 gives 8 values,
            // name, total, winner and failed for each bidder.
            for (int r = 0; r < n * 4; r++) {
                l.add(tabela(cad, 1).getValueAt(r / 4, r % 4));
            }
        });
        return l;
    }

    @Test
    void julgaOsItensPeloMenorPrecoEGravaOValorLicitado() throws Exception {
        String id = "06062026";
        // Item 1 (10 pens): alfa's 2,50 beats beta's 2,80. Item 2 (5 reams): beta's 18 beats
        // alfa's 20.
        JulgamentoCad cad = julgado(id, 0, 2.50, 20.00, 2.80, 18.00, "1 - FORN6 ALFA", "2 - FORN6 BETA");
        assertArrayEquals(new Object[]{2, 1}, cotacao(id, 1, alfa));
        assertArrayEquals(new Object[]{1, 1}, cotacao(id, 1, beta));
        assertArrayEquals(new Object[]{2, 1}, cotacao(id, 2, beta));

        fonte(cad);
        // fonte writes one motive row per winner listed, here two: alfa on item 1 and beta on item
        // 2.
        assertEquals(2L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_JULGAMENTO_MOTIVO WHERE ID_PROCESSO = ? AND FONTE = 'BANCO DE PREÇOS' "
                + "AND VALOR_MERCADO = 'S' AND ((ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?) OR (ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?))",
                id, 60620261L, alfa, 60620262L, beta));

        // Marking beta winner on its first row moves item 1 to beta.
        ajustar(cad, beta, 0, true, false);
        vencedores(cad, "1 - FORN6 BETA", "2 - FORN6 BETA");
        fonte(cad);
        vencedores(cad, "1 - FORN6 BETA", "2 - FORN6 BETA");
        // 2,80×10 + 18×5 = 28 + 90 = 118.
        salvo(cad, id, "118");
    }

    /** A winner's source too long for its column is refused with a message; the row stays in edit and saves once shortened. */
    @Test
    void fonteRecusadaPeloBancoEAvisadaEALinhaSegueEmEdicao() throws Exception {
        String id = "06060010";
        JulgamentoCad cad = julgado(id, 0, 2.50, 20.00, 2.80, 18.00, "1 - FORN6 ALFA", "2 - FORN6 BETA");
        Sessao.noEdt(() -> tabela(cad, 0).setRowSelectionInterval(0, 0));
        clicar(cad, "Alterar");
        Sessao.esperar(() -> tabela(cad, 0).isCellEditable(0, 6));
        // 300 characters exceed what the source column stores, so the save fails with the error
        // answered below.
        Sessao.noEdt(() -> tabela(cad, 0).setValueAt("X".repeat(300), 0, 6));
        CompletableFuture<String> erro = Sessao.responder("Erro ao salvar a fonte do item!", "OK");
        clicar(cad, "Salvar");
        erro.get(30, TimeUnit.SECONDS);
        Sessao.noEdt(() -> tabela(cad, 0).setValueAt("COTAÇÃO", 0, 6));
        clicar(cad, "Salvar");
        // The cell leaves edit mode once the shortened source is saved.
        Sessao.esperar(() -> !tabela(cad, 0).isCellEditable(0, 6));
        assertEquals(1L, Sessao.valor("SELECT COUNT(*) FROM OBTANIX_JULGAMENTO_MOTIVO WHERE ID_PROCESSO = ? AND FONTE = 'COTAÇÃO'", id));
        // The winners are unchanged: 2,50×10 + 18×5 = 25 + 90 = 115.
        salvo(cad, id, "115");
    }

    /** Salvar & Novo goes on to the process chosen next, judged from its own bidders. */
    @Test
    void salvarENovoJulgaOProcessoSeguinte() throws Exception {
        JulgamentoCad cad = julgado("06060008", 0, 2.50, 20.00, 2.80, 18.00, "1 - FORN6 ALFA", "2 - FORN6 BETA");
        // Seeded before Salvar & Novo. beta wins item 1 (2 < 3) and alfa item 2 (9 < 10).
        processo("06060009", 4, 0, 3.00, 9.00, 2.00, 10.00);
        botao(cad, "Salvar & Novo");
        javax.swing.JDialog busca = Sessao.dialogo("Busca de Processos");
        Sessao.noEdt(() -> {
            Sessao.todos(busca, JTextField.class, x -> x.getClass() == JTextField.class).get(0).setText("06060009");
            Sessao.achar(busca, AbstractButton.class, "Buscar").doClick();
            Sessao.achar(busca, JTable.class, null).setRowSelectionInterval(0, 0);
        });
        botao((JComponent) busca.getContentPane(), "Selecionar");
        Sessao.esperar(() -> !busca.isShowing());
        aba(cad, 1);
        vencedores(cad, "1 - FORN6 BETA", "2 - FORN6 ALFA");
        // 2×10 + 9×5 = 20 + 45 = 65.
        salvo(cad, "06060009", "65");
    }

    @Test
    void empateDaDoisVencedoresEPedeConfirmacaoAoSalvar() throws Exception {
        String id = "06060002";
        // Item 1 ties at 10, so both bidders win it; item 2 goes to alfa at 3.
        JulgamentoCad cad = julgado(id, 0, 10.00, 3.00, 10.00, 4.00, "1 - FORN6 ALFA", "1 - FORN6 BETA", "2 - FORN6 ALFA");
        assertArrayEquals(new Object[]{2, 1}, cotacao(id, 1, beta));

        // "Não" to the several-winners question cancels the save: the screen stays showing and
        // VL_LICITADO stays null.
        CompletableFuture<String> pergunta = Sessao.responder("Há mais de um vencedor para um mesmo item", "Não");
        botao(cad, "Salvar & Fechar");
        pergunta.get(30, TimeUnit.SECONDS);
        Sessao.noEdt(() -> { });
        assertTrue(cad.isShowing());
        assertNull(licitado(id));

        pergunta = Sessao.responder("Há mais de um vencedor para um mesmo item", "Sim");
        // With "Sim" both tied winners count: 10×10 + 10×10 + 3×5 = 215. The future is awaited
        // after salvo, which already waited for the close.
        salvo(cad, id, "215");
        pergunta.get(30, TimeUnit.SECONDS);
    }

    @Test
    void itemFracassadoNoAjusteManualFicaSemVencedor() throws Exception {
        String id = "06060003";
        JulgamentoCad cad = julgado(id, 0, 2.00, 7.00, 3.00, 6.00, "1 - FORN6 ALFA", "2 - FORN6 BETA");

        // alfa's item 1 row is marked failed and not winner. Item 1 then has no winner at all;
        // beta's offer is not promoted to winner.
        ajustar(cad, alfa, 0, false, true);
        assertArrayEquals(new Object[]{1, 2}, cotacao(id, 1, alfa));
        assertArrayEquals(new Object[]{1, 1}, cotacao(id, 1, beta));
        vencedores(cad, "2 - FORN6 BETA");

        CompletableFuture<String> pergunta = Sessao.responder("Há mais de um vencedor para um mesmo item", "Sim");
        // Only item 2 counts: 6×5 = 30.
        salvo(cad, id, "30");
        pergunta.get(30, TimeUnit.SECONDS);

        // Answering "Não" keeps the stored judgement, so the failed mark survives reopening.
        JulgamentoCad denovo = reaberto(id);
        assertEquals(List.of("2 - FORN6 BETA"), vencedores(denovo, 1));
        assertArrayEquals(new Object[]{1, 2}, cotacao(id, 1, alfa));
    }

    @Test
    void propostaSemPrecoEProponenteDesclassificadoNaoVencem() throws Exception {
        String id = "06060004";
        // alfa's item 2 price is 0, so beta wins item 2 at 9 even though 0 is lower.
        JulgamentoCad cad = julgado(id, 0, 5.00, 0, 6.00, 9.00, "1 - FORN6 ALFA", "2 - FORN6 BETA");
        assertArrayEquals(new Object[]{1, 1}, cotacao(id, 2, alfa));

        ajustar(cad, alfa, 0, false, false);
        // Clearing both marks on alfa's item 1 row leaves it reading {6, 6}.
        assertArrayEquals(new Object[]{6, 6}, cotacao(id, 1, alfa));
        ajustar(cad, beta, 0, true, false);
        assertArrayEquals(new Object[]{2, 1}, cotacao(id, 1, beta));
        // Marking beta winner of item 1 sets alfa's row back to {1, 1}.
        assertArrayEquals(new Object[]{1, 1}, cotacao(id, 1, alfa));
        vencedores(cad, "1 - FORN6 BETA", "2 - FORN6 BETA");

        // 6×10 + 9×5 = 60 + 45 = 105.
        salvo(cad, id, "105");
    }

    @Test
    void julgamentoGlobalDaTodosOsItensAoMenorTotalOuAoEscolhidoNoAjuste() throws Exception {
        String id = "06060005";
        // Global judgement: alfa totals 3×10 + 4×5 = 50 and beta 2×10 + 5×5 = 45, so beta wins
        // every item.
        JulgamentoCad cad = julgado(id, 1, 3.00, 4.00, 2.00, 5.00, "1 - FORN6 BETA", "2 - FORN6 BETA");
        assertArrayEquals(new Object[]{1, 1}, cotacao(id, 2, alfa));

        // One Ajuste Manual row per bidder with its total; only beta's winner cell is true.
        assertEquals(Arrays.asList("FORN6 ALFA", 50.0, null, null, "FORN6 BETA", 45.0, true, null), global(cad, 2));
        // Column 2 is the winner mark in the global list. Marking alfa moves both items to alfa,
        // for a VL_LICITADO of 50.
        marcar(cad, 0, 2, true, false);
        vencedores(cad, "1 - FORN6 ALFA", "2 - FORN6 ALFA");

        salvo(cad, id, "50");
    }

    @Test
    void julgamentoGlobalMarcaOTerceiroProponenteEReabreComOsTotaisEFrustrados() throws Exception {
        String id = "06060007";
        // Six prices add gama at 4 and 6, total 40 + 30 = 70.
        processo(id, 4, 1, 3.00, 4.00, 2.00, 5.00, 4.00, 6.00);
        JulgamentoCad cad = abrir(id);
        global(cad, 3);
        // gama's row, index 2, is marked both winner and failed.
        marcar(cad, 2, 2, true, true);
        assertArrayEquals(new Object[]{2, 2}, cotacao(id, 1, gama));
        vencedores(cad, "1 - FORN6 GAMA", "2 - FORN6 GAMA");
        salvo(cad, id, "70");

        // After reopening, gama's winner cell reads null and its failed cell true.
        assertEquals(Arrays.asList("FORN6 ALFA", 50.0, null, null, "FORN6 BETA", 45.0, null, null, "FORN6 GAMA", 70.0, null, true),
                global(reaberto(id), 3));
    }

    @Test
    void pregaoSoEJulgadoSeConfirmado() throws Exception {
        String id = "06060006";
        processo(id, 7, 0, 1.00, 1.00, 2.00, 2.00);
        // Registered before grade, because the question comes up while F3 is handled.
        CompletableFuture<String> pergunta = Sessao.responder("Pregão não pode ser julgado automaticamente", "Não");
        Julgamento j = grade(id);
        pergunta.get(30, TimeUnit.SECONDS);
        // Lets the events that follow the answer run before checking that no edit screen was
        // opened.
        Sessao.noEdt(() -> { });
        assertNull(Sessao.achar(j, JulgamentoCad.class, null));
        // Nothing was judged: both columns are still null.
        assertArrayEquals(new Object[]{null, null}, cotacao(id, 1, alfa));
    }
}
