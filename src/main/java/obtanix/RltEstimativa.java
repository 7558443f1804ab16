/*
 * Shows a dialog that identifies one process (its text, masked number, modalidade and objeto) and
 * lets the user pick a sort order before issuing the estimates report, either through Visualizar
 * or through Imprimir. The constructor builds the Swing layout, then takes the process from
 * Global.processo or, when that is null, from the DlgBuscaProcesso callback; both paths fill the
 * labels through preencherLabels, which queries obtanix_processo and obtanix_modalidade and stores
 * id_processo and id_modalidade. ok later combines those fields with exercicioEscolhido and
 * Global.Orgao.id to build the item query, appends the ORDER BY key of the selected radio button,
 * and hands the SQL, three label texts and a sort code to RptEstimativa. centralizar_form sizes
 * the dialog from the line count of the objeto text and centers it on screen. The F5, F6 and F7
 * keys repeat the Cancelar, Imprimir and Visualizar buttons.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog built on HotkeyDialog, whose eventoF5, eventoF6 and eventoF7 hooks are overridden below
 * so the function keys act like the three buttons.
 */
public class RltEstimativa extends HotkeyDialog {

    /**
     * F7 passes true to ok, the same call btnVisualizar makes.
     */
    @Override
    protected void eventoF7(){ ok(true);}

