/*
 * Fills the placeholders of a bidding-process document (edital) with text read from the database
 * for one chosen process. A caller hands in a tag name, and `substituir` matches it against a
 * fixed chain of names. It then returns either a single column of the process row, a value from
 * global configuration, or a list built from related tables and joined into one string. Every
 * query is keyed by the process and modality ids of the held `processo`, plus `Global.Orgao.id`
 * and `Global.exercicio` as read at the moment of the call. All queries run on the one
 * `EddyConnection` given at construction, each on a fresh statement.
 */
package obtanix.edital;

import componente.EddyConnection;
import componente.Extenso;
import componente.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obtanix.DlgBuscaProcesso;
import obtanix.Global;

/**
 * A `GerarEditalParser.Substituidor` bound to one process, so each `substituir` call resolves a
 * single tag for that process; the instance holds no results between calls.
 */
public class SubstituidorTag extends GerarEditalParser.Substituidor {

    /**
     * Supplies `getId_processo` and `getId_modalidade`, which appear in the where clause of almost
     * every query below.
     */
    private DlgBuscaProcesso.Processo processo;
    /**
     * Each branch that queries calls `createEddyStatement` on this connection, so all lookups for
     * one document share it.
     */
    private EddyConnection transacao;

    /**
     * Only stores the two references; nothing is read from the database until `substituir` is
     * called.
     */
    public SubstituidorTag(EddyConnection transacao, DlgBuscaProcesso.Processo processo) {
        this.processo = processo;
        this.transacao = transacao;
    }

    /**
     * Reads one column of the process row and returns it untyped, or null when no row matches or
     * the column is null; callers cannot tell those two cases apart. The column name is pasted
     * into the SQL as written, so it must be a literal column of OBTANIX_PROCESSO.
     */
    private Object getCampoObtanix_processo(String campo) throws SQLException {
            // The row is identified by four keys: process id, modality id, quoted organ id and
            // exercise year. Because the globals are read here on each call, changing them between
            // calls makes later tags read a different row.
            String sql = "select " + campo + " from OBTANIX_PROCESSO P where P.ID_PROCESSO = "
                    + processo.getId_processo() + " and P.ID_MODALIDADE = " + processo.getId_modalidade() + " and "
                    + "P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + " and P.ID_EXERCICIO = " + Global.exercicio;
            // Echoes the generated SQL to standard output on every single-column lookup.
            System.out.println(sql);
            ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
            Object saida;
            if (rs.next()) {
                saida = rs.getObject(1);
            } else {
                saida = null;
            }
            // Only the result set is kept in a local, so its statement is reached through
            // `getStatement()` to close it.
            rs.getStatement().close();
            return saida;
    }

