/*
 * Shows a dialog where the user picks filters and a sort order for a listing of procurement
 * processes, builds the matching SQL from those choices and passes it to RptProcesso for emission.
 * The constructor builds the Swing form, sizes and centers it, fills the modality combo from the
 * obtanix_modalidade table and the criterion combo with fixed entries, and sets the year spinner
 * from Global.exercicio. The Imprimir, Visualizar and Cancelar buttons and the F6, F7 and F5 hooks
 * lead to ok(false), ok(true) and fechar(). ok() reads the controls, picks one of two base queries
 * by chkRealizadas, appends the period, modality, criterion and justification conditions, then one
 * ORDER BY clause, and disposes the dialog after the emission attempt. chkRealizadas also enables
 * or disables the contract-based sort buttons, because only its query joins the contract table.
 */
package obtanix;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.HotkeyDialog;
import componente.Util;

import eddydata.sql.Valor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * HotkeyDialog subclass whose eventoF5, eventoF6 and eventoF7 overrides match the three buttons;
 * no filter values are cached in fields, since ok() reads every Swing control at the moment of
 * emission.
 */
public class RltProcesso extends componente.HotkeyDialog {

    /**
     * Group makes the sort radio buttons mutually exclusive; ok() walks them in an if/else chain
     * and appends the ORDER BY clause of the one that is selected.
     */
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JCheckBox chkDispensaJustificativa;
    /**
     * chkRealizadas decides three things: which base query ok() starts from, which RptProcesso
     * constructor is used, and whether the contract sort buttons are enabled.
     */
    private JCheckBox chkRealizadas;
    private JCheckBox chkDispensaInexigibilidade;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labExercicio;
    private JLabel labTitulo;
    /**
     * pnlCorpo is the CENTER body holding the period, year, modality and criterion fields, the
     * sort panel and the checkbox panel.
     */
    private JPanel pnlCorpo;
    private JRadioButton rdDataAbertura;
    /**
     * Sorts on VC.DT_INICIO, a column that only exists in the query built while chkRealizadas is
     * checked.
     */
    private JRadioButton rdDtContrato;
    private JRadioButton rdDtRatificacao;
    private JRadioButton rdMarca;
    private JRadioButton rdNContrato;
    private JRadioButton rdNumero;
    private JRadioButton rdObjeto;
    private JRadioButton rdProcesso;
    private JRadioButton rdValor;
    /**
     * The year is used both as the LP.id_exercicio filter and as the last argument to RptProcesso,
     * and it forms the default period label.
     */
    private JSpinner spiAno;
    /**
     * Start of the opening-date range; with its ##/##/#### mask, an untouched field reads as "  /
     * /    ", which ok() compares against to see whether a period was entered.
     */
    private EddyFormattedTextField txtData1;
    /**
     * End of the opening-date range; if left blank while txtData1 is filled, ok() uses the current
     * date as the upper bound.
     */
    private EddyFormattedTextField txtData2;
    private JComboBox txtModalidadeTipo;
    private JComboBox txtTipoJulgamento;
    /**
     * Supplies the database connection used to fill the modality combo and the SGBD used to format
     * SQL dates, and is handed on to RptProcesso.
     */
    private Acesso acesso;

