/*
 * Checks four reports from the main menu and the edital generator. Most of the tests run against
 * one data set inserted once: processes 1111xxxx and their items, a commission, three FORN11
 * suppliers with quotes, pregão bids and negotiations, and two contracts. Each report test opens
 * its dialog through the shared helpers of RelatoriosTest, flattens the preview into text with
 * relatorio and checks it for fragments. The edital tests write a template into a temporary folder
 * and compare the generated file as a whole. After each test, every report viewer and dialog is
 * disposed, so the next test finds only its own windows.
 */
package obtanix;

import static org.junit.jupiter.api.Assertions.*;

import componente.EddyFormattedTextField;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.view.JasperViewer;

import obtanix.edital.GerarEditalParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reports nothing else started (Pré-Julgamento, Ata da Sessão do Pregão, Contratos x Preço de Referência) and Gerar Edital, from the main window. */
class RelatoriosEditalTest {

    /**
     * A fresh temporary folder for each test, holding edital templates and outputs.
     */
    @TempDir
    Path pasta;

    @BeforeAll
    static void dados() throws Exception {
        Sessao.principal();
        String itens = " WHERE ID_PROCESSO_ITEM BETWEEN 110001 AND 119999";
        // Rows are found by their id ranges, the FORN11 name prefix and commission 111501, and all
        // the inserts below stay within these.
        String[] limpar = {"DELETE FROM OBTANIX_PROCESSO WHERE ID_PROCESSO LIKE '1111%'", "DELETE FROM OBTANIX_PROCESSO_ITEM" + itens,
            "DELETE FROM OBTANIX_COTACAO" + itens, "DELETE FROM OBTANIX_PREGAO_LANCE" + itens, "DELETE FROM OBTANIX_PREGAO_NEGOCIACAO" + itens,
            "DELETE FROM OBTANIX_COMISSAO WHERE ID_COMISSAO = 111501", "DELETE FROM CONTABIL_CONTRATO WHERE ID_CONTRATO LIKE '1111%'",
            "DELETE FROM FORNECEDOR WHERE NOME LIKE 'FORN11 %'"};
        for (String s : limpar) {
            Sessao.sql(s);
        }
        // One template serves the three main processes. Id, modality, number, object, commission,
        // estimated and bid values vary; the dates and the 14:30 session time are shared.
        String proc = "INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, PROCESSO, OBJETO, ID_COMISSAO, "
                + "TIPO_JULGAMENTO, VL_ESTIMADO, VL_LICITADO, DT_ABERTURA, DT_JULGAMENTO, HR_JULGAMENTO) "
                + "VALUES (?, ?, 2026, '01', ?, ?, ?, 0, ?, ?, '2026-05-04', '2026-05-10', '14:30:00')";
        // Modality 2 prints as TOMADA DE PREÇOS and modality 7 as PREGÃO PRESENCIAL in the
        // expected texts. The pré-julgamento process has no commission.
        Sessao.sql(proc, "11110001", 2, "P11-0001", "OBJETO DO PRÉ-JULGAMENTO 11", null, 500, 450);
        Sessao.sql(proc, "11110002", 7, "P11-0002", "CADEIRAS 11", 111501, 0, 0);
        Sessao.sql(proc, "11115001", 2, "P11-5001", "OBJETO DO EDITAL 11", 111501, 1234.56, 0);
        // A process of exercise 2025, reached only by moving the search's year spinner.
        Sessao.sql("INSERT INTO OBTANIX_PROCESSO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, OBJETO) VALUES ('11112501', 2, 2025, '01', 'OBJETO DE 2025')");
        Sessao.sql("INSERT INTO OBTANIX_COMISSAO (ID_COMISSAO, PRESIDENTE, MEMBRO_01, MEMBRO_02, MEMBRO_03) "
                + "VALUES (111501, 'PRESIDENTE 11', 'MEMBRO 11 A', 'MEMBRO 11 B', 'MEMBRO 11 C')");
        String item = "INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ORDEM, "
                + "DESCRICAO, UNIDADE, QUANTIDADE) VALUES (?, ?, ?, 2026, '01', ?, ?, ?, ?)";
        // Each row holds item id, process, modality, order, description, unit and quantity.
        // Process 11110001 has four items, A to D, so that each section of the pré-julgamento gets
        // one.
        Object[][] itensProc = {{110001, 11110001, 2, 1, "ITEM 11 A", "UN", 2}, {110002, 11110001, 2, 2, "ITEM 11 B", "UN", 3},
            {110003, 11110001, 2, 3, "ITEM 11 C", "UN", 4}, {110004, 11110001, 2, 4, "ITEM 11 D", "UN", 5},
            {110011, 11110002, 7, 1, "CADEIRA 11", "UN", 4}, {110012, 11110002, 7, 2, "MESA 11", "UN", 1}, {115001, 11115001, 2, 1, "CANETA 11", "UN", 10},
            {115002, 11115001, 2, 2, "PAPEL 11", "PCT", 2}};
        for (Object[] i : itensProc) {
            Sessao.sql(item, i);
        }
        for (String f : new String[]{"ALFA", "BETA", "GAMA"}) {
            Sessao.sql("INSERT INTO FORNECEDOR (ID_ORGAO, NOME, CPF_CNPJ, REPRESENTANTE) VALUES ('01', ?, ?, ?)", "FORN11 " + f, "11" + f,
                    "REPRESENTANTE 11 " + f);
        }
        // Ordered by name, so alfa, beta and gama hold the ids of ALFA, BETA and GAMA.
        List<Object[]> ids = Sessao.linhas("SELECT ID_FORNECEDOR FROM FORNECEDOR WHERE NOME LIKE 'FORN11 %' ORDER BY NOME");
        Object alfa = ids.get(0)[0], beta = ids.get(1)[0], gama = ids.get(2)[0];
        String cot = "INSERT INTO OBTANIX_COTACAO (ID_PROCESSO, ID_MODALIDADE, ID_EXERCICIO, ID_ORGAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, "
                + "VL_UNITARIO, QUANTIDADE, HORA, CLASSIFICACAO, VENCEDOR) VALUES (?, ?, 2026, '01', ?, ?, ?, ?, '09:00:00', ?, ?)";
        // Columns: process, modality, item, supplier, unit value, quantity, classification and
        // VENCEDOR. The reports list the quotes with VENCEDOR 2 as winners. Item A goes to ALFA
        // and item B has no quote. Item C has no quote with 2, and item D has BETA and GAMA both
        // ranked 1 with 2. The pré-julgamento shows these as sem proposta, sem vencedores and
        // empatados.
        Object[][] cotacoes = {{11110001, 2, 110001, alfa, 10, 2, 1, 2}, {11110001, 2, 110001, beta, 12, 2, 2, 1},
            {11110001, 2, 110003, alfa, 7, 4, 1, 1}, {11110001, 2, 110003, beta, 8, 4, 2, 1},
            {11110001, 2, 110004, beta, 5, 5, 1, 2}, {11110001, 2, 110004, gama, 5, 5, 1, 2},
            {11110002, 7, 110011, alfa, 100, 4, 1, 2}, {11110002, 7, 110011, beta, 120, 4, 2, 1}, {11110002, 7, 110012, alfa, 50, 1, 1, 1},
            {11115001, 2, 115001, alfa, 2.5, 10, 1, 2}, {11115001, 2, 115001, beta, 3, 10, 2, 1}, {11115001, 2, 115002, beta, 10, 2, 1, 2}};
        for (Object[] c : cotacoes) {
            Sessao.sql(cot, c);
        }
        String lance = "INSERT INTO OBTANIX_PREGAO_LANCE (ID_PREGAO_LANCE, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, HORA, RODADA, STATUS, "
                + "VALOR_UNITARIO) VALUES (?, ?, ?, '01', ?, 1, 0, ?)";
        // Round-1 bids on the pregão items: BETA at 95 and ALFA at 90 on CADEIRA 11, and ALFA at
        // 45 on MESA 11.
        Sessao.sql(lance, 110001, 110011, beta, "09:40:00", 95);
        Sessao.sql(lance, 110002, 110011, alfa, "09:41:00", 90);
        Sessao.sql(lance, 110003, 110012, alfa, "09:42:00", 45);
        String negociacao = "INSERT INTO OBTANIX_PREGAO_NEGOCIACAO (ID_NEGOCIACAO, ID_PROCESSO_ITEM, ID_FORNECEDOR, ID_ORGAO, HORA, STATUS, "
                + "VALOR_UNITARIO, VALOR_TOTAL) VALUES (?, 110011, ?, '01', ?, ?, ?, ?)";
        // Two negotiations on CADEIRA 11, quantity 4. BETA offers 92 (total 368) with status 1,
        // and ALFA offers 88 (total 352) with status 3, which the adjudication and ata expect as
        // the winner.
        Sessao.sql(negociacao, 110001, beta, "09:45:00", 1, 92, 368);
        Sessao.sql(negociacao, 110002, alfa, "09:50:00", 3, 88, 352);
        // Both contracts point to process P11-0001. A start of 15 June falls inside the June
        // period checked below, and 1 August falls outside it.
        String contrato = "INSERT INTO CONTABIL_CONTRATO (ID_CONTRATO, ID_ORGAO, ID_PROCESSO, ID_FORNECEDOR, DT_INICIO) VALUES (?, '01', 'P11-0001', ?, ?)";
        Sessao.sql(contrato, "11110001", alfa, "2026-06-15");
        Sessao.sql(contrato, "11110002", beta, "2026-08-01");
    }

