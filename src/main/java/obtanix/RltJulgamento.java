/*
 * Runs a modal dialog where the user picks a bidding process and a print model, then builds the
 * SQL for the list of winning bidders and passes it to a report class. The process comes from
 * Global.processo at construction or from the search dialog opened by buscarProcesso. Both paths
 * go through preencherLabels, which fills the header labels and stores the process and modality
 * ids in fields. ok() combines those fields, the selected model radio and the optional phase radio
 * to pick a query pair and a .jasper template, then runs RptJulgamento, or RptAdjudicacao for
 * Modelo 6. The F5, F6 and F7 hotkeys and the three buttons lead to fechar() or ok(), and ok()
 * refuses to run until a process number is shown.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Esta rotina eh utilizada para emitir a lista dos proponentes vencedores para um determinado processo, fornecendo opcoes de imprimir na ordem de itens ou na ordem de fornecedor, 
 * a data do relatorio, e ainda diversas formatacoes de impressao.
 */
public class RltJulgamento extends HotkeyDialog {

    /**
     * Supplies the connection for the report objects and the database kind that getSgbd() returns
     * when ok() chooses a join syntax.
     */
    private final Acesso acesso;
    /**
     * Connection used by the header lookups in preencherLabels and by the search dialog; ok() asks
     * acesso for the connection again when it builds the report objects.
     */
    private final EddyConnection transacao;
    /**
     * Empty until a process is loaded. preencherLabels sets it even when the process query finds
     * no row, and the search callback resets it to empty on a null result.
     */
    private String id_processo = "";
    /**
     * -1 marks that no modality is loaded. It is concatenated unquoted into every query, and the
     * value 7 together with Global.utilizarPregaoPresencial switches ok() to the negotiation
     * table.
     */
    private int id_modalidade = -1;
    /**
     * Exercise filter for every query in ok(). The constructor or the search callback sets it
     * after preencherLabels has run; preencherLabels does not set it itself. A null search result
     * leaves it unchanged.
     */
    private int exercicioEscolhido = 0;

