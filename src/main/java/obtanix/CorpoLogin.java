/*
 * Lets the user pick an órgão and an exercício from the database, preselecting the values stored
 * under the "orgao" and "exercicio" keys of Global.propriedades. preencherCombos must run first:
 * it stores the connection that preencherExercicios needs, fills the órgão list, then fills the
 * years of the selected órgão. Each later change of órgão reloads the year list through an item
 * listener. getOrgao and getExercicio read the current choices, and salvarPropriedades writes them
 * back to the settings and saves them.
 */
package obtanix;

import componente.EddyConnection;
import componente.Util;

import eddydata.modelo.Login2;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The login's own part: the órgão and the exercício to work in, remembered in the settings file.
 */
public class CorpoLogin extends JPanel {

    private final JComboBox<Orgao> cbxOrgao = new JComboBox<Orgao>();
    private final JComboBox<Integer> cbxExercicio = new JComboBox<Integer>();
    /**
     * Stays null until preencherCombos runs; while it is null preencherExercicios returns before
     * querying, so the listener does nothing.
     */
    private Connection transacao;

    private static class Orgao {

        private final String id;
        private final String nome;

        Orgao(String id, String nome) {
            this.id = id;
            this.nome = nome;
        }

        @Override
        public String toString() {
            return id + " - " + nome;
        }
    }

    public CorpoLogin(Login2 login) {
        super(new GridLayout(2, 2, 4, 4));
        cbxOrgao.setName("orgao");
        cbxExercicio.setName("exercicio");
        add(new JLabel("Órgão:"));
        add(cbxOrgao);
        add(new JLabel("Exercício:"));
        add(cbxExercicio);
        setSize(getPreferredSize());
        // Reacts only to SELECTED, so one change of órgão reloads the years once, not also for the
        // DESELECTED event of the previous item.
        cbxOrgao.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    preencherExercicios();
                }
            }
        });
    }

    /** Lists the órgãos and the exercícios of the chosen one, preselecting the last ones used. */
    public void preencherCombos(EddyConnection transacao) {
        this.transacao = transacao;
        // Adding the first item to the emptied combo box selects it, which fires the listener and
        // loads that órgão's years while the list is still being filled.
        cbxOrgao.removeAllItems();
        String ultimo = Global.propriedades.getPropriedade("orgao");
        try (PreparedStatement ps = transacao.prepareStatement("SELECT ID_ORGAO, NOME FROM CONTABIL_ORGAO ORDER BY ID_ORGAO")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Orgao o = new Orgao(rs.getString(1), rs.getString(2));
                cbxOrgao.addItem(o);
                // With no saved órgão, ultimo is null and equals is false for every row, so the
                // first órgão added stays selected.
                if (o.id.equals(ultimo)) {
                    cbxOrgao.setSelectedItem(o);
                }
            }
        } catch (SQLException e) {
            // On failure the list keeps the rows read before the error, and the years are still
            // loaded below for whatever is selected.
            Util.erro("Falha ao listar os órgãos.", e);
        }
        // Reloads the years for the final selection, which can differ from the órgão that was
        // selected first while the list filled.
        preencherExercicios();
    }

    private void preencherExercicios() {
        cbxExercicio.removeAllItems();
        Orgao orgao = (Orgao) cbxOrgao.getSelectedItem();
        if (orgao == null || transacao == null) {
            return;
        }
        String ultimo = Global.propriedades.getPropriedade("exercicio");
        try (PreparedStatement ps = transacao.prepareStatement(
                "SELECT ID_EXERCICIO FROM CONTABIL_EXERCICIO WHERE ID_ORGAO = ? ORDER BY ID_EXERCICIO DESC")) {
            ps.setString(1, orgao.id);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                cbxExercicio.addItem(rs.getInt(1));
                // The setting is text, so the year is compared as a string: "2023" matches 2023.
                // The item just added sits at getItemCount() - 1. Rows come newest first, so
                // without a match the newest year stays selected.
                if (String.valueOf(rs.getInt(1)).equals(ultimo)) {
                    cbxExercicio.setSelectedIndex(cbxExercicio.getItemCount() - 1);
                }
            }
        } catch (SQLException e) {
            Util.erro("Falha ao listar os exercícios.", e);
        }
    }

    /** The id of the chosen órgão, or null. */
    public Object getOrgao() {
        Orgao orgao = (Orgao) cbxOrgao.getSelectedItem();
        // Hands back the id only, not the label shown in the list.
        return orgao == null ? null : orgao.id;
    }

    /** The chosen exercício (an Integer), or null. */
    public Object getExercicio() {
        return cbxExercicio.getSelectedItem();
    }

    /** Remembers the chosen órgão and exercício in the settings file. */
    public void salvarPropriedades() {
        Global.propriedades.setPropriedade("orgao", (String) getOrgao());
        // String.valueOf turns a missing year into the text "null", which matches no year on the
        // next load.
        Global.propriedades.setPropriedade("exercicio", String.valueOf(getExercicio()));
        try {
            Global.propriedades.salvar();
        } catch (IOException e) {
            // A failed save is only printed; the values already set in Global.propriedades stay in
            // memory.
            e.printStackTrace();
        }
    }
}
