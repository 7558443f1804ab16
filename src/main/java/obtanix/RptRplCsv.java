/*
 * Exports the items of one process, with average unit and total prices, to an Excel .xls workbook
 * built with Apache POI. The constructor opens a progress dialog over the given parent and keeps
 * the process number. exibirRelatorio loads rows through getDadosTabela into Tabela beans and
 * hands them to gerarCsv, which lays out the sheet and writes a timestamped file into the folder
 * given to setCaminhoCsv. The progress dialog is disposed after success or after a caught
 * exception.
 */
package obtanix;

import componente.Acesso;
import componente.EddyDataSource;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.modelo.janela.DlgProgresso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

class RptRplCsv {
    private Acesso acesso;
    private DlgProgresso progress;
    private String orgao = "";
    /**
     * Output folder for the workbook; null until setCaminhoCsv runs.
     */
    private String caminhoCsv;
    private boolean gerarCsv;
    /**
     * Process number matched against LP.PROCESSO in getDadosTabela.
     */
    private String requisicao;
    
    FileWriter writer;
    
    /**
     * The progress dialog is tied to the parent dialog and painted at once, before any data is
     * read.
     */
    public RptRplCsv(Acesso acesso, Boolean gerarCsv, String requisicao, HotkeyDialog parent) {
        this.requisicao = requisicao;
        this.gerarCsv = gerarCsv;
        this.acesso = acesso;
        this.orgao = orgao;
        this.progress = new DlgProgresso(parent);
        progress.getLabel().setText("Preparando relatório...");
        progress.setMinProgress(0);
        progress.setVisible(true);
        progress.update(progress.getGraphics());
    }   
   
    
    /**
     * Exibe o relatório na tela do usuário
     */
    public void exibirRelatorio() {
        // Loads the data inside the try block, so query failures in getDadosTabela show the
        // error dialog.
        try {   
            List dadosRec = getDadosTabela();
            gerarCsv(dadosRec);
        } catch(Exception e) {        	
            // Only a generic message reaches the user; the exception text goes to standard output.
            JOptionPane.showMessageDialog(null, "Falha ao gerar relatório!", "Erro", JOptionPane.ERROR_MESSAGE);
            System.out.println("Falha ao gerar relatorio. " + e);
        }    
        progress.dispose();
    }
   
    
        
    
    /**
     * Lays out the title in row 0, the subtitle in row 1, an empty row 2, the column headings in
     * row 3 and one row per item from row 4. r always holds the next free row index, so two items
     * land in rows 4 and 5. An IOException is reported here through Util.mensagemErro, while other
     * runtime failures propagate to exibirRelatorio.
     */
    private void gerarCsv(List<Tabela> dadosRec){
        try{
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            
            String data = sdf.format(new Date());
            // The file name carries a timestamp down to the second, such as
            // TABELA_20240101093000.xls, so only exports made within the same second overwrite
            // each other. setCaminhoCsv must be called first, or the path starts with "null".
            String caminho = caminhoCsv + File.separator + "TABELA_"+ data + ".xls";
                  
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();
                          
          	int r=0;   
            
            HSSFRow linha = sheet.createRow(r++);
            // Titles sit in column 3, above the description heading.
            HSSFCell cell = linha.createCell(3); 
            cell.setCellValue("TABELA DE ITENS E PREÇOS MÉDIOS");
            
            // This one centered bold Arial style is created once and shared by every cell written,
            // headings and data alike.
            HSSFCellStyle estilo = workbook.createCellStyle();
            estilo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            
            HSSFFont fonte = workbook.createFont();
            fonte.setFontName("Arial"); 
            fonte.setBoldweight(fonte.BOLDWEIGHT_BOLD);
            estilo.setFont(fonte);
            
            cell.setCellStyle(estilo); 
            
            linha = sheet.createRow(r++);
            cell = linha.createCell(3); 
            cell.setCellValue("DIVISÃO DE LICITAÇÕES E COMPRAS");
            cell.setCellStyle(estilo); 
            
            // Row 2 is created but left empty as a spacer between the titles and the headings.
            linha = sheet.createRow(r++);
            
            
            linha = sheet.createRow(r++);
            
            cell = linha.createCell(0);               
            cell.setCellValue("ITEM");    
            cell.setCellStyle(estilo);
            
            cell = linha.createCell(1);               
            cell.setCellValue("UNIDADE");    
            cell.setCellStyle(estilo);
            
            cell = linha.createCell(2);               
            cell.setCellValue("QUANTIDADE");   
            cell.setCellStyle(estilo);
            
            cell = linha.createCell(3);               
            cell.setCellValue("DESCRIÇÃO DAS MERCADORIAS OU SERVIÇOS");    
            cell.setCellStyle(estilo);    
            
            
            cell = linha.createCell(4);               
            cell.setCellValue("PREÇO MÉDIO UNITÁRIO");  
            cell.setCellStyle(estilo);
            
            cell = linha.createCell(5);               
            cell.setCellValue("PREÇO MÉDIO TOTAL");  
            cell.setCellStyle(estilo);
            
            // With an empty list no data rows follow, and the file still holds the titles and
            // headings.
            for (Tabela tab : dadosRec) {
                linha = sheet.createRow(r++);
                
                cell = linha.createCell(0);               
                // Text cells pass through Util.parseSqlStr, and every single quote in its result
                // is removed before the value is written.
                cell.setCellValue(Util.parseSqlStr(tab.getId_item()).replaceAll("'", ""));
                cell.setCellStyle(estilo);
                
                cell = linha.createCell(1);               
                cell.setCellValue(Util.parseSqlStr(tab.getUnidade()).replaceAll("'", "")); 
                cell.setCellStyle(estilo);
                
                cell = linha.createCell(2);               
                // Quantity takes the same text route and is then converted by
                // Util.parseSqlToBrFloat; the price columns 4 and 5 go straight to
                // parseSqlToBrFloat.
                cell.setCellValue(Util.parseSqlToBrFloat(Util.parseSqlStr(tab.getQuantidade()).replaceAll("'", "")));    
                cell.setCellStyle(estilo);
                
                cell = linha.createCell(3);               
                cell.setCellValue(Util.parseSqlStr(tab.getDescricao()).replaceAll("'", ""));    
                cell.setCellStyle(estilo);
                
                cell = linha.createCell(4);               
                cell.setCellValue(Util.parseSqlToBrFloat(tab.getCotacao1()));    
                cell.setCellStyle(estilo);
                
                cell = linha.createCell(5);               
                cell.setCellValue(Util.parseSqlToBrFloat(tab.getCotacao2()));    
                cell.setCellStyle(estilo);      
                                
            }  
                               
            File f = new File(caminho);  
            // Util.criarArquivoBranco is called on the path first; the FileOutputStream then opens
            // the same path and the workbook is written over it.
            Util.criarArquivoBranco(caminho);
            FileOutputStream saida = new FileOutputStream(f);  
                
            workbook.write(saida);
            
            saida.close();
            
            // Shown only after the stream has been written and closed without an exception.
            Util.mensagemInformacao("Arquivo gerado com sucesso!");
        }catch(IOException e){
            Util.mensagemErro("Falha ao gerar XLS - " + e);
        }
    }    
    
