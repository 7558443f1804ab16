/*
 * A Swing form for entering each supplier's quoted unit price for every item of a purchasing
 * process and storing the quotes in OBTANIX_COTACAO. All reads and writes go through the
 * transaction from getTransacao(); the save buttons commit it and Cancelar rolls it back. The
 * constructor builds the widgets, then the table, then loads a process, either an existing one
 * from the primary key or a new one chosen in the search dialog. exibirProcesso fills the header
 * and the proponent combo, and choosing a proponent reloads the item table through
 * preencherTabela. Row edits move through the NAVEGACAO and ALTERACAO states of modeloTeclas and
 * end in salvarItem, and the spreadsheet import writes its rows through that same method.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.Util;

import comum.Funcao;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.tabela.CorTabela;
import eddydata.modelo.tabela.EddyTableCellRenderer;
import eddydata.modelo.tabela.EddyTableModel;
import eddydata.modelo.tabela.ModeloTeclas;
import eddydata.modelo.tabela.StatusTabela;
import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Price-map record form on top of ModeloCadastro. Process, exercise, phase and the selected
 * proponent together scope every query it builds. Rows can't be typed in: they come only from the
 * process items, and editing changes just the unit price and brand of an existing row.
 */
public class MapaPrecoCad extends ModeloCadastro
{

   /**
    * Notified by fechar after the base class closes the form, whether the form was closed by
    * saving or by cancelling.
    */
   private Callback callback;
   private Acesso acesso;
   /**
    * Set by iniciarCadastro to insercao for a new record and to alteracao when a primary key was
    * passed.
    */
   private TipoOperacao operacao;
   /**
    * The process being priced. It is null until the search dialog returns one, or after
    * novoRegistro. Every SQL builder concatenates getId_processo() straight into the statement
    * text, which is why the search callback wraps that id with Util.quotarStr before storing it.
    */
   private DlgBuscaProcesso.Processo processo;
   /**
    * Zero (the default, left unchanged by the two-argument constructor) means no phase. Any other
    * value adds a FASE filter to the item, proponent and quote queries and a FASE column to
    * inserted quotes.
    */
   private int fase;
   /**
    * Exercise used in every WHERE clause: Global.exercicio for a new record, otherwise element 2
    * of the primary-key values.
    */
   private int id_exercicio;

   private JTable tblItem;
   private EddyNumericField edtValor;

   /**
    * Seven columns by index: 0 Item (order), 1 Quantidade, 2 Cód. material, 3 Descrição, 4 Valor
    * unitário, 5 Total, 6 Marca. Code elsewhere addresses cells by these numbers.
    */
   private EddyTableModel eddyModel;
   /**
    * Key and state handler for the table. The save, cancel and alter links go through it, and its
    * status decides which links are enabled.
    */
   private ModeloTeclas modeloTeclas;
   /**
    * Row currently being edited or saved, or null when none is. salvarItem and cancelarItem read
    * it and reset it to null when they finish. The import and the classification links also set
    * it.
    */
   private EddyTableModel.Row linhaEdicao;
   /**
    * Snapshot of the edited row's cell data taken by alterarItem, so cancelling an edit can put
    * the old values back.
    */
   private EddyTableModel.Row linhaAntiga;