    @AfterEach
    void fecharJanelas() throws Exception {
        // Disposes every report viewer and every dialog on the event thread, whether showing or
        // not.
        Sessao.noEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JasperViewer || w instanceof JDialog).forEach(Window::dispose));
    }

    /**
     * Process 11110001 prints as 1111/0001. Each section lists the item's quantity before "order -
     * description": item A, quantity 2, appears under its winner ALFA, and items B, C and D,
     * quantities 3, 4 and 5, appear under the three exception headings. Global.getDate supplies
     * the date the report prints.
     */
    @Test
    void preJulgamento() throws Exception {
        RelatoriosTest.escolherProcesso("Relatórios", "Pré-Julgamento", "11110001");
        String t = RelatoriosTest.relatorio();
        RelatoriosTest.assertContem(t, "PRÉ-JULGAMENTO - TOMADA DE PREÇOS Nº 1111/0001 - PROCESSO: P11-0001", "FORN11 ALFA\n2\n1 - ITEM 11 A",
                "Itens sem Proposta\n3\n2 - ITEM 11 B", "Itens sem vencedores\n4\n3 - ITEM 11 C", "Itens empatados - FORN11 BETA\n5\n4 - ITEM 11 D",
                "Itens empatados - FORN11 GAMA\n5\n4 - ITEM 11 D", Global.getDate());
    }

    /** The winner is listed once, at its negotiated price, and not with its bid on MESA 11. */
    @Test
    void ataSessaoPregao() throws Exception {
        RelatoriosTest.escolherProcesso("Relatórios", "Ata da Sessão do Pregão", "11110002");
        // The winner block is place, name, the negotiated 88 in the local number format, and
        // "Vencedor", one per line as relatorio joins them. Matching first and last index shows
        // that it occurs just once.
        String t = RelatoriosTest.relatorio(), vencedor = "1\nFORN11 ALFA\n" + new DecimalFormat("#,##0.00").format(88) + "\nVencedor";
        RelatoriosTest.assertContem(t, "ATA DA SESSÃO DO PREGÃO - PREGÃO PRESENCIAL Nº 1111/0002 - PROCESSO: P11-0002", "PRESIDENTE 11", "MEMBRO 11 C",
                "FORN11 ALFA\nREPRESENTANTE 11 ALFA", "Fase: PROPOSTAS", "Fase: 1ª Rodada de Lances", "Melhor Oferta",
                vencedor, "1 - CADEIRA 11\n1º Lugar\nFORN11 ALFA", "1 - CADEIRA 11\n2º Lugar\nFORN11 BETA");
        assertEquals(t.indexOf(vencedor), t.lastIndexOf(vencedor), "um vencedor:\n" + t);
        assertFalse(t.contains("ITEM FRACASSADO"));
    }

    /** Modelo 2 of a pregão adjudicates only the negotiation that won (status 3), not BETA's refused one. */
    @Test
    void editalDeAdjudicacaoDoPregao() throws Exception {
        // Modelo 2 is chosen first. The preview is then started with invokeLater so that relatorio
        // can wait for the viewer.
        RelatoriosTest.escolherProcesso("Relatórios", "Edital de Adjudicação", "11110002");
        JDialog dlg = Sessao.dialogo("Imprimir");
        Sessao.noEdt(() -> Sessao.achar(dlg, AbstractButton.class, "Modelo 2").doClick());
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, AbstractButton.class, "F7 - Visualizar").doClick());
        String t = RelatoriosTest.relatorio();
        RelatoriosTest.assertContem(t, "FORN11 ALFA\n352,00", "Total: 352,00");
        assertFalse(t.contains("FORN11 BETA"), t);
    }

    /**
     * The date fields take the start and end of the period. ALFA's contract 1111/0001 from
     * 15/06/2026 is listed; contract 1111/0002 starts in August and must not appear.
     */
    @Test
    void contratosPrecoReferencia() throws Exception {
        Sessao.menu("Relatórios", "Contratos x Preço de Referência");
        JDialog dlg = Sessao.dialogo("Contratos x Preço de Referência");
        Sessao.noEdt(() -> {
            List<EddyFormattedTextField> d = Sessao.todos(dlg, EddyFormattedTextField.class, x -> true);
            d.get(0).setText("01/06/2026");
            d.get(1).setText("30/06/2026");
        });
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, AbstractButton.class, "F7 - Visualizar").doClick());
        String t = RelatoriosTest.relatorio();
        RelatoriosTest.assertContem(t, "De 01/06/2026 à 30/06/2026", "15/06/2026\n1111/0001\nFORN11 ALFA");
        assertFalse(t.contains("1111/0002"), "o contrato de agosto fica fora do período");
    }

    /**
     * With both date fields left empty, Visualizar is refused with Data inválida, and the dialog
     * stays open.
     */
    @Test
    void contratosPrecoReferenciaDataInvalida() throws Exception {
        Sessao.menu("Relatórios", "Contratos x Preço de Referência");
        JDialog dlg = Sessao.dialogo("Contratos x Preço de Referência");
        SwingUtilities.invokeLater(() -> Sessao.achar(dlg, AbstractButton.class, "F7 - Visualizar").doClick());
        Sessao.responder("Data inválida", "OK").get();
        Sessao.esperar(() -> dlg.isShowing());
    }

    /**
     * The template covers each tag family. Modality 2 and id 11115001 give the codes 2 and
     * 1111/5001, 1234.56 becomes 1.234,56, and TIPO_JULGAMENTO 0 becomes Por Item. Times keep
     * hours and minutes, and items read "description - unit". CANETA 11 goes to ALFA at 2.5 × 10 =
     * 25,00 and PAPEL 11 to BETA at 10 × 2 = 20,00. [[proponentes]] stays as written, while the
     * unknown [[naoexiste]] becomes empty. The chooser is answered twice, first with the template
     * and then with the output.
     */
    @Test
    void gerarEdital() throws Exception {
        File modelo = pasta.resolve("modelo.txt").toFile(), saida = pasta.resolve("edital.txt").toFile();
        Files.write(modelo.toPath(), ("EDITAL [[codmodalidade]]-[[codlicitacao]] PROCESSO [[codprocesso]] - [[modalidade]]\n"
                + "OBJETO: [[objeto]] ([[tipojulgamento]]) ESTIMADO R$ [[valorestimado]]\n"
                + "COMISSÃO: [[presidentecomissao]], [[comissao_membro1]], [[comissao_membro2]], [[comissao_membro3]]\n"
                + "ABERTURA [[dtabertura]], JULGAMENTO [[dtjulgamento]] ÀS [[hora_julgamento]]\n"
                + "ITENS: [[item]]\nVENCEDORES: [[venc_nomes]] - [[venc_valores]] - [[venc_valor_extenso]]\n"
                + "PROPONENTES: [[proponentes]]; DESCONHECIDA: <[[naoexiste]]>\n").getBytes(StandardCharsets.UTF_8));
        RelatoriosTest.escolherProcesso("Licitação", "Gerar Edital", "11115001");
        RelatoriosTest.escolherArquivo(modelo);
        RelatoriosTest.escolherArquivo(saida);
        assertTrue(Sessao.responder("Edital gerado", "OK").get().contains(saida.getAbsolutePath()));
        assertEquals("EDITAL 2-1111/5001 PROCESSO P11-5001 - TOMADA DE PREÇOS\n"
                + "OBJETO: OBJETO DO EDITAL 11 (Por Item) ESTIMADO R$ 1.234,56\n"
                + "COMISSÃO: PRESIDENTE 11, MEMBRO 11 A, MEMBRO 11 B, MEMBRO 11 C\n"
                + "ABERTURA 04/05/2026, JULGAMENTO 10/05/2026 ÀS 14:30\n"
                + "ITENS: CANETA 11 - UN, PAPEL 11 - PCT\nVENCEDORES: FORN11 ALFA, FORN11 BETA - R$ 25,00, R$ 20,00 - vinte e cinco reais  vinte reais\n"
                + "PROPONENTES: [[proponentes]]; DESCONHECIDA: <>\n", new String(Files.readAllBytes(saida.toPath()), StandardCharsets.UTF_8));
    }

    /** A process of another exercício, chosen with the search's year spinner, gets its edital. */
    @Test
    void gerarEditalDeOutroExercicio() throws Exception {
        // Only two tags are used. The last assertion checks that choosing 2025 in the search
        // leaves Global.exercicio at the session's exercise.
        File modelo = pasta.resolve("modelo.txt").toFile(), saida = pasta.resolve("edital.txt").toFile();
        Files.write(modelo.toPath(), "[[codlicitacao]] [[objeto]]".getBytes(StandardCharsets.UTF_8));
        RelatoriosTest.escolherProcesso("Licitação", "Gerar Edital", "11112501", 2025);
        RelatoriosTest.escolherArquivo(modelo);
        RelatoriosTest.escolherArquivo(saida);
        Sessao.responder("Edital gerado", "OK").get();
        assertEquals("1111/2501 OBJETO DE 2025", new String(Files.readAllBytes(saida.toPath()), StandardCharsets.UTF_8));
        assertEquals(Sessao.EXERCICIO, Global.exercicio);
    }

    /** RTF and HTML templates get the values escaped for their format. */
    @Test
    void editalRtfEHtml() throws Exception {
        GerarEditalParser parser = new GerarEditalParser(new GerarEditalParser.Substituidor() {

            @Override
            public String substituir(String tag) {
                return "PREGÃO {A} & <B>\n" + tag;
            }
        });
        File rtf = pasta.resolve("m.rtf").toFile(), html = pasta.resolve("m.html").toFile(), saida = pasta.resolve("s").toFile();
        Files.write(rtf.toPath(), "{\\rtf1 [[x]]}".getBytes(StandardCharsets.ISO_8859_1));
        parser.gerar(rtf, saida);
        assertEquals("{\\rtf1 PREG\\u195?O \\{A\\} & <B>\\line x}", new String(Files.readAllBytes(saida.toPath()), StandardCharsets.ISO_8859_1));
        Files.write(html.toPath(), "<p>[[y]]</p>".getBytes(StandardCharsets.UTF_8));
        parser.gerar(html, saida);
        assertEquals("<p>PREGÃO {A} &amp; &lt;B&gt;<br>y</p>", new String(Files.readAllBytes(saida.toPath()), StandardCharsets.UTF_8));
    }
}