    /**
     * Stores the folder only; it is first used when gerarCsv builds the file path.
     */
    public void setCaminhoCsv(String caminhoCsv){
        this.caminhoCsv = caminhoCsv;
    }
    
    /**
     * Joins each process item to its process (same process id, year, organ and modality) and to
     * the modality name. It also joins the requisition item whose requisition is the process's
     * ID_RPL and whose sequence equals the item's order. DISTINCT drops duplicate joined rows,
     * rows come ordered by process item id and then by order, and the process number is quoted by
     * Util.quotarStr before concatenation.
     */
    private List getDadosTabela() {
        List lista = new ArrayList();
        
        String sql = "SELECT DISTINCT RI.SEQ, RI.DESCRICAO, RI.UNIDADE, RI.QUANTIDADE, LPI.REFERENCIA, RI.ID_MATERIAL, RI.ID_REQUISICAO, LP.ID_PROCESSO, LP.PROCESSO, LM.NOME, LPI.ID_PROCESSO_ITEM, LPI.ORDEM " +
            "FROM OBTANIX_PROCESSO_ITEM LPI " + 
            "INNER JOIN OBTANIX_PROCESSO LP ON LP.ID_PROCESSO = LPI.ID_PROCESSO AND LP.ID_EXERCICIO = LPI.ID_EXERCICIO AND LP.ID_ORGAO = LPI.ID_ORGAO AND LPI.ID_MODALIDADE = LP.ID_MODALIDADE " +   
            "INNER JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE " + 
            "INNER JOIN RPL_ITEM RI ON RI.ID_REQUISICAO = LP.ID_RPL AND RI.SEQ = LPI.ORDEM " +  
            "WHERE LP.PROCESSO = " + Util.quotarStr(this.requisicao) + 
            " ORDER BY LPI.ID_PROCESSO_ITEM, LPI.ORDEM";
        EddyDataSource.Query qry = acesso.newQuery(sql);        
        try {
            while(qry.next()) {
                Tabela tab = new Tabela();                
                // Columns are read by position: 1 sequence as item id, 2 description, 3 unit, 4
                // quantity, 5 reference as unit price.
                tab.setId_item(qry.getInt(1));
                tab.setUnidade(qry.getString(3));
                tab.setQuantidade(qry.getDouble(4));        
                tab.setDescricao(qry.getString(2));        
                tab.setCotacao1(qry.getDouble(5));        
                // The total price is quantity times reference price; for example, 10 x 2.5 gives
                // 25.0.
                tab.setCotacao2(qry.getDouble(4) * qry.getDouble(5));        
                tab.setVl_estimado(qry.getDouble(7));   
                tab.setId_processo(qry.getString(8));
                tab.setProcesso(qry.getString(9));
                tab.setModalidade(qry.getString(10));
                lista.add(tab);
            }
        } catch(Exception e) {
            // Wrapping the error as a RuntimeException lets any SQL or read failure leave this
            // method without a checked exception.
            throw new RuntimeException(e);
        }
            return lista;
    }
    