    public RltJulgamento(Acesso acesso) {
       // A null owner and a true modal flag give a dialog with no parent frame that blocks input
       // to other windows while it is shown.
       super((Frame) null, true);
       this.acesso = acesso;
       this.transacao = acesso.getEddyConexao();
       // initComponents must run first, because the lines below use rdFase1, rdFase2, the labels
       // and rdModelo1, which it creates.
       initComponents();
       // The phase choice starts hidden and only preencherLabels can reveal it. ok() adds a phase
       // filter only while the radio is visible, so by default no phase filter is applied.
       rdFase1.setVisible(false);
       rdFase2.setVisible(false);
       
       if (Global.processo != null) {
            // A process already chosen elsewhere in the program is used directly; its exercise is
            // copied into the field after the labels are filled.
            preencherLabels(Global.processo.getId_processo(),Global.processo.getId_modalidade(),Global.processo.getId_exercicio());
            exercicioEscolhido = Global.processo.getId_exercicio();
     } else {
            // Without a global process, the search dialog opens at once; the labels and ids stay
            // empty until its callback fills them.
            buscarProcesso();
        }
       // initComponents selected rdMarca, which is in the same ButtonGroup. Selecting rdModelo1
       // here clears it and makes Modelo 1 the model chosen when the dialog opens.
       rdModelo1.setSelected(true);
    }
    
    
    /**
     * F7 maps to the same call as the Visualizar button. F6 and the Imprimir button also call
     * ok(), so preview and print share one path.
     */
    @Override
    protected void eventoF7() {
        ok();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // One ButtonGroup holds rdMarca and all nine model radios, so selecting any model
        // deselects the others. ok() depends on this, since its branches test the radios one at a
        // time and expect at most one to be on.
        Group = new ButtonGroup();
        rdMarca = new javax.swing.JRadioButton();
        // A separate group for the two phase radios keeps the phase choice independent of the
        // model choice.
        GroupFase = new ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        labTitulo = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        btnCancelar = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        btnVisualizar = new javax.swing.JButton();
        pnlCorpo = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        txtNProcesso = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtProcesso = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        txtModalidade = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        lblBuscarProcesso = new EddyLinkLabel();
        jPanel3 = new javax.swing.JPanel();
        rdModelo1 = new javax.swing.JRadioButton();
        rdModelo2 = new javax.swing.JRadioButton();
        rdModelo3 = new javax.swing.JRadioButton();
        rdModelo4 = new javax.swing.JRadioButton();
        rdModelo5 = new javax.swing.JRadioButton();
        rdModelo6 = new javax.swing.JRadioButton();
        rdModelo7 = new javax.swing.JRadioButton();
        rdModelo8 = new javax.swing.JRadioButton();
        rdModelo9 = new javax.swing.JRadioButton();
        txtObjeto = new EddydataLabel();
        jLabel7 = new javax.swing.JLabel();
        txtData = new EddyFormattedTextField();
        rdFase1 = new javax.swing.JRadioButton();
        rdFase2 = new javax.swing.JRadioButton();

        // rdMarca joins the model group but is not added to any panel in this method; the
        // constructor replaces its preselection with rdModelo1.
        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // Dispose-on-close matches fechar(), so closing from the window frame and pressing
        // Cancelar both release the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new java.awt.Color(250, 250, 255));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 65));
        labTitulo.setFont(new java.awt.Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("Listagem dos Proponentes Vencedores");

        jLabel2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as op\u00e7\u00f5es para a impress\u00e3o");

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Header layout: title and subtitle stacked on the left, with the printer icon pushed to
        // the right edge.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel2)
                    .add(labTitulo, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(jLabel6)))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new java.awt.Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Cancelar reaches fechar() through btnCancelarActionPerformed, the same target as the F5
        // hotkey.
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        // Imprimir and Visualizar both end in ok(); their labels name the F6 and F7 hotkeys that
        // do the same.
        btnImprimir.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new java.awt.Color(238, 238, 238));
        jSeparator3.setForeground(new java.awt.Color(183, 206, 228));
        btnVisualizar.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The buttons sit in the order Imprimir, Visualizar, Cancelar, with a separator line above
        // them that stretches across the width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(22, 22, 22)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap())
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(14, 14, 14)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(13, 13, 13))
        );
        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new java.awt.Color(250, 250, 255));
        jSeparator1.setBackground(new java.awt.Color(239, 243, 231));
        jSeparator1.setForeground(new java.awt.Color(183, 206, 228));
        jLabel1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setForeground(new java.awt.Color(153, 0, 0));
        jLabel1.setText("Processo:");

        txtNProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setForeground(new java.awt.Color(153, 0, 0));
        jLabel3.setText("N\u00famero:");

        txtProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setForeground(new java.awt.Color(153, 0, 0));
        jLabel4.setText("Modalidade:");

        txtModalidade.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new java.awt.Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        lblBuscarProcesso.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        lblBuscarProcesso.setOpaque(false);
        // Clicking the link reopens the search dialog through buscarProcesso.
        lblBuscarProcesso.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        jPanel3.setBackground(new java.awt.Color(250, 250, 255));
        // The titled "Modelo" panel holds the nine model radios that decide the query and the
        // template in ok().
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Modelo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Bitstream Vera Sans", 1, 11)));
        rdModelo1.setBackground(new java.awt.Color(250, 250, 255));
        // Each model radio is added to Group, which enforces the single selection ok() relies on.
        Group.add(rdModelo1);
        rdModelo1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo1.setText("Modelo 1 - Fornecedor 1");
        rdModelo1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo1.setMargin(new java.awt.Insets(0, 0, 0, 0));

        rdModelo2.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo2);
        rdModelo2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo2.setLabel("Modelo 2 - Item(Nome)");
        rdModelo2.setMargin(new java.awt.Insets(0, 0, 0, 0));

        rdModelo3.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo3);
        rdModelo3.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo3.setText("Modelo 3 - Separado");
        rdModelo3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo3.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo3.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo3ActionPerformed(evt);
            }
        });

        rdModelo4.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo4);
        rdModelo4.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo4.setText("Modelo 4 - RCMS");
        rdModelo4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo4.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo4.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo4ActionPerformed(evt);
            }
        });

        rdModelo5.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo5);
        rdModelo5.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo5.setText("Modelo 5 - Classifica\u00e7\u00e3o");
        rdModelo5.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo5.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo5.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo5ActionPerformed(evt);
            }
        });

        rdModelo6.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo6);
        rdModelo6.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo6.setText("Modelo 6 - Adjudica\u00e7\u00e3o");
        rdModelo6.setToolTipText("Modelo 6 - Fornecedor 2");
        rdModelo6.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo6.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo6.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo6ActionPerformed(evt);
            }
        });

        rdModelo7.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo7);
        rdModelo7.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo7.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo7.setLabel("Modelo 7 - Item(C\u00f3digo)");
        rdModelo7.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo7.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo7ActionPerformed(evt);
            }
        });

        rdModelo8.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo8);
        rdModelo8.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo8.setText("Modelo 8 - Julgamento");
        rdModelo8.setToolTipText("Modelo 1 - Ordem de Itens");
        rdModelo8.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo8.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo8.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo8ActionPerformed(evt);
            }
        });

        rdModelo9.setBackground(new java.awt.Color(250, 250, 255));
        Group.add(rdModelo9);
        rdModelo9.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdModelo9.setText("Modelo 9 - Item(por RCMS)");
        rdModelo9.setToolTipText("Modelo 1 - Ordem de Itens");
        rdModelo9.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdModelo9.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rdModelo9.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rdModelo9ActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Two columns: models 1 to 4 on the left and 6 to 9 on the right, with model 5 alone
        // beneath them. The vertical group pairs 1/6, 2/7, 3/8 and 4/9 on shared baselines.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, rdModelo4, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
                            .add(rdModelo2, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
                            .add(rdModelo3, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, rdModelo1, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(GroupLayout.TRAILING, rdModelo6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, rdModelo7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, rdModelo8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(rdModelo9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(rdModelo5, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                        .add(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdModelo1)
                    .add(rdModelo6))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdModelo2)
                    .add(rdModelo7))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdModelo3)
                    .add(rdModelo8))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdModelo4)
                    .add(rdModelo9))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(rdModelo5))
        );
        // txtObjeto is top-aligned and monospaced. centralizar_form counts its lines by "<br>"
        // separators and may shrink this font.
        txtObjeto.setVerticalAlignment(SwingConstants.TOP);
        txtObjeto.setFont(new java.awt.Font("Monospaced", 0, 12));
        txtObjeto.addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                txtObjetoComponentResized(evt);
            }
        });
        txtObjeto.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                txtObjetoPropertyChange(evt);
            }
        });

        jLabel7.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        jLabel7.setForeground(new java.awt.Color(153, 0, 0));
        jLabel7.setText("Data Imp.:");

        txtData.setForeground(new java.awt.Color(0, 0, 255));
        txtData.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 12));
        // The mask fixes the date as two, two and four digits separated by slashes. Only the
        // Modelo 6 path in ok() reads this text.
        txtData.setMask("##/##/####");
        txtData.setName("");
        rdFase1.setBackground(new java.awt.Color(250, 250, 255));
        GroupFase.add(rdFase1);
        rdFase1.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        // Fase 1 is preselected, so once the phase radios are revealed ok() filters on phase 1
        // unless the user switches.
        rdFase1.setSelected(true);
        rdFase1.setText("Fase 1");
        rdFase1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdFase1.setMargin(new java.awt.Insets(0, 0, 0, 0));

        rdFase2.setBackground(new java.awt.Color(250, 250, 255));
        GroupFase.add(rdFase2);
        rdFase2.setFont(new java.awt.Font("Bitstream Vera Sans", 0, 11));
        rdFase2.setText("Fase 2");
        rdFase2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdFase2.setMargin(new java.awt.Insets(0, 0, 0, 0));

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // Body layout: a separator, the model panel, the date and phase row, then four label/value
        // rows (process, number, modality, object), with the search link right-aligned at the
        // bottom.
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jLabel7)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtData, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(rdFase1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(rdFase2)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabel5)
                            .add(jLabel4)
                            .add(jLabel3)
                            .add(jLabel1))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(txtNProcesso, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                            .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                            .add(txtProcesso, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)
                            .add(txtModalidade, GroupLayout.DEFAULT_SIZE, 308, Short.MAX_VALUE)))
                    .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                        .add(0, 267, Short.MAX_VALUE)
                        .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(txtData, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(rdFase1)
                    .add(rdFase2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(txtNProcesso, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel4)
                    .add(txtModalidade, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtObjeto, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Fixed initial size. A null relative component centers the dialog on the screen, and
        // centralizar_form can resize and recenter it later.
        setSize(new java.awt.Dimension(407, 484));
        setLocationRelativeTo(null);
    }// </editor-fold>

    /**
     * A new choice from the search replaces the loaded process through the callback in
     * buscarProcesso.
     */
    private void lblBuscarProcessoMouseClicked(MouseEvent evt) {
        buscarProcesso();
    }

    private void btnVisualizarActionPerformed(java.awt.event.ActionEvent evt) {
        ok();
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(java.awt.event.ActionEvent evt) {
        ok();
    }

    private void rdModelo3ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdModelo4ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdModelo5ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void txtObjetoComponentResized(ComponentEvent evt) {
    }

    private void txtObjetoPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void rdModelo6ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdModelo7ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdModelo8ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void rdModelo9ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * F5 matches the Cancelar button label and closes the dialog without building any query.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        ok();
    }

    /**
     * Opens DlgBuscaProcesso on the shared connection. The callback is the only way a process
     * picked there reaches this dialog.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao,
                new DlgBuscaProcesso.Callback() {

                    @Override
                    public void acao(DlgBuscaProcesso.Processo processo) {
                        // A null result clears the process, number and modality labels and resets
                        // the ids to their sentinels. The empty number label then makes ok() show
                        // its error instead of building queries. txtObjeto and exercicioEscolhido
                        // keep their previous values.
                        if (processo == null) {
                            txtProcesso.setText("");
                            txtNProcesso.setText("");
                            txtModalidade.setText("");
                            id_processo = "";
                            id_modalidade = -1;
                        } else {
                            // preencherLabels runs before the field is assigned. It receives the
                            // exercise as a parameter, so this order does not change its queries.
                            preencherLabels(processo.getId_processo(),
                                    processo.getId_modalidade(),processo.getId_exercicioEscolhido());
                            exercicioEscolhido=processo.getId_exercicioEscolhido();
                        }
                    }
                });
        // Set before setVisible so the setting is already in place when the dialog is shown.
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Runs two separate lookups on the shared connection, one for the process title and object and
     * one for the modality name. Each has its own try block, so a failure in the first is reported
     * through Util.erro and the second still runs. The parameters shadow the fields of the same
     * name, and only id_processo and id_modalidade are copied into fields here.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        // The process row is matched on process id, modality, the current Global.Orgao and the
        // exercise parameter. The commission join is a left join, so a process without a
        // commission still returns a row.
        String sql = "select processo, objeto, presidente, membro_01, membro_02, \n"
                + "membro_03, NULL AS APLICAR_LEI \n"
                + "from obtanix_processo lp\n"
                + "left join obtanix_comissao lc on lp.id_comissao = lc.id_comissao \n"
                + "where id_processo = " +Util.quotarStr(id_processo) +"\n"
                + "and id_modalidade = " + id_modalidade + " \n"
                +"and lp.id_orgao = " + Util.quotarStr(Global.Orgao.id) + " \n"
                + "and id_exercicio = " + exercicioEscolhido;
        try {
            // Each lookup creates its own statement, and both the statement and the result set are
            // closed once the labels are set.
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
                // The phase radios become visible only when the APLICAR_LEI column equals "S". The
                // null check comes first, so a null column skips the comparison. Nothing here
                // hides them again, so once shown they stay visible for processes picked later.
                if(qry.getString("APLICAR_LEI") != null && qry.getString("APLICAR_LEI").equals("S")){
                    rdFase1.setVisible(true);
                    rdFase2.setVisible(true);
                }
            } else {
                // With no matching row, the title and object are blanked, but the number label and
                // ids below are still set, so ok() will accept this selection.
                txtProcesso.setText("");
                txtObjeto.setText("");
            }
            // The number label is filled from the id whatever the query returned; whether this
            // label is empty is the only check ok() makes before building queries.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            // Errors get a generic message and the method carries on with the modality lookup.
            Util.erro("Falha ao gerar relat\u00f3rio",e);
        }

        // The modality id is an int and is concatenated unquoted. If no row matches, the label is
        // blanked.
        sql = "select nome from obtanix_modalidade where id_modalidade =" + id_modalidade;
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
            Util.erro("Falha ao gerar relat\u00f3rio",e);
        }
    }

    /**
     * Shared by the Cancelar button, the F5 hotkey and the end of the non-adjudicação path in
     * ok().
     */
    private void fechar() {
        dispose();
    }

    /**
     * Returns the largest of three ints, and ties still yield that value. For example, max(5, 5,
     * 3): a > b is false, b > c is true, so 5 is returned through b.
     */
    private int max(int a, int b, int c) {
        if (a > b) {
            if (a > c) {
                return a;
            } else {
                return c;
            }
        }
        if (b > c) {
            return b;
        } else {
            return c;
        }
    }
    /**
     * Resizes the dialog so a long object text fits, then centers it. The height is the sum of the
     * three panels' heights plus 15 pixels per line of txtObjeto, with lines counted by splitting
     * on "<br>". Text without that separator, empty text included, counts as one line.
     */
    public void centralizar_form() {
        int height;
        int width;
        int nr_lines = txtObjeto.getText().split("<br>").length;

        height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + nr_lines * 15;

        // The starting width is the widest of the three panels, taken through max.
        width = max(pnlCorpo.getWidth(), jPanel1.getWidth(), jPanel2.getWidth());

        // Each pass widens by 100 and gives txtObjeto that size so forceResized can rewrap it,
        // then recomputes the height from the new line count. The subtraction affects only the
        // size given to txtObjeto, because the height is overwritten afterwards. Example: panels
        // of 400, 65 and 50 with 6 lines give 605, above 580; if the wider label rewraps to 4
        // lines, the height becomes 575 and the loop ends.
        while (height > 580) {
            width += 100;
            height -= 100;
            txtObjeto.setSize(width, height);
            txtObjeto.forceResized();
            nr_lines = txtObjeto.getText().split("<br>").length;

            height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + nr_lines * 15;

        }

        // Above 800 pixels, the object switches to a 10-point monospaced font, its char size drops
        // by one, it rewraps and the width is capped at 800. The height is not recomputed after
        // this shrink.
        if (width > 800) {
            txtObjeto.setFont(new java.awt.Font("Monospaced", 0, 10));
            txtObjeto.setCharSize(txtObjeto.getCharSize() - 1.0);
            txtObjeto.forceResized();
            width = 800;
        }

        // Ten pixels are added to the computed height before the size is applied.
        setSize(width, height + 10);

        Dimension dimension = getToolkit().getScreenSize();
        // Centers on the screen. For example, a 1280-wide screen and an 800-wide dialog give x =
        // (1280 - 800) / 2 = 240, and the same calculation applies to y.
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        setLocation(x, y);
    }
    // Variables declaration - do not modify
    private javax.swing.ButtonGroup Group;
    /**
     * Holds rdFase1 and rdFase2; its selection matters only while those radios are visible.
     */
    private javax.swing.ButtonGroup GroupFase;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnVisualizar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel labTitulo;
    private EddyLinkLabel lblBuscarProcesso;
    private javax.swing.JPanel pnlCorpo;
    private javax.swing.JRadioButton rdFase1;
    private javax.swing.JRadioButton rdFase2;
    private javax.swing.JRadioButton rdModelo1;
    private javax.swing.JRadioButton rdModelo2;
    private javax.swing.JRadioButton rdModelo3;
    private javax.swing.JRadioButton rdModelo4;
    private javax.swing.JRadioButton rdModelo5;
    private javax.swing.JRadioButton rdModelo6;
    private javax.swing.JRadioButton rdModelo7;
    private javax.swing.JRadioButton rdModelo8;
    private javax.swing.JRadioButton rdModelo9;
    private javax.swing.JRadioButton rdMarca;
    /**
     * Only the Modelo 6 branch of ok() reads this date text.
     */
    private EddyFormattedTextField txtData;
    private javax.swing.JLabel txtModalidade;
    /**
     * If its text is empty, ok() stops with an error message.
     */
    private javax.swing.JLabel txtNProcesso;
    /**
     * Holds the object text, whose "<br>" separators centralizar_form counts as lines.
     */
    private EddydataLabel txtObjeto;
    private javax.swing.JLabel txtProcesso;
    // End of variables declaration
    private void ok() {
        // Nothing is built without a process number, which both the constructor path and the
        // search callback set through preencherLabels.
        if (txtNProcesso.getText().length() == 0) {
            Util.mensagemErro("Selecione um processo licitat\u00f3rio!");
            return;
        }

        // Fourteen slots are handed to the report. Only the first three are filled here, with the
        // process title, the modality name and the formatted number; the rest stay null.
        String[] param_vet = new String[14];


        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();

        String sql = "";
        String and_fase = "";
        // The phase filter is added only when preencherLabels has revealed the phase radios;
        // hidden radios leave and_fase empty even though rdFase1 is preselected. The same fragment
        // is appended to every query below and passed to the report. It refers to the lpi alias,
        // which every query here defines.
        if(rdFase1.isVisible() && rdFase1.isSelected()){
            and_fase = "\nand lpi.fase = 1";
        }else if (rdFase2.isVisible() && rdFase2.isSelected()){
            and_fase = "\nand lpi.fase = 2";
        }
        // Modality 7, marked in the code as pregão presencial, combined with
        // Global.utilizarPregaoPresencial, takes the price from negotiation rows with status 3
        // joined back to their quote. Otherwise the price comes from quote rows with vencedor = 2.
        // Both select lists keep the same columns in the same order: quantity, description,
        // supplier name, supplier id, unit price, item order and classification. lc.marca is
        // appended only for models 3 and 5.
        if (id_modalidade == 7 /*PREGAO PRESENCIAL*/ && Global.utilizarPregaoPresencial) {
            sql = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lpn.valor_unitario, lpi.ordem, lc.classificacao "
                    + (rdModelo3.isSelected() || rdModelo5.isSelected() ? ", lc.marca " : "")
                    + "\nfrom obtanix_pregao_negociacao lpn\n"
                    + "inner join obtanix_processo_item lpi on lpn.id_processo_item = lpi.id_processo_item \n"
                    + "inner join fornecedor f on lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao = f.id_orgao\n"
                    + "inner join obtanix_cotacao lc on (lc.id_processo_item = lpi.id_processo_item and lc.id_fornecedor = lpn.id_fornecedor and lc.id_orgao = lpn.id_orgao)\n"
                    + "where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n"
                    + "and lpi.id_modalidade = " + id_modalidade + "\n"
                    + "and lpi.id_exercicio = " + exercicioEscolhido + "\n"
                    + "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and lpn.status = 3 "+and_fase;
        } else {

            sql = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lc.vl_unitario, lpi.ordem, lc.classificacao "
                    + (rdModelo3.isSelected() || rdModelo5.isSelected() ? ", lc.marca " : "")
                    + "\nfrom obtanix_cotacao lc ";
            // SQL Server gets plain chained joins, each with its own ON. Other databases get a
            // nested join whose two ON clauses close the inner and outer joins in reverse order.
            // The join keys are the same in both forms: the item by id_processo_item, and the
            // supplier by id_fornecedor and id_orgao.
            if (acesso.getSgbd().equals("sqlserver")) {
            
                sql += "INNER JOIN fornecedor f ON f.id_fornecedor = lc.id_fornecedor and lc.id_orgao = f.id_orgao \n"+
                       "INNER JOIN obtanix_processo_item lpi  ON lpi.id_processo_item  = lc.id_processo_item";
            } else {
            
                sql += "\ninner join obtanix_processo_item lpi inner join fornecedor f on \n"
                    + "lc.id_processo_item = lpi.id_processo_item on \n"
                    + "(lc.id_fornecedor = f.id_fornecedor and lc.id_orgao = f.id_orgao)";
            }

            // The where clause filters on lc columns and is appended after either join form; the
            // ORDER BY the model branches add must come after it.
            sql += "\nwhere lc.id_processo = " + Util.quotarStr(id_processo) + "\n"
                    + "and lc.id_modalidade = " + id_modalidade + "\n"
                    + "and lc.id_exercicio = " + exercicioEscolhido + "\n"
                    + "and lc.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and vencedor = 2 "+and_fase;
        }
        // sql2 lists items of the process that have no quote with a non-null, nonzero vl_unitario.
        // The subquery and the outer filter repeat the same process, modality, exercise and
        // organization keys. Models 4 and 9 replace it; all other models keep it as written here.
        String sql2 = "select lpi.quantidade, lpi.descricao, lpi.ordem from obtanix_processo_item lpi where \n"
                + "lpi.id_processo_item not in (select id_processo_item from obtanix_cotacao lc \n"
                + "where id_processo = " + Util.quotarStr(id_processo) + "\n"
                + "and id_modalidade = " + id_modalidade + "\n"
                + "and id_exercicio = " + exercicioEscolhido + "\n"
                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and vl_unitario IS NOT NULL \n"
                + "and vl_unitario<>0)\n"
                + "and id_processo = " + Util.quotarStr(id_processo) + "\n"
                + "and id_modalidade = " + id_modalidade + "\n"
                + "and id_exercicio = " + exercicioEscolhido + "\n"
                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id)+ and_fase;
        // Default template, kept by models 1 and 8, which also share the same supplier-then-item
        // ordering.
        String relatorio = "/rpt/julgamento_.jasper";
        // Most branches only append an ORDER BY to the base query and may switch the template.
        // Models 4, 9 and 5 replace the query text entirely.
        if (rdModelo1.isSelected()) {
            sql += " order by f.nome,lpi.ordem";
        } else if (rdModelo2.isSelected()) {
            // Models 2 and 7 ignore the supplier and order only by item position, using
            // julgamento2.
            sql += " order by lpi.ordem";
            relatorio = "/rpt/julgamento2.jasper";
        } else if (rdModelo8.isSelected()) {
            sql += " order by f.nome,lpi.ordem";
        } else if (rdModelo7.isSelected()) {
            sql += " order by lpi.ordem";
            relatorio = "/rpt/julgamento2.jasper";
        } else if (rdModelo3.isSelected()) {
            // Model 3 orders by supplier like model 1 but uses its own template, and its select
            // list carries lc.marca.
            sql += " order by f.nome,lpi.ordem";
            relatorio = "/rpt/julgamento3.jasper";
        } else if (rdModelo4.isSelected() || rdModelo9.isSelected()) {
            if (id_modalidade == 7 /*PREGAO PRESENCIAL*/ && Global.utilizarPregaoPresencial) {
                sql = "select lmr.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lpn.valor_unitario, lpi.ordem, lmr.id_rcms, d.nome \n"
                        + "from obtanix_pregao_negociacao lpn\n"
                        + "inner join obtanix_processo_item lpi on lpn.id_processo_item = lpi.id_processo_item \n"
                        + "inner join fornecedor f on lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao = f.id_orgao\n"
                        + "inner join obtanix_cotacao lc on (lc.id_processo_item = lpi.id_processo_item and lc.id_fornecedor = lpn.id_fornecedor and lc.id_orgao = lpn.id_orgao)\n"
                        + " INNER JOIN obtanix_memorial_rcms lmr ON lpi.id_processo_item = lmr.id_processo_item \n"
                        + " LEFT join RCMS r on lmr.id_rcms=r.id_rcms and r.id_orgao=lc.id_orgao and r.id_exercicio=lc.id_exercicio\n"
                        + " LEFT JOIN ESTOQUE_DESTINO d on r.id_destino=d.id_destino\n"
                        + "where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n"
                        + "and lpi.id_modalidade = " + id_modalidade + "\n"
                        + "and lpi.id_exercicio = " + exercicioEscolhido + "\n"
                        + "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and lpn.status = 3 "+and_fase;
            } else {
                sql = "select lmr.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lc.vl_unitario, lpi.ordem, lmr.id_rcms, d.nome  \n"
                        + " FROM obtanix_cotacao lc \n"
                        + " INNER JOIN obtanix_processo_item lpi ON lc.id_processo_item=lpi.id_processo_item\n"
                        + " INNER JOIN fornecedor f ON (lc.id_fornecedor = f.id_fornecedor and lc.id_orgao=f.id_orgao)\n"
                        + " INNER JOIN obtanix_memorial_rcms lmr ON lpi.id_processo_item = lmr.id_processo_item \n"
                        + " LEFT join RCMS r on lmr.id_rcms=r.id_rcms and r.id_orgao=lc.id_orgao and r.id_exercicio=lc.id_exercicio\n"
                        + " LEFT JOIN ESTOQUE_DESTINO d on r.id_destino=d.id_destino\n"
                        + "where lc.id_processo=" + Util.quotarStr(id_processo) + "\n"
                        + "and lc.id_modalidade=" + id_modalidade + "\n"
                        + "and lc.id_exercicio=" + exercicioEscolhido + "\n"
                        + "and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and vencedor = 2"+and_fase;
            }
             // The unpriced-items query is rebuilt with the same memorial join, so its quantities
             // also come from memorial rows rather than from the item.
             sql2 = "select lmr.quantidade, lpi.descricao, lpi.ordem \n"
                    + "from obtanix_processo_item lpi \n"
                    + "inner join obtanix_memorial_rcms lmr on lpi.id_processo_item = lmr.id_processo_item where \n"
                    + "lpi.id_processo_item not in (select id_processo_item from obtanix_cotacao lc \n"
                    + "where id_processo=" + Util.quotarStr(id_processo) + "\n"
                    + "and id_modalidade=" + id_modalidade + "\n"
                    + "and id_exercicio=" + exercicioEscolhido + "\n"
                    + "and id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "and vl_unitario IS NOT NULL \n"
                    + "and vl_unitario<>0)\n"
                    + "and id_processo=" + Util.quotarStr(id_processo) + "\n"
                    + "and id_modalidade=" + id_modalidade + "\n"
                    + "and id_exercicio=" + exercicioEscolhido + "\n"
                    + "and id_orgao=" + Util.quotarStr(Global.Orgao.id)+and_fase;
            // Model 4 groups by supplier, then RCMS, then description, and uses julgamento4. Model
            // 9 puts description before RCMS and uses julgamento6. sql2 has no supplier column, so
            // its ordering starts one key later.
            if(rdModelo4.isSelected()){
             relatorio = "/rpt/julgamento4.jasper";
             sql += "\norder by f.nome, lmr.id_rcms,lpi.descricao";
             sql2 += "\norder by lmr.id_rcms, lpi.descricao";
            }else if(rdModelo9.isSelected()){
             relatorio = "/rpt/julgamento6.jasper";
             sql += "\norder by f.nome, lpi.descricao, lmr.id_rcms";
             sql2 += "\norder by lpi.descricao, lmr.id_rcms";
            }
        } else if (rdModelo5.isSelected()) {
            if (id_modalidade == 7 /*PREGAO PRESENCIAL*/ && Global.utilizarPregaoPresencial) {
                sql = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lpn.valor_unitario, lpi.ordem, lc.classificacao "
                        + (rdModelo3.isSelected() || rdModelo5.isSelected() ? ", lc.marca " : "")
                        + "\nfrom obtanix_pregao_negociacao lpn\n"
                        + "inner join obtanix_processo_item lpi on lpn.id_processo_item = lpi.id_processo_item \n"
                        + "inner join fornecedor f on lpn.id_fornecedor = f.id_fornecedor and lpn.id_orgao = f.id_orgao\n"
                        + "inner join obtanix_cotacao lc on (lc.id_processo_item = lpi.id_processo_item and lc.id_fornecedor = lpn.id_fornecedor and lc.id_orgao = lpn.id_orgao)\n"
                        + "where lpi.id_processo = " + Util.quotarStr(id_processo) + "\n"
                        + "and lpi.id_modalidade = " + id_modalidade + "\n"
                        + "and lpi.id_exercicio = " + exercicioEscolhido + "\n"
                        + "and lpi.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and lpn.status = 3 "+and_fase;

                // The ordering depends on Global.configuracao[17]. When it equals "1", rows follow
                // lc.classificacao. Otherwise they follow item order and then ascending unit
                // price, so quotes of 12.50 and 10.00 on the same item print 10.00 first. A null
                // entry takes the second ordering.
                if (Global.configuracao[17] != null && Global.configuracao[17].equals("1")) {
                    sql += "\n order by lc.classificacao";
                } else {
                    sql += "\n order by lpi.ordem, lpn.valor_unitario ";
                }
            } else {
                sql = "select lpi.quantidade, lpi.descricao, f.nome, lc.id_fornecedor, lc.vl_unitario, lpi.ordem , lc.classificacao, lc.marca \n"
                        + "from obtanix_cotacao lc ";

                if (acesso.getSgbd().equals("sqlserver")) {
                
                    sql += "INNER JOIN fornecedor f ON f.id_fornecedor = lc.id_fornecedor and lc.id_orgao = f.id_orgao \n"+
                           "INNER JOIN obtanix_processo_item lpi  ON lpi.id_processo_item  = lc.id_processo_item";
                } else {
                
                    sql += "\ninner join obtanix_processo_item lpi inner join fornecedor f on \n"
                        + "lc.id_processo_item=lpi.id_processo_item on \n"
                        + "(lc.id_fornecedor = f.id_fornecedor and lc.id_orgao=f.id_orgao)";
                }

                // Outside the pregão path, model 5 filters on lc.vl_unitario > 0.0 instead of
                // vencedor = 2, so every quote with a positive price is listed.
                sql += "\nwhere lc.id_processo=" + Util.quotarStr(id_processo) + "\n"
                        + "and lc.id_modalidade=" + id_modalidade + "\n"
                        + "and lc.id_exercicio=" + exercicioEscolhido + "\n"
                        + "and lc.id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                        + "and lc.vl_unitario > 0.0"+and_fase;

                if (Global.configuracao[17] != null && Global.configuracao[17].equals("1")) {
                    sql += "\n order by lc.classificacao";
                } else {
                    sql += "\n order by lpi.ordem, lc.vl_unitario ";
                }
            }
            relatorio = "/rpt/julgamento5.jasper";

        }

        // RptAdjudicacao receives the process keys, the header values, the typed date and the
        // phase fragment rather than the sql strings. Errors from emitir(true) are reported
        // through Util.erro, and this dialog stays open on this path.
        if (rdModelo6.isSelected()) {
            sql += "\norder by f.nome, lpi.ordem";
            String data = txtData.getText();
            RptAdjudicacao rpt = new RptAdjudicacao(acesso.getEddyConexao(), true,
                    id_processo, id_modalidade, param_vet, data,exercicioEscolhido);
            // The phase fragment is passed separately as well, because this report builds its own
            // queries from the keys.
            rpt.setAnd_fase(and_fase);
            try {
                rpt.emitir(true);
            } catch (Exception ex) {
                Util.erro("Falha ao gerar relat\u00f3rio",ex);
            }
        } else {
            // All other models hand both queries, the header values, the chosen template and the
            // keys to RptJulgamento. After exibirRelatorio returns, this dialog closes.
            RptJulgamento rpt = new RptJulgamento(acesso.getEddyConexao(), true, sql, sql2,
                    param_vet, relatorio, id_processo, id_modalidade, rdModelo5.isSelected(), exercicioEscolhido);
            // The phase fragment is already embedded in sql and sql2 and is also handed to the
            // report on its own.
            rpt.setAnd_fase(and_fase);
            rpt.exibirRelatorio();
           
            fechar();
        }
    }
}
