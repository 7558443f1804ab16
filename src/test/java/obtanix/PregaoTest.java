/*
 * Drives the Pregão screens end to end through Swing against a live database and checks the rows
 * each step writes. The setup clears every row of the processes 07070001 to 07079999 and creates
 * three bidders. Most tests build a process with `processo`, open it, classify it and start its
 * session through `sessao`, then bid, decline, negotiate or pause with the helpers. `sessao`
 * stores `itens` and `cad`, and the tests read them afterwards. Each message box is answered by a
 * `responder` future registered before the click that raises it and awaited after, while `clicar`
 * posts clicks so that modal dialogs never block the test thread.
 */
package obtanix;

import static obtanix.Sessao.EXERCICIO;
import static obtanix.Sessao.ORGAO;
import static obtanix.Sessao.achar;
import static obtanix.Sessao.dialogo;
import static obtanix.Sessao.esperar;
import static obtanix.Sessao.linhas;
import static obtanix.Sessao.noEdt;
import static obtanix.Sessao.responder;
import static obtanix.Sessao.sql;
import static obtanix.Sessao.valor;
import static org.junit.jupiter.api.Assertions.*;

import componente.EddyLinkLabel;
import componente.EddyNumericField;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pregão sessions run from Licitação > Pregão: classification, verbal bids, negotiation, winners. */
class PregaoTest {

    /**
     * Ordering by the bid id returns the bids in the order they were written, which is what makes
     * the strings built by `lances` comparable to fixed expectations.
     */
    private static final String LANCES = "SELECT L.ID_FORNECEDOR, L.RODADA, L.STATUS, L.VALOR_UNITARIO FROM OBTANIX_PREGAO_LANCE L "
            + "WHERE L.ID_PROCESSO_ITEM = ? ORDER BY L.ID_PREGAO_LANCE";
    /**
     * Ids of the bidders FORN7 A, B and C. `processo` maps price columns to them by position, so
     * column 0 is always a, 1 is b and 2 is c.
     */
    private static int a, b, c;
    /**
     * Item ids of the process last built by `sessao`, in item order. Each test that calls `sessao`
     * overwrites this and `cad`, so a test must read them only after its own `sessao` call.
     */
    private static List<Integer> itens;
    private static PregaoCad cad;

    @BeforeAll
    static void dados() throws Exception {
        Sessao.principal();
        String itens = "(SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 7070001 AND 7079999)";
        // Bids and negotiations are keyed by item, so they are removed through the item subquery
        // before the items themselves go. Otherwise the subquery would find nothing and leave
        // those rows behind.
        sql("DELETE FROM OBTANIX_PREGAO_LANCE WHERE ID_PROCESSO_ITEM IN " + itens);
        sql("DELETE FROM OBTANIX_PREGAO_NEGOCIACAO WHERE ID_PROCESSO_ITEM IN " + itens);
        // Children first and OBTANIX_PROCESSO_ITEM last, for the same reason: the statements above
        // still need the items to exist.
        for (String t : new String[]{"OBTANIX_COTACAO_FRACASSADO", "OBTANIX_COTACAO", "OBTANIX_PROPONENTE", "OBTANIX_PROCESSO_ITEM"}) {
            sql("DELETE FROM " + t + " WHERE ID_PROCESSO BETWEEN 7070001 AND 7079999");
        }
        sql("DELETE FROM OBTANIX_PREGAO_PARALISACAO WHERE ID_PROCESSO BETWEEN '07070001' AND '07079999'");
        sql("DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO BETWEEN '07070001' AND '07079999'");
        // Removing the bidders by name prefix lets `fornecedor` find each name exactly once when
        // it reads the new id back.
        sql("DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN7 %'");
        a = fornecedor("FORN7 A");
        b = fornecedor("FORN7 B");
        c = fornecedor("FORN7 C");
    }