    @Override
    public String substituir(String tag) {
        if (tag == null) {
        	return "";
        }
        // Any `SQLException` from the branches below ends in the catch at the bottom and leaves as
        // an unchecked exception.
        try {
            if (tag.equals("codprocesso")) {
                // The cast requires the driver to hand back `PROCESSO` as a String; a null value
                // or a missing row becomes "".
                Object saida = this.getCampoObtanix_processo("PROCESSO");
                return saida != null ? (String) saida : "";
            } else if (tag.equals("codmodalidade")) {
                // Needs no query; the modality id comes straight from the held process.
                return String.valueOf(this.processo.getId_modalidade());
            } else if (tag.equals("modalidade")) {

                // Looks the modality name up by modality id alone, without the organ or exercise
                // filters the other queries use; no matching row gives "".
                String sql = "select NOME from OBTANIX_MODALIDADE where ID_MODALIDADE = " + this.processo.getId_modalidade();
                ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                String saida;
                if (rs.next()) {
                    saida = rs.getString(1);
                } else {
                    saida = "";
                }
                rs.getStatement().close();
                return saida;
            } else if (tag.equals("presidentecomissao")) {
                // Reaches the committee through the process row's `ID_COMISSAO`, filtered by the
                // same four keys, and returns the president column or "" when the join finds
                // nothing.
                String sql = "select C.PRESIDENTE from OBTANIX_COMISSAO C" + "\n" +
                        "inner join OBTANIX_PROCESSO P on P.ID_COMISSAO = C.ID_COMISSAO" + "\n" +
                        "where P.ID_MODALIDADE = " + this.processo.getId_modalidade() +
                        " and P.ID_PROCESSO = " + this.processo.getId_processo() +
                        " and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        " and P.ID_EXERCICIO = " + Global.exercicio;
                
                ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                String saida;
                if (rs.next()) {
                    saida = rs.getString(1);
                } else {
                    saida = "";
                }
                rs.getStatement().close();
                return saida;
            } else if (tag.equals("comissao_membro1")) {
                // Same join and keys as the president query, reading the first member column
                // instead.
                String sql = "select C.MEMBRO_01 from OBTANIX_COMISSAO C" + "\n" +
                        "inner join OBTANIX_PROCESSO P on P.ID_COMISSAO = C.ID_COMISSAO" + "\n" +
                        "where P.ID_MODALIDADE = " + this.processo.getId_modalidade() +
                        " and P.ID_PROCESSO = " + this.processo.getId_processo() +
                        " and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        " and P.ID_EXERCICIO = " + Global.exercicio;
                
                ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                String saida;
                if (rs.next()) {
                    saida = rs.getString(1);
                } else {
                    saida = "";
                }
                rs.getStatement().close();
                return saida;
            } else if (tag.equals("comissao_membro2")) {
                // Same join again, for the second member column.
                String sql = "select C.MEMBRO_02 from OBTANIX_COMISSAO C" + "\n" +
                        "inner join OBTANIX_PROCESSO P on P.ID_COMISSAO = C.ID_COMISSAO" + "\n" +
                        "where P.ID_MODALIDADE = " + this.processo.getId_modalidade() +
                        " and P.ID_PROCESSO = " + this.processo.getId_processo() +
                        " and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        " and P.ID_EXERCICIO = " + Global.exercicio;
                
                ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                String saida;
                if (rs.next()) {
                    saida = rs.getString(1);
                } else {
                    saida = "";
                }
                rs.getStatement().close();
                return saida;
            } else if (tag.equals("comissao_membro3")) {
                // Same join again, for the third member column.
                String sql = "select C.MEMBRO_03 from OBTANIX_COMISSAO C" + "\n" +
                        "inner join OBTANIX_PROCESSO P on P.ID_COMISSAO = C.ID_COMISSAO" + "\n" +
                        "where P.ID_MODALIDADE = " + this.processo.getId_modalidade() +
                        " and P.ID_PROCESSO = " + this.processo.getId_processo() +
                        " and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) +
                        " and P.ID_EXERCICIO = " + Global.exercicio;
                ResultSet rs = transacao.createEddyStatement().executeQuery(sql);
                String saida;
                if (rs.next()) {
                    saida = rs.getString(1);
                } else {
                    saida = "";
                }
                rs.getStatement().close();
                return saida;
            } else if (tag.equals("tipojulgamento")) {
                // A value of 0 gives "Por Item" and any other integer gives "Global". A null
                // column or missing row gives the literal text "nulo". The cast requires the
                // driver to return an `Integer` for this column.
                Object tipo_julgamento = this.getCampoObtanix_processo("TIPO_JULGAMENTO");
                if (tipo_julgamento != null) {
                    if ((Integer) tipo_julgamento == 0) {
                        return "Por Item";
                    } else // Global
                    {
                        return "Global";
                    }
                } else {
                    return "nulo";
                }
            } else if (tag.equals("objeto")) {
                Object saida = this.getCampoObtanix_processo("OBJETO");
                return saida != null ? (String) saida : "";
            } else if (tag.equals("codlicitacao")) {
                // Unlike its neighbours, this branch calls `toString` on the lookup result before
                // any null check, so it relies on the process row existing. The text is then
                // passed through `Util.mascarar` with the "####/####" pattern.
                Object saida = Util.mascarar("####/####",this.getCampoObtanix_processo("ID_PROCESSO").toString());
                return saida != null ? (String) saida : "";
            } else if (tag.equals("prazoentrega")) {
                // `toString` is used rather than a cast, so numeric or text columns both render;
                // the same holds for the next three deadline and number tags.
                Object saida = this.getCampoObtanix_processo("PRAZO_ENTREGA");
                return saida != null ? saida.toString() : "";
            } else if (tag.equals("prazopagto")) {
                Object saida = this.getCampoObtanix_processo("PRAZO_PAGTO");
                return saida != null ? saida.toString() : "";
            } else if (tag.equals("validade")) {
                Object saida = this.getCampoObtanix_processo("VALIDADE");
                return saida != null ? saida.toString() : "";
            } else if (tag.equals("numoficio")){
                Object saida = this.getCampoObtanix_processo("NUMERO_OFICIO");
                return saida != null ? saida.toString() : "";
            } else if (tag.equals("valorestimado")) {
                Object saida = this.getCampoObtanix_processo("VL_ESTIMADO");
                // The value goes through toString and then Double, so any numeric column type
                // works. The pattern gives two decimals with grouping, for example 1234.5 becomes
                // 1.234,50 with Brazilian symbols.
                return saida != null ? Util.formatarDecimal("#,##0.00", new Double(saida.toString())) : "";
            } else if (tag.equals("valorlicitado")) {
                Object saida = this.getCampoObtanix_processo("VL_LICITADO");
                // Same conversion and two-decimal grouped pattern as the estimated value above,
                // applied to the bid amount.
                return saida != null ? Util.formatarDecimal("#,##0.00", new Double(saida.toString())) : "";
            } else if (tag.equals("dtabertura")) {
                Object saida = this.getCampoObtanix_processo("DT_ABERTURA");
                // Date columns go through `Util.parseSqlToBrDate`; this null check followed by
                // conversion repeats for every date tag below.
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtjulgamento")) {
                Object saida = this.getCampoObtanix_processo("DT_JULGAMENTO");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtprimeiroparecerjuridico")) {
                Object saida = this.getCampoObtanix_processo("DT_PARECER");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtpublicacao")) {
                Object saida = this.getCampoObtanix_processo("DT_PUBLICACAO");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dthomologacao")) {
                Object saida = this.getCampoObtanix_processo("DT_HOMOLOGACAO");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtedital")) {
                Object saida = this.getCampoObtanix_processo("DT_EDITAL");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtata")) {
                Object saida = this.getCampoObtanix_processo("DT_ATA");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dtencerramento")) {
                Object saida = this.getCampoObtanix_processo("DT_ENCERRAMENTO");
                return saida != null ? Util.parseSqlToBrDate(saida) : "";
            } else if (tag.equals("dir_assuntos_juridicos")) {
                // Read from the in-memory `Global.configuracao` array at index 3, not from the
                // database.
                Object saida = Global.configuracao[3];
                return saida != null ? saida.toString() : "";
            } else if (tag.equals("registro_oab")) {
                // Index 4 of the same configuration array; a null entry becomes "".
                Object saida = Global.configuracao[4];
                return saida != null ? saida.toString() : "";
            } else if(tag.equals("ficha")){
                // Lists the budget fichas linked to the process in ascending order, as a
                // comma-separated text.
                String sql = "select lpf.id_ficha from obtanix_processo_ficha lpf where " +
                        "id_processo="+this.processo.getId_processo()+" and " +
                        "id_modalidade="+this.processo.getId_modalidade()+" and " +
                        "id_exercicio="+Global.exercicio+" and " +
                        "id_orgao="+Util.quotarStr(Global.Orgao.id) + " order by 1 asc";

                ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
                String saida = "";
                while(qry.next()){
                    // `getObject` is checked first because `getInt` reports SQL NULL as 0. A -1
                    // entry is skipped as well, so rows 3, -1 and 7 give "3, 7".
                    if(qry.getObject(1)!=null && qry.getInt(1)!=-1){
                        saida += qry.getString(1)+", ";
                    }
                }
                if(!saida.equals("")){
                    // Each kept value was followed by ", ", so cutting the last two characters
                    // removes only the final separator.
                    saida = saida.substring(0, saida.length()-2);
                }
                return saida;
            }else if(tag.equals("ficha_funcional")){
                // For each ficha linked to the process, finds the expense record in the same organ
                // and year and joins it to its program by function, year and program id. The
                // output is "id - nome" pairs separated by commas.
                String sql="select cp.id_programa, cp.nome from contabil_ficha_despesa cfd " +
                        "inner join contabil_programa cp  on (cp.id_regfuncao=cfd.id_regfuncao  " +
                        "and cp.id_exercicio=cfd.id_exercicio " +
                        " and cp.id_programa=cfd.id_programa) " +
                        "where cfd.id_exercicio="+Global.exercicio+" and cfd.id_orgao="+Util.quotarStr(Global.Orgao.id)+" and cfd.id_ficha in " +
                        " "+"(select lpf.id_ficha from obtanix_processo_ficha lpf where id_processo="+this.processo.getId_processo() +
                        " and id_modalidade="+this.processo.getId_modalidade()+" and id_exercicio="+Global.exercicio+" and " +
                        "id_orgao="+Util.quotarStr(Global.Orgao.id) +
                        "order by 1 asc)";
                System.out.println(sql);
                ResultSet qry =transacao.createEddyStatement().executeQuery(sql);
                String saida="";
                while (qry.next()){
                    // Null and -1 program ids are left out, the same filter as the plain ficha
                    // list.
                    if(qry.getObject(1)!=null && qry.getInt(1)!=-1){
                        saida += qry.getString(1)+" - "+qry.getString(2)+", " ;
                    }
                }
                if(!saida.equals("")){
                    saida = saida.substring(0, saida.length()-2);
                }
                return saida;
            }else if(tag.equals("ficha_natureza")){
                // Resolves each linked ficha to its expense nature through `ID_REGDESPESA`. The
                // code is formatted with the "#.#.##.##.##" mask before the name is appended.
                String sql ="select d.id_despesa, d.nome\n" +
                        "FROM CONTABIL_FICHA_DESPESA FH INNER JOIN CONTABIL_DESPESA D ON D.ID_REGDESPESA = FH.ID_REGDESPESA\n" +
                        " where fh.id_orgao="+Util.quotarStr(Global.Orgao.id)+"\n" +
                        " and fh.id_exercicio="+Global.exercicio+"\n" +
                        " and fh.id_ficha in "+
                        " "+"(select lpf.id_ficha from obtanix_processo_ficha lpf where lpf.id_processo="+this.processo.getId_processo()+" " +
                        "and lpf.id_modalidade="+this.processo.getId_modalidade() +
                        " and lpf.id_exercicio="+Global.exercicio+
                        " and lpf.id_orgao="+Util.quotarStr(Global.Orgao.id)+"order by 1 asc)";
                System.out.println(sql);
                ResultSet qry =transacao.createEddyStatement().executeQuery(sql);
                String saida="";
                while (qry.next()){
                    // Only a null code is skipped here; there is no -1 filter in this branch.
                    if(qry.getObject(1)!=null ){
                        saida+=Util.mascarar("#.#.##.##.##",qry.getString(1))+" - "+qry.getString(2)+", ";
                    }
                }
                if(!saida.equals("")){
                    saida = saida.substring(0, saida.length()-2);
                }
                return saida;

            }else if(tag.equals("ficha_unidade")) {
                // Resolves each linked ficha to its budget unit, matched on exercise and unit id.
                // The unit id is shown through the "##.##.##" mask.
                String sql = "select n2.id_unidade, n2.nome\n" +
                        "FROM CONTABIL_FICHA_DESPESA FH\n" +
                        "INNER JOIN CONTABIL_UNIDADE N2 ON (N2.ID_EXERCICIO = FH.ID_EXERCICIO AND N2.ID_UNIDADE=FH.ID_UNIDADE)\n" +
                        " where fh.id_orgao="+Util.quotarStr(Global.Orgao.id)+"\n" +
                        " and fh.id_exercicio="+Global.exercicio+"\n" +
                        " and fh.id_ficha in  "+"(select lpf.id_ficha from obtanix_processo_ficha lpf where lpf.id_processo="+this.processo.getId_processo()+" " +
                        "and lpf.id_modalidade="+this.processo.getId_modalidade() +
                        " and lpf.id_exercicio="+Global.exercicio+
                        " and lpf.id_orgao="+Util.quotarStr(Global.Orgao.id)+"order by 1 asc)";
                System.out.println(sql);
                ResultSet qry =transacao.createEddyStatement().executeQuery(sql);
                String saida="";
                while (qry.next()){
                    if(qry.getObject(1)!=null ){
                        saida+=Util.mascarar("##.##.##",qry.getString(1))+" - "+qry.getString(2)+", ";
                    }
                }
                if(!saida.equals("")){
                    saida = saida.substring(0, saida.length()-2);
                }
                return saida;
            }else if (tag.equals("hora_julgamento"))
            {
                // Keeps only the first five characters of the formatted time; if that text is
                // "14:30:00", the result is "14:30". A formatted time shorter than five characters
                // would make `substring` throw.
                Object saida = this.getCampoObtanix_processo("HR_JULGAMENTO");
                return saida != null ? Util.parseSqlToBrTime(saida).substring(0, 5) : "";
            }else if(tag.equals("depto_requisitante"))
            {
            	// The cast requires a String column value; null or no row gives "".
            	Object saida = this.getCampoObtanix_processo("depto_req");
            	return saida != null ? ((String) saida) : "";            	
            }else if(tag.equals("dt_abert_envelopes"))
            {
            	Object saida = this.getCampoObtanix_processo("dt_ab_envelopes");
            	return saida != null ? Util.parseSqlToBrDate(saida) : "";
            }else if(tag.equals("dt_ent_envelopes"))
            {
            	Object saida = this.getCampoObtanix_processo("dt_ent_envelopes");
            	return saida != null ? Util.parseSqlToBrDate(saida) : "";
            }else if(tag.equals("hr_abert_envelopes"))
            {
            	Object saida = this.getCampoObtanix_processo("hr_ab_envelopes");
            	// The full output of `parseSqlToBrTime` is returned here, not cut to five
            	// characters as for `hora_julgamento`.
            	return saida != null ? Util.parseSqlToBrTime(saida) : "";
            }else if(tag.equals("hr_ent_envelopes"))
            {
            	Object saida = this.getCampoObtanix_processo("hr_ent_envelopes");
            	return saida != null ? Util.parseSqlToBrTime(saida) : "";
            }else if(tag.equals("venc_nomes"))
            {
            	// Collects the distinct names of suppliers whose quotations for this process have
            	// `vencedor` equal to 2. The supplier is matched by both supplier id and organ,
            	// and names are sorted alphabetically.
            	String sql="select distinct(f.nome) from obtanix_cotacao lc "+
            	"inner join fornecedor f on lc.id_fornecedor=f.id_fornecedor " +
            	"and lc.id_orgao=f.id_orgao "+
            	"where lc.id_processo="+this.processo.getId_processo()+" and lc.id_modalidade="+this.processo.getId_modalidade()+" and lc.id_orgao="+Util.quotarStr(Global.Orgao.id)+
            	" and lc.id_exercicio="+Global.exercicio+" and lc.vencedor=2 order by 1";
            	ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            	System.out.println(sql);
            	String return_value="";
            	while(qry.next())
            	{
            		return_value +=qry.getString(1)+", ";
            	}
            	if(return_value.length()>0)
            	{
            		return_value=return_value.substring(0, return_value.length()-2);
            	}
                qry.getStatement().close();
                qry.close();
                // Empty text is turned into null here rather than "", unlike the single-column
                // branches.
                return return_value.length()>0?return_value:null;
			}else if(tag.equals("venc_valores"))
			{
				// Sums unit price times quantity per winning supplier, grouped and ordered by
				// name. Only column 2 goes into the text, so the result is the totals alone, in
				// name order, each prefixed with "R$ ".
				String sql="select f.nome, sum(lc.vl_unitario*lc.quantidade) from obtanix_cotacao lc "+
            	"inner join fornecedor f on lc.id_fornecedor=f.id_fornecedor " +
            	"and lc.id_orgao=f.id_orgao "+
            	"where lc.id_processo="+this.processo.getId_processo()+" and lc.id_modalidade="+this.processo.getId_modalidade()+" and lc.id_orgao="+Util.quotarStr(Global.Orgao.id)+
            	" and lc.id_exercicio="+Global.exercicio+" and lc.vencedor=2 group by f.nome order by 1";
				ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            	System.out.println(sql);
            	String return_value="";
            	while(qry.next())
            	{
            		// Each total uses the same "#,##0.00" pattern, so two suppliers totalling 1500
            		// and 250.5 give two formatted amounts separated by ", ".
            		return_value +="R$ "+ Util.formatarDecimal("#,##0.00", qry.getDouble(2))+", ";
            	}
            	if(return_value.length()>0)
            	{
            		return_value=return_value.substring(0, return_value.length()-2);
            	}
                qry.getStatement().close();
                qry.close();
                return return_value.length()>0?return_value:null;
			}else if(tag.equals("data_comp_atual"))
        	{
				// Builds "city, long date" from the organ's city and today's date. Month and
				// weekday names follow the JVM default locale, because the pattern constructor is
				// used without one.
				String sql="select cidade from contabil_orgao where id_orgao = "+Util.quotarStr(Global.Orgao.id);
				ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            	System.out.println(sql);
            	String return_value="";
            	// The pattern ends with a period and four spaces. After the final two characters
            	// are cut below, the text keeps two trailing spaces and its leading space.
            	DateFormat dfmt = new SimpleDateFormat(" EEEE, dd 'de' MMMM 'de' yyyy'.'    ");
            	Date hoje = Calendar.getInstance(Locale.getDefault()).getTime();
            	System.out.println(dfmt.format(hoje));
            	String data_extenso=dfmt.format(hoje);
            	
            	while(qry.next())
            	{
            		// Each returned city row appends its own copy of the date. With no row for the
            		// organ, the result stays empty and the branch returns null.
            		return_value +=qry.getString(1)+", "+data_extenso;
            	}
            	if(return_value.length()>0)
            	{
            		return_value=return_value.substring(0, return_value.length()-2);
            	}
                qry.getStatement().close();
                qry.close();
                return return_value.length()>0?return_value:null;
        	}else if(tag.equals("proponentes"))
        	{
        		// Lists every bidder of the process, with no vencedor filter. There is no order by
        		// clause, so name order is whatever the database returns.
        		String sql="select f.nome from obtanix_proponente lp " +
        				" inner join fornecedor f on lp.id_fornecedor=f.id_fornecedor " +
        				"and lp.id_orgao=f.id_orgao "+
        				"where lp.id_processo="+this.processo.getId_processo()+" and lp.id_modalidade="+this.processo.getId_modalidade()+
        				" and lp.id_orgao="+Util.quotarStr(Global.Orgao.id)+" " +
        				"and lp.id_exercicio="+Global.exercicio;
        		ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            	System.out.println(sql);
            	String return_value="";
            	int i=0;
            	while(qry.next())
            	{
            		// `i` only marks whether a name has already been written, so names come out as
            		// "A e B e C".
            		if(i==0)
            		{
            			return_value +=qry.getString(1);
            		}
            		else
            		{
            			return_value +=" e "+qry.getString(1);
            		}
            		i=1;
            	}
                qry.getStatement().close();
                qry.close();
                return return_value.length()>0?return_value:null;
        	}else if(tag.equals("venc_valor_extenso"))
        	{
        		// Uses the same per-supplier winning totals as `venc_valores`, but writes each one
        		// out in words through `Extenso`.
        		String sql="select f.nome, sum(lc.vl_unitario*lc.quantidade) from obtanix_cotacao lc " +
        				"inner join fornecedor f on lc.id_fornecedor=f.id_fornecedor " +
        				"and lc.id_orgao=f.id_orgao " +
        				"where lc.id_processo="+this.processo.getId_processo()+" and lc.id_modalidade="+this.processo.getId_modalidade()
        				+" and lc.id_orgao="+Util.quotarStr(Global.Orgao.id)+" and lc.id_exercicio="+Global.exercicio+" and lc.vencedor=2 " +
        						"group by f.nome order by 1";
        		ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
            	System.out.println(sql);
            	String return_value="";
            	String vl_extenso="";
            	while(qry.next())
            	{
            		// A negative total is made positive before being spelled out, so the sign is
            		// never shown.
            		vl_extenso=new Extenso(qry.getDouble(2)<0?qry.getDouble(2)*-1:qry.getDouble(2)).toString();
            		// Entries are separated by two spaces, and the cut below removes only the pair
            		// after the last one.
            		return_value +=vl_extenso+"  ";
            	}
            	if(return_value.length()>0)
            	{
            		return_value=return_value.substring(0, return_value.length()-2);
            	}
                qry.getStatement().close();
                qry.close();
                return return_value.length()>0?return_value:null;
        	}else if(tag.equals("data_atual"))
        	{
            	String return_value="";
            	// This branch performs no query. The formatted date carries three trailing spaces
            	// and three more are appended; cutting two leaves four. The text is never empty,
            	// so null is never returned.
            	DateFormat dfmt = new SimpleDateFormat(" dd 'de' MMMM 'de' yyyy   ");
            	Date hoje = Calendar.getInstance(Locale.getDefault()).getTime();
            	System.out.println(dfmt.format(hoje));
            	String data_extenso=dfmt.format(hoje);
            	return_value +=data_extenso+"   ";
            	return_value=return_value.substring(0, return_value.length()-2);
                return return_value.length()>0?return_value:null;
        	}else if(tag.equals("item"))
        	{
        		// Lists each item of the process as "description - unit".
        		String sql=" select DESCRICAO, UNIDADE from OBTANIX_PROCESSO_ITEM "+
        					" where ID_MODALIDADE = "+this.processo.getId_modalidade()+" and ID_PROCESSO = "+this.processo.getId_processo()+
        					" and ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and ID_EXERCICIO = "+Global.exercicio;
        		ResultSet qry = this.transacao.createEddyStatement().executeQuery(sql);
        		
        		// Counts the non-null descriptions of the same items; the count is read before the
        		// item rows are walked.
        		String sql_qtde=" select COUNT(DESCRICAO) from OBTANIX_PROCESSO_ITEM "+
				" where ID_MODALIDADE = "+this.processo.getId_modalidade()+" and ID_PROCESSO = "+this.processo.getId_processo()+
				" and ID_ORGAO = "+Util.quotarStr(Global.Orgao.id)+" and ID_EXERCICIO = "+Global.exercicio;
        		ResultSet qry_qtde = this.transacao.createEddyStatement().executeQuery(sql_qtde);
            	// An aggregate count always yields exactly one row, so a single `next` positions
            	// on it.
            	qry_qtde.next();
            	int qtde_reg = qry_qtde.getInt(1);
            	qry_qtde.getStatement().close();
				
        		System.out.println(sql);
            	String return_value="";
            	int i=0;
            	while(qry.next())
            	{
            		// `i` is only 0 or 1, so ", " goes before every entry after the first. The
            		// exception is a count of 1, where a second row would get no separator.
            		if(i!=0 && i!=qtde_reg)
            		{
            			// `Util.extrairStr` is applied to both columns and the results trimmed
            			// before joining, so padded text columns lose their surrounding spaces.
            			return_value += ", "+Util.extrairStr(qry.getString(1)).trim()+" - "+Util.extrairStr(qry.getString(2)).trim();
            		}
            		else
            		{
            			return_value += Util.extrairStr(qry.getString(1)).trim()+" - "+Util.extrairStr(qry.getString(2)).trim();
            		}
            		i=1;
            	}
                qry.getStatement().close();
                qry.close();
                return return_value.length()>0?return_value:null;
        	}else
        	{
        		// Unrecognised tags become the empty string, so they are replaced with nothing.
        		return "";
        	}
        } catch (SQLException ex) {
            // Wrapping in `RuntimeException` lets `substituir` declare no checked exception, while
            // still stopping document generation on any database error.
            throw new RuntimeException(ex);
        }
    }
}
