package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.Util;

import eddydata.modelo.abstrato.ModeloAbstratoRelatorio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * Base of the reports that list the rows of one query: the órgão's name, state and brasão and the
 * date go in as parameters, and each row of the query becomes one bean.
 */
public abstract class RptModelo extends ModeloAbstratoRelatorio {

    private final Acesso acesso;
    private final String sql;
    private final Map<String, Object> valores = new HashMap<String, Object>();

    protected RptModelo(Acesso acesso, String sql, String relatorio) {
        // The progress count is set later from the query's rows.
        super(1, relatorio);
        this.acesso = acesso;
        this.sql = sql;
    }

    /** The bean of the current row. */
    protected abstract Object linha(EddyDataSource.Query qry);

    /** The beans of every row; reports that join rows override it. */
    protected List lista(EddyDataSource.Query qry) {
        List lista = new ArrayList();
        while (qry.next()) {
            lista.add(linha(qry));
            incrementarProgresso();
        }
        return lista;
    }

    @Override
    protected JRDataSource obterFonteDados() {
        EddyDataSource.Query qry = acesso.newQuery(sql);
        // The count is of query rows. Reports that join rows still call incrementarProgresso once
        // per row, so progress reaches this count.
        setQuantidadeRegistro(qry.getRowCount());
        // Every row is read into memory before the report is filled.
        return new JRBeanCollectionDataSource(lista(qry));
    }

    @Override
    protected void parametrosRelatorio(Map parametros) {
        try (PreparedStatement ps = acesso.getEddyConexao().prepareStatement(
                "SELECT NOME, BRASAO, ESTADO FROM CONTABIL_ORGAO WHERE ID_ORGAO = ?")) {
            ps.setString(1, Global.Orgao.id);
            ResultSet rs = ps.executeQuery();
            // With no row for the órgão, orgao, estado and logo are left out of the parameters.
            if (rs.next()) {
                byte[] brasao = rs.getBytes(2);
                parametros.put("orgao", rs.getString(1));
                parametros.put("estado", rs.getString(3));
                // A null brasão gives a null logo rather than failing in ImageIcon.
                parametros.put("logo", brasao == null ? null : new ImageIcon(brasao).getImage());
            }
        } catch (SQLException ex) {
            // The overridden method declares no checked exception, so SQLException is wrapped.
            throw new RuntimeException(ex);
        }
        parametros.put("data", Global.getDate());
        parametros.put(JRParameter.REPORT_LOCALE, Util.BRASIL);
        // Dialog values go in last, so one with the same name wins. For example, the editais'
        // "data" replaces Global.getDate().
        parametros.putAll(valores);
    }

    /** A parameter of the report, given by the dialog. */
    protected void parametro(String nome, Object valor) {
        // A later call with the same name replaces the earlier value.
        valores.put(nome, valor);
    }

    /** The process of the report: its number, modality and masked id, as the dialogs give them. */
    protected void processo(String[] param_vet) {
        // param_vet needs at least three entries.
        parametro("processo", param_vet[0]);
        parametro("modalidade", param_vet[1]);
        parametro("id_processo", param_vet[2]);
    }
}