    private static int fornecedor(String nome) throws Exception {
        // The document number ends with the letter at index 6 of the name ("FORN7 A" gives 'A'),
        // so the three bidders never share a number.
        sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ) VALUES (?, ?, ?)", ORGAO, nome, "7700000000000" + nome.charAt(6));
        // Reads the id back by name, which relies on the delete in `dados` leaving no older bidder
        // with that name.
        return ((Number) valor("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME = ?", nome)).intValue();
    }

    /**
     * A pregão process whose items (quantity 10, reduction 1,00 per unit) have the written proposals
     * of the bidders a, b (ME/EPP when eppB) and c: one price per bidder and item.
     */
    private static List<Integer> processo(String id, boolean eppB, double[]... precos) throws Exception {
        // The process number is the last four characters of `id` plus a fixed suffix: "07070001"
        // gives "0001" before the slash.
        sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, OBJETO, RECEITA) VALUES (?, ?, 7, ?, ?, ?, 'N')",
                id, id.substring(4) + "/2026", EXERCICIO, ORGAO, "PREGÃO DE TESTE " + id);
        int[] fornecedores = {a, b, c};
        // The bidder count comes from the first price row alone. Every row must therefore have the
        // same length, at most three, and at least one row is required or `precos[0]` throws.
        for (int f = 0; f < precos[0].length; f++) {
            sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, EPP_ME) VALUES (?, ?, ?, 7, ?, ?)",
                    fornecedores[f], ORGAO, EXERCICIO, id, eppB && f == 1 ? 1 : 0);
        }
        List<Integer> itens = new ArrayList<>();
        for (int i = 0; i < precos.length; i++) {
            // The item id is computed inside the INSERT as the table's largest id plus one, then
            // read back as that maximum below. This holds only while no other writer inserts items
            // at the same time.
            sql("INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, DESCRICAO, QUANTIDADE, "
                    + "REDUCAO, CRITERIO) SELECT COALESCE(MAX(ID_PROCESSO_ITEM), 0) + 1, ?, 7, ?, ?, ?, ?, 10, 1, 0 FROM OBTANIX_PROCESSO_ITEM",
                    id, EXERCICIO, ORGAO, i + 1, "ITEM " + (i + 1) + " DO PREGÃO " + id);
            itens.add(((Number) valor("SELECT MAX(ID_PROCESSO_ITEM) FROM OBTANIX_PROCESSO_ITEM")).intValue());
            for (int f = 0; f < precos[i].length; f++) {
                // One written proposal per bidder, quantity 10 at the given unit price, so a price
                // of 100 means a total of 1000.
                sql("INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, VL_UNITARIO, "
                        + "QUANTIDADE, MARCA) VALUES (?, 7, ?, ?, ?, ?, ?, 10, 'MARCA')", id, EXERCICIO, ORGAO, itens.get(i), fornecedores[f], precos[i][f]);
            }
        }
        return itens;
    }

    /** Licitação > Pregão, the process chosen in the grid and F3: its session screen. */
    private static PregaoCad abrir(String id) throws Exception {
        // The grid selection must be made before F3, since F3 acts on the selected process.
        Pregao pregao = pregao(id);
        clicar(link(pregao, "F3 - Alterar"));
        // Waits because the click is only posted to the event thread and the screen appears later.
        return esperar(() -> achar(pregao, PregaoCad.class, null));
    }

    /** Licitação > Pregão with the process selected in the grid. */
    private static Pregao pregao(String id) throws Exception {
        Sessao.menu("Licitação", "Pregão");
        Pregao pregao = esperar(() -> achar(Global.principal, Pregao.class, null));
        // The grid is read and selected on the event thread. When no row has `id` in column 5,
        // nothing is selected; when several have it, the last one stays selected.
        noEdt(() -> {
            JTable t = achar(pregao, JTable.class, null);
            for (int i = 0; i < t.getRowCount(); i++) {
                if (id.equals(pregao.getEddyTableModel().getRow(i).getCell(5).getData())) {
                    t.setRowSelectionInterval(i, i);
                }
            }
        });
        return pregao;
    }

    /** Classificar Propostas on the session screen, for every item waiting for bids. */
    private static void classificar(PregaoCad cad) throws Exception {
        // This is the session screen's button. It opens the Classificação dialog, which has a
        // button of the same label that does the work.
        clicar(achar(cad, AbstractButton.class, "Classificar Propostas"));
        JDialog dlg = dialogo("Classificação");
        // Registered before the click so that the message box is answered as soon as it shows.
        CompletableFuture<String> ok = responder("Propostas classificadas!", "OK");
        clicar(achar(dlg, AbstractButton.class, "Classificar Propostas"));
        ok.get(30, TimeUnit.SECONDS);
        clicar(achar(dlg, AbstractButton.class, "Fechar"));
        // Waiting for the dialog to close keeps the next step from finding controls of a dialog
        // that is going away.
        esperar(() -> !dlg.isShowing());
    }

    /** The process with its proposals, classified and its session started from the main window. */
    private static PregaoLances sessao(String id, boolean eppB, double[]... precos) throws Exception {
        return sessao(0, id, eppB, precos);
    }

    /** The same, its items judged by the criterion given (0: unit price, 1: total). */
    private static PregaoLances sessao(int criterio, String id, boolean eppB, double[]... precos) throws Exception {
        // Items are created with criterion 0 and then updated, so both `sessao` overloads share
        // the same `processo`.
        itens = processo(id, eppB, precos);
        sql("UPDATE OBTANIX_PROCESSO_ITEM SET CRITERIO = ? WHERE ID_PROCESSO = ?", criterio, id);
        cad = abrir(id);
        classificar(cad);
        return iniciar(cad, "Iniciar Sessão");
    }

    private static PregaoLances iniciar(PregaoCad cad, String botao) throws Exception {
        // Waits for the button because it may only appear once classification has finished
        // updating the screen.
        clicar(esperar(() -> achar(cad, AbstractButton.class, botao)));
        return (PregaoLances) dialogo("Lances Verbais").getContentPane();
    }

    private static void lance(PregaoLances p, String valor) throws Exception {
        // The count is taken before typing, so the wait below ends only when the confirmed bid has
        // been written.
        int n = contar();
        digitar(p, valor);
        // `labLink7` opens the bid confirmation. A bid refused with a message writes no row, so
        // such bids are tested with `responder` directly rather than through this helper.
        clicar(p.labLink7);
        JDialog dlg = dialogo("Confirmação de Lance");
        clicar(achar(dlg, AbstractButton.class, "CONFIRMAR"));
        esperar(() -> contar() > n);
    }

    private static void declina(PregaoLances p) throws Exception {
        // A decline also writes a bid row, as the "C20" entries in the tests show, so the same
        // count-and-wait pattern applies.
        int n = contar();
        CompletableFuture<String> sim = responder("O fornecedor está declinando", "SIM");
        clicar(p.labLink6);
        sim.get(30, TimeUnit.SECONDS);
        esperar(() -> contar() > n);
    }

    /** Leaves the session unfinished. */
    private static void sair(PregaoLances p) throws Exception {
        // Both answers are registered before the click because the second message follows the
        // first without any further step from the test.
        CompletableFuture<String> sair = responder("Os lances para o item atual serão perdidos", "SIM");
        CompletableFuture<String> incompleta = responder("Licitação incompleta!", "OK");
        clicar(achar(p, AbstractButton.class, "Sair"));
        sair.get(30, TimeUnit.SECONDS);
        incompleta.get(30, TimeUnit.SECONDS);
    }

    /** In the negotiation: an optional new value, then the item closed at the value typed. */
    private static void negociar(String novo, String fim) throws Exception {
        // The negotiation dialog is the one that opens after the final classification is closed
        // with "Confirmar e Negociar".
        JDialog dlg = dialogo("Etapa de Negociações");
        PregaoNegociacao n = (PregaoNegociacao) dlg.getContentPane();
        // A null `novo` skips the new-value step and goes straight to closing the item at `fim`.
        if (novo != null) {
            digitar(n, novo);
            CompletableFuture<String> sim = responder("Confirma o novo valor negociado?", "SIM");
            clicar(n.labLink7);
            sim.get(30, TimeUnit.SECONDS);
        }
        digitar(n, fim);
        // `labLink9` closes the item, and the Encerramento do Item dialog confirms it. The wait
        // ends once the negotiation dialog is gone.
        clicar(n.labLink9);
        clicar(achar(dialogo("Encerramento do Item"), AbstractButton.class, "CONFIRMAR"));
        esperar(() -> !dlg.isShowing());
    }

    /**
     * The last rival declines and the ME/EPP takes the preference: an offer equal to the lowest is
     * refused, the one given is taken and the item closed at it in the negotiation.
     */
    private static void preferencia(PregaoLances p, String igual, String oferta) throws Exception {
        // The preference question appears as a result of the decline, so it is registered before
        // `declina` is called.
        CompletableFuture<String> preferencia = responder("deseja utilizar o Direito de Preferência?", "Sim");
        declina(p);
        preferencia.get(30, TimeUnit.SECONDS);
        JDialog dlg = dialogo("Direito de Preferência");
        // Typing a value equal to the lowest bid must be refused with the warning below. Only then
        // is the real offer typed into the same field.
        digitar(dlg, igual);
        CompletableFuture<String> aviso = responder("O valor da proposta deve ser menor que o menor preço!", "OK");
        clicar(achar(dlg, AbstractButton.class, "CONFIRMAR"));
        aviso.get(30, TimeUnit.SECONDS);
        digitar(dlg, oferta);
        clicar(achar(dlg, AbstractButton.class, "CONFIRMAR"));
        // Registered before `negociar`, since closing the last item raises this message.
        CompletableFuture<String> fim = responder("Licitação terminada com sucesso!", "OK");
        negociar(null, oferta);
        fim.get(30, TimeUnit.SECONDS);
    }

    /** Closes the final classification with the button given. */
    private static List<String> classificacaoFinal(String botao) throws Exception {
        JDialog dlg = dialogo("Classificação Final");
        List<String> linhas = new ArrayList<>();
        // Columns 0, 1 and 4 give position, name and status, as in "1º FORN7 A ATIVO". They are
        // read before the click because the click closes the dialog.
        noEdt(() -> {
            JTable t = achar(dlg, JTable.class, null);
            for (int i = 0; i < t.getRowCount(); i++) {
                linhas.add(t.getValueAt(i, 0) + " " + t.getValueAt(i, 1) + " " + t.getValueAt(i, 4));
            }
        });
        clicar(achar(dlg, AbstractButton.class, botao));
        return linhas;
    }

    /** Bids written for the processes of this class. */
    private static int contar() throws Exception {
        // Counts bids across every process of this class, not one item. A test waiting on it
        // therefore assumes no other process here holds open bids.
        return ((Number) daSessao("SELECT COUNT(*) FROM OBTANIX_PREGAO_LANCE WHERE ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM "
                + "FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO BETWEEN 7070001 AND 7079999)").get(0)[0]).intValue();
    }

    private static String lances(int item) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Object[] l : daSessao(LANCES, item)) {
            // Each bid becomes letter, round, status, a space, the value and ';'. For example,
            // "B11 99.0000;" is bidder b, round 1, status 1, at 99.0000. Any bidder other than a
            // or b prints as C, and no bids give "".
            sb.append(l[0].equals(a) ? "A" : l[0].equals(b) ? "B" : "C").append(l[1]).append(l[2]).append(" ").append(l[3]).append(";");
        }
        return sb.toString();
    }

    /** Rows as the open session sees them: its bids stay in its transaction until the item closes. */
    private static List<Object[]> daSessao(String sql, Object... valores) throws Exception {
        // A separate connection reading uncommitted data sees the bids the open session has
        // written but not yet committed. Try-with-resources closes it after the rows are read.
        try (Connection c = Sessao.acesso().novaTransacao()) {
            c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            return linhas(c, sql, valores);
        }
    }

    private static void digitar(Container c, String valor) throws Exception {
        // Sets the first numeric field found in `c`, so it relies on each screen used having the
        // value field as that first one.
        noEdt(() -> achar(c, EddyNumericField.class, null).setText(valor));
    }

    private static EddyLinkLabel link(Container c, String texto) {
        // Matches the label text exactly. `get(0)` throws when no link has that text.
        return Sessao.todos(c, EddyLinkLabel.class, x -> texto.equals(((JLabel) x).getText())).get(0);
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    private static void clicar(Component c) {
        // Fails here, rather than later inside the event queue, when a lookup found nothing.
        assertNotNull(c);
        // Posting the click returns at once, so a modal dialog opened by it blocks only the event
        // thread while the test goes on to answer it.
        SwingUtilities.invokeLater(() -> {
            if (c instanceof AbstractButton) {
                ((AbstractButton) c).doClick();
            } else {
                // Link labels are not buttons, so a single MOUSE_CLICKED at (1,1) is dispatched to
                // them directly.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            }
        });
    }

    @Test
    void sessaoComTresProponentesAteOsVencedores() throws Exception {
        // Item 0 is priced 100/105/108 and item 1 is priced 50/52/54 for a/b/c. The bid strings
        // below show that the highest price, C, bids first.
        PregaoLances p = sessao("07070001", false, new double[]{100, 105, 108}, new double[]{50, 52, 54});
        // Checks the classification of item 1 right after the session starts: all three proposals
        // are ranked 1 to 3 with ORDEM_LANCES 2.
        assertEquals(3, linhas("SELECT 1 FROM OBTANIX_COTACAO WHERE ID_PROCESSO_ITEM = ? AND CLASSIFICACAO IN (1, 2, 3) AND ORDEM_LANCES = 2", itens.get(1)).size());
        lance(p, "99");
        lance(p, "98");
        lance(p, "97");
        declina(p);
        declina(p);
        // B and C declining in round 2 leaves A, at 97, first. The negotiation then lowers A to
        // 95.
        assertEquals(List.of("1º FORN7 A ATIVO", "2º FORN7 B DECLINOU", "3º FORN7 C DECLINOU"), classificacaoFinal("Confirmar e Negociar"));
        negociar("95", "95");
        lance(p, "49");
        lance(p, "48");
        lance(p, "47");
        declina(p);
        // After C declines item 1 in round 2, B beats A's 47 with 46 and A declines, so B wins at
        // 46.
        lance(p, "46");
        declina(p);
        assertEquals("1º FORN7 B ATIVO", classificacaoFinal("Confirmar e Negociar").get(0));
        CompletableFuture<String> fim = responder("Licitação terminada com sucesso!", "OK");
        negociar(null, "46");
        fim.get(30, TimeUnit.SECONDS);
        assertEquals("C11 99.0000;B11 98.0000;A11 97.0000;C20 99.0000;B20 98.0000;A21 97.0000;", lances(itens.get(0)));
        assertEquals("C11 49.0000;B11 48.0000;A11 47.0000;C20 49.0000;B21 46.0000;A20 47.0000;", lances(itens.get(1)));
        String vencedores = "SELECT N.ID_FORNECEDOR, N.VALOR_UNITARIO, N.VALOR_TOTAL, I.PREGAO_STATUS, I.PREGAO_NEGOCIADO, C.VENCEDOR "
                + "FROM OBTANIX_PREGAO_NEGOCIACAO N JOIN OBTANIX_PROCESSO_ITEM I ON I.ID_PROCESSO_ITEM = N.ID_PROCESSO_ITEM "
                + "JOIN OBTANIX_COTACAO C ON C.ID_PROCESSO_ITEM = N.ID_PROCESSO_ITEM AND C.ID_FORNECEDOR = N.ID_FORNECEDOR WHERE N.STATUS = 3 AND N.ID_PROCESSO_ITEM = ?";
        assertArrayEquals(new Object[]{a, "95.0000", "950.0000", 2, "S", 2}, texto(linhas(vencedores, itens.get(0)).get(0)));
        assertArrayEquals(new Object[]{b, "46.0000", "460.0000", 2, "S", 2}, texto(linhas(vencedores, itens.get(1)).get(0)));
        // The process total is the sum of both winning totals: 95 × 10 = 950 plus 46 × 10 = 460
        // gives 1410.
        assertEquals("1410.0000", valor("SELECT VL_LICITADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '07070001'").toString());
        // Polled rather than asserted once, since the process is marked started only after the
        // last item closes.
        esperar(() -> "S".equals(valor("SELECT INICIADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '07070001'")));
        clicar(achar(cad, AbstractButton.class, "Vencedores"));
        JDialog dlg = dialogo("Itens e vencedores");
        List<String> lidos = new ArrayList<>();
        noEdt(() -> {
            JTable t = achar(dlg, JTable.class, null);
            for (int i = 0; i < t.getRowCount(); i++) {
                // Columns 0, 2, 3, 4 and 5 give item, bidder, unit, total and status. The expected
                // text uses comma decimals as displayed.
                lidos.add(t.getValueAt(i, 0) + " " + t.getValueAt(i, 2) + " " + t.getValueAt(i, 3) + " " + t.getValueAt(i, 4) + " " + t.getValueAt(i, 5));
            }
        });
        assertEquals(List.of("1 FORN7 A 95,0000 950,0000 ENCERRADO", "2 FORN7 B 46,0000 460,0000 ENCERRADO"), lidos);
        clicar(achar(dlg, AbstractButton.class, "Fechar"));
        esperar(() -> !dlg.isShowing());
    }

    @Test
    void lanceQueNaoCobreOMenorPrecoERecusado() throws Exception {
        // B, at 105, bids first. Offering 100, equal to the lowest written price, is refused with
        // a message.
        PregaoLances p = sessao("07070002", false, new double[]{100, 105});
        digitar(p, "100");
        CompletableFuture<String> aviso = responder("ser menor ou igual ao lance mínimo", "OK");
        clicar(p.labLink7);
        aviso.get(30, TimeUnit.SECONDS);
        lance(p, "99");
        assertEquals("B11 99.0000;", lances(itens.get(0)));
        sair(p);
        // Leaving the session unfinished leaves both the process and the item with no status
        // written.
        assertNull(valor("SELECT INICIADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '07070002'"));
        assertNull(valor("SELECT PREGAO_STATUS FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?", itens.get(0)));
    }

    @Test
    void quemDeclinaSaiDaRodada() throws Exception {
        // C declines at once, so its only row keeps its written price (C10 108), and it takes no
        // part in round 2.
        PregaoLances p = sessao("07070003", false, new double[]{100, 105, 108});
        declina(p);
        lance(p, "99");
        lance(p, "98");
        declina(p);
        // Closing without negotiation leaves the item pending, which is reported by the message
        // answered next.
        assertEquals(List.of("1º FORN7 A ATIVO", "2º FORN7 B DECLINOU", "3º FORN7 C DECLINOU"), classificacaoFinal("Encerrar sem Negociação"));
        responder("Existem itens pendentes no processo!", "OK").get(30, TimeUnit.SECONDS);
        assertEquals("C10 108.0000;B11 99.0000;A11 98.0000;B20 99.0000;A21 98.0000;", lances(itens.get(0)));
        assertArrayEquals(new Object[]{1, "N"}, linhas("SELECT PREGAO_STATUS, PREGAO_NEGOCIADO FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?", itens.get(0)).get(0));
        // The written ranking of the proposals follows the bids: a, then b, then c.
        assertEquals(List.of(a, b, c), linhas("SELECT ID_FORNECEDOR FROM OBTANIX_COTACAO WHERE ID_PROCESSO_ITEM = ? ORDER BY CLASSIFICACAO", itens.get(0))
                .stream().map(l -> l[0]).toList());
    }

    @Test
    void meEppUsaODireitoDePreferencia() throws Exception {
        // Bidder b, at 102, is flagged ME/EPP. After C declines, the remaining rival declines
        // inside `preferencia`.
        PregaoLances p = sessao("07070004", true, new double[]{100, 102, 104});
        lance(p, "99");
        lance(p, "98");
        lance(p, "97");
        declina(p);
        // "96,5" uses a comma as the decimal separator and becomes 96.5000, for a total of 96.5 ×
        // 10 = 965.
        preferencia(p, "97", "96,5");
        assertArrayEquals(new Object[]{b, "96.5000", "965.0000", "S"}, texto(linhas("SELECT ID_FORNECEDOR, VALOR_UNITARIO, VALOR_TOTAL, DIREITO_PREFERENCIA "
                + "FROM OBTANIX_PREGAO_NEGOCIACAO WHERE STATUS = 3 AND ID_PROCESSO_ITEM = ?", itens.get(0)).get(0)));
    }

    /** On an item judged by total, the bids and the ME/EPP offer are totals, compared with the lowest total. */
    @Test
    void meEppNoItemJulgadoPeloTotalOfereceUmTotal() throws Exception {
        // Criterion 1 judges by total, so bids are totals: 990 is below C's written 104 × 10 =
        // 1040.
        PregaoLances p = sessao(1, "07070011", true, new double[]{100, 102, 104});
        lance(p, "990");
        lance(p, "980");
        declina(p);
        lance(p, "975");
        // The offer 975 equals the lowest total and is refused. The offer 970 is taken and stored
        // as unit 970 / 10 = 97.0000.
        preferencia(p, "975", "970");
        assertArrayEquals(new Object[]{b, "97.0000", "970.0000", "S"}, texto(linhas("SELECT ID_FORNECEDOR, VALOR_UNITARIO, VALOR_TOTAL, DIREITO_PREFERENCIA "
                + "FROM OBTANIX_PREGAO_NEGOCIACAO WHERE STATUS = 3 AND ID_PROCESSO_ITEM = ?", itens.get(0)).get(0)));
    }

    @Test
    void itemFracassadoDeixaOProcessoPendente() throws Exception {
        PregaoLances p = sessao("07070005", false, new double[]{100, 105}, new double[]{50, 52});
        CompletableFuture<String> sim = responder("considerar esse item como Fracassado?", "Sim");
        // `labLink9` on the bidding screen marks the current item, item 0, as fracassado before
        // any bid.
        clicar(p.labLink9);
        sim.get(30, TimeUnit.SECONDS);
        // The status write follows the answer asynchronously, so the test waits for it before
        // moving to item 1.
        esperar(() -> valor("SELECT PREGAO_STATUS FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?", itens.get(0)) != null);
        declina(p);
        classificacaoFinal("Confirmar e Negociar");
        // Item 0 failed, so closing item 1 reports pending items instead of a finished bidding.
        CompletableFuture<String> pendente = responder("Existem itens pendentes no processo!", "OK");
        negociar(null, "50");
        pendente.get(30, TimeUnit.SECONDS);
        // Both proposals of the failed item are rewritten with a zero price, classification 5000
        // and no winner.
        assertEquals(2, linhas("SELECT 1 FROM OBTANIX_COTACAO WHERE ID_PROCESSO_ITEM = ? AND VL_UNITARIO = 0 AND CLASSIFICACAO = 5000 AND VENCEDOR = 0",
                itens.get(0)).size());
        assertEquals("", lances(itens.get(0)));
        assertEquals("B10 52.0000;A11 50.0000;", lances(itens.get(1)));
        assertNull(valor("SELECT INICIADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '07070005'"));
        clicar(achar(cad, AbstractButton.class, "Vencedores"));
        JDialog dlg = dialogo("Itens e vencedores");
        JTable t = achar(dlg, JTable.class, null);
        assertEquals("FRACASSADO", t.getValueAt(0, 5));
        assertEquals("FORN7 A", t.getValueAt(1, 2));
        clicar(achar(dlg, AbstractButton.class, "Fechar"));
    }

    @Test
    void sessaoParalisadaERetomada() throws Exception {
        // Item 0 closes at 100 after B declines. Item 1 then gets A's bid of 49 before the session
        // is paused.
        PregaoLances p = sessao("07070006", false, new double[]{100, 105}, new double[]{50, 52});
        declina(p);
        classificacaoFinal("Confirmar e Negociar");
        negociar(null, "100");
        lance(p, "49");
        CompletableFuture<String> sim = responder("Deseja realmente paralisar a sessão?", "Sim");
        clicar(achar(p, AbstractButton.class, "Paralisação de Sessão"));
        sim.get(30, TimeUnit.SECONDS);
        JDialog dlg = dialogo("Paralisação de Sessão");
        noEdt(() -> achar(dlg, JTextArea.class, null).setText("QUEDA DE ENERGIA"));
        CompletableFuture<String> paralisada = responder("Licitação paralisada!", "OK");
        clicar(achar(dlg, AbstractButton.class, "Confirmar"));
        paralisada.get(30, TimeUnit.SECONDS);
        String paralisacao = "SELECT MOTIVO, DATA_RETOMADA FROM OBTANIX_PREGAO_PARALISACAO WHERE ID_PROCESSO = '07070006'";
        assertArrayEquals(new Object[]{"QUEDA DE ENERGIA", null}, linhas(paralisacao).get(0));
        // The pause must also remove the open item's uncommitted bids, which `lances` would
        // otherwise still see.
        assertEquals("", lances(itens.get(1)), "the pause rolls back the bids of the open item");
        // The session screen shows the pause reason. The test waits for that label before resuming
        // from the same screen.
        esperar(() -> !Sessao.todos(cad, JLabel.class, x -> ((JLabel) x).getText().matches("Sessão paralisada em .*: QUEDA DE ENERGIA")).isEmpty());
        // Resuming reopens bidding on item 1 from the start, so this time B declines and A keeps
        // its written 50.
        p = iniciar(cad, "Retomar Sessão");
        declina(p);
        classificacaoFinal("Confirmar e Negociar");
        CompletableFuture<String> fim = responder("Licitação terminada com sucesso!", "OK");
        negociar(null, "50");
        fim.get(30, TimeUnit.SECONDS);
        // After the process finishes, the pause row carries a resume date.
        assertNotNull(linhas(paralisacao).get(0)[1]);
        assertEquals("B10 52.0000;A11 50.0000;", lances(itens.get(1)));
        assertEquals(List.of(a, a), linhas("SELECT ID_FORNECEDOR FROM OBTANIX_PREGAO_NEGOCIACAO WHERE STATUS = 3 AND ID_PROCESSO_ITEM IN (?, ?)",
                itens.get(0), itens.get(1)).stream().map(l -> l[0]).toList());
        esperar(() -> "S".equals(valor("SELECT INICIADO FROM OBTANIX_PROCESSO WHERE ID_PROCESSO = '07070006'")));
    }

    @Test
    void reclassificarSemUmFornecedorRecomecaOItem() throws Exception {
        // C, at 108, makes the first bid of 99, and then B is removed from the item with a reason.
        PregaoLances p = sessao("07070008", false, new double[]{100, 105, 108});
        lance(p, "99");
        clicar(p.labLink8);
        JDialog dlg = dialogo("Reclassificar");
        noEdt(() -> {
            achar(dlg, JComboBox.class, null).setSelectedItem("FORN7 B");
            achar(dlg, JTextField.class, null).setText("PROPOSTA SEM ASSINATURA");
        });
        clicar(achar(dlg, AbstractButton.class, "Reclassificar"));
        // Reclassifying discards every bid of the item. The wait relies on no other process of
        // this class holding bids.
        esperar(() -> contar() == 0);
        // The removed proposal is stored with classification 10000 and the reason typed.
        assertArrayEquals(new Object[]{10000, "PROPOSTA SEM ASSINATURA"}, linhas("SELECT CLASSIFICACAO, MOTIVO_DESCLASSIFICACAO_PROP FROM OBTANIX_COTACAO "
                + "WHERE ID_PROCESSO_ITEM = ? AND ID_FORNECEDOR = ?", itens.get(0), b).get(0));
        lance(p, "99");
        // With B gone, bidding restarts with C again.
        assertEquals("C11 99.0000;", lances(itens.get(0)));
        sair(p);
    }

    /** Reiniciar Rodada takes back the bids given in the round. */
    @Test
    void reiniciarRodadaDesfazOsLancesDela() throws Exception {
        PregaoLances p = sessao("07070010", false, new double[]{100, 105, 108});
        lance(p, "99");
        lance(p, "98");
        lance(p, "97");
        // The fourth bid, 96, is C's first bid of round 2.
        lance(p, "96");
        CompletableFuture<String> sim = responder("Reiniciar rodada?", "SIM");
        clicar(link(p, "Reiniciar Rodada"));
        sim.get(30, TimeUnit.SECONDS);
        // An empty task run on the event thread returns only after the tasks queued before it, so
        // the bids are read after the round has been undone.
        noEdt(() -> { });
        // Only round 2 is undone: the three round-1 bids remain.
        assertEquals("C11 99.0000;B11 98.0000;A11 97.0000;", lances(itens.get(0)));
        sair(p);
    }

    /** A value typed in the negotiation and not confirmed yet is asked for on closing, and the item closes at it. */
    @Test
    void valorDigitadoAoEncerrarFicaNegociado() throws Exception {
        PregaoLances p = sessao("07070009", false, new double[]{100, 105});
        declina(p);
        classificacaoFinal("Confirmar e Negociar");
        PregaoNegociacao n = (PregaoNegociacao) dialogo("Etapa de Negociações").getContentPane();
        digitar(n, "95");
        // Both answers are registered before the close click, since closing with an unconfirmed
        // value first asks about that value and then finishes the process.
        CompletableFuture<String> sim = responder("Confirma o novo valor negociado?", "SIM");
        CompletableFuture<String> fim = responder("Licitação terminada com sucesso!", "OK");
        clicar(n.labLink9);
        sim.get(30, TimeUnit.SECONDS);
        clicar(achar(dialogo("Encerramento do Item"), AbstractButton.class, "CONFIRMAR"));
        fim.get(30, TimeUnit.SECONDS);
        assertArrayEquals(new Object[]{a, "95.0000"}, texto(linhas("SELECT ID_FORNECEDOR, VALOR_UNITARIO FROM OBTANIX_PREGAO_NEGOCIACAO "
                + "WHERE STATUS = 3 AND ID_PROCESSO_ITEM = ?", itens.get(0)).get(0)));
    }

    @Test
    void reiniciarApagaOsDadosDoPregao() throws Exception {
        // Builds a session's data directly in the tables, with no screen: a classified item, a bid
        // by b and a negotiation row for a.
        int item = processo("07070007", false, new double[]{100, 105}).get(0);
        sql("UPDATE OBTANIX_PROCESSO_ITEM SET JA_CLASSIFICADO = 1, PREGAO_STATUS = 1 WHERE ID_PROCESSO_ITEM = ?", item);
        sql("INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, RODADA, STATUS, VALOR_UNITARIO) "
                + "SELECT COALESCE(MAX(ID_PREGAO_LANCE), 0) + 1, ?, ?, '01', 1, 1, 99 FROM OBTANIX_PREGAO_LANCE", item, b);
        sql("INSERT INTO OBTANIX_PREGAO_NEGOCIACAO (ID_NEGOCIACAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, STATUS, VALOR_UNITARIO) "
                + "SELECT COALESCE(MAX(ID_NEGOCIACAO), 0) + 1, ?, ?, '01', 0, 95 FROM OBTANIX_PREGAO_NEGOCIACAO", item, a);
        // A proposal in modality 1 under the same numeric process code, so the reset can be shown
        // to leave other modalities alone.
        sql("INSERT INTO OBTANIX_PROPONENTE (ID_FORNECEDOR, ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO) VALUES (?, ?, ?, 1, 7070007)", c, ORGAO, EXERCICIO);
        Pregao pregao = pregao("07070007");
        // The expected text is matched as the message shows it.
        CompletableFuture<String> sim = responder("Deseja exluir os dados do pregão?", "Sim");
        CompletableFuture<String> ok = responder("Item excluído!", "OK");
        clicar(link(pregao, "F5 - Reiniciar"));
        sim.get(30, TimeUnit.SECONDS);
        ok.get(30, TimeUnit.SECONDS);
        esperar(() -> true); // the item reset runs on the event thread after the message
        assertEquals("", lances(item));
        for (String t : new String[]{"OBTANIX_PREGAO_NEGOCIACAO", "OBTANIX_COTACAO"}) {
            assertEquals(0, linhas("SELECT 1 FROM " + t + " WHERE ID_PROCESSO_ITEM = ?", item).size());
        }
        // Only the modality-1 row is left, so the reset removed the modality-7 bidders that
        // `processo` wrote.
        assertEquals(List.of(1), linhas("SELECT ID_MODALIDADE FROM OBTANIX_PROPONENTE WHERE ID_PROCESSO = 7070007").stream().map(l -> l[0]).toList(),
                "the bidder of the same code in another modality stays");
        // The item goes back to unclassified with no pregão status.
        assertArrayEquals(new Object[]{null, null}, linhas("SELECT JA_CLASSIFICADO, PREGAO_STATUS FROM OBTANIX_PROCESSO_ITEM WHERE ID_PROCESSO_ITEM = ?", item).get(0));
    }

    /** Numbers of a row as plain text, so that decimals compare by their digits. */
    private static Object[] texto(Object[] linha) {
        for (int i = 0; i < linha.length; i++) {
            if (linha[i] instanceof java.math.BigDecimal) {
                linha[i] = linha[i].toString();
            }
        }
        return linha;
    }
}