    /**
     * Builds three regions of the content pane: a header in NORTH, the process labels and sort
     * options in CENTER, and the button bar in SOUTH, then packs the dialog.
     */
    private void initComponents() {
        // Group and rdMarca are never added to any panel, so that button is never shown. The
        // ordering choices all belong to buttonGroup1 instead.
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        buttonGroup1 = new ButtonGroup();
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
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtNProcesso = new JLabel();
        jLabel3 = new JLabel();
        txtProcesso = new JLabel();
        jLabel4 = new JLabel();
        txtModalidade = new JLabel();
        txtIdModalidade = new JLabel();
        jLabel5 = new JLabel();
        jPanel5 = new JPanel();
        rdCodigo = new JRadioButton();
        rdMaterial = new JRadioButton();
        rdQuantidade = new JRadioButton();
        rdMedia = new JRadioButton();
        rdMemorial = new JRadioButton();
        jSeparator2 = new JSeparator();
        txtObjeto = new EddydataLabel();

        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // Closing the window disposes the dialog, the same end result as fechar.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("Impressão das Estimativas");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The stretchable 156 pixel gap pushes the printer icon to the right edge as the header
        // widens.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(labTitulo)
                .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 156, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel6)
                .add(jPanel1Layout.createSequentialGroup()
                .add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        // jPanel2 holds the button bar; its actual height after pack is one of the three panel
        // heights that centralizar_form sums.
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button forwards to a handler that calls fechar or ok, matching the F5, F6 and F7
        // hooks.
        btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelar(evt);
            }
        });

        btnImprimir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {

            @Override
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

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                .add(12, 12, 12)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
                .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE))));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(13, 13, 13)));

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(249, 250, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setForeground(new Color(153, 0, 0));
        jLabel1.setText("Processo:");

        txtNProcesso.setFont(new Font("Bitstream Vera Sans", 0, 12));

        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setForeground(new Color(153, 0, 0));
        jLabel3.setText("Número:");

        txtProcesso.setFont(new Font("Bitstream Vera Sans", 0, 12));

        jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setForeground(new Color(153, 0, 0));
        jLabel4.setText("Modalidade:");

        txtModalidade.setFont(new Font("Bitstream Vera Sans", 0, 12));

        txtIdModalidade.setFont(new Font("Bitstream Vera Sans", 0, 12));
        // The constructor hides this label right after the layout is built and sized.
        txtIdModalidade.setText("m");

        jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        jPanel5.setBackground(new Color(249, 250, 255));
        // The five buttons added to buttonGroup1 below exclude each other; ok checks which one is
        // selected to choose the ORDER BY key.
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Ordenação", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

        rdCodigo.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(rdCodigo);
        rdCodigo.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdCodigo.setText("Código");
        rdCodigo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdCodigo.setHorizontalAlignment(SwingConstants.CENTER);
        rdCodigo.setMargin(new Insets(0, 0, 0, 0));

        rdMaterial.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(rdMaterial);
        rdMaterial.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdMaterial.setText("Material");
        rdMaterial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMaterial.setHorizontalAlignment(SwingConstants.CENTER);
        rdMaterial.setMargin(new Insets(0, 0, 0, 0));

        rdQuantidade.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(rdQuantidade);
        rdQuantidade.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdQuantidade.setText("Quantidade");
        rdQuantidade.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdQuantidade.setHorizontalAlignment(SwingConstants.CENTER);
        rdQuantidade.setMargin(new Insets(0, 0, 0, 0));

        rdMedia.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(rdMedia);
        rdMedia.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdMedia.setText("Média");
        rdMedia.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMedia.setHorizontalAlignment(SwingConstants.CENTER);
        rdMedia.setMargin(new Insets(0, 0, 0, 0));

        rdMemorial.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(rdMemorial);
        rdMemorial.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdMemorial.setText("Memorial");
        rdMemorial.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMemorial.setHorizontalAlignment(SwingConstants.CENTER);
        rdMemorial.setMargin(new Insets(0, 0, 0, 0));

        rdMemorial.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rdMemorialActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Left to right the row reads Código, Material, Memorial, a fixed 25 pixel gap,
        // Quantidade, Média.
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .add(rdCodigo, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdMaterial, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdMemorial, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                .add(25, 25, 25)
                .add(rdQuantidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rdMedia, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)));
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(rdCodigo)
                .add(rdQuantidade)
                .add(rdMedia)
                .add(rdMaterial)
                .add(rdMemorial))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));

        // Top alignment keeps the objeto text starting at the top of its cell when the label is
        // taller than the text.
        txtObjeto.setVerticalAlignment(SwingConstants.TOP);
        txtObjeto.setFont(new Font("Monospaced", 0, 12));
        txtObjeto.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                txtObjetoComponentResized(evt);
            }
        });
        txtObjeto.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                txtObjetoPropertyChange(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(jLabel5)
                .add(jLabel4)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(txtIdModalidade)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3))
                .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(txtNProcesso)
                .add(txtModalidade)
                .add(txtProcesso))
                .addPreferredGap(LayoutStyle.RELATED, 339, Short.MAX_VALUE))
                .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)))
                .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap()));
        // The objeto row starts from a preferred height of 47 and can grow, so a longer objeto
        // makes pnlCorpo taller.
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED))
                .add(GroupLayout.LEADING, pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)))
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(txtProcesso))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel3)
                .add(txtNProcesso)
                .add(txtIdModalidade))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel4)
                .add(txtModalidade))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel5)
                .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE))
                .add(23, 23, 23)
                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // centralizar_form reads the panels' current widths and heights, which only hold real
        // values once pack has laid them out, so the constructor calls it after this method
        // returns.
        pack();

    }

    /**
     * Visualizar passes true to ok, while Imprimir below passes false; both then close the dialog
     * once the report has been issued.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    /**
     * Cancelar only disposes the dialog; nothing is queried or issued.
     */
    private void cancelar(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    private void txtObjetoComponentResized(ComponentEvent evt) {
    }

    private void txtObjetoPropertyChange(PropertyChangeEvent evt) {
    }

    private void rdMemorialActionPerformed(ActionEvent evt) {
    }

    /**
     * F5 disposes the dialog just like btnCancelar.
     */
    @Override
    protected void eventoF5(){ fechar();}

    /**
     * F6 passes false to ok, the same call btnImprimir makes.
     */
    @Override
    protected void eventoF6(){ ok(false);}
    private ButtonGroup Group;
    private JButton btnCancelar;
    private JButton btnVisualizar;
    private JButton btnImprimir;
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton rdCodigo;
    private JRadioButton rdMaterial;
    private JRadioButton rdMedia;
    private JRadioButton rdMemorial;
    private JRadioButton rdMarca;
    private JRadioButton rdQuantidade;
    private JLabel txtIdModalidade;
    private JLabel txtModalidade;
    private JLabel txtNProcesso;
    private EddydataLabel txtObjeto;
    private JLabel txtProcesso;
    /**
     * transacao is taken from acesso once in the constructor and serves every query here as well
     * as DlgBuscaProcesso; acesso itself is handed on to RptEstimativa.
     */
    private Acesso acesso;
    private EddyConnection transacao;
    /**
     * id_processo and id_modalidade are written by preencherLabels and reset to "" and -1 when the
     * search dialog returns no process; ok builds its WHERE clause from them.
     */
    private String id_processo = "";
    private int id_modalidade = -1;
    /**
     * Set by the constructor or by the search callback, never by preencherLabels; it stays 0 until
     * one of them runs.
     */
    private int exercicioEscolhido = 0;
    /**
     * Filled by ok with, in order, the processo text, the modalidade name and the masked process
     * number.
     */
    private String[] param_vet = new String[3];

    /**
     * Order matters here: the layout must exist and be packed before the first centralizar_form,
     * and the labels must be filled before the second one can fit the dialog to the objeto text.
     */
    public RltEstimativa(Acesso acesso) {
        super((Frame) null, true);
        this.acesso = acesso;
        transacao = acesso.getEddyConexao();

        initComponents();
        // Sizes the packed dialog before any process text has been loaded.
        centralizar_form();
        txtIdModalidade.setVisible(false);

        // A process already held in Global.processo is reused without asking; otherwise the search
        // dialog is opened.
        if (Global.processo != null) {
            preencherLabels(Global.processo.getId_processo(),
                    Global.processo.getId_modalidade(),
                    Global.processo.getId_exercicioEscolhido());
            exercicioEscolhido = Global.processo.getId_exercicioEscolhido();
        } else {
            buscarProcesso();
        }

        // Material is the default sort, so a sort key is selected from the start.
        rdMaterial.setSelected(true);
        // Re-fits and re-centers the dialog around the objeto text that preencherLabels may just
        // have loaded.
        centralizar_form();
    }

    /**
     * Opens DlgBuscaProcesso on the shared connection and handles its answer in the callback: a
     * null process clears the labels and resets the ids, any other process goes through
     * preencherLabels.
     */
    private void buscarProcesso() {

        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao, new DlgBuscaProcesso.Callback() {
            @Override
            public void acao(DlgBuscaProcesso.Processo processo) {
                // In this branch txtObjeto and exercicioEscolhido keep their previous values; the
                // emptied txtNProcesso is what makes ok refuse to run.
                if (processo == null) {
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");

                    id_processo = "";
                    id_modalidade = -1;

                } else {
                    preencherLabels(processo.getId_processo(), processo.getId_modalidade(), processo.getId_exercicioEscolhido());
                    // preencherLabels does not store the exercise, so the callback keeps it here
                    // for ok.
                    RltEstimativa.this.exercicioEscolhido = processo.getId_exercicioEscolhido();
                }
            }
        });

        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Runs two independent queries, one for the processo text and objeto filtered by process,
     * modalidade, Global.Orgao.id and exercise, and one for the modalidade name; a failure in
     * either is printed and does not stop the other.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        // Processo
        String sql = "select processo, objeto from obtanix_processo "
                + "where id_processo=" + Util.quotarStr(id_processo) + " and id_modalidade = " + id_modalidade
                + " and id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and id_exercicio=" + exercicioEscolhido;

        // String keys go through Util.quotarStr, while the numeric keys are concatenated as they
        // are.
        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            // With no matching row the two labels are blanked, but the number label and the ids
            // below are still set, so ok can run with an empty processo text.
            if (qry.next()) {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
            } else {
                txtProcesso.setText("");
                txtObjeto.setText("");
            }
            // The number label is formatted through the ####/#### mask; ok treats a non-empty
            // txtNProcesso as proof that a process was chosen.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));

            // These fields only change when the query succeeds; an exception keeps the previous
            // ids.
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;

            // Under JDBC, closing the statement also closes its ResultSet, so the following close
            // has no further effect.
            qry.getStatement().close();
            qry.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Modalidade
        sql = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;
        // Runs even when the first query failed and is keyed only on id_modalidade, so the name is
        // found for -1 only if such a row exists.
        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            if (qry.next()) {
                txtModalidade.setText(qry.getString(1));
            } else {
                txtModalidade.setText("");
            }

            qry.getStatement().close();
            qry.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by Cancelar, by F5 and at the end of ok.
     */
    private void fechar() {
        dispose();
    }

    /**
     * Returns the largest of three ints; ties fall through to a later argument of equal value. For
     * example max(300, 450, 420) fails a > b, passes b > c and returns 450.
     */
    private int max(int a, int b, int c) {
        if (a > b) {
            if (a > c) {
                return a;
            }
            return c;
        }
        if (b > c) {
            return b;
        }
        return c;
    }

    // Ajusta o tamanho do formulário conforme as linhas do objeto e centraliza na tela
    public void centralizar_form() {
        // Counts the <br> separated lines of the objeto text; "a<br>b<br>c" gives 3, and a text
        // without <br> counts as one line.
        int nr_lines = txtObjeto.getText().split("<br>").length;
        // Each line adds 15 pixels to the summed panel heights; with panels of 200, 65 and 50 and
        // 10 lines the height is 315 + 150 = 465, not above 560, so the loop below is skipped,
        // while 25 lines give 690 and enter it.
        int height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + (nr_lines * 15);
        // Starts from the widest of the three panels, so the dialog is never narrower than any of
        // them at this point.
        int width = max(pnlCorpo.getWidth(), jPanel1.getWidth(), jPanel2.getWidth());

        // Each pass trades 100 pixels of height for 100 pixels of width, re-wraps txtObjeto, and
        // recomputes the height from the new line count. The loop stops once the recomputed
        // height is 560 or less, or once the width has passed the 800 pixel cap applied below.
        while (height > 560 && width <= 800) {
            width = width + 100;
            height = height - 100;
            txtObjeto.setSize(width, height);
            txtObjeto.forceResized();
            nr_lines = txtObjeto.getText().split("<br>").length;
            height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + (nr_lines * 15);
        }

        // Past the cap the font drops to 10 point Monospaced and the char size goes down by one
        // before the width is clamped, so a width of 900 after the loop still ends as an 800 pixel
        // dialog; height keeps its last computed value and is not recomputed for the smaller font.
        if (width > 800) {
            txtObjeto.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
            txtObjeto.setCharSize(txtObjeto.getCharSize() - 1);
            txtObjeto.forceResized();
            width = 800;
        }

        // The dialog gets 30 pixels beyond the summed height.
        setSize(width, height + 30);

        Dimension dimension = getToolkit().getScreenSize();
        // Centers by halving the free space on each axis; on a 1366 pixel wide screen an 800 pixel
        // dialog gets x = (1366 - 800) / 2 = 283.
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;

        this.setLocation(x, y);
    }

    /**
     * Validates that a process was chosen, builds the item query with its ORDER BY, passes it to
     * RptEstimativa with visualizar (true from Visualizar and F7, false from Imprimir and F6),
     * then closes the dialog.
     */
    private void ok(Boolean visualizar) {
        // An empty number label means no process was loaded or the search was cleared; the message
        // is shown and the dialog stays open.
        if (txtNProcesso.getText().length() == 0) {
            Util.mensagemErro("Selecione um processo licitatório!");
            return;
        }
        // The labels are read as displayed, so a process with no matching row sends an empty
        // processo text.
        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();

        // The left join keeps items that have no estimate row; ISNULL turns their price and
        // estimate id into 0. An item with several obtanix_estimativa rows appears once per row.
        // The id_exercicio and id_orgao filters must match the ones used in preencherLabels, so
        // the report covers the same process shown in the labels.
        String sql = "" +
"select lpi.unidade, lpi.descricao, lpi.quantidade, lpi.id_processo_item, \n" +
"ISNULL(le.preco_unitario, 0) AS preco_unitario, \n" +
"ISNULL(le.id_estimativa, 0) AS id_estimativa, lp.vl_estimado \n" +
"FROM obtanix_processo_item lpi \n" +
"inner join obtanix_processo lp on lp.id_processo = lpi.id_processo \n" +
"and lp.id_modalidade = lpi.id_modalidade \n" +
"and lp.id_orgao = lpi.id_orgao and lp.id_exercicio = lpi.id_exercicio \n" +
"left join obtanix_estimativa le on lpi.id_processo_item = le.id_processo_item\n" +
"where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n" +
"and lpi.id_modalidade = " + id_modalidade + "\n" +
"and lpi.id_exercicio = " + exercicioEscolhido + "\n" +
"and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
"order by";

        // The SQL so far ends with "order by", so one of the branches below must add a key;
        // buttonGroup1 lets at most one be selected and the constructor selects Material first.
        if (rdCodigo.isSelected()) {
            sql += " lpi.id_material, lpi.descricao, le.id_estimativa";
        }
        if (rdMaterial.isSelected()) {
            sql += " lpi.descricao, le.id_estimativa";
        }
        // Memorial sorts by lpi.ordem alone, with no tie-breaker.
        if (rdMemorial.isSelected()) {
            sql += " lpi.ordem";
        }

        // When Quantidade or Média is chosen, the query sorts by select-list position 3
        // (lpi.quantidade) or 4, and ordenation is set to 3 or 4. For the other three choices ordenation
        // stays 0. RptEstimativa receives this value, so the numbers must stay in step with
        // whatever that report expects.
        int ordenation = 0;
        if (rdQuantidade.isSelected()) {
            ordenation = 3;
            sql += " 3";
        } else if (rdMedia.isSelected()) {
            ordenation = 4;
            sql += " 4";
        }

        // The report receives the finished SQL text, not the ids, so any change to the select list
        // or its column order reaches RptEstimativa directly.
        RptEstimativa rpt = new RptEstimativa(acesso, sql, param_vet, ordenation);
        // The full query is written to standard output on each run.
        System.out.println("SQL " + sql);
        // An exception while issuing is only printed; the dialog is disposed below either way.
        try {
            rpt.emitir(visualizar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fechar();
    }
}