    /**
     * F7 does the same as the Visualizar button: it emits with visualizar set to true.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Builds three regions: a header at NORTH, a button bar at SOUTH and the form body at CENTER.
     * It must run before any other method here, because every component field is created in it.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnCancelar = new JButton();
        btnImprimir = new JButton();
        jSeparator3 = new JSeparator();
        btnVisualizar = new JButton();
        pnlCorpo = new JPanel();
        jPanel3 = new JPanel();
        rdNumero = new JRadioButton();

        rdProcesso = new JRadioButton();
        rdDataAbertura = new JRadioButton();
        rdObjeto = new JRadioButton();
        rdValor = new JRadioButton();
        rdDtContrato = new JRadioButton();
        rdDtRatificacao = new JRadioButton();
        rdNContrato = new JRadioButton();
        jLabel8 = new JLabel();
        txtModalidadeTipo = new JComboBox();
        jLabel1 = new JLabel();
        txtData1 = new componente.EddyFormattedTextField();
        jLabel7 = new JLabel();
        txtData2 = new componente.EddyFormattedTextField();
        jSeparator2 = new JSeparator();
        jPanel5 = new JPanel();
        chkRealizadas = new JCheckBox();
        chkDispensaInexigibilidade = new JCheckBox();
        chkDispensaJustificativa = new JCheckBox();
        jLabel9 = new JLabel();
        txtTipoJulgamento = new JComboBox();
        spiAno = new JSpinner();
        labExercicio = new JLabel();

        Group.add(rdMarca);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // With DISPOSE_ON_CLOSE, closing the window frees the dialog just as fechar() does,
        // without running a query.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("PROCESSOS LICITATÓRIOS");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        // The icon must be on the classpath; if getResource returns null, the ImageIcon(URL)
        // constructor throws and construction of the dialog aborts.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png"))); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Header layout: title and subtitle stacked at the left, and the printer icon pushed right
        // by a gap that stretches from a minimum of 206.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 206, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(labTitulo, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2))
            .add(jLabel6)
        );
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button forwards to the same method its function key uses, so the mouse and keyboard
        // paths stay in step.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVisualizar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        // Button bar layout: Imprimir, Visualizar and Cancelar from left to right, with
        // jSeparator3 spanning the full width above them.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap(101, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, jSeparator3, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(13, 13, 13))
        );
        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(249, 250, 255));
        // The titled border visually groups the sort options; Group, not this panel, enforces the
        // single choice.
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Ordenar por", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));
        jPanel3.setFont(new Font("Bitstream Vera Sans", 1, 11));
        jPanel3.setOpaque(false);

        Group.add(rdNumero);
        rdNumero.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdNumero.setText("Número");
        rdNumero.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdNumero.setHorizontalAlignment(SwingConstants.LEFT);
        rdNumero.setMargin(new Insets(0, 0, 0, 0));
        rdNumero.setOpaque(false);

        Group.add(rdProcesso);
        rdProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // Processo is the default sort, and it is also the option chkRealizadasActionPerformed
        // falls back to when a contract sort is disabled.
        rdProcesso.setSelected(true);
        rdProcesso.setText("Processo");
        rdProcesso.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdProcesso.setHorizontalAlignment(SwingConstants.LEFT);
        rdProcesso.setMargin(new Insets(0, 0, 0, 0));
        rdProcesso.setOpaque(false);
        rdProcesso.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdProcessoActionPerformed(evt);
            }
        });

        Group.add(rdDataAbertura);
        rdDataAbertura.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDataAbertura.setText("Data de Abertura");
        rdDataAbertura.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdDataAbertura.setHorizontalAlignment(SwingConstants.LEFT);
        rdDataAbertura.setMargin(new Insets(0, 0, 0, 0));
        rdDataAbertura.setOpaque(false);

        Group.add(rdObjeto);
        rdObjeto.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdObjeto.setText("Objeto");
        rdObjeto.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdObjeto.setHorizontalAlignment(SwingConstants.LEFT);
        rdObjeto.setMargin(new Insets(0, 0, 0, 0));
        rdObjeto.setOpaque(false);

        Group.add(rdValor);
        rdValor.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdValor.setText("Valor");
        rdValor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdValor.setHorizontalAlignment(SwingConstants.LEFT);
        rdValor.setMargin(new Insets(0, 0, 0, 0));
        rdValor.setOpaque(false);

        Group.add(rdDtContrato);
        rdDtContrato.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDtContrato.setText("Dt. Contrato");
        rdDtContrato.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Starts disabled because chkRealizadas starts unchecked; its handler enables this button
        // only while the box is checked.
        rdDtContrato.setEnabled(false);
        rdDtContrato.setHorizontalAlignment(SwingConstants.LEFT);
        rdDtContrato.setMargin(new Insets(0, 0, 0, 0));
        rdDtContrato.setOpaque(false);

        Group.add(rdDtRatificacao);
        rdDtRatificacao.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDtRatificacao.setText("Dt. Publ. Rat");
        rdDtRatificacao.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Also starts disabled, and it is not among the buttons chkRealizadasActionPerformed
        // toggles.
        rdDtRatificacao.setEnabled(false);
        rdDtRatificacao.setHorizontalAlignment(SwingConstants.LEFT);
        rdDtRatificacao.setMargin(new Insets(0, 0, 0, 0));
        rdDtRatificacao.setOpaque(false);
        rdDtRatificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdDtRatificacaoActionPerformed(evt);
            }
        });

        Group.add(rdNContrato);
        rdNContrato.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdNContrato.setText("Nº. Contrato");
        rdNContrato.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Like rdDtContrato, this sorts on a VC column, so it is enabled only while chkRealizadas
        // is checked.
        rdNContrato.setEnabled(false);
        rdNContrato.setHorizontalAlignment(SwingConstants.LEFT);
        rdNContrato.setMargin(new Insets(0, 0, 0, 0));
        rdNContrato.setOpaque(false);

        // Sort panel layout in three columns: Número, Processo and Objeto; Data de Abertura, Valor
        // and Dt. Contrato; Dt. Publ. Rat and Nº. Contrato.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdObjeto, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                    .add(rdNumero, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                    .add(rdProcesso, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdDtContrato, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .add(rdValor, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .add(rdDataAbertura, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED, 41, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdDtRatificacao, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                    .add(rdNContrato, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdDataAbertura)
                    .add(rdNumero)
                    .add(rdDtRatificacao))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdProcesso)
                    .add(rdValor)
                    .add(rdNContrato))
                .addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdObjeto)
                    .add(rdDtContrato)))
        );

        jLabel8.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel8.setText("Modalidade:");

        txtModalidadeTipo.setBackground(new Color(250, 250, 255));
        txtModalidadeTipo.setFont(new Font("Bitstream Vera Sans", 1, 11));
        txtModalidadeTipo.setForeground(new Color(0, 0, 102));
        // Changing the modality triggers nothing now; ok() reads the selected item directly when
        // the report is emitted.
        txtModalidadeTipo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txtModalidadeTipoItemStateChanged(evt);
            }
        });

        jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setText("Período:");

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("Bitstream Vera Sans", 0, 12));

        // The fixed-width mask is what makes the blank text exactly "  /  /    ", the sentinel
        // ok() checks.
        txtData1.setMask("##/##/####");        txtData1.setName("");

        jLabel7.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel7.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("Bitstream Vera Sans", 0, 12));

        txtData2.setMask("##/##/####");        txtData2.setName("");
        txtData2.setPreferredSize(new Dimension(55, 40));

        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));

        jPanel5.setBackground(new Color(249, 250, 255));
        chkRealizadas.setBackground(new Color(249, 250, 255));
        chkRealizadas.setFont(new Font("Bitstream Vera Sans", 0, 11));
        chkRealizadas.setText("Somente Licitações Encerradas");
        chkRealizadas.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkRealizadas.setMargin(new Insets(0, 0, 0, 0));
        // Checking or unchecking this box refreshes which sort buttons can be chosen, so the user
        // cannot leave a sort on VC columns active when the query has no contract join.
        chkRealizadas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkRealizadasActionPerformed(evt);
            }
        });

        chkDispensaInexigibilidade.setBackground(new Color(249, 250, 255));
        chkDispensaInexigibilidade.setFont(new Font("Bitstream Vera Sans", 0, 11));
        chkDispensaInexigibilidade.setText("Despesas Efetuadas por Dispensa ou Inexigibilidade");
        chkDispensaInexigibilidade.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDispensaInexigibilidade.setMargin(new Insets(0, 0, 0, 0));
        chkDispensaInexigibilidade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkDispensaInexigibilidadeActionPerformed(evt);
            }
        });


        chkDispensaJustificativa.setBackground(new Color(249, 250, 255));
        chkDispensaJustificativa.setFont(new Font("Bitstream Vera Sans", 0, 11));
        chkDispensaJustificativa.setText("Dispensa por Justificativa");
        chkDispensaJustificativa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDispensaJustificativa.setMargin(new Insets(0, 0, 0, 0));
        chkDispensaJustificativa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chkDispensaJustificativaActionPerformed(evt);
            }
        });

        // Stacks the three checkboxes vertically with the standard related gap between them.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(chkRealizadas)
                    .add(chkDispensaInexigibilidade)
                    .add(chkDispensaJustificativa))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(chkRealizadas)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkDispensaInexigibilidade)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(chkDispensaJustificativa))
        );

        jLabel9.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel9.setText("Critério:");

        txtTipoJulgamento.setBackground(new Color(250, 250, 255));
        txtTipoJulgamento.setFont(new Font("Bitstream Vera Sans", 1, 11));
        txtTipoJulgamento.setForeground(new Color(0, 0, 102));
        txtTipoJulgamento.setName("TIPO_JULGAMENTO");

        // A JSpinner built with no arguments gets an unbounded integer number model, so the year
        // is free-form; ok() converts the value with Util.extrairInteiro.
        spiAno.setFont(new Font("Dialog", 1, 11));

        labExercicio.setFont(new Font("Dialog", 0, 11));
        labExercicio.setText("Exercício:");

        // Body layout: the date row with the year at the far right, then the Modalidade and
        // Critério rows sharing one right-aligned label column, then the sort panel and the
        // checkbox panel.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator2, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(12, 12, 12))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(pnlCorpoLayout.createSequentialGroup()
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(GroupLayout.LEADING, jLabel1))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                                        .add(txtData1, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jLabel7)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtData2, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                        .add(18, 18, 18)
                                        .add(labExercicio)
                                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(spiAno, GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE))
                                    .add(GroupLayout.LEADING, txtModalidadeTipo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(GroupLayout.LEADING, txtTipoJulgamento, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Vertical order: separator, date and year row, modality row, criterion row, sort panel,
        // checkboxes, and a fixed bottom margin of 23.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(8, 8, 8)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 7, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .add(jLabel7)
                            .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                    .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(spiAno, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .add(labExercicio)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(txtModalidadeTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(txtTipoJulgamento, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(23, 23, 23))
        );
        getContentPane().add(pnlCorpo, java.awt.BorderLayout.CENTER);

        // pack() computes the preferred size, but the constructor then calls centralizar_form(),
        // which replaces it with a fixed 480 by 420.
        pack();
    }

    private void rdProcessoActionPerformed(ActionEvent evt) {
    }

    private void txtModalidadeTipoItemStateChanged(ItemEvent evt) {
    }

    /**
     * Visualizar passes true to ok(); Imprimir passes false, and the flag reaches rpt.emitir
     * unchanged.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    /**
     * Cancelar only disposes the dialog; no query is built.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    /**
     * Enables the contract sort options only while the checkbox is checked. If one of them is
     * selected when the box is unchecked, the sort returns to Processo, the default, because the
     * query without the contract join has no VC alias.
     */
    private void chkRealizadasActionPerformed(ActionEvent evt) {
        boolean encerradas = chkRealizadas.isSelected();
        rdDtContrato.setEnabled(encerradas);
        rdNContrato.setEnabled(encerradas);
        // Only the two buttons being disabled are checked here, so a selection on any other sort
        // option survives toggling the box either way.
        if (!encerradas && (rdDtContrato.isSelected() || rdNContrato.isSelected())) {
            rdProcesso.setSelected(true);
        }
    }

