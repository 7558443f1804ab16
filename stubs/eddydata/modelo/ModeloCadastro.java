/*
 * Stand-in for the maker's eddydata library, which can't be had.
 * A form panel bound to one row of a table: every component named after a column (setName)
 * inside the containers given to addContainer stands for that column, and the internal fields
 * (addCampoInterno) for columns without a component. The row is found by the key columns of
 * getChavePrimaria and the values of setValor, which arrive written for SQL (text quoted).
 * The function keys F11 and F12 call eventoF11 and eventoF12 while the focus is in the form.
 */
package eddydata.modelo;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyNumericField;
import componente.Util;

import eddydata.sql.CampoValor;
import eddydata.sql.Valor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class ModeloCadastro extends JPanel {

    public enum TipoOperacao {
        insercao, alteracao
    }

    /** The key columns of the table, in the order of the values given to setValor. */
    public static class ChavePrimaria {

        private final List<CampoValor> campos = new ArrayList<CampoValor>();

        public void addCampo(String campo, int tipo, Object valor) {
            campos.add(new CampoValor(campo, tipo, valor));
        }
    }

    private static final String MASCARA_DATA = "##/##/####";
    private final Acesso acesso;
    private EddyConnection transacao;
    private String tabela;
    private final ChavePrimaria chavePrimaria = new ChavePrimaria();
    private String[] valor;
    private final List<Container> containers = new ArrayList<Container>();
    private final List<CampoValor> camposInternos = new ArrayList<CampoValor>();

    public ModeloCadastro(Acesso acesso) {
        this.acesso = acesso;
        for (int i = 11; i <= 12; i++) {
            final int tecla = i;
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i - 1, 0), "F" + i);
            getActionMap().put("F" + i, new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (tecla == 11) {
                        eventoF11();
                    } else {
                        eventoF12();
                    }
                }
            });
        }
    }

    /** The form's own transaction, opened on first use; fechar rolls back what was not committed. */
    public EddyConnection getTransacao() {
        if (transacao == null) {
            transacao = acesso.novaTransacao();
        }
        return transacao;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public ChavePrimaria getChavePrimaria() {
        return chavePrimaria;
    }

    /** The key values, in the order of getChavePrimaria, written for SQL; null for a new row. */
    public void setValor(String[] valor) {
        this.valor = valor;
    }

    public String[] getValor() {
        return valor;
    }

    public void addContainer(Container container) {
        containers.add(container);
    }

    public CampoValor addCampoInterno(String campo, int tipo, Object valor) {
        CampoValor c = new CampoValor(campo, tipo, valor);
        camposInternos.add(c);
        return c;
    }

    public void removerCampoInterno(CampoValor campo) {
        camposInternos.remove(campo);
    }

    /** Called by gerarSqlInsercao before it reads the fields. */
    public void antesInserir() {
    }

    /**
     * Loads the row of the key into the bound components and internal fields. With travarRegistro
     * it is read inside the form's own transaction, otherwise through the shared connection; no
     * row lock is taken, since the screens update the same row through other connections.
     */
    public void preencherCampos(boolean travarRegistro) {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + tabela + " WHERE ");
        for (int i = 0; i < chavePrimaria.campos.size(); i++) {
            sql.append(i > 0 ? " AND " : "").append(chavePrimaria.campos.get(i).getCampo()).append(" = ?");
        }
        EddyConnection c = travarRegistro ? getTransacao() : acesso.getEddyConexao();
        try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < chavePrimaria.campos.size(); i++) {
                ps.setString(i + 1, desquotar(valor[i]));
            }
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return;
            }
            ResultSetMetaData md = rs.getMetaData();
            Set<String> colunas = new HashSet<String>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                colunas.add(md.getColumnLabel(i).toUpperCase());
            }
            for (JComponent campo : camposVinculados()) {
                if (colunas.contains(campo.getName().toUpperCase())) {
                    exibir(campo, rs.getObject(campo.getName()));
                }
            }
            for (CampoValor campo : camposInternos) {
                if (colunas.contains(campo.getCampo().toUpperCase())) {
                    campo.setValor(rs.getObject(campo.getCampo()));
                }
            }
        } catch (SQLException e) {
            Util.erro("Falha ao carregar o registro.", e);
        }
    }

    /** The INSERT of the bound components and internal fields, with the values written into it. */
    public String gerarSqlInsercao() {
        antesInserir();
        StringBuilder colunas = new StringBuilder();
        StringBuilder valores = new StringBuilder();
        for (JComponent campo : camposVinculados()) {
            colunas.append(colunas.length() > 0 ? ", " : "").append(campo.getName());
            valores.append(valores.length() > 0 ? ", " : "").append(valorSql(campo));
        }
        for (CampoValor campo : camposInternos) {
            Object v = campo.getValor();
            boolean texto = campo.getTipo() == Types.CHAR || campo.getTipo() == Types.VARCHAR;
            colunas.append(colunas.length() > 0 ? ", " : "").append(campo.getCampo());
            valores.append(valores.length() > 0 ? ", " : "").append(texto ? Util.quotarStr(v) : Util.parseSqlStr(v));
        }
        return "INSERT INTO " + tabela + " (" + colunas + ") VALUES (" + valores + ")";
    }

    /** Closes the form: what its transaction did not commit is rolled back, and it leaves its parent. */
    public void fechar() {
        if (transacao != null) {
            try {
                transacao.rollback();
                transacao.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            transacao = null;
        }
        Container pai = getParent();
        if (pai != null) {
            pai.remove(this);
            pai.revalidate();
            pai.repaint();
        }
    }

    /** Selects the combo item whose value (or text) is valor; none when there is no such item. */
    public static void selecionarItemCombo(JComboBox combo, String valor) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            Object v = item instanceof Valor ? ((Valor) item).getValor() : item;
            if (v != null && valor != null && v.toString().trim().equals(valor.trim())) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        combo.setSelectedIndex(-1);
    }

    private List<JComponent> camposVinculados() {
        List<JComponent> lista = new ArrayList<JComponent>();
        for (Container c : containers) {
            vincular(c, lista);
        }
        return lista;
    }

    private static void vincular(Container pai, List<JComponent> lista) {
        for (Component c : pai.getComponents()) {
            String nome = c.getName();
            if (nome != null && !nome.isEmpty() && (c instanceof JTextComponent || c instanceof JComboBox || c instanceof AbstractButton)) {
                lista.add((JComponent) c);
            } else if (c instanceof Container && !(c instanceof JComboBox) && !(c instanceof JSpinner)) {
                vincular((Container) c, lista);
            }
        }
    }

    private static void exibir(JComponent campo, Object v) {
        if (campo instanceof JComboBox) {
            selecionarItemCombo((JComboBox) campo, v == null ? null : v.toString());
        } else if (campo instanceof AbstractButton) {
            ((AbstractButton) campo).setSelected(Boolean.TRUE.equals(v) || "S".equals(Util.extrairStr(v)) || "1".equals(Util.extrairStr(v)));
        } else if (campo instanceof EddyNumericField && v != null) {
            ((EddyNumericField) campo).setValue(Util.extrairDouble(v));
        } else if (campo instanceof EddyFormattedTextField && !MASCARA_DATA.equals(((EddyFormattedTextField) campo).getMask())) {
            ((EddyFormattedTextField) campo).setText(Util.mascarar(((EddyFormattedTextField) campo).getMask(), Util.extrairStr(v)));
        } else if (campo instanceof EddyFormattedTextField || v instanceof java.util.Date) {
            ((JTextComponent) campo).setText(Util.parseSqlToBrDate(v));
        } else {
            ((JTextComponent) campo).setText(Util.extrairStr(v));
        }
    }

    private static String valorSql(JComponent campo) {
        if (campo instanceof JComboBox) {
            Object item = ((JComboBox) campo).getSelectedItem();
            return Util.parseSqlStr(item instanceof Valor ? ((Valor) item).getValor() : item);
        }
        if (campo instanceof AbstractButton) {
            return Util.quotarStr(((AbstractButton) campo).isSelected() ? "S" : "N");
        }
        String texto = ((JTextComponent) campo).getText();
        if (campo instanceof EddyFormattedTextField) {
            String mascara = ((EddyFormattedTextField) campo).getMask();
            if (MASCARA_DATA.equals(mascara)) {
                return Util.parseSqlDate(texto, null);
            }
            texto = Util.desmascarar(mascara, texto);
        }
        if (texto.trim().isEmpty()) {
            return "NULL";
        }
        if (campo instanceof EddyNumericField) {
            return BigDecimal.valueOf(Util.parseBrStrToDouble(texto)).stripTrailingZeros().toPlainString();
        }
        return Util.quotarStr(texto.trim());
    }

    /** A value written for SQL ('text' or a number) back to its plain text. */
    private static String desquotar(String v) {
        if (v != null && v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        return v;
    }

    protected void eventoF11() {
    }

    protected void eventoF12() {
    }
}