   /**
    * Builds three panels in a BorderLayout: a title bar, a centre panel with the process fields,
    * proponent combo, item table and action links, and a bottom bar with the save/cancel buttons
    * and the order toggle. It wires each widget's listener to the handler methods below.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      pnlTopo = new JPanel();
      jLabel8 = new JLabel();
      jSeparator6 = new JSeparator();
      pnlCentro = new JPanel();
      jLabel3 = new JLabel();
      txtCodigo = new JTextField();
      scrlItem = new JScrollPane();
      txtObjeto = new JTextField();
      jLabel4 = new JLabel();
      txtModalidade = new JTextField();
      lblBuscarProcesso = new EddyLinkLabel();
      lblAlterar = new EddyLinkLabel();
      lblSalvar = new EddyLinkLabel();
      lblCancelar = new EddyLinkLabel();
      jLabel5 = new JLabel();
      txtProponente = new JComboBox();
      lbDesclassificar = new EddyLinkLabel();
      lbEstornar = new EddyLinkLabel();
      lbImportarPlanilha = new EddyLinkLabel();
      pnlBaixo = new JPanel();
      jSeparator5 = new JSeparator();
      btnSalvarFechar = new JButton();
      btnCancelar = new JButton();
      btnSalvarNovo = new JButton();
      lblAlphabetical = new EddyLinkLabel();

      // Gaining focus moves it straight to the read-only process number field.
      addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            formFocusGained(evt);
         }
      });
      setLayout(new BorderLayout());

      pnlTopo.setBackground(new Color(255, 255, 255));
      pnlTopo.setPreferredSize(new Dimension(100, 23));

      jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
      jLabel8.setText("Mapa de Preços");

      jSeparator6.setBackground(new Color(238, 238, 238));
      jSeparator6.setForeground(new Color(0, 102, 0));

      GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
      pnlTopo.setLayout(pnlTopoLayout);
      pnlTopoLayout.setHorizontalGroup(
         pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
         .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
         .add(pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addContainerGap())
      );
      pnlTopoLayout.setVerticalGroup(
         pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );

      add(pnlTopo, BorderLayout.NORTH);

      pnlCentro.setBackground(new Color(255, 255, 255));

      jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
      jLabel3.setText("Nº. Processo:");

      // The process number, object and modality fields are display-only. exibirProcesso fills them
      // from the database.
      txtCodigo.setEditable(false);
      txtCodigo.setFont(new Font("Bitstream Vera Sans", 0, 11));
      txtCodigo.setName("");
      txtCodigo.setPreferredSize(new Dimension(128, 21));

      scrlItem.setBackground(new Color(250, 250, 250));

      txtObjeto.setEditable(false);
      txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 11));
      txtObjeto.setName("");
      txtObjeto.setPreferredSize(new Dimension(128, 21));

      jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
      jLabel4.setText("Modalidade:");

      txtModalidade.setEditable(false);
      txtModalidade.setFont(new Font("Bitstream Vera Sans", 0, 11));
      txtModalidade.setName("");
      txtModalidade.setPreferredSize(new Dimension(128, 21));

      lblBuscarProcesso.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png"))); // NOI18N
      lblBuscarProcesso.setText("Buscar processo");
      lblBuscarProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lblBuscarProcesso.setOpaque(false);
      lblBuscarProcesso.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lblBuscarProcessoMouseClicked(evt);
         }
      });

      lblAlterar.setBackground(new Color(255, 255, 255));
      lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png"))); // NOI18N
      lblAlterar.setText("Alterar");
      lblAlterar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lblAlterar.setName("");
      lblAlterar.setOpaque(false);
      lblAlterar.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lblAlterarMouseClicked(evt);
         }
      });

      lblSalvar.setBackground(new Color(255, 255, 255));
      lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png"))); // NOI18N
      lblSalvar.setText("Salvar");
      lblSalvar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lblSalvar.setName("");
      lblSalvar.setOpaque(false);
      lblSalvar.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lblSalvarMouseClicked(evt);
         }
      });

      lblCancelar.setBackground(new Color(255, 255, 255));
      lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png"))); // NOI18N
      lblCancelar.setText("Cancelar");
      lblCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lblCancelar.setName("");
      lblCancelar.setOpaque(false);
      lblCancelar.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lblCancelarMouseClicked(evt);
         }
      });

      jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
      jLabel5.setText("Proponente:");

      txtProponente.setBackground(new Color(250, 250, 255));
      txtProponente.setFont(new Font("Bitstream Vera Sans", 1, 11));
      txtProponente.setForeground(new Color(0, 0, 102));
      // Any change of proponent reloads the table, and the focus listener below saves an open edit
      // before the user can reach the combo.
      txtProponente.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            txtProponenteActionPerformed(evt);
         }
      });
      txtProponente.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent evt) {
            txtProponenteFocusGained(evt);
         }
      });

      lbDesclassificar.setBackground(new Color(255, 255, 255));
      lbDesclassificar.setIcon(new ImageIcon(getClass().getResource("/img/cadeado3_16.png"))); // NOI18N
      lbDesclassificar.setText("Desclassificar");
      lbDesclassificar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lbDesclassificar.setName("");
      lbDesclassificar.setOpaque(false);
      lbDesclassificar.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lbDesclassificarMouseClicked(evt);
         }
      });

      lbEstornar.setBackground(new Color(255, 255, 255));
      lbEstornar.setIcon(new ImageIcon(getClass().getResource("/img/cadeado4_16.png"))); // NOI18N
      lbEstornar.setText("Estornar");
      lbEstornar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lbEstornar.setName("");
      lbEstornar.setOpaque(false);
      lbEstornar.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lbEstornarMouseClicked(evt);
         }
      });

      // Unlike the other action links, this one has no icon. Its enabled state follows the order
      // toggle, see swapOrderButton.
      lbImportarPlanilha.setBackground(new Color(255, 255, 255));
      lbImportarPlanilha.setText("Importar Planilha");
      lbImportarPlanilha.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lbImportarPlanilha.setName("");
      lbImportarPlanilha.setOpaque(false);
      lbImportarPlanilha.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lbImportarPlanilhaMouseClicked(evt);
         }
      });

      GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
      pnlCentro.setLayout(pnlCentroLayout);
      pnlCentroLayout.setHorizontalGroup(
         pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
         .add(GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
               .add(GroupLayout.LEADING, scrlItem)
               .add(pnlCentroLayout.createSequentialGroup()
                  .add(lblAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(lbImportarPlanilha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(lbDesclassificar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(lbEstornar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .add(pnlCentroLayout.createSequentialGroup()
                  .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING, false)
                     .add(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addPreferredGap(LayoutStyle.RELATED)
                  .add(pnlCentroLayout.createParallelGroup(GroupLayout.TRAILING)
                     .add(GroupLayout.LEADING, pnlCentroLayout.createSequentialGroup()
                        .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtObjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                     .add(GroupLayout.LEADING, txtModalidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .add(GroupLayout.LEADING, txtProponente, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addContainerGap()))
         )
      );
      pnlCentroLayout.setVerticalGroup(
         pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
         .add(pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(jLabel3)
               .add(txtCodigo, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
               .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(jLabel4)
               .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(jLabel5)
               .add(txtProponente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(scrlItem, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
            .add(1, 1, 1)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(lblAlterar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
               .add(lblSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(lblCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(lbEstornar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(lbDesclassificar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .add(lbImportarPlanilha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
      );

      add(pnlCentro, BorderLayout.CENTER);

      pnlBaixo.setBackground(new Color(255, 255, 255));

      jSeparator5.setBackground(new Color(238, 238, 238));
      jSeparator5.setForeground(new Color(0, 102, 0));

      btnSalvarFechar.setBackground(new Color(204, 204, 204));
      btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      btnSalvarFechar.setMnemonic('F');
      btnSalvarFechar.setText("Salvar & Fechar");
      btnSalvarFechar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnSalvarFecharActionPerformed(evt);
         }
      });

      btnCancelar.setBackground(new Color(204, 204, 204));
      btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
      btnCancelar.setMnemonic('C');
      btnCancelar.setText("Cancelar");
      btnCancelar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnCancelarActionPerformed(evt);
         }
      });

      btnSalvarNovo.setBackground(new Color(204, 204, 204));
      btnSalvarNovo.setFont(new Font("Bitstream Vera Sans", 0, 11));
      btnSalvarNovo.setMnemonic('O');
      btnSalvarNovo.setText("Salvar & Novo");
      btnSalvarNovo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            btnSalvarNovoActionPerformed(evt);
         }
      });

      // The text of this link also records the current table order. "Ordem Alfabética" is shown
      // while rows are in item order, and "Ordem Original" while they are sorted by description.
      lblAlphabetical.setBackground(new Color(255, 255, 255));
      lblAlphabetical.setIcon(new ImageIcon(getClass().getResource("/img/order_alphabetical_asc.gif"))); // NOI18N
      lblAlphabetical.setText("Ordem Alfabética");
      lblAlphabetical.setFont(new Font("Bitstream Vera Sans", 0, 11));
      lblAlphabetical.setName("");
      lblAlphabetical.setOpaque(false);
      lblAlphabetical.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            lblAlphabeticalMouseClicked(evt);
         }
      });

      GroupLayout pnlBaixoLayout = new GroupLayout(pnlBaixo);
      pnlBaixo.setLayout(pnlBaixoLayout);
      pnlBaixoLayout.setHorizontalGroup(
         pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
         .add(jSeparator5, GroupLayout.DEFAULT_SIZE, 601, Short.MAX_VALUE)
         .add(pnlBaixoLayout.createSequentialGroup()
            .addContainerGap()
            .add(btnSalvarNovo)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnSalvarFechar)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED, 151, Short.MAX_VALUE)
            .add(lblAlphabetical, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
      );
      pnlBaixoLayout.setVerticalGroup(
         pnlBaixoLayout.createParallelGroup(GroupLayout.LEADING)
         .add(pnlBaixoLayout.createSequentialGroup()
            .add(jSeparator5, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlBaixoLayout.createParallelGroup(GroupLayout.BASELINE)
               .add(btnSalvarFechar)
               .add(btnCancelar)
               .add(btnSalvarNovo)
               .add(lblAlphabetical, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      add(pnlBaixo, BorderLayout.SOUTH);

   }// </editor-fold>//GEN-END:initComponents

   /**
    * Toggles the table order. Any row still being edited is saved first, because reloading
    * rebuilds every row. If the save fails validation the status stays as salvarItem returned it,
    * yet the table is still reloaded.
    */
   private void lblAlphabeticalMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlphabeticalMouseClicked
      if(modeloTeclas.getStatusTabela() != StatusTabela.NAVEGACAO) {
         modeloTeclas.setStatusTabela(salvarItem());
      }
      