    private void chkDispensaInexigibilidadeActionPerformed(ActionEvent evt) {
    }

    private void rdDtRatificacaoActionPerformed(ActionEvent evt) {
    }

    private void chkDispensaJustificativaActionPerformed(ActionEvent evt) {
    }

    /**
     * F5 does the same as the Cancelar button.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    /**
     * F6 does the same as the Imprimir button.
     */
    @Override
    protected void eventoF6() {
        ok(false);
    }

    /**
     * The order of steps matters: components must exist before they are positioned and before
     * preencherCombo() adds items to the combos. A database failure in preencherCombo() escapes as
     * a RuntimeException, so construction fails and no dialog is returned.
     */
    public RltProcesso(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;

        initComponents();
        centralizar_form();
        preencherCombo();
        // Starts the year at Global.exercicio, so by default the report covers the current
        // exercise.
        spiAno.setValue(Global.exercicio);
    }

    private void preencherCombo() {
        Valor v = new Valor();
        v.setAlias("Todos");
        v.setValor(-1);
        txtModalidadeTipo.addItem(v);

        try {
            String sql = "SELECT id_modalidade, nome FROM obtanix_modalidade";
            // Columns are read by position: column 1 is the modality id, stored as the value, and
            // column 2 is the name, shown as the alias.
            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();
                valor.setAlias(qry.getString(2));
                // getObject keeps whatever type the driver returns; ok() later casts this value to
                // Integer when building the modality condition.
                valor.setValor(qry.getObject(1));
                txtModalidadeTipo.addItem(valor);
            }
            // Closing the Statement also closes the ResultSet it produced, under the JDBC rules.
            qry.getStatement().close();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the exception propagates out of the
            // constructor.
            throw new RuntimeException(e);
        }