    /**
     * Row bean for the export. gerarCsv writes only id_item, unidade, quantidade, descricao,
     * cotacao1 and cotacao2, while the other fields are filled but not written.
     */
    public class Tabela {
        private Integer id_item;
        private String modalidade;
        private Double vl_estimado;
        private String unidade;
        private Double quantidade;
        private String descricao;
        private String processo;
        private String id_processo;
        private Double cotacao1;
        private Double cotacao2; 
        
        public Integer getId_item() {
            return id_item;
        }
        public void setId_item(Integer id_item) {
            this.id_item = id_item;
        }  
        public String getModalidade() {
            return modalidade;
        }
        public void setModalidade(String modalidade) {
            this.modalidade = modalidade;
        }
        public Double getVl_estimado() {
            return vl_estimado;
        }
        public void setVl_estimado(Double vl_estimado) {
            this.vl_estimado = vl_estimado;
        }
        public String getUnidade() {
            return unidade;
        }
        public void setUnidade(String unidade) {
            this.unidade = unidade;
        }
        public Double getQuantidade() {
            return quantidade;
        }
        public void setQuantidade(Double quantidade) {
            this.quantidade = quantidade;
        }
        public String getDescricao() {
            return descricao;
        }
        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }
        public String getProcesso() {
            return processo;
        }
        public void setProcesso(String processo) {
            this.processo = processo;
        }
        public String getId_processo() {
            return id_processo;
        }
        public void setId_processo(String id_processo) {
            this.id_processo = id_processo;
        }
        public Double getCotacao1() {
            return cotacao1;
        }
        public void setCotacao1(Double cotacao1) {
            this.cotacao1 = cotacao1;
        }
        public Double getCotacao2() {
            return cotacao2;
        }
        public void setCotacao2(Double cotacao2) {
            this.cotacao2 = cotacao2;
        }          
    }
}
