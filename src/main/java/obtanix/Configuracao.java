/*
 * Builds a tabbed Swing form that reads one configuration record into checkboxes, a radio pair,
 * text fields and numeric fields, and writes every widget back in a single UPDATE. The constructor
 * builds the widgets, then loads the record, then hides two checkboxes; loading has to follow
 * construction because it writes into those widgets. Integer flag columns map to checkboxes as 1
 * and 0, four columns map as 'S' and 'N', and the price-reference column drives a two-button radio
 * group. Saving and cancelling both end in fechar, which closes through the base class and then
 * runs the optional callback.
 */
package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyNumericField;
import componente.Util;

import eddydata.modelo.ModeloCadastro;
import eddydata.sql.CampoValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Settings screen for the bidding module. It edits the single OBTANIX_CONFIGURACAO row whose
 * ID_CONFIGURACAO is 1. Values are loaded in iniciarCadastro and written back in salvarRegistro,
 * so the two must keep the same column-to-widget mapping.
 */
public class Configuracao extends ModeloCadastro {

  /**
   * Run from fechar after the screen closes, on save and on cancel alike. May be null, because the
   * constructor accepts whatever it is given and setCallback can replace it later.
   */
  private Callback callback;
  /**
   * Kept alongside the copy handed to super because salvarRegistro sends its UPDATE through
   * acesso.executarSQL and passes it to Global.atualizaConfiguracao. Loading reads through
   * getTransacao() from the base class instead.
   */
  private Acesso acesso;
  private TipoOperacao operacao;
  private CampoValor campoId_setor;
  /**
   * Holds the result of the load query. Only iniciarCadastro uses it, and that method closes it
   * and its statement once a row has been read.
   */
  private ResultSet qry;