        txtModalidadeTipo.setSelectedIndex(0);

        v = new Valor();
        v.setAlias("Todos");
        v.setValor(-1);
        txtTipoJulgamento.addItem(v);

        v = new Valor();
        v.setAlias("Por Item");
        v.setValor(0);
        txtTipoJulgamento.addItem(v);

        Valor v1 = new Valor();
        v1.setAlias("Global");
        v1.setValor(1);
        txtTipoJulgamento.addItem(v1);
    }

    /**
     * Called by Cancelar, by F5 and at the end of ok(); after dispose a new RltProcesso is needed
     * for another report.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Sets a fixed size first, because centering uses getSize() and must see the final dimensions.
     */
    public void centralizar_form() {
        setSize(480, 420);
        Dimension dimension = getToolkit().getScreenSize();
        // Example: on a 1920 by 1080 screen, x = (1920 - 480) / 2 = 720 and y = (1080 - 420) / 2 =
        // 330, so the dialog opens centered.
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        setLocation(x, y);
    }

    /**
     * Builds the SQL in a fixed order: the base SELECT with its WHERE, then the AND conditions,
     * and the ORDER BY last. Any new filter must be appended before the sort block, or it would
     * land after ORDER BY.
     */
    private void ok(Boolean visualizar) {
        String sql = "";
        // This label is used unless a start date is entered; in that case it is replaced by the
        // typed date range.
        String periodo = "exercício de " + Util.extrairInteiro(spiAno.getValue());

        if (!chkRealizadas.isSelected()) { // se o relatorio for somente licitacoes realizadas nao precisa deste agrupamento
            // Base query for all processes of the year and organ; the modality is LEFT JOINed, so
            // processes with no matching modality still appear with a null NOME.
            sql = "SELECT LP.ID_PROCESSO, LP.PROCESSO, ISNULL(LP.DT_ABERTURA, NULL) AS DATA, LP.OBJETO, LP.VL_LICITADO, LM.NOME, LP.ID_MODALIDADE "
                    + "FROM OBTANIX_PROCESSO LP "
                    + "LEFT JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE "
                    + "WHERE LP.id_exercicio=" + Util.extrairInteiro(spiAno.getValue()) + "\nand LP.id_orgao=" + Util.quotarStr(Global.Orgao.id);
        } else {
            // Base query with the contract data. The INNER JOIN drops processes without a matching
            // modality, the LEFT JOIN brings in contracts by process number and organ, and
            // processes with VL_LICITADO = 0 are excluded. DISTINCT applies to the whole selected
            // row, so a process with two different contracts still yields two rows.
            sql = "SELECT DISTINCT(LP.ID_PROCESSO), LP.PROCESSO, ISNULL(LP.DT_ABERTURA, NULL) AS DATA, LP.OBJETO, LM.NOME, LP.ID_MODALIDADE, LP.DT_ASS_CONTRATO, LP.FILTRAGEM," +
                  "VC.ID_CONTRATO, VC.DT_INICIO, LP.DT_RATIFICACAO, LP.NUMERO_OFICIO " +
                    "FROM OBTANIX_PROCESSO LP "
                    + "INNER JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE " +
                    " LEFT JOIN CONTABIL_CONTRATO VC ON VC.ID_PROCESSO = LP.PROCESSO" +
                    " AND VC.ID_ORGAO = LP.ID_ORGAO "
                    + " WHERE LP.VL_LICITADO <> 0 AND LP.id_exercicio=" + Util.extrairInteiro(spiAno.getValue())
                  + "\nand LP.id_orgao=" + Util.quotarStr(Global.Orgao.id);
        }

        // The period filter applies only when the start field is filled; an end date entered with
        // a blank start is ignored completely.
        if (!txtData1.getText().equals("  /  /    ")) { // condicao para datas
            if (!Global.testDate(txtData1.getText())) {
                // An invalid date ends ok() before any emission and before fechar(), so the dialog
                // stays open for correction.
                return; // retorna se data nao for valida
            }
            periodo = txtData1.getText();

            if (!txtData2.getText().equals("  /  /    ")) { // condicao para datas
                if (!Global.testDate(txtData2.getText())) {
                    return; // retorna se data nao for valida
                }
                // Both bounds are given, so BETWEEN includes both days; each date is formatted by
                // Util.parseSqlDate for the SGBD reported by acesso.
                sql += " and LP.DT_ABERTURA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(txtData2.getText(), acesso.getSgbd());
                periodo += " - " + txtData2.getText();
            } else {
                // Only the start is given, so the range runs up to the current date, and the label
                // uses Global.getDate() for its end.
                sql += " and LP.DT_ABERTURA BETWEEN " + Util.parseSqlDate(txtData1.getText(), acesso.getSgbd()) + " and " + Util.parseSqlDate(new Date(), acesso.getSgbd());
                periodo += " - " + Global.getDate();
            }
        }

        if (txtModalidadeTipo.getSelectedIndex() > 0) { // condicao para tipo de modalidade, 0 = TODOS
            // Example: a modality whose stored id is 3 appends " and LP.ID_MODALIDADE = 3".
            sql += " and LP.ID_MODALIDADE = " + (Integer) ((Valor) txtModalidadeTipo.getSelectedItem()).getValor();
        }
        if (txtTipoJulgamento.getSelectedIndex() > 0) { // condicao para tipo de julgamento
            // Example: choosing "Global" (index 2, value 1) appends " and LP.TIPO_JULGAMENTO= 1";
            // "Por Item" appends 0.
            sql += " and LP.TIPO_JULGAMENTO= " + (Integer) ((Valor) txtTipoJulgamento.getSelectedItem()).getValor();
        }
        if (chkDispensaJustificativa.isSelected()) {
            // This condition is independent of chkRealizadas, so it combines with either base
            // query.
            sql += " and LP.DISPENSA_JUSTIFICATIVA = 'S'";
        }

        // Reaches RptProcesso only through the constructor used when chkRealizadas is checked; it
        // stays 0 unless Valor is the chosen sort on that path.
        int ordenation = 0;

        if (rdNumero.isSelected()) { // condicao que determina ordenacao pelo numero do oficio
            sql += " order by LP.id_modalidade, LP.numero_oficio"; // ordenado pela modalidade
        } else if (rdProcesso.isSelected()) { // condicao que determina ordenacao pelo processo
            sql += " order by LP.id_modalidade, LP.processo"; // ordenado pela modalidade
        } else if (rdDataAbertura.isSelected()) { // condicao que determina ordenacao pela data de abertura
            sql += " order by LP.id_modalidade, LP.dt_abertura"; // ordenado pela modalidade
        } else if (rdObjeto.isSelected()) { // condicao que determina ordenacao pelo objeto
            sql += " order by LP.id_modalidade, LP.objeto"; // ordenado pela modalidade
        } else if (rdValor.isSelected()) { // condicao que determina ordenacao pelo valor
            // Example: Valor with chkRealizadas checked gives " order by LP.ID_MODALIDADE" and
            // ordenation = 1; with it unchecked, ", LP.vl_licitado" is added and ordenation stays
            // 0. The contract query does not select VL_LICITADO.
            sql += " order by LP.ID_MODALIDADE";  // ordenado pela modalidade
            if (chkRealizadas.isSelected()) { // caso o relatorio seja somente de licitacoes realizadas
                ordenation = 1; // marca 1 para na classe relatorio ordenar as modalidades realizadas
            } else { // caso o relatorio seja de todas as licitacoes
                sql += ", LP.vl_licitado"; //ordena por valor tambem
            }
        } else if (rdDtContrato.isSelected()) { // condicao que determina ordenacao pela data do contrato
            // Both contract sorts refer to the VC alias, which exists only in the contract-join
            // query; chkRealizadasActionPerformed keeps these buttons disabled otherwise.
            sql += " order by LP.ID_MODALIDADE, VC.DT_INICIO, VC.ID_CONTRATO, LP.ID_PROCESSO"; // ordenado pela modalidade
        }
        else if (rdNContrato.isSelected()) { // condicao que determina ordenacao pelo numero do contrato
            sql += " order by LP.ID_MODALIDADE, VC.ID_CONTRATO, VC.DT_INICIO, LP.ID_PROCESSO"; // ordenado pela modalidade
        }

        // Writes the final SQL to standard output on every emission.
        System.out.println(sql);

        RptProcesso rpt;
        // The constructor choice follows the same test as the base-query choice, so each query is
        // paired with the RptProcesso variant built for it.
        if (!chkRealizadas.isSelected()) { // se o relatorio for somente licitacoes realizadas nao precisa deste agrupamento
            rpt = new RptProcesso(acesso, sql, periodo, Integer.valueOf(Util.extrairInteiro(spiAno.getValue())));
        } else {
            rpt = new RptProcesso(acesso, sql, periodo, true, ordenation, Integer.valueOf(Util.extrairInteiro(spiAno.getValue())));
        }

        // Emission exceptions are printed and swallowed, so fechar() below still runs and the
        // dialog closes even if the report failed.
        try {
            rpt.emitir(visualizar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Disposes the dialog after an emission attempt, whether that attempt succeeded or not.
        fechar();
    }
}
