package obtanix;

import componente.Acesso;
import componente.Parceiro;
import componente.Propriedades;
import componente.Util;
import componente.Versao;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The session's values: órgão, exercício, user, the settings row and the flags the screens read.
 */
public class Global {

    public static Versao versao = new Versao(1, 0, 0);
    public static Versao versaoMinima = new Versao(1, 0, 0);
    public static Propriedades propriedades;
    public static FrmPrincipal principal;
    public static String entidade;
    public static Parceiro parceiro;
    public static boolean administrador;
    public static int exercicio;
    public static int id_estoque;
    public static String id_unidade;
    /** A process fixed for the screens; null lets each screen search its own. */
    public static DlgBuscaProcesso.Processo processo;
    /** OBTANIX_CONFIGURACAO row 1, in the column order of the Configuracao screen. */
    public static String[] configuracao = new String[24];
    public static boolean cotaMensal, cotaAnual, modelo2OF, exigeIncorpGrupo, utilizarCondPgto;
    public static boolean prazoPgto, validarDtHomologa, julga_lance;
    public static boolean utilizarPregaoPresencial, exibe_valor_referencia, ValidarPropostaEscritaCheck;
    public static boolean direitoPreferencia, unificarJulgamento, exibirTodos;

    public static class Orgao {

        public static String id;
        public static String nome;
    }

    public static class Usuario {

        public static String nome;
        public static String login;
        public static int perfil;
    }

    public static class Competencia {

        public static int ano;
        /**
         * Fixed when the class loads. Calendar months start at 0, so +1 gives 1 to 12.
         */
        public static int mes = Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static void setParceiro(Parceiro p) {
        parceiro = p;
    }

    /** Loads OBTANIX_CONFIGURACAO row 1 into configuracao and the flags kept in it. */
    public static void atualizaConfiguracao(Acesso acesso) {
        String sql = "SELECT JULGAR_SEMPRE, EDITOR_EXTERNO, PREFEITO, DIRETOR_JURIDICO, REGISTRO_OAB, SALA_LICITACOES, CARGO, "
                + "RETIRAR_LISTA, VENCIMENTO, USAR_DESCRICAO, LIBERA_JULGAMENTO, PRESIDENTE_OBTANIX, CARGO_SECRETARIO, "
                + "LIBERA_MEMORIAL, SECRETARIO, PRECO_REFERENCIA, UTILIZAR_PREGAO_PRESENCIAL, ORDER_CLASSIFICACAO, "
                + "DESCLASSIFICAR_ITEM, BUSCA_FORNECEDOR_CNPJ, DIRETORIA_REQUISITANTE, PROPONENTE_CHECK, "
                + "INCLUIR_VALOR_REFERENCIA, VALIDAR_PROPOSTA_ESCRITA FROM OBTANIX_CONFIGURACAO WHERE ID_CONFIGURACAO = 1";
        try (Statement s = acesso.createEddyStatement()) {
            ResultSet rs = s.executeQuery(sql);
            // With no row, configuracao and the three flags keep their earlier values.
            if (rs.next()) {
                for (int i = 0; i < configuracao.length; i++) {
                    configuracao[i] = rs.getString(i + 1);
                }
                // Indexes 16, 22 and 23 are UTILIZAR_PREGAO_PRESENCIAL, INCLUIR_VALOR_REFERENCIA
                // and VALIDAR_PROPOSTA_ESCRITA. The first counts as on when "1", the others when
                // "S".
                utilizarPregaoPresencial = "1".equals(configuracao[16]);
                exibe_valor_referencia = "S".equals(configuracao[22]);
                ValidarPropostaEscritaCheck = "S".equals(configuracao[23]);
            }
        } catch (Exception e) {
            // Any failure stops the caller; FrmPrincipal's constructor does not catch it.
            throw new RuntimeException(e);
        }
    }

    /** A valid dd/MM/yyyy date; otherwise the user is told and false is returned. */
    public static boolean testDate(String data) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        // Non-lenient parsing rejects impossible dates such as 31/02 instead of rolling them over.
        formato.setLenient(false);
        try {
            // Requiring ten characters means day, month and year must all be written in full,
            // which parse alone does not demand.
            if (data != null && data.trim().length() == 10) {
                formato.parse(data.trim());
                return true;
            }
        } catch (Exception e) {
            // falls through to the message
        }
        Util.mensagemAlerta("Data inválida: " + data);
        return false;
    }

    /** Today as dd/MM/yyyy. */
    public static String getDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** The footer of the reports: the órgão's name. */
    public static String getRodape() {
        return Orgao.nome;
    }
}