  /**
   * Creates and lays out every widget on six tabs: Geral, Julgamento, Pessoal, Endereços,
   * Contratos and Relatórios. No stored values are applied here, so every checkbox starts
   * unchecked and neither radio button is selected until iniciarCadastro runs. Any method that
   * touches a widget field needs this to have run first, or it hits a null field.
   */
  private void initComponents() {

    buttonGroup1 = new ButtonGroup();
    buttonGroup2 = new ButtonGroup();
    buttonGroup3 = new ButtonGroup();
    buttonGroup4 = new ButtonGroup();
    buttonGroup5 = new ButtonGroup();
    buttonGroup6 = new ButtonGroup();
    pnlTopo = new JPanel();
    jLabel8 = new JLabel();
    jSeparator6 = new JSeparator();
    pnlCentro = new JPanel();
    btnSalvarFechar = new JButton();
    btnCancelar = new JButton();
    jTabbedPane1 = new JTabbedPane();
    jPanel2 = new JPanel();
    txtEditorExterno = new JTextField();
    jLabel1 = new JLabel();
    btnProcurar = new JButton();
    chkLiberaMemorial = new JCheckBox();
    chkUsarDescricao = new JCheckBox();
    jPanel8 = new JPanel();
    rdUltimaCompra = new JRadioButton();
    rdMediaRCMS = new JRadioButton();
    chkUtilizarPregaoPresencial = new JCheckBox();
    chkUtilizarDesclassificarItens = new JCheckBox();
    chkBuscaFornecedor = new JCheckBox();
    chkValidaDiretoria = new JCheckBox();
    chkProponenteCheck = new JCheckBox();
    jPanel1 = new JPanel();
    chkJlg1 = new JCheckBox();
    chkLiberaJulgamento = new JCheckBox();
    chkIncluirValorReferenciaPregao = new JCheckBox();
    chkValidarPropostaEscrita = new JCheckBox();
    jPanel3 = new JPanel();
    jPanel4 = new JPanel();
    jLabel3 = new JLabel();
    txtDiretorJuridico = new JTextField();
    jLabel4 = new JLabel();
    txtOAB = new JTextField();
    jPanel6 = new JPanel();
    jLabel2 = new JLabel();
    txtPrefeito = new JTextField();
    jLabel6 = new JLabel();
    txtCargo = new JTextField();
    jPanel9 = new JPanel();
    jLabel10 = new JLabel();
    txtSecretario = new JTextField();
    jLabel11 = new JLabel();
    txtCargoSecretario = new JTextField();
    jPanel10 = new JPanel();
    jLabel12 = new JLabel();
    txtPresidente = new JTextField();
    jPanel5 = new JPanel();
    jLabel5 = new JLabel();
    txtSalaLicitacoes = new JTextField();
    jPanel7 = new JPanel();
    jLabel25 = new JLabel();
    txtRetirarLista = new EddyNumericField();
    jLabel26 = new JLabel();
    txtVencer = new EddyNumericField();
    jPanel11 = new JPanel();
    chkOrderByClass = new JCheckBox();

    addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent evt) {
        formFocusGained(evt);
      }
    });
    // The header panel goes to NORTH and the tabbed content with its buttons goes to CENTER, so
    // extra window height goes to the content.
    setLayout(new BorderLayout());

    pnlTopo.setBackground(new Color(255, 255, 255));
    // Under BorderLayout.NORTH only the 23-pixel height is honoured; the width is stretched to the
    // container.
    pnlTopo.setPreferredSize(new Dimension(100, 23));

    jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
    jLabel8.setText("Configurações");

    jSeparator6.setBackground(new Color(238, 238, 238));
    jSeparator6.setForeground(new Color(0, 102, 0));

    GroupLayout pnlTopoLayout = new GroupLayout(pnlTopo);
    pnlTopo.setLayout(pnlTopoLayout);
    // The separator spans the full header width and can grow without limit, while the label keeps
    // its natural width with a growable gap after it.
    pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator6, GroupLayout.DEFAULT_SIZE, 762, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addContainerGap(669, Short.MAX_VALUE)));
    // TRAILING alignment keeps the label and separator pinned to the bottom of the 23-pixel strip.
    pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
            .add(jLabel8)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

    add(pnlTopo, BorderLayout.NORTH);

    pnlCentro.setBackground(new Color(255, 255, 255));

    btnSalvarFechar.setBackground(new Color(204, 204, 204));
    btnSalvarFechar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    btnSalvarFechar.setMnemonic('F');
    btnSalvarFechar.setText("Salvar & Fechar");
    // Goes to salvarRegistro, which closes the screen at the end whether or not the save
    // succeeded.
    btnSalvarFechar.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnSalvarFecharActionPerformed(evt);
      }
    });

    btnCancelar.setBackground(new Color(204, 204, 204));
    btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    btnCancelar.setMnemonic('C');
    btnCancelar.setText("Cancelar");
    // Cancelling writes nothing, but it still closes through fechar, so the callback runs in this
    // case too.
    btnCancelar.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnCancelarActionPerformed(evt);
      }
    });

    jPanel2.setBackground(new Color(255, 255, 255));

    txtEditorExterno.setFont(new Font("Bitstream Vera Sans", 0, 12));

    jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel1.setText("Editor de Texto Externo:");

    btnProcurar.setFont(new Font("Bitstream Vera Sans", 0, 11));
    btnProcurar.setText("Navegar");
    // Opens a file chooser whose approved choice replaces the external editor path.
    btnProcurar.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        btnProcurarActionPerformed(evt);
      }
    });

    chkLiberaMemorial.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkLiberaMemorial.setText("Liberar controle de duplicidade de itens no memorial descritivo");
    chkLiberaMemorial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkLiberaMemorial.setMargin(new Insets(0, 0, 0, 0));
    // The listener bodies on these checkboxes are empty. Ticking a box changes nothing until
    // salvarRegistro reads isSelected.
    chkLiberaMemorial.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkLiberaMemorialActionPerformed(evt);
      }
    });

    chkUsarDescricao.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkUsarDescricao.setText("Utilizar descrição do material no memorial descritivo");
    chkUsarDescricao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkUsarDescricao.setMargin(new Insets(0, 0, 0, 0));
    chkUsarDescricao.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkUsarDescricaoActionPerformed(evt);
      }
    });

    jPanel8.setBackground(new Color(255, 255, 255));
    // The titled border frames the two price-reference choices that map to PRECO_REFERENCIA.
    jPanel8.setBorder(BorderFactory.createTitledBorder("Preço de Referência"));

    rdUltimaCompra.setBackground(new Color(255, 255, 255));
    // Both radio buttons join buttonGroup6, which makes them mutually exclusive. The group starts
    // with neither selected, and iniciarCadastro always selects one when a row is found.
    buttonGroup6.add(rdUltimaCompra);
    rdUltimaCompra.setText("Buscar preço pelo último item comprado");

    rdMediaRCMS.setBackground(new Color(255, 255, 255));
    buttonGroup6.add(rdMediaRCMS);
    rdMediaRCMS.setText("Buscar preço pela média das cotações da RCMS");

    GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
    jPanel8.setLayout(jPanel8Layout);
    jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
            .addContainerGap()
            .add(rdUltimaCompra)
            .add(18, 18, 18)
            .add(rdMediaRCMS)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
            .add(jPanel8Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(rdUltimaCompra)
            .add(rdMediaRCMS))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    chkUtilizarPregaoPresencial.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkUtilizarPregaoPresencial.setText("Utilizar Módulo de Pregão Presencial");
    chkUtilizarPregaoPresencial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkUtilizarPregaoPresencial.setMargin(new Insets(0, 0, 0, 0));
    chkUtilizarPregaoPresencial.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkUtilizarPregaoPresencialActionPerformed(evt);
      }
    });

    chkUtilizarDesclassificarItens.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkUtilizarDesclassificarItens.setText("Utilizar Módulo de Desclassificar Itens após a Negociacao");
    chkUtilizarDesclassificarItens.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkUtilizarDesclassificarItens.setMargin(new Insets(0, 0, 0, 0));
    chkUtilizarDesclassificarItens.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkUtilizarDesclassificarItensActionPerformed(evt);
      }
    });

    chkBuscaFornecedor.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkBuscaFornecedor.setText("Buscar por CNPJ Fornecedor");
    chkBuscaFornecedor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkBuscaFornecedor.setMargin(new Insets(0, 0, 0, 0));
    chkBuscaFornecedor.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkBuscaFornecedorActionPerformed(evt);
      }
    });

    // This checkbox and chkProponenteCheck have no listeners. Their state is stored as 'S' or 'N'
    // rather than 1 or 0.
    chkValidaDiretoria.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkValidaDiretoria.setText("Validar Diretoria Requisitante");
    chkValidaDiretoria.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkValidaDiretoria.setMargin(new Insets(0, 0, 0, 0));

    chkProponenteCheck.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkProponenteCheck.setText("Utilizar campos propronentes e seleção de registro e recursos ");
    chkProponenteCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkProponenteCheck.setMargin(new Insets(0, 0, 0, 0));

    GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    // Everything sits in one left-aligned column. The path field has a fixed width of 337 and the
    // browse button sits beside it.
    jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel1)
            .add(chkLiberaMemorial)
            .add(chkUsarDescricao)
            .add(jPanel2Layout.createSequentialGroup()
            .add(txtEditorExterno, GroupLayout.PREFERRED_SIZE, 337, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnProcurar))
            .add(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(chkUtilizarPregaoPresencial)
            .add(chkUtilizarDesclassificarItens)
            .add(chkBuscaFornecedor)
            .add(chkValidaDiretoria)
            .add(chkProponenteCheck))
            .addContainerGap(217, Short.MAX_VALUE)));
    // The vertical sequence sets the on-screen order, which differs from the horizontal add order.
    // The price-reference panel sits last, 10 pixels below chkProponenteCheck.
    jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(txtEditorExterno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(btnProcurar))
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(chkLiberaMemorial)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkUsarDescricao)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkUtilizarPregaoPresencial)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkUtilizarDesclassificarItens)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkBuscaFornecedor)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkValidaDiretoria)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkProponenteCheck)
            .add(10, 10, 10)
            .add(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(89, Short.MAX_VALUE)));

    jTabbedPane1.addTab("Geral", jPanel2);

    jPanel1.setBackground(new Color(255, 255, 255));

    chkJlg1.setFont(new Font("Bitstream Vera Sans", 0, 11));
    // Maps to JULGAR_SEMPRE, which is column 2 on load.
    chkJlg1.setText("Julgar os processos em todo acesso à tela de julgamento");
    chkJlg1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkJlg1.setMargin(new Insets(0, 0, 0, 0));

    chkLiberaJulgamento.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkLiberaJulgamento.setText("Liberar finalização do julgamento com itens sem propostas");
    chkLiberaJulgamento.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkLiberaJulgamento.setMargin(new Insets(0, 0, 0, 0));
    chkLiberaJulgamento.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkLiberaJulgamentoActionPerformed(evt);
      }
    });

    chkIncluirValorReferenciaPregao.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkIncluirValorReferenciaPregao.setText("Incluir coluna de Valor de Referência em Pregão Presencial");
    chkIncluirValorReferenciaPregao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkIncluirValorReferenciaPregao.setMargin(new Insets(0, 0, 0, 0));
    chkIncluirValorReferenciaPregao.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkIncluirValorReferenciaPregaoActionPerformed(evt);
      }
    });

    chkValidarPropostaEscrita.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkValidarPropostaEscrita.setText("Validar Propostas Escritas Limitando ao Preço de Referência");
    chkValidarPropostaEscrita.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkValidarPropostaEscrita.setMargin(new Insets(0, 0, 0, 0));
    chkValidarPropostaEscrita.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkValidarPropostaEscritaActionPerformed(evt);
      }
    });

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(chkJlg1)
            .add(chkLiberaJulgamento)
            .add(chkIncluirValorReferenciaPregao)
            .add(chkValidarPropostaEscrita))
            .addContainerGap(416, Short.MAX_VALUE)));
    // Top to bottom the order is chkJlg1, chkLiberaJulgamento, chkValidarPropostaEscrita, then
    // chkIncluirValorReferenciaPregao. The constructor hides the last two.
    jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(19, 19, 19)
            .add(chkJlg1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkLiberaJulgamento)
            .add(7, 7, 7)
            .add(chkValidarPropostaEscrita)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(chkIncluirValorReferenciaPregao)
            .addContainerGap(261, Short.MAX_VALUE)));

    jTabbedPane1.addTab("Julgamento", jPanel1);

    jPanel3.setBackground(new Color(255, 255, 255));

    jPanel4.setBackground(new Color(255, 255, 255));
    // The titled-border font is bold (style 1) at size 11, while the field labels use plain style
    // 0.
    jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Diretor de Assuntos Jurídicos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

    jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel3.setText("Diretor de Assuntos Jurídicos:");

    txtDiretorJuridico.setFont(new Font("Bitstream Vera Sans", 0, 12));

    jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel4.setText("Registo OAB:");

    txtOAB.setFont(new Font("Bitstream Vera Sans", 0, 12));

    GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel3)
            .add(jLabel4)
            .add(txtDiretorJuridico, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE)
            .add(txtOAB, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
            .add(jLabel3)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtDiretorJuridico, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jLabel4)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtOAB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()));

    jPanel6.setBackground(new Color(255, 255, 255));
    jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Responsável pelo Órgao:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

    jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel2.setText("Cargo (Prefeito, Presidente da Fundação, etc):");

    // In the vertical layout below, txtPrefeito sits under the "Nome:" label and txtCargo under
    // the "Cargo" label. The PREFEITO column therefore holds the person's name, and CARGO holds
    // the title.
    txtPrefeito.setFont(new Font("Bitstream Vera Sans", 0, 12));

    jLabel6.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel6.setText("Nome:");

    txtCargo.setFont(new Font("Bitstream Vera Sans", 0, 12));

    GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
    jPanel6.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(txtPrefeito, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
            .add(jLabel6)
            .add(jLabel2)
            .add(txtCargo, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE))
            .addContainerGap()));
    jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtCargo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jLabel6)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(txtPrefeito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()));

    jPanel9.setBackground(new Color(255, 255, 255));
    jPanel9.setBorder(BorderFactory.createTitledBorder(null, "Responsável pelo Setor:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

    jLabel10.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel10.setText("Cargo (Setor, Departamento, etc):");

    // The same pattern applies here: txtSecretario sits under "Nome:" and txtCargoSecretario under
    // the "Cargo" label. They map to SECRETARIO and CARGO_SECRETARIO.
    txtSecretario.setFont(new Font("Bitstream Vera Sans", 0, 12));

    jLabel11.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel11.setText("Nome:");

    txtCargoSecretario.setFont(new Font("Bitstream Vera Sans", 0, 12));

    GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
    jPanel9.setLayout(jPanel9Layout);
    jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(txtSecretario, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
            .add(jLabel11)
            .add(jLabel10)
            .add(txtCargoSecretario, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
            .addContainerGap()));
    jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
            .add(jLabel10)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtCargoSecretario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jLabel11)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(txtSecretario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()));

    jPanel10.setBackground(new Color(255, 255, 255));
    jPanel10.setBorder(BorderFactory.createTitledBorder(null, "Presidente da Comissão de Licitações:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

    jLabel12.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel12.setText("Presidente:");

    txtPresidente.setFont(new Font("Bitstream Vera Sans", 0, 12));

    GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
    jPanel10.setLayout(jPanel10Layout);
    jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel12)
            .add(txtPresidente, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE))
            .addContainerGap()));
    jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel10Layout.createSequentialGroup()
            .add(jLabel12)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtPresidente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

    GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    // The tab forms a two-by-two grid: jPanel6 and jPanel9 on top, jPanel4 and jPanel10 below,
    // separated by 18-pixel gaps. Only the right-hand panels absorb extra width.
    jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
            .add(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
            .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jPanel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addContainerGap()));
    // Each row's panels are top-aligned. jPanel4 may stretch vertically to match the height of
    // jPanel10.
    jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap()));

    jTabbedPane1.addTab("Pessoal", jPanel3);

    jPanel5.setBackground(new Color(255, 255, 255));

    jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel5.setText("Sala de Licitações:");

    // Maps to SALA_LICITACOES, which is column 7 on load.
    txtSalaLicitacoes.setFont(new Font("Bitstream Vera Sans", 0, 12));

    GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(txtSalaLicitacoes, GroupLayout.PREFERRED_SIZE, 464, GroupLayout.PREFERRED_SIZE)
            .add(jLabel5))
            .addContainerGap(259, Short.MAX_VALUE)));
    jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
            .add(13, 13, 13)
            .add(jLabel5)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(txtSalaLicitacoes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(303, Short.MAX_VALUE)));

    jTabbedPane1.addTab("Endereços", jPanel5);

    jPanel7.setBackground(new Color(255, 255, 255));

    jLabel25.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel25.setText("Retirar da Lista (dias):");

    // Both numeric fields are loaded with setValue from getInt and saved from getText. A blank
    // field is written as 0 instead of an empty value.
    txtRetirarLista.setDecimalFormat("");
    txtRetirarLista.setFont(new Font("Bitstream Vera Sans", 0, 12));
    txtRetirarLista.setIntegerOnly(true);
    txtRetirarLista.setName("VALOR");

    jLabel26.setFont(new Font("Bitstream Vera Sans", 0, 11));
    jLabel26.setText("Contratos a vencer (dias):");

    txtVencer.setDecimalFormat("");
    txtVencer.setFont(new Font("Bitstream Vera Sans", 0, 12));
    txtVencer.setIntegerOnly(true);
    txtVencer.setName("VALOR");

    GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
    jPanel7.setLayout(jPanel7Layout);
    jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel7Layout.createSequentialGroup()
            .add(jLabel25)
            .addPreferredGap(LayoutStyle.RELATED))
            .add(jPanel7Layout.createSequentialGroup()
            .add(jLabel26)
            .add(6, 6, 6)))
            .add(jPanel7Layout.createParallelGroup(GroupLayout.LEADING, false)
            .add(txtVencer, 0, 1, Short.MAX_VALUE)
            .add(txtRetirarLista, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE))
            .add(496, 496, 496)));
    jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel7Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel25)
            .add(txtRetirarLista, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel7Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel26)
            .add(txtVencer, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(295, Short.MAX_VALUE)));

    jTabbedPane1.addTab("Contratos", jPanel7);

    jPanel11.setBackground(new Color(255, 255, 255));

    chkOrderByClass.setFont(new Font("Bitstream Vera Sans", 0, 11));
    chkOrderByClass.setText("Ordernar por Classificação em Listagem dos Proponentes Vencedores");
    chkOrderByClass.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    chkOrderByClass.setMargin(new Insets(0, 0, 0, 0));
    // Maps to ORDER_CLASSIFICACAO, column 19 on load.
    chkOrderByClass.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        chkOrderByClassActionPerformed(evt);
      }
    });

    GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
    jPanel11.setLayout(jPanel11Layout);
    jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
            .addContainerGap()
            .add(chkOrderByClass, GroupLayout.PREFERRED_SIZE, 373, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(350, Short.MAX_VALUE)));
    jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel11Layout.createSequentialGroup()
            .add(22, 22, 22)
            .add(chkOrderByClass)
            .addContainerGap(319, Short.MAX_VALUE)));

    jTabbedPane1.addTab("Relatórios", jPanel11);

    GroupLayout pnlCentroLayout = new GroupLayout(pnlCentro);
    pnlCentro.setLayout(pnlCentroLayout);
    // The button row is indented 35 pixels and Cancel has a fixed width of 95. The tab pane fills
    // the remaining width, starting at 738.
    pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
            .add(35, 35, 35)
            .add(btnSalvarFechar)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
            .add(pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)))
            .addContainerGap()));
    // The tabs take their preferred height, the buttons sit below them, and a fixed 82-pixel gap
    // closes the panel.
    pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
            .addContainerGap()
            .add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pnlCentroLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(btnSalvarFechar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(btnCancelar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(82, 82, 82)));

    add(pnlCentro, BorderLayout.CENTER);
  }//GEN-END:initComponents

  private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
  }//GEN-LAST:event_formFocusGained

  /**
   * Cancel goes through cancelar, which simply calls fechar.
   */
  private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
    cancelar();
  }//GEN-LAST:event_btnCancelarActionPerformed

  private void btnSalvarFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarFecharActionPerformed
    salvarRegistro();
  }//GEN-LAST:event_btnSalvarFecharActionPerformed

  private void chkLiberaJulgamentoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkLiberaJulgamentoActionPerformed
  }//GEN-LAST:event_chkLiberaJulgamentoActionPerformed

  private void chkOrderByClassActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkOrderByClassActionPerformed
  }//GEN-LAST:event_chkOrderByClassActionPerformed

  private void chkUtilizarDesclassificarItensActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkUtilizarDesclassificarItensActionPerformed
  }//GEN-LAST:event_chkUtilizarDesclassificarItensActionPerformed

  private void chkUtilizarPregaoPresencialActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkUtilizarPregaoPresencialActionPerformed
  }//GEN-LAST:event_chkUtilizarPregaoPresencialActionPerformed

  private void chkUsarDescricaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkUsarDescricaoActionPerformed
  }//GEN-LAST:event_chkUsarDescricaoActionPerformed

  private void chkLiberaMemorialActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkLiberaMemorialActionPerformed
  }//GEN-LAST:event_chkLiberaMemorialActionPerformed

  /**
   * Builds a fresh chooser on each click. Only APPROVE_OPTION touches the field, so cancelling or
   * closing the dialog keeps the previous path.
   */
  private void btnProcurarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnProcurarActionPerformed
    JFileChooser arquivo = new JFileChooser();
    int status = arquivo.showOpenDialog(arquivo);
    if (status == JFileChooser.APPROVE_OPTION) {
      // Stores the absolute path as text, and salvarRegistro writes it to EDITOR_EXTERNO.
      String cam = arquivo.getSelectedFile().getAbsoluteFile().toString();
      txtEditorExterno.setText(cam);
    }
  }//GEN-LAST:event_btnProcurarActionPerformed

  private void chkBuscaFornecedorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkBuscaFornecedorActionPerformed
  }//GEN-LAST:event_chkBuscaFornecedorActionPerformed

  private void chkIncluirValorReferenciaPregaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkIncluirValorReferenciaPregaoActionPerformed
  }//GEN-LAST:event_chkIncluirValorReferenciaPregaoActionPerformed

  private void chkValidarPropostaEscritaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chkValidarPropostaEscritaActionPerformed
  }//GEN-LAST:event_chkValidarPropostaEscritaActionPerformed

  /**
   * Only acesso and callback are stored by the code shown here; the remaining parameters are
   * accepted as given.
   */
  public Configuracao(Acesso acesso, Callback callback, String login, String id_aplicativo, boolean administrador) {
    super(acesso);
    this.acesso = acesso;
    this.callback = callback;
    // The order matters: iniciarCadastro writes into widgets that initComponents creates, and
    // running it earlier would hit null fields.
    initComponents();
    iniciarCadastro();
    // These two boxes are hidden only after loading. They keep the loaded value, and
    // salvarRegistro still writes them back, so a hidden 'S' stays 'S'.
    chkIncluirValorReferenciaPregao.setVisible(false);
    chkValidarPropostaEscrita.setVisible(false);
  }

  /**
   * Reads the row with one SELECT and copies each column into its widget by 1-based position.
   * Adding or removing a column in the SELECT list shifts every later index used below, so the
   * list and the getXxx indexes must change together.
   */
  private void iniciarCadastro() {
    //carrega o registro de configuração e prepara a edição do mesmo
    String sql = "SELECT  ID_CONFIGURACAO,JULGAR_SEMPRE,EDITOR_EXTERNO,PREFEITO,DIRETOR_JURIDICO,REGISTRO_OAB,SALA_LICITACOES,CARGO,RETIRAR_LISTA,VENCIMENTO,USAR_DESCRICAO,LIBERA_JULGAMENTO,PRESIDENTE_OBTANIX,CARGO_SECRETARIO,LIBERA_MEMORIAL,SECRETARIO,PRECO_REFERENCIA,UTILIZAR_PREGAO_PRESENCIAL,ORDER_CLASSIFICACAO, DESCLASSIFICAR_ITEM,BUSCA_FORNECEDOR_CNPJ, DIRETORIA_REQUISITANTE, proponente_check, INCLUIR_VALOR_REFERENCIA, VALIDAR_PROPOSTA_ESCRITA from OBTANIX_CONFIGURACAO where id_configuracao=1";
    try {
      qry = getTransacao().createEddyStatement().executeQuery(sql);
      // If no row with id 1 exists, every widget keeps its initial empty state and
      // Global.atualizaConfiguracao is not called here. A later save would then update zero rows.
      if (qry.next()) {
        // Positions follow the SELECT list: 2 JULGAR_SEMPRE, 11 USAR_DESCRICAO, 12
        // LIBERA_JULGAMENTO, 15 LIBERA_MEMORIAL, 18 to 21 the pregão, ordering, desclassification
        // and CNPJ flags. JDBC getInt returns 0 for SQL NULL, so NULL, 0 or any value other than 1
        // (for example 2) leaves the box unchecked, and the next save writes 0.
        if (qry.getInt(2) == 1) {
          chkJlg1.setSelected(true);
        }

        if (qry.getInt(15) == 1) {
          chkLiberaMemorial.setSelected(true);
        }

        if (qry.getInt(11) == 1) {
          chkUsarDescricao.setSelected(true);
        }

        if (qry.getInt(12) == 1) {
          chkLiberaJulgamento.setSelected(true);
        }

        // Column 17 selects the radio button. NULL or 0 selects rdUltimaCompra, and any other
        // value selects rdMediaRCMS. For example, a stored 2 shows "média das cotações" and is
        // saved back as 1.
        if (qry.getObject(17) == null || qry.getInt(17) == 0) {
          rdUltimaCompra.setSelected(true);
        } else {
          rdMediaRCMS.setSelected(true);
        }

        if (qry.getInt(18) == 1) {
          chkUtilizarPregaoPresencial.setSelected(true);
        }

        if (qry.getInt(19) == 1) {
          chkOrderByClass.setSelected(true);
        }

        if (qry.getInt(20) == 1) {
          chkUtilizarDesclassificarItens.setSelected(true);
        }

        if (qry.getInt(21) == 1) {
          chkBuscaFornecedor.setSelected(true);
        }

        // A NULL text column leaves its field empty, and the next save writes it back as an empty
        // string ''.
        txtEditorExterno.setText(qry.getString(3));
        txtPrefeito.setText(qry.getString(4));
        txtDiretorJuridico.setText(qry.getString(5));
        txtOAB.setText(qry.getString(6));
        txtSalaLicitacoes.setText(qry.getString(7));
        txtCargo.setText(qry.getString(8));
        // getInt turns a NULL day count into 0, so the field shows 0 rather than staying blank.
        txtRetirarLista.setValue(qry.getInt(9));
        txtVencer.setValue(qry.getInt(10));
        // These indexes are out of SELECT-list order: 14 is CARGO_SECRETARIO, 16 is SECRETARIO and
        // 13 is PRESIDENTE_OBTANIX.
        txtCargoSecretario.setText(qry.getString(14));
        txtSecretario.setText(qry.getString(16));
        txtPresidente.setText(qry.getString(13));
        // Only an exact "S" checks the box. NULL, "N", lowercase "s" or anything else leaves it
        // unchecked, and saving then writes 'N'.
        chkValidaDiretoria.setSelected("S".equals(qry.getString(22)));
        chkProponenteCheck.setSelected("S".equals(qry.getString(23)));
        chkIncluirValorReferenciaPregao.setSelected("S".equals(qry.getString(24)));
        chkValidarPropostaEscrita.setSelected("S".equals(qry.getString(25)));

        // Called only after every widget has been filled from the row.
        Global.atualizaConfiguracao(acesso);

        // The statement is closed along with the result set, because it was created just for this
        // one query.
        qry.getStatement().close();
        qry.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Disabling Save keeps a partly filled form from being written over the stored row. The
      // error is printed and shown to the user.
      btnSalvarFechar.setEnabled(false);
      Util.erro("Falha ao carregar configuração.", e);
    }
  }

  private void cancelar() {
    fechar();
  }

  /**
   * Converts a checkbox state to the integer flag stored in the 1/0 columns: true gives 1, false
   * gives 0.
   */
  private int selecionado(boolean teste) {
    if (teste) {
      return 1;
    }
    return 0;
  }

  // duplica aspas simples para uso dentro de literal SQL
  private String escapar(String texto) {
    // For example, the input O'Brien becomes O''Brien, so the single quotes around each text value
    // in the UPDATE stay balanced.
    return texto.replace("'", "''");
  }

  /**
   * Builds a single UPDATE from the current state of every widget, runs it through acesso, and
   * commits the base-class transaction. Afterwards, whatever the outcome, it calls
   * Global.atualizaConfiguracao and closes the screen.
   */
  public void salvarRegistro() {
    try {
      // Text values go through escapar, and the 'S'/'N' values go through Util.quotarStr instead.
      String editor_externo = txtEditorExterno.getText();

      // The SET order differs from the SELECT order, so match columns by name, not position.
      // RETIRAR_LISTA and VENCIMENTO take the field text, or 0 when the trimmed text is empty: "
      // " becomes 0 and "30" becomes 30. PRECO_REFERENCIA is 0 only when rdUltimaCompra is
      // selected, so any other state, including neither button selected, writes 1.
      String sql = "UPDATE OBTANIX_CONFIGURACAO SET  JULGAR_SEMPRE = " + selecionado(chkJlg1.isSelected())
              + ", LIBERA_MEMORIAL = " + selecionado(chkLiberaMemorial.isSelected())
              + ", USAR_DESCRICAO = " + selecionado(chkUsarDescricao.isSelected())
              + ", LIBERA_JULGAMENTO = " + selecionado(chkLiberaJulgamento.isSelected())
              + ", ORDER_CLASSIFICACAO = " + selecionado(chkOrderByClass.isSelected())
              + ", EDITOR_EXTERNO = '" + escapar(editor_externo) + "'"
              + ", PREFEITO = '" + escapar(txtPrefeito.getText()) + "'"
              + ", DIRETOR_JURIDICO = '" + escapar(txtDiretorJuridico.getText()) + "'"
              + ", REGISTRO_OAB = '" + escapar(txtOAB.getText()) + "'"
              + ", SALA_LICITACOES = '" + escapar(txtSalaLicitacoes.getText()) + "'"
              + ", CARGO = '" + escapar(txtCargo.getText()) + "'"
              + ", CARGO_SECRETARIO = '" + escapar(txtCargoSecretario.getText()) + "'"
              + ", SECRETARIO = '" + escapar(txtSecretario.getText()) + "'"
              + ", PRESIDENTE_OBTANIX = '" + escapar(txtPresidente.getText()) + "'"
              + ", RETIRAR_LISTA=" + (txtRetirarLista.getText().trim().equals("") ? "0" : txtRetirarLista.getText())
              + " , VENCIMENTO = " + (txtVencer.getText().trim().equals("") ? "0" : txtVencer.getText())
              + " , PRECO_REFERENCIA = " + (rdUltimaCompra.isSelected() ? 0 : 1)
              + " , UTILIZAR_PREGAO_PRESENCIAL = " + selecionado(chkUtilizarPregaoPresencial.isSelected())
              + " , DESCLASSIFICAR_ITEM = " + selecionado(chkUtilizarDesclassificarItens.isSelected())
              + " , BUSCA_FORNECEDOR_CNPJ = " + selecionado(chkBuscaFornecedor.isSelected())
              + " , DIRETORIA_REQUISITANTE = " + Util.quotarStr(chkValidaDiretoria.isSelected() ? "S" : "N")
              + " , PROPONENTE_CHECK = " + Util.quotarStr(chkProponenteCheck.isSelected() ? "S" : "N")
              + " , INCLUIR_VALOR_REFERENCIA = " + Util.quotarStr(chkIncluirValorReferenciaPregao.isSelected() ? "S" : "N")
              + " , VALIDAR_PROPOSTA_ESCRITA = " + Util.quotarStr(chkValidarPropostaEscrita.isSelected() ? "S" : "N")
              + "  WHERE ID_CONFIGURACAO = 1";
      // Echoes the full statement to standard output before it runs.
      System.out.println(sql);
      // A false result shows the message from getUltimaMensagem. Execution then continues to the
      // commit below rather than returning.
      if (acesso.executarSQL(sql) == false) {
        Util.erro("Falha ao salvar item.", acesso.getUltimaMensagem());
      }
      getTransacao().commit();
    } catch (Exception e) {
      // The rollback has its own try, so a failing rollback only prints its trace and the original
      // save error is still shown.
      try {
        getTransacao().rollback();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      Util.erro("Falha ao salvar registro.", e);
    }

    // Runs after both success and failure, because it sits outside the try.
    Global.atualizaConfiguracao(acesso);
    // The screen always closes here, which also fires the callback through the fechar override.
    fechar();
  }

  /**
   * Lets the base class close first, then notifies the callback. Both the save and cancel paths
   * end here.
   */
  @Override
  public void fechar() {
    super.fechar();

    // The null check is needed because the constructor and setCallback both accept null.
    if (callback != null) {
      callback.acao();
    }
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables

  private JButton btnCancelar;
  private JButton btnProcurar;
  /**
   * Its action listener leads to salvarRegistro, and iniciarCadastro disables it when loading
   * fails.
   */
  private JButton btnSalvarFechar;
  private ButtonGroup buttonGroup1;
  private ButtonGroup buttonGroup2;
  private ButtonGroup buttonGroup3;
  private ButtonGroup buttonGroup4;
  private ButtonGroup buttonGroup5;
  private ButtonGroup buttonGroup6;
  private JCheckBox chkBuscaFornecedor;
  private JCheckBox chkIncluirValorReferenciaPregao;
  /**
   * Backed by JULGAR_SEMPRE: loaded from column 2 and saved through selecionado.
   */
  private JCheckBox chkJlg1;
  private JCheckBox chkLiberaJulgamento;
  private JCheckBox chkLiberaMemorial;
  private JCheckBox chkOrderByClass;
  private JCheckBox chkProponenteCheck;
  private JCheckBox chkUsarDescricao;
  private JCheckBox chkUtilizarDesclassificarItens;
  private JCheckBox chkUtilizarPregaoPresencial;
  private JCheckBox chkValidaDiretoria;
  private JCheckBox chkValidarPropostaEscrita;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel2;
  private JLabel jLabel25;
  private JLabel jLabel26;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel8;
  private JPanel jPanel1;
  private JPanel jPanel10;
  private JPanel jPanel11;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel8;
  private JPanel jPanel9;
  private JSeparator jSeparator6;
  private JTabbedPane jTabbedPane1;
  private JPanel pnlCentro;
  private JPanel pnlTopo;
  /**
   * This button and rdUltimaCompra share buttonGroup6. Only rdUltimaCompra's state decides the
   * value written to PRECO_REFERENCIA.
   */
  private JRadioButton rdMediaRCMS;
  private JRadioButton rdUltimaCompra;
  private JTextField txtCargo;
  private JTextField txtCargoSecretario;
  private JTextField txtDiretorJuridico;
  private JTextField txtEditorExterno;
  private JTextField txtOAB;
  /**
   * Holds the person's name shown under "Nome:", even though the column is PREFEITO.
   */
  private JTextField txtPrefeito;
  private JTextField txtPresidente;
  /**
   * Backed by RETIRAR_LISTA: column 9 on load, and written as 0 when blank on save.
   */
  private EddyNumericField txtRetirarLista;
  private JTextField txtSalaLicitacoes;
  private JTextField txtSecretario;
  /**
   * Backed by VENCIMENTO: column 10 on load, and written as 0 when blank on save.
   */
  private EddyNumericField txtVencer;

  // End of variables declaration//GEN-END:variables
  public Callback getCallback() {
    // Returns the callback that fechar will run, which may be null.
    return callback;
  }

  /**
   * Replaces the callback run by fechar. Passing null means closing notifies no one.
   */
  public void setCallback(Callback callback) {
    this.callback = callback;
  }
}