      // A label reading "Ordem Alfabética" means the table is in item order now, so it reloads
      // sorted by I.DESCRICAO (1), and swapOrderButton then flips the label. From "Ordem Original"
      // it reloads by I.ORDEM (0).
      int alphabetical = 0;
      if(lblAlphabetical.getText().equals("Ordem Alfabética")){
        alphabetical = 1;
      }
      preencherTabela(alphabetical);
      swapOrderButton();
   }//GEN-LAST:event_lblAlphabeticalMouseClicked

   /**
    * Saves a pending edit before the user can pick another proponent. salvarItem takes the
    * supplier id from the combo's current selection, so switching first would write the row under
    * the newly chosen supplier. Any exception is swallowed so the focus change always goes
    * through.
    */
   private void txtProponenteFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtProponenteFocusGained
      if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {
         try {
            modeloTeclas.setStatusTabela(salvarItem());
         } catch (Exception e) {
         }
      }
   }//GEN-LAST:event_txtProponenteFocusGained

   /**
    * Keeps the current order rather than toggling it, so the mapping is the reverse of the click
    * handler: "Ordem Alfabética" (item order now) reloads with 0, otherwise with 1.
    */
   private void txtProponenteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtProponenteActionPerformed
     if(lblAlphabetical.getText().equals("Ordem Alfabética")){
       preencherTabela(0);
     }else{
       preencherTabela(1);
     }
   }//GEN-LAST:event_txtProponenteActionPerformed

   private void lblBuscarProcessoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblBuscarProcessoMouseClicked
      buscarProcesso();
   }//GEN-LAST:event_lblBuscarProcessoMouseClicked

   /**
    * The three link handlers delegate to modeloTeclas, which calls cancelarItem, salvarItem or
    * alterarItem through the anonymous subclass in iniciarTabela and updates the links' enabled
    * state.
    */
   private void lblCancelarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
      modeloTeclas.invocarCancelar();
   }//GEN-LAST:event_lblCancelarMouseClicked

   private void lblSalvarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
      modeloTeclas.invocarSalvar();
   }//GEN-LAST:event_lblSalvarMouseClicked

   private void lblAlterarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
      modeloTeclas.invocarAlterar();
   }//GEN-LAST:event_lblAlterarMouseClicked

   private void formFocusGained (FocusEvent evt) {//GEN-FIRST:event_formFocusGained
      txtCodigo.requestFocus();
   }//GEN-LAST:event_formFocusGained

   /**
    * Commits everything done so far and restarts the form for another process.
    */
   private void btnSalvarNovoActionPerformed (ActionEvent evt) {//GEN-FIRST:event_btnSalvarNovoActionPerformed
      salvarRegistro(true);
   }//GEN-LAST:event_btnSalvarNovoActionPerformed

   private void btnCancelarActionPerformed (ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
      cancelar();
   }//GEN-LAST:event_btnCancelarActionPerformed

   /**
    * lblSalvar is enabled only while a row is being edited, so the open row is saved first. The
    * commit in salvarRegistro runs even if that save is refused by validation.
    */
   private void btnSalvarFecharActionPerformed (ActionEvent evt) {//GEN-FIRST:event_btnSalvarFecharActionPerformed
      if (lblSalvar.isEnabled()) {
         modeloTeclas.invocarSalvar();
      }
      salvarRegistro(false);
   }//GEN-LAST:event_btnSalvarFecharActionPerformed

   /**
    * Sets CLASSIFICACAO to 10000 on the quote of the selected row's item from the current
    * proponent. It then asks Funcao.verificaItemDesclassificado through the same transaction, and
    * paints the row red and confirms only if the check agrees. The change is committed only by a
    * later save.
    */
   private void lbDesclassificarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lbDesclassificarMouseClicked
      if (tblItem.getSelectedRow() != -1) {
         // Also leaves linhaEdicao pointing at this row, which a later salvarItem will use.
         linhaEdicao = eddyModel.getRow(tblItem.getSelectedRow());
         int idx_edicao = eddyModel.getRowIndex(linhaEdicao);         
         // With no proponent selected this is -1, so the update matches no quote for a real
         // supplier.
         int id_fornecedor = getIdFornecedor();
         // chaveItem holds ID_PROCESSO_ITEM at the same index as each table row, see
         // preencherTabela.
         int id_processo_item = chaveItem.get(idx_edicao);

         String sql =
                 " update OBTANIX_COTACAO set " + "\n" +
                 "CLASSIFICACAO = 10000" + "\n" +
                 "where ID_PROCESSO = " + processo.getId_processo() + "\n" +
                 "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                 "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                 "and ID_EXERCICIO = " + id_exercicio + "\n" +
                 "and ID_PROCESSO_ITEM = " + id_processo_item + "\n" +
                 "and ID_FORNECEDOR = " + id_fornecedor;
         System.out.println(sql);
         acesso.executarUpdate(getTransacao(), sql);
         
         if (Funcao.verificaItemDesclassificado(getTransacao(), processo.getId_processo(), processo.getId_modalidade(), Global.Orgao.id, id_exercicio, id_processo_item, id_fornecedor)) {
            eddyModel.getRow(idx_edicao).setRowForeground(new Color(255, 0, 0));
            Util.mensagemInformacao("Item desclassificado com sucesso!");
         }
      }
   }//GEN-LAST:event_lbDesclassificarMouseClicked

   /**
    * The reverse of Desclassificar: it writes CLASSIFICACAO = 5000 for the same item and supplier,
    * and restores the black foreground only when the check now reports the item as not
    * disqualified.
    */
   private void lbEstornarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lbEstornarMouseClicked      
      if (tblItem.getSelectedRow() != -1) {
         linhaEdicao = eddyModel.getRow(tblItem.getSelectedRow());
         int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
         int id_fornecedor = getIdFornecedor();
         int id_processo_item = chaveItem.get(idx_edicao);

         String sql =
                 " update OBTANIX_COTACAO set " + "\n" +
                 "CLASSIFICACAO = 5000" + "\n" +
                 "where ID_PROCESSO = " + processo.getId_processo() + "\n" +
                 "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                 "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                 "and ID_EXERCICIO = " + id_exercicio + "\n" +
                 "and ID_PROCESSO_ITEM = " + id_processo_item + "\n" +
                 "and ID_FORNECEDOR = " + id_fornecedor;
         System.out.println(sql);
         acesso.executarUpdate(getTransacao(), sql);
         
         if (!Funcao.verificaItemDesclassificado(getTransacao(), processo.getId_processo(), processo.getId_modalidade(), Global.Orgao.id, id_exercicio, id_processo_item, id_fornecedor)) {
            eddyModel.getRow(idx_edicao).setRowForeground(new Color(0, 0, 0));
            Util.mensagemInformacao("Item estornado com sucesso!");
         }
      }
   }//GEN-LAST:event_lbEstornarMouseClicked

   /**
    * Imports unit prices and brands from the first sheet of an .xls workbook read with Apache POI
    * HSSF. Spreadsheet row i is written to table row i-6 purely by position, which is why
    * swapOrderButton disables this link while rows are sorted by description. Each failing row is
    * logged and skipped. All messages are then shown in DlgMapaPrecoLOG under the file name.
    */
   private void lbImportarPlanilhaMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lbImportarPlanilhaMouseClicked
      JFileChooser arquivo = new JFileChooser();
      if (arquivo.showOpenDialog(arquivo) == JFileChooser.APPROVE_OPTION) {
         String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();

         try {
            File f = new File(cam);
            FileInputStream fis = new FileInputStream(f);
            HSSFWorkbook workbook = new HSSFWorkbook(fis);

            Vector v = new Vector();

            HSSFSheet sheet = workbook.getSheetAt(0);
            // Data starts at zero-based row 6, the seventh sheet line, and runs until the first
            // physically absent row. Messages report i+1, so they match the 1-based line numbers
            // seen in a spreadsheet program.
            for (int i = 6;; i++) {
               try {
                  HSSFRow row = sheet.getRow(i);
                  if (row == null) {
                     break;
                  }

                  // Required cells: item number (column 0), quantity (column 2) and unit price
                  // (column 4, which may not be blank either). A missing one aborts only this row.
                  if (sheet.getRow(i).getCell(0) == null) {
                     throw new RuntimeException("Item não preenchido");
                  }
                  if (sheet.getRow(i).getCell(2) == null) {
                     throw new RuntimeException("Quantidade não preenchida");
                  }
                  if (sheet.getRow(i).getCell(4) == null || sheet.getRow(i).getCell(4).toString().equals("")) {                     
                     throw new RuntimeException("Valor Unitário não preenchido");
                  }
                  

                  // Cell text is parsed as a double because numeric cells print as values like
                  // "1.0". The value is then truncated to an int. Item numbers must run 1, 2, 3…
                  // down the sheet: row 6 must hold 1 (6-5), and row 7 must hold 2.
                  String s = sheet.getRow(i).getCell(0).toString();
                  Double d = new Double(s);
                  int aux = d.intValue();
                  if (aux != i - 5) {
                     throw new RuntimeException("Ordem de Itens da Planilha não condiz com Ordenação de Itens do Memorial");
                  }

                  // The optional description in column 3 is checked against the process item with
                  // the same order number. The query runs on acesso's connection rather than on
                  // getTransacao().
                  if (sheet.getRow(i).getCell(3) != null) {
                     String sql =
                             "SELECT LPI.DESCRICAO FROM OBTANIX_PROCESSO_ITEM LPI" + "\n" +
                             "where lpi.id_processo = " + processo.getId_processo() + "\n" +
                             "and lpi.id_modalidade = " + processo.getId_modalidade() + "\n" +                             
                             "and lpi.id_exercicio = " + id_exercicio + "\n" +
                             "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                             "and lpi.ordem = " + aux;
                     
                     if (fase != 0) {
                        sql += "\n" + "and lpi.fase = " + fase;
                     }
                     
                     ResultSet rs = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);

                     if (!rs.next()) {
                        throw new RuntimeException("Não foi possível encontrar o item " + sheet.getRow(i).getCell(0) + " no memorial");
                     } else if (!rs.getString(1).toLowerCase().startsWith(sheet.getRow(i).getCell(3).toString().toLowerCase())) {
                        throw new RuntimeException("Item " + sheet.getRow(i).getCell(0) + " da planilha não condiz com o item " + sheet.getRow(i).getCell(0) + " do memorial");
                     }


                  }

                  // Quantity is parsed in Brazilian format. In the unit price, dots become commas
                  // before the same parse, so "2.5" reads as 2,5 = 2.5. Total = qty × price +
                  // 0.00005 truncated to 4 decimals, e.g. 3 × 2.5 = 7.50005 → 7.5000. The sheet
                  // quantity is used only for this total, because salvarItem stores the table's
                  // column-1 quantity.
                  d = Util.parseBrStrToDouble(sheet.getRow(i).getCell(2).toString());
                  Double d1 = Util.parseBrStrToDouble(sheet.getRow(i).getCell(4).toString().replace(".", ","));
                  // These writes use setData directly, bypassing the model's setValueAt override,
                  // so the total is computed here instead of by the model. A sheet with more data
                  // rows than the table throws here and is logged for that line.
                  eddyModel.getCellAt(i - 6, 5).setData(Util.parseSqlToBrFloat(Util.truncarValor((d * d1) + 0.00005, 4)));
                  eddyModel.getCellAt(i - 6, 4).setData(Util.parseSqlToBrFloat(sheet.getRow(i).getCell(4)));
                  eddyModel.getCellAt(i - 6, 6).setData(sheet.getRow(i).getCell(5));
                  
                  // Points linhaEdicao at the filled row so salvarItem writes it. salvarItem
                  // reports validation and row-count problems in its own dialogs and returns
                  // normally, so only thrown exceptions reach the log vector.
                  linhaEdicao = eddyModel.getRow(i - 6);
                  salvarItem();
               } catch (Exception ex) {
                  v.add("\nLinha " + (i + 1) + " não processada: " + ex.getMessage());
               }

            }

            // One refresh after the loop covers all the cell changes made with setData, which
            // notify no listeners.
            eddyModel.fireTableDataChanged();

            // The log dialog opens even when every row was processed and the vector is empty.
            DlgMapaPrecoLOG dlg = new DlgMapaPrecoLOG(v, f.getName());
            dlg.setVisible(true);
         } catch (Exception ex) {
            // Only failures opening or parsing the workbook land here; they are printed and no
            // dialog is shown.
            ex.printStackTrace();
         }



      }
   }//GEN-LAST:event_lbImportarPlanilhaMouseClicked

   /**
    * Order matters: iniciarTabela must create tblItem, eddyModel and modeloTeclas before
    * iniciarCadastro, which uses all three. Here fase stays 0, so no phase filter applies. The
    * Desclassificar and Estornar links are shown only when the loaded process has modality id 7.
    */
   public MapaPrecoCad (Acesso acesso, String valorChavePrimaria[]) {
      super(acesso);
      this.acesso = acesso;
      initComponents();

      iniciarTabela();
      iniciarCadastro(valorChavePrimaria);

      if(processo != null && processo.getId_modalidade() == 7){
        lbDesclassificar.setVisible(true);
        lbEstornar.setVisible(true);
      }else{
        lbDesclassificar.setVisible(false);
        lbEstornar.setVisible(false);
      }

   }

   /**
    * Same construction as above, but fase is stored before iniciarCadastro so the first queries it
    * triggers already carry the phase filter.
    */
   public MapaPrecoCad(Acesso acesso, String valorChavePrimaria[], int fase) {
      super(acesso);
      this.acesso = acesso;
      this.fase = fase;
      initComponents();
      iniciarTabela();
      iniciarCadastro(valorChavePrimaria);
      if (processo != null && processo.getId_modalidade() == 7) {
         lbDesclassificar.setVisible(true);
         lbEstornar.setVisible(true);
      } else {
         lbDesclassificar.setVisible(false);
         lbEstornar.setVisible(false);
      }
   }

   /**
    * Flips the order label and enables the import only in original order, the only order in which
    * sheet row i lines up with table row i-6.
    */
   private void swapOrderButton(){
      if(lblAlphabetical.getText().equals("Ordem Original")){
        lblAlphabetical.setText("Ordem Alfabética");
        lbImportarPlanilha.setEnabled(true);
      }else{
        lblAlphabetical.setText("Ordem Original");
        lbImportarPlanilha.setEnabled(false);
      }
   }

   /**
    * Opens the process search. On a non-null choice the callback stores the process, quotes its id
    * for direct use in SQL text, shows it with its proponents and returns the table to navigation.
    * Closing with no choice leaves the current state unchanged.
    */
   private void buscarProcesso () {
      DlgBuscaProcesso dlg = new DlgBuscaProcesso(getTransacao(), new DlgBuscaProcesso.Callback() {

         @Override
         public void acao (DlgBuscaProcesso.Processo processo) {
            if (processo != null) {
               MapaPrecoCad.this.processo = processo;
               processo.setId_processo(Util.quotarStr(processo.getId_processo()));
               exibirProcesso(processo);
               modeloTeclas.setStatusTabela(inserirItem());
               tblItem.requestFocus();
            }
         }
      });
      dlg.setExibirProcessosComProponentes(false);
      dlg.setVisible(true);
   }

   /**
    * Reloads the combo with the suppliers registered as proponents of the current process, sorted
    * by name. Each entry shows the id padded to five digits and the name, e.g. id 42 "Alfa"
    * becomes "00042 - Alfa", and holds the int id read back by getIdFornecedor. Adding the first
    * item makes Swing's JComboBox select it and fire its action, which fills the table.
    */
   private void preencherProponentes () {
      txtProponente.removeAllItems();

      String and_fase = "";
      if (fase != 0) {
         and_fase = "\nand P.FASE = " + fase;
      }

      String sql =
              "select F.ID_FORNECEDOR, F.NOME from "
              + "OBTANIX_PROPONENTE P" + "\n"
              + "inner join FORNECEDOR F on F.ID_FORNECEDOR = P.ID_FORNECEDOR "
              + "and F.ID_ORGAO = P.ID_ORGAO" + "\n"
              + "where P.ID_PROCESSO = " + processo.getId_processo() + "\n"
              + "and P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
              + "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
              + "and P.ID_EXERCICIO = " + id_exercicio
              + and_fase + "\n"
              + "order by F.NOME";
      try {
         ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
         while (rs.next()) {
            Valor v = new Valor();
            v.setAlias(Util.formatarDecimal("00000", rs.getInt(1)) + " - " + rs.getString(2));
            v.setValor(rs.getInt(1));
            txtProponente.addItem(v);
         }
         // The statement is closed only after all rows are read. An SQLException is rethrown
         // unchecked, skipping the close.
         rs.getStatement().close();
      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Loads process number, object and "id - name" modality for the header. A found process
    * disables the search link so the process can't change mid-edit. Proponents are loaded in every
    * case, including when the process was not found.
    */
   private void exibirProcesso (DlgBuscaProcesso.Processo processo) {
      String sql = "select \n"
              + "   P.PROCESSO, \n"
              + "   P.OBJETO, \n"
              + "   CONCAT(P.ID_MODALIDADE, ' - ', M.NOME) as MODALIDADE \n"
              + "from OBTANIX_PROCESSO P (NOLOCK)\n"
              + "inner join OBTANIX_MODALIDADE M (NOLOCK)\n"
              + "   on M.ID_MODALIDADE = P.ID_MODALIDADE\n"
              + "where P.ID_PROCESSO = " + processo.getId_processo() + "\n"
              + "   and P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
              + "   and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);

      try {
         ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql, false);
         if (rs.next()) {
            txtCodigo.setText(rs.getString(1));
            txtObjeto.setText(rs.getString(2));
            txtModalidade.setText(rs.getString(3));
            lblBuscarProcesso.setEnabled(false);
         }
         rs.getStatement().close();

         preencherProponentes();

      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Registers obtanix_processo and its four key fields in this order: id_processo, id_modalidade,
    * id_exercicio, id_orgao. getValor() indexes 0 to 2 below rely on that order. A null key array
    * means a new record and opens the process search at once. Otherwise the existing process is
    * rebuilt from the key and displayed.
    */
   private void iniciarCadastro(String valorChavePrimaria[]) {
      // Informações gerais
      super.setTabela("obtanix_processo");

      // Campos chave primária
      super.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
      super.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
      super.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
      super.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);

      super.setValor(valorChavePrimaria);

      // Container
      super.addContainer(pnlCentro);

      // Nova inserção
      if (valorChavePrimaria == null) {
         id_exercicio = Global.exercicio;

         operacao = TipoOperacao.insercao;
         buscarProcesso();
      } // Alteração
      else {
         id_exercicio = Integer.parseInt(getValor()[2]);

         operacao = TipoOperacao.alteracao;
         lblBuscarProcesso.setEnabled(false);
         super.preencherCampos(true);

         // Dados do processo
         processo = new DlgBuscaProcesso.Processo();
         processo.setId_modalidade(Integer.parseInt(getValor()[1]));
         processo.setId_processo(getValor()[0]);
         exibirProcesso(processo);
         // Only sets the table status when no items were loaded; inserirItem always yields
         // NAVEGACAO.
         if (eddyModel.getRowCount() == 0) {
            modeloTeclas.setStatusTabela(inserirItem());
         }
      }
   }

   /**
    * Rollback discards every quote insert and update and every classification change made since
    * the last commit, then closes the form. If the rollback fails, the exception escapes and the
    * form stays open.
    */
   private void cancelar () {
      try {
         getTransacao().rollback();
      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }
      fechar();
   }

   /**
    * The base class closes first, then the owner's callback (if any) is told, e.g. so it can
    * refresh its own list.
    */
   @Override
   public void fechar () {
      super.fechar();
      if (getCallback() != null) {
         getCallback().acao();
      }
   }

   /**
    * Commits the transaction holding all row saves. With novo, the rows and chaveItem are cleared
    * together, because they must stay index-aligned, and the form restarts. Otherwise the form
    * closes. A failed commit is rethrown and neither happens.
    */
   private void salvarRegistro (boolean novo) {
      try {
         getTransacao().commit();
      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }

      if (novo) {
         eddyModel.clearRows(true);
         chaveItem.clear();
         novoRegistro();
      } else {
         fechar();
      }
   }

   /**
    * ID_PROCESSO_ITEM of each table row at the same index, filled by preencherTabela. salvarItem,
    * Desclassificar and Estornar turn a row index into the item key through this list, so any code
    * that adds, removes or reorders rows must change this list in step.
    */
   private List<Integer> chaveItem = new ArrayList<Integer>();
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JButton btnCancelar;
   private JButton btnSalvarFechar;
   private JButton btnSalvarNovo;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel8;
   private JSeparator jSeparator5;
   private JSeparator jSeparator6;
   public EddyLinkLabel lbDesclassificar;
   public EddyLinkLabel lbEstornar;
   public EddyLinkLabel lbImportarPlanilha;
   public EddyLinkLabel lblAlphabetical;
   public EddyLinkLabel lblAlterar;
   private EddyLinkLabel lblBuscarProcesso;
   public EddyLinkLabel lblCancelar;
   public EddyLinkLabel lblSalvar;
   private JPanel pnlBaixo;
   private JPanel pnlCentro;
   private JPanel pnlTopo;
   private JScrollPane scrlItem;
   private JTextField txtCodigo;
   private JTextField txtModalidade;
   private JTextField txtObjeto;
   private JComboBox txtProponente;
   // End of variables declaration//GEN-END:variables

   private StatusTabela inserirItem () {
      // Always NAVEGACAO: rows come only from the process items, so the insert action just leaves
      // the table browsing.
      return StatusTabela.NAVEGACAO;
   }

   /**
    * Starts editing the selected row. It snapshots every cell into linhaAntiga, colours the row
    * and makes only Valor unitário (4) and Marca (6) editable. With nothing selected it warns and
    * keeps the current status, so no edit begins.
    */
   private StatusTabela alterarItem () {
      if (tblItem.getSelectedRow() != -1) {
         tblItem.setEditingRow(tblItem.getSelectedRow());

         linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());

         // Cell data is copied value by value into a new Row, so later typing into linhaEdicao
         // leaves the snapshot as it was.
         linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());
         for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
            linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
         }

         linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
         int i = eddyModel.getRowIndex(linhaEdicao);
         linhaEdicao.getCell(4).setEditable(true);

         String vl_unitario = Util.parseSqlFloat(linhaEdicao.getCell(4).getData().toString());

         // A stored price of zero is shown blank so the user types a fresh value. For example,
         // cell "0,0000" converts through Util.parseSqlFloat to "0" and the cell becomes "".
         if(vl_unitario.equals("0")){
           linhaEdicao.setCellData(4,"");
         }

         linhaEdicao.getCell(6).setEditable(true);
         eddyModel.fireTableRowsUpdated(i, i);

         linhaEdicao.setRowForeground(CorTabela.CorAlteracao);

         return StatusTabela.ALTERACAO;
      } else {
         Util.mensagemAlerta("Selecione um item!");
         return modeloTeclas.getStatusTabela();
      }



   }

   /**
    * Precondition: linhaAntiga comes from alterarItem for this same row, so both have the same
    * cell count.
    */
   private void desfazerEdicaoLinha () {
      for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
         linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
      }
   }

   /**
    * Ends the current edit. In alteration the row's old values and default look come back. In any
    * other status the row is removed from the model.
    */
   private StatusTabela cancelarItem () {
      if (linhaEdicao != null) {

         // Cancela edição da célula em edição

         tblItem.editCellAt(-1, -1);



         // Trata cancelamento se em status de inserção
         if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
            int idx = eddyModel.getRowIndex(linhaEdicao);
            if (idx != -1) {
               eddyModel.removeRow(idx);
            }
         } // Trata cancelamento se em alteração
         else {
            desfazerEdicaoLinha();
            eddyModel.fireTableDataChanged();
            linhaEdicao.setRowEditable(false);
            linhaEdicao.setRowBackground(null);
            linhaEdicao.setRowForeground(null);
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);

            eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
         }

         // Zera linha editada
         linhaEdicao = null;
         // An emptied table goes through inserirItem, which also yields NAVEGACAO.
         if (eddyModel.getRowCount() == 0) {
            return inserirItem();
         }
         return StatusTabela.NAVEGACAO;
      }

      return StatusTabela.NAVEGACAO;
   }

   /**
    * Precondition: linhaEdicao is non-null. The first check requires non-blank text in column 1,
    * the Quantidade cell. The second requires a chosen process. Each failure shows an alert and
    * returns false.
    */
   private boolean podeSalvarItem () {
      // Valida fornecedor
      if (Util.extrairStr(linhaEdicao.getCell(1).getData()).trim().equals("")) {
         Util.mensagemAlerta("Selecione um fornecedor!");
         return false;
      }

      // Valida processo
      if (processo == null) {
         Util.mensagemAlerta("Selecione um processo!");
         return false;
      }

      return true;
   }

   /**
    * Returns -1 when the combo is empty. preencherTabela treats that as "load nothing", and the
    * SQL builders place it in ID_FORNECEDOR as is. Entries are the Valor objects added by
    * preencherProponentes.
    */
   private int getIdFornecedor () {
      if (txtProponente.getSelectedItem() == null) {
         return -1;
      }
      return (Integer) ((Valor) txtProponente.getSelectedItem()).getValor();
   }
   
   /**
    * Rounds a dot-decimal string to two decimals half up by working on its digits. "12.345" keeps
    * "34", sees the dropped digit 5 and gives 12.35. "9.995" carries to 10.00. "1.045" gives "05",
    * so 1.05. "7" gives 7.0. Any character other than digits and the dot fails in Integer/Double
    * parsing.
    */
   private Double tiraDizima(String valor){
      Double vl = 0.00;
      int trava = 0;
      int count = 0;
      String vl_inteiro = "";
      String valorr = "";
      String vl_restoValido = "";
      String vl_restoInvalido = "";
      Integer valor_inteiro = 0;
      Integer valor_restoValido = 0;
      Integer valor_restoInvalido = 0;
      
      // trava latches at the first dot. count counts the dot itself as 1, so counts 2 and 3 are
      // the two kept decimals and every later character is collected as dropped.
      for(int i =0; i < valor.length(); i++){
         if(valor.toCharArray()[i] != '.' && trava != 1){
            vl_inteiro +=  valor.toCharArray()[i]; 
         }else{
            trava = 1;
            count ++;
            if(count > 1 && count < 4){
               vl_restoValido += valor.toCharArray()[i];
            }else if(count > 3){
                vl_restoInvalido += valor.toCharArray()[i];
            }
         }
      }
      // Only the first dropped digit decides the rounding, e.g. "2.3449" drops "49" and stays
      // 2.34.
      if(vl_restoInvalido.length() > 0){
         String resto = vl_restoInvalido.toCharArray()[0] + "";         
         if(Integer.parseInt(resto) > 4){
            valor_restoValido = Integer.parseInt(vl_restoValido) + 1;
            // Rounding 99 up to 100 carries one into the integer part and resets the decimals to
            // zero.
            if(valor_restoValido == 100){
               valor_inteiro = Integer.parseInt(vl_inteiro) + 1;
               valor_restoValido = 0;
            }else{
               valor_inteiro = Integer.parseInt(vl_inteiro);
            }
            
             // A single-digit result is padded, so 5 becomes "05" and the value stays x.05 instead
             // of x.5.
             valorr = valor_inteiro.toString() + "." + (valor_restoValido.toString().length() > 1 ? valor_restoValido.toString(): "0" +  valor_restoValido.toString());
            vl = Double.parseDouble(valorr);
         }else{
            valorr = vl_inteiro + "." + vl_restoValido;
            vl = Double.parseDouble(valorr);
         }
      }else{
         valorr = vl_inteiro + "." + vl_restoValido;
         vl = Double.parseDouble(valorr);
      }
      return vl;
   }

   /**
    * Writes linhaEdicao as one quote for the selected supplier. It counts matching rows first to
    * choose between insert and update. It succeeds only when exactly one row is affected; then it
    * resets the row's look, clears linhaEdicao and returns NAVEGACAO. Any refusal returns the
    * current status, so the row stays in edit.
    */
   private StatusTabela salvarItem () {
      try {
         // Pushes a value still in the cell editor into the model before the cells are read. When
         // no editor is active the call fails and is ignored.
         tblItem.getCellEditor().stopCellEditing();
      } catch (Exception e) {
      }

      if (!podeSalvarItem()) {
         return modeloTeclas.getStatusTabela();
      }

      try {

         int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
         int id_fornecedor = getIdFornecedor();
         // Precondition: linhaEdicao is a row of eddyModel. Its model index then selects the
         // matching process-item key in chaveItem.
         int id_processo_item = chaveItem.get(idx_edicao);
         // Both values are converted from display format to SQL numeric text by Util.parseSqlFloat
         // and placed unquoted in the statement.
         String quantidade = Util.parseSqlFloat(linhaEdicao.getCell(1).getData().toString());
         String vl_unitario = Util.parseSqlFloat(linhaEdicao.getCell(4).getData().toString());

         // A blank brand is stored as an empty quoted string.
         String marca = "";
         if (!Util.extrairStr(linhaEdicao.getCell(6).getData()).trim().equals("")) {
            marca = linhaEdicao.getCell(6).getData().toString();
         }

         // Verifica se é insert ou update
         String sql =
                 "select count(1) " + "\n" +
                 "from OBTANIX_COTACAO " + "\n" +
                 "where ID_PROCESSO = " + processo.getId_processo() + "\n" +
                 "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                 "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                 "and ID_EXERCICIO = " + id_exercicio + "\n" +
                 "and ID_PROCESSO_ITEM = " + id_processo_item + "\n" +
                 "and ID_FORNECEDOR = " + id_fornecedor;
         
         // Phase-scoped runs count only quotes of this phase, so an existing quote of another
         // phase leads to an insert.
         if (fase != 0) {
            sql += "\nand FASE = " + fase;
         }
         
         ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
         rs.next();
         boolean inserir = rs.getInt(1) == 0;
         rs.getStatement().close();
         
         // One timestamp feeds both DATA (through Util.parseSqlDate for the current SGBD) and HORA
         // as "HH:mm:ss" text, e.g. '14:05:09'.
         Date base_date = new Date();
         SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss");
         
         if (inserir) {
            sql = "insert into OBTANIX_COTACAO (ID_FORNECEDOR, " + "\n" +
                    "ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, " + "\n" +
                    "ID_PROCESSO_ITEM, VL_UNITARIO, QUANTIDADE, DATA, HORA, MARCA) VALUES (" +
                    id_fornecedor + ", " +
                    Util.quotarStr(Global.Orgao.id) + ", " +
                    id_exercicio + ", " +
                    processo.getId_modalidade() + ", " +
                    processo.getId_processo() + ", " +
                    id_processo_item + ", " +
                    vl_unitario + ", " +
                    quantidade + ", " +
                    Util.parseSqlDate(base_date, acesso.getSgbd()) + ", " +
                    Util.quotarStr(date_format.format(base_date)) + ", " +
                    Util.quotarStr(marca) + ")";
            
            // Same insert with the FASE column appended, used whenever a phase is set.
            if (fase != 0) {
               sql = "insert into OBTANIX_COTACAO (ID_FORNECEDOR, " + "\n"
                       + "ID_ORGAO, ID_EXERCICIO, ID_MODALIDADE, ID_PROCESSO, " + "\n"
                       + "ID_PROCESSO_ITEM, VL_UNITARIO, QUANTIDADE, DATA, HORA, MARCA, FASE) VALUES ("
                       + id_fornecedor + ", "
                       + Util.quotarStr(Global.Orgao.id) + ", "
                       + id_exercicio + ", "
                       + processo.getId_modalidade() + ", "
                       + processo.getId_processo() + ", "
                       + id_processo_item + ", "
                       + vl_unitario + ", "
                       + quantidade + ", "
                       + Util.parseSqlDate(base_date, acesso.getSgbd()) + ", "
                       + Util.quotarStr(date_format.format( base_date)) + ", "
                       + Util.quotarStr(marca) + ", "
                       + fase + ")";
            }
         } else {
            sql = "update OBTANIX_COTACAO set " + "\n" +
                    "VL_UNITARIO = " + vl_unitario + ", " + "\n" +
                    "QUANTIDADE = " + quantidade + ", " + "\n" +
                    "MARCA = " + Util.quotarStr(marca) + ", " + "\n" +
                    "DATA = " + Util.parseSqlDate(base_date, acesso.getSgbd()) + ", " + "\n" +
                    "HORA = " + Util.quotarStr(date_format.format(base_date)) + "\n" +
                    "where ID_PROCESSO = " + processo.getId_processo() + "\n" +
                    "and ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                    "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                    "and ID_EXERCICIO = " + id_exercicio + "\n" +
                    "and ID_PROCESSO_ITEM = " + id_processo_item + "\n" +
                    "and ID_FORNECEDOR = " + id_fornecedor;
            
            if (fase != 0) {
               sql += "\nand FASE = " + fase;
            }
         }
         System.out.println(sql);
         int itensAfetados = acesso.executarUpdate(getTransacao(), sql);

         // Zero or several affected rows leave the edit open. The statement is not undone here, so
         // its effect stays in the transaction until a commit or rollback.
         if (itensAfetados == 0) {
            Util.mensagemErro("Nenhum item inserido.");
            return modeloTeclas.getStatusTabela();
         }
         if (itensAfetados > 1) {
            Util.mensagemErro("Múltiplos itens afetados.");
            return modeloTeclas.getStatusTabela();
         }

         // Atualiza tabela
         EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
         row.setRowEditable(false);
         row.setRowForeground(null);
         eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);

         // Libera edição da linha
         linhaEdicao = null;
         return StatusTabela.NAVEGACAO;
      } catch (SQLException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Rebuilds the table for the selected supplier: 0 orders by I.ORDEM, any other value by
    * I.DESCRICAO. Rows and keys are cleared first, and with no supplier selected the table stays
    * empty. The left join lists every process item, even ones without a quote.
    */
   private void preencherTabela(int ordering){
      eddyModel.clearRows();
      chaveItem.clear();
      int id_fornecedor = getIdFornecedor();

      String and_fase = "";
      if (fase != 0) {
         and_fase = "\nand I.FASE = " + fase;
      }

      if (id_fornecedor != -1) {
         String sql =
                 "select I.QUANTIDADE, I.ID_MATERIAL, I.DESCRICAO, C.VL_UNITARIO, I.ID_PROCESSO_ITEM, " + "\n" +
                 "I.ORDEM, C.MARCA, C.CLASSIFICACAO from OBTANIX_PROCESSO_ITEM I" + "\n" +
                 "left join OBTANIX_COTACAO C on C.ID_PROCESSO = I.ID_PROCESSO" + "\n" +
                 "and C.ID_MODALIDADE = I.ID_MODALIDADE and C.ID_ORGAO = I.ID_ORGAO" + "\n" +
                 "and C.ID_EXERCICIO = I.ID_EXERCICIO and C.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM " + "\n" +
                 "and C.ID_FORNECEDOR = " + id_fornecedor + "\n" +
                 "where I.ID_PROCESSO = " + processo.getId_processo() + "\n" +
                 "and I.ID_MODALIDADE = " + processo.getId_modalidade() + "\n" +
                 "and I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                 "and I.ID_EXERCICIO = " + id_exercicio + and_fase + "\n" +
                 "order by ";
                 
         if(ordering == 0){
           sql += "I.ORDEM";
         }else{
           sql += "I.DESCRICAO";
         }
         
         System.out.println(sql);


         try {
            ResultSet rs = getTransacao().createEddyStatement().executeQuery(sql);
            while (rs.next()) {
               EddyTableModel.Row r = eddyModel.addRow();
               // Column 0 shows the item's ORDEM and column 1 the quantity in Brazilian format.
               r.setCellData(0, rs.getInt(6));
               r.setCellData(1, Util.parseSqlToBrFloat(rs.getDouble(1)));
               String material = "";
               if (rs.getObject(2) != null) {
                  // The material code is masked as ###.####, and a null code shows as blank.
                  material = Util.mascarar("###.####", rs.getString(2));
               }
               r.setCellData(2, material);
               r.setCellData(3, rs.getString(3));
               // An unquoted item has a null price, which getDouble reads as 0. Adding 0.00005
               // before truncating to 4 decimals rounds half up at the 4th place: 1.23456 →
               // 1.23461 → 1.2346. The total uses the same rule, e.g. qty 3 × 2.5 → 7.5000.
               r.setCellData(4, Util.parseSqlToBrFloat(Util.truncarValor(rs.getDouble(4)+0.00005,4)));
               r.setCellData(5, Util.parseSqlToBrFloat(Util.truncarValor((rs.getDouble(1) * rs.getDouble(4))+0.00005,4)));
               r.setCellData(6, rs.getString(7));
               // The key is appended at the same moment as the row, keeping chaveItem aligned
               // index for index.
               chaveItem.add(rs.getInt(5));

               // Runs one extra check per row. Rows whose quote is disqualified for this supplier
               // are painted red.
               if(Funcao.verificaItemDesclassificado(getTransacao(), processo.getId_processo(), processo.getId_modalidade(), Global.Orgao.id, id_exercicio, rs.getInt(5), id_fornecedor)){
                  r.setRowForeground(new Color(255,0,0));
               }
            }
            rs.getStatement().close();
            eddyModel.fireTableDataChanged();
         } catch (SQLException ex) {
            throw new RuntimeException(ex);
         }
      }
   }
   
   /**
    * The remove action changes nothing and leaves the table browsing.
    */
   private StatusTabela removerItem () {
      return StatusTabela.NAVEGACAO;
   }

   /**
    * Builds the table, its seven-column model and the key handler. The model override keeps Total
    * (5) equal to Quantidade × Valor unitário whenever either cell is set through setValueAt.
    */
   private void iniciarTabela () {
      tblItem = new JTable();
      eddyModel = new EddyTableModel() {

         @Override
         public void setValueAt (Object object, int lin, int col) {
            // The edited column takes the incoming value and the other factor comes from the
            // stored cell. The quantity branch truncates the product to 4 decimals directly, while
            // the unit-price branch adds 0.00005 first, as elsewhere.
            if (col == 1) {
               double qtde = Util.parseBrStrToDouble(Util.extrairStr(object));
               double vlunitario = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(lin, 4).getData()));
               getCellAt(lin, 5).setData(Util.parseSqlToBrFloat(Util.truncarValor(qtde * vlunitario,4)));

               // Column 5 changes alongside the edited cell, so it is notified separately.
               eddyModel.fireTableCellUpdated(lin, 5);
            } else if (col == 4) {
               double vlunitario = Util.parseBrStrToDouble(Util.extrairStr(object));
               double qtde = Util.parseBrStrToDouble(Util.extrairStr(getCellAt(lin, 1).getData()));
               getCellAt(lin, 5).setData(Util.parseSqlToBrFloat(Util.truncarValor((qtde * vlunitario)+0.00005,4)));

               eddyModel.fireTableCellUpdated(lin, 5);
            }
            // The edited value itself is stored last, after the total has been recomputed.
            super.setValueAt(object, lin, col);
         }
      };
      tblItem.setFont(new Font("Dialog", 0, 11));
      scrlItem.setViewportView(tblItem);
      edtValor = new EddyNumericField();
      // Four fraction digits, matching the 4-decimal precision used for prices and totals.
      edtValor.setMaximumFractionDigits(4);
      edtValor.setFont(new Font("Dialog", 0, 11));

      EddyTableModel.Column c = new EddyTableModel.Column();
      c.setColumn("Item");
      c.setAlign(SwingConstants.RIGHT);
      c.setDataType(Types.NUMERIC);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Quantidade");
      c.setAlign(SwingConstants.RIGHT);
      c.setDataType(Types.NUMERIC);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Cód. material");
      c.setAlign(SwingConstants.LEFT);
      c.setDataType(Types.VARCHAR);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Descrição");
      c.setAlign(SwingConstants.LEFT);
      c.setDataType(Types.VARCHAR);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Valor unitário");
      c.setAlign(SwingConstants.RIGHT);
      c.setDataType(Types.NUMERIC);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Total");
      c.setAlign(SwingConstants.RIGHT);
      c.setDataType(Types.NUMERIC);
      eddyModel.addColumn(c);
      c = new EddyTableModel.Column();
      c.setColumn("Marca");
      c.setAlign(SwingConstants.LEFT);
      c.setDataType(Types.VARCHAR);
      eddyModel.addColumn(c);
      tblItem.setModel(eddyModel);
      // The numeric editor is attached to column-model index 3.
      tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtValor));

      // One preferred width per column, in model order. The array must keep exactly one entry per
      // added column, or the loop runs past its end.
      int tamanhoColunas[] = {10, 40, 40, 180, 40, 40, 70};
      for (int i = 0; i < tblItem.getColumnModel().getColumnCount(); i++) {
         tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
         tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
      }

      // Maps the table's key actions to this form's item methods. The setStatusTabela override
      // keeps the links consistent with the status: while editing, Salvar and Cancelar are enabled
      // and Alterar is disabled; while browsing it is the reverse. btnSalvarFechar relies on
      // lblSalvar's enabled state.
      modeloTeclas = new ModeloTeclas() {

         public StatusTabela inserir () {
            return inserirItem();
         }

         @Override
         public StatusTabela salvar () {
            return salvarItem();
         }

         public StatusTabela cancelar () {
            return cancelarItem();
         }

         public StatusTabela remover () {
            return removerItem();
         }

         @Override
         public StatusTabela alterar () {
            return alterarItem();
         }

         @Override
         public void setStatusTabela (StatusTabela statusTabela) {
            // Links are touched only on a real status change, and super.setStatusTabela records
            // the new status afterwards.
            if (statusTabela != this.getStatusTabela()) {

               switch (statusTabela) {

                  case INSERCAO:
                  case ALTERACAO:
                     lblAlterar.setEnabled(false);
                     lblCancelar.setEnabled(true);
                     lblSalvar.setEnabled(true);
                     break;

                  case NAVEGACAO:
                     lblAlterar.setEnabled(true);
                     lblCancelar.setEnabled(false);
                     lblSalvar.setEnabled(false);
                     break;
               }

               super.setStatusTabela(statusTabela);
            }
         }
      };
      // Binds the handler's key actions to the table; before this, no key action reaches the item
      // methods.
      modeloTeclas.instalar(tblItem);
   }

   public Callback getCallback () {
      return callback;
   }

   public void setCallback (Callback callback) {
      this.callback = callback;
   }

   /**
    * Resets the form for another process after a commit: it ends any cell edit, clears the centre
    * fields, empties the proponent combo, forgets the process and opens the search. An empty combo
    * makes getIdFornecedor return -1, so any reload triggered here leaves the table empty.
    */
   private void novoRegistro () {
      // Remove a última edição
      try {
         tblItem.getCellEditor().stopCellEditing();
      } catch (Exception e) {
      }

      Util.limparCampos(pnlCentro);
      lblBuscarProcesso.setEnabled(true);
      txtProponente.removeAllItems();
      processo = null;
      buscarProcesso();
   }
}
