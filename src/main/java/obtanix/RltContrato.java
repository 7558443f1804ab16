/*
 * Shows a modal form for choosing a contract report, builds a SQL query string from the chosen
 * options, hands it to one of four report classes and then disposes itself. The constructor
 * creates the widgets, sizes and centres the dialog, fills the modality combo from
 * obtanix_modalidade and sets the exercise spinner from Global.exercicio. Three report-type radio
 * buttons (Simplificado 1, Simplificado 2, Modelo III) switch which filters and ordering options
 * are enabled; with none of them selected, the general report runs. The F5, F6 and F7 keys and the
 * three buttons all lead to fechar or to ok. ok validates the date fields, adds filters and an
 * ORDER BY clause, passes the query and a period caption to the report's emitir, and then closes
 * the dialog.
 */
package obtanix;

import componente.Acesso;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Controls shared across methods are fields because the three report-type handlers change their
 * enabled state and ok reads their values. The dialog keeps no other state between calls, apart
 * from the Acesso passed to the constructor.
 */
public class RltContrato extends HotkeyDialog {

    /**
     * Body panel in the centre region. From top to bottom it holds the exercise and period row,
     * the report-type row, the file panel, the modality combo and the ordering panel.
     */
    private JPanel pnlCorpo;
    private JSeparator jSeparator1;
    private JPanel jPanel3;
    /**
     * The ordering radio buttons all belong to Group, so exactly one is selected at a time. ok
     * maps the selected one to column positions in an ORDER BY clause, and each report type uses
     * its own mapping.
     */
    private JRadioButton rdNumero;
    private JRadioButton rdProcesso;
    private JRadioButton rdDataAssinatura;
    private JRadioButton rdObjeto;
    private JRadioButton rdValor;
    private JRadioButton rdFornecedor;
    /**
     * The text-file panel. Its label, path field, chooser link and format buttons are disabled one
     * by one in initComponents, because disabling a Swing JPanel does not disable its children.
     * Only the Simplificado 1 handler enables them.
     */
    private JPanel jPanel5;
    private JLabel lbDiretorio;
    /**
     * Directory path passed unchanged to RptContratoExtrato. It is filled by the chooser link or
     * by typing, and stays empty if neither happens.
     */
    private JTextField txtCaminho;
    public EddyLinkLabel lbFileChooser;
    /**
     * rbTxt and rbRtf share buttonGroup2. With rbRtf preselected, one of the two is always
     * selected.
     */
    private JRadioButton rbTxt;
    private JRadioButton rbRtf;
    /**
     * Ordering group. It also holds rdMarca, so selecting any visible ordering button deselects
     * rdMarca, and the reverse.
     */
    private  ButtonGroup Group;
    private JRadioButton rdMarca;
    /**
     * buttonGroup1 holds the three report types and starts with none selected. That initial state
     * is the only one in which ok runs the general report.
     */
    private  ButtonGroup buttonGroup1;
    private  ButtonGroup buttonGroup2;
    
    /**
     * Hotkey counterpart of the button labeled F7 - Visualizar. Both call ok(true), and the flag
     * goes on to the chosen report's emitir.
     */
    protected void eventoF7() {
        this.ok(true);
    }
    
    /**
     * Builds every widget, attaches the listeners and lays out three BorderLayout regions: a
     * header (NORTH), a button bar (SOUTH) and the body (CENTER). It ends with pack. It must run
     * before anything else in the constructor touches a field, because all the fields are created
     * here. The size set by pack is replaced afterwards by centralizar_form.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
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
        jPanel3 = new JPanel();
        rdNumero = new JRadioButton();
        rdProcesso = new JRadioButton();
        rdDataAssinatura = new JRadioButton();
        rdObjeto = new JRadioButton();
        rdValor = new JRadioButton();
        rdFornecedor = new JRadioButton();
        rdDataInicio = new JRadioButton();
        rdDataTermino = new JRadioButton();
        rdAditivo = new JRadioButton();
        jLabel8 = new JLabel();
        txtModalidadeTipo = new JComboBox<Valor>();
        jLabel1 = new JLabel();
        txtData1 = new EddyFormattedTextField();
        jLabel7 = new JLabel();
        txtData2 = new EddyFormattedTextField();
        jbVencimento = new JCheckBox();
        jPanel5 = new JPanel();
        lbDiretorio = new JLabel();
        txtCaminho = new JTextField();
        lbFileChooser = new EddyLinkLabel();
        rbTxt = new JRadioButton();
        rbRtf = new JRadioButton();
        jbSimplificado = new JRadioButton();
        jbSimplificado2 = new JRadioButton();
        jLabel9 = new JLabel();
        jLabel3 = new JLabel();
        jbModelo3 = new JRadioButton();
        labExercicio = new JLabel();
        spiAno = new JSpinner();
        
        // rdMarca shares the ordering group but is never added to a layout, so it is never
        // visible. It is only toggled by Simplificado 1.
        Group.add(rdMarca);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);
        
        // Closing from the window frame disposes the dialog, as fechar does, so no report is
        // emitted that way.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");

        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("CONTRATOS");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        // Header: title and subtitle stacked on the left. A stretchable gap of at least 317 pixels
        // pushes the printer icon to the right edge.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(labTitulo)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED, 317, Short.MAX_VALUE)
                .add(jLabel6)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(13, 13, 13)
                        .add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel6)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Header goes NORTH, so it keeps its preferred height of 65 while the body takes the
        // remaining space.
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button listener only delegates to a private handler, so the hotkeys and the buttons
        // share the same code paths.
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

        // Button bar: a fixed 40-pixel left inset, then Imprimir, Visualizar and Cancelar in that
        // order, with a separator spanning the full width above them.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(40, 40, 40)
                .add(btnImprimir)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnVisualizar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnCancelar)
                .addContainerGap(182, Short.MAX_VALUE))
            .add(2, jSeparator3, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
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

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(249, 250, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        // Titled frame around the ordering options.
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Ordenar por", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));
        jPanel3.setOpaque(false);

        Group.add(rdNumero);
        rdNumero.setFont(new Font("Bitstream Vera Sans", 0, 11));
        // Contrato is the initial ordering. It stays selected even when Simplificado 1 disables
        // the ordering buttons, but that branch of ok appends no ORDER BY.
        rdNumero.setSelected(true);
        rdNumero.setText("Contrato");
        rdNumero.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdNumero.setHorizontalAlignment(SwingConstants.LEFT);
        rdNumero.setMargin(new Insets(0, 0, 0, 0));
        rdNumero.setOpaque(false);
        

        Group.add(rdProcesso);
        rdProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdProcesso.setText("Processo");
        rdProcesso.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdProcesso.setHorizontalAlignment(SwingConstants.LEFT);
        rdProcesso.setMargin(new Insets(0, 0, 0, 0));
        rdProcesso.setOpaque(false);
        // Wired to an empty handler. The ordering choice is read only when ok builds the query.
        rdProcesso.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdProcessoActionPerformed(evt);
            }
        });

        Group.add(rdDataAssinatura);
        rdDataAssinatura.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDataAssinatura.setText("Data de Assinatura");
        rdDataAssinatura.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdDataAssinatura.setHorizontalAlignment(SwingConstants.LEFT);
        rdDataAssinatura.setMargin(new Insets(0, 0, 0, 0));
        rdDataAssinatura.setOpaque(false);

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

        Group.add(rdFornecedor);
        rdFornecedor.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdFornecedor.setText("Fornecedor");
        rdFornecedor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdFornecedor.setHorizontalAlignment(SwingConstants.LEFT);
        rdFornecedor.setMargin(new Insets(0, 0, 0, 0));
        rdFornecedor.setOpaque(false);
        rdFornecedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdFornecedorActionPerformed(evt);
            }
        });
        
        Group.add(rdDataInicio);
        rdDataInicio.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDataInicio.setText("Data de Inicio");
        rdDataInicio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdDataInicio.setHorizontalAlignment(SwingConstants.LEFT);
        rdDataInicio.setMargin(new Insets(0, 0, 0, 0));
        rdDataInicio.setOpaque(false);
        rdDataInicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdDataInicioActionPerformed(evt);
            }
        });
        
        Group.add(rdDataTermino);
        rdDataTermino.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdDataTermino.setText("Data de Término");
        rdDataTermino.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdDataTermino.setHorizontalAlignment(SwingConstants.LEFT);
        rdDataTermino.setMargin(new Insets(0, 0, 0, 0));
        rdDataTermino.setOpaque(false);
        rdDataTermino.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdDataTerminoActionPerformed(evt);
            }
        });

        
        
        Group.add(rdAditivo);
        rdAditivo.setFont(new Font("Bitstream Vera Sans", 0, 11));
        rdAditivo.setText("Aditivo");
        rdAditivo.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdAditivo.setHorizontalAlignment(SwingConstants.LEFT);
        rdAditivo.setMargin(new Insets(0, 0, 0, 0));
        rdAditivo.setOpaque(false);
        rdAditivo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdAditivoActionPerformed(evt);
            }
        });

        
        // Three columns of ordering buttons: Contrato, Processo and Objeto; Data de Assinatura,
        // Valor and Fornecedor; Data de Inicio, Data de Término and Aditivo.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(rdObjeto, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(rdProcesso, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                    .add(rdNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(rdFornecedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, rdValor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, rdDataAssinatura, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE))
                    
                .addPreferredGap(LayoutStyle.RELATED )
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(rdDataTermino, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
                    .add(rdDataInicio, GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE))    
                    .add(rdAditivo, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Three baseline-aligned rows, so the columns stay lined up whatever the font height.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdNumero)
                    .add(rdDataAssinatura)
                    .add(rdDataInicio))
                .addPreferredGap(LayoutStyle.RELATED )
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rdProcesso)
                    .add(rdValor)
                    .add(rdDataTermino))    
                .addPreferredGap(LayoutStyle.RELATED)    
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)    
                    .add(rdObjeto)
                    .add(rdFornecedor)
                    .add(rdAditivo)))
                
        );

        jLabel8.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel8.setText("Modalidade:");

        txtModalidadeTipo.setBackground(new Color(250, 250, 255));
        txtModalidadeTipo.setFont(new Font("Bitstream Vera Sans", 1, 11));
        txtModalidadeTipo.setForeground(new Color(0, 0, 102));
        // Listener reaches an empty handler. The modality is read from the combo only inside ok.
        txtModalidadeTipo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                txtModalidadeTipoItemStateChanged(evt);
            }
        });

        jLabel1.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel1.setText("Período:");

        txtData1.setForeground(new Color(0, 0, 255));
        txtData1.setFont(new Font("Bitstream Vera Sans", 0, 12));
        // ok treats exactly the text "  /  /    " as an unfilled date. Any other text is checked
        // with Global.testDate.
        txtData1.setMask("##/##/####");
        txtData1.setName("");

        jLabel7.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel7.setText("à");

        txtData2.setForeground(new Color(0, 0, 255));
        txtData2.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtData2.setMask("##/##/####");
        txtData2.setName("");
        txtData2.setPreferredSize(new Dimension(55, 40));

        jbVencimento.setBackground(new Color(249, 250, 255));
        jbVencimento.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jbVencimento.setText("Contratos a Vencer");
        // jbVencimento switches the general report to a query based on DT_TERMINO. In that case
        // the period fields are not used in ok at all.
        jbVencimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVencimentoActionPerformed(evt);
            }
        });

        jPanel5.setBackground(new Color(249, 250, 255));
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Geração de Arquivo Texto", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));
        // Disabling the panel itself only greys its titled border. The next statements disable
        // each child explicitly.
        jPanel5.setEnabled(false);

        lbDiretorio.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lbDiretorio.setText("Diretório:");
        lbDiretorio.setEnabled(false);

        txtCaminho.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtCaminho.setEnabled(false);
        txtCaminho.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txtCaminhoActionPerformed(evt);
            }
        });

        lbFileChooser.setBackground(new Color(255, 255, 255));
        lbFileChooser.setIcon(new ImageIcon(getClass().getResource("/img/binoculo_16.png")));
        lbFileChooser.setEnabled(false);
        lbFileChooser.setFont(new Font("Dialog", 1, 11));
        // Name set on the chooser link component. No code in this class reads it.
        lbFileChooser.setName("MEMORIAL");
        lbFileChooser.setOpaque(false);
        lbFileChooser.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lbFileChooserMouseClicked(evt);
            }
        });

        rbTxt.setBackground(new Color(249, 250, 255));
        // Belongs to buttonGroup2 only, so it does not affect the ordering or report-type groups.
        buttonGroup2.add(rbTxt);
        rbTxt.setText("Gerar extensão .txt");
        rbTxt.setEnabled(false);
        rbTxt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rbTxtActionPerformed(evt);
            }
        });

        rbRtf.setBackground(new Color(249, 250, 255));
        buttonGroup2.add(rbRtf);
        // Preselected, so ok sends rtf as true unless rbTxt has been chosen.
        rbRtf.setSelected(true);
        rbRtf.setText("Gerar extensão .rtf");
        rbRtf.setEnabled(false);
        rbRtf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rbRtfActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // File panel: format buttons on the first row, then the directory label, the stretchable
        // path field and the chooser icon on the second row.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(rbRtf)
                        .add(23, 23, 23)
                        .add(rbTxt))
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(lbDiretorio)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtCaminho)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lbFileChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rbRtf)
                    .add(rbTxt))
                .addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lbDiretorio)
                        .add(txtCaminho, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(lbFileChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    )
        );

        jbSimplificado.setBackground(new Color(249, 250, 255));
        // Once any button in buttonGroup1 is clicked, the group keeps one of them selected.
        // Clicking cannot return the form to the no-report-type state.
        buttonGroup1.add(jbSimplificado);
        jbSimplificado.setText("Extrato Simplificado 1");
        jbSimplificado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSimplificadoActionPerformed(evt);
            }
        });

        jbSimplificado2.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(jbSimplificado2);
        jbSimplificado2.setText("Extrato Simplificado 2");
        jbSimplificado2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSimplificado2ActionPerformed(evt);
            }
        });

        jLabel9.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel9.setText("à");

        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setText("à");

        jbModelo3.setBackground(new Color(249, 250, 255));
        buttonGroup1.add(jbModelo3);
        jbModelo3.setText("Modelo III");
        jbModelo3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbModelo3ActionPerformed(evt);
            }
        });

        labExercicio.setFont(new Font("Dialog", 0, 11));
        labExercicio.setText("Exercício:");

        // Uses the default spinner model. The constructor sets its value, and only the general
        // report's base WHERE reads it, through Util.extrairInteiro.
        spiAno.setFont(new Font("Dialog", 1, 11));

        // Body layout. A 525-pixel minimum-width placeholder runs parallel to the content so the
        // panel does not shrink narrower than that. The vertical group does the same with 318
        // pixels.
        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator1)
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(1, pnlCorpoLayout.createSequentialGroup()
                                .add(jbSimplificado)
                                .add(26, 26, 26)
                                .add(jbSimplificado2)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jbModelo3))
                            .add(1, jLabel8))
                        .add(73, 73, 73))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jPanel5, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(txtModalidadeTipo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING,pnlCorpoLayout.createSequentialGroup()
                                .add(labExercicio)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(spiAno, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jLabel1)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtData1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                                .add(7, 7, 7)
                                .add(jLabel3)
                                .add(10, 10, 10)
                                .add(txtData2, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jbVencimento)))
                        .addContainerGap())))
            .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 525, Short.MAX_VALUE))
        );
        // Vertical order: separator, period row, report-type row, file panel, modality label and
        // combo, and ordering panel, with a flexible bottom gap of at least 25.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(txtData1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jbVencimento)
                    .add(jLabel3)
                    .add(txtData2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(spiAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(labExercicio))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jbSimplificado)
                    .add(jbSimplificado2)
                    .add(jbModelo3))
                .add(9, 9, 9)
                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel8)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtModalidadeTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(13, 13, 13)
                .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(25, Short.MAX_VALUE))
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                .add(0, 318, Short.MAX_VALUE))
        );

        // The body goes CENTER and absorbs any extra space when the dialog is resized.
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }

    /**
     * Empty. The selection is only consulted in ok.
     */
    private void rdProcessoActionPerformed(ActionEvent evt) {
    }

     /**
      * Empty. The selected Valor is read from the combo in ok instead.
      */
     private void txtModalidadeTipoItemStateChanged(ItemEvent evt) {
        
    }

    /**
     * Passes true to ok, which forwards it to the report's emitir, as the F7 hotkey does.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        this.ok(true);
    }

    /**
     * Closes without building any query.
     */
    private void btnCancelarActionPerformed(ActionEvent evt) {
       fechar();
    }

    /**
     * Passes false to ok, the same value the F6 hotkey passes.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {
       this.ok(false);
    }

    /**
     * Affects only the period fields and Simplificado 1. In the general branch of ok, a checked
     * jbVencimento takes priority, so any dates entered are then ignored.
     */
    private void jbVencimentoActionPerformed(ActionEvent evt) {
        // Toggles rather than sets. It stays in step only if the fields start enabled and every
        // click alternates.
        txtData1.setEnabled(!txtData1.isEnabled());
        txtData2.setEnabled(!txtData2.isEnabled());
        jbSimplificado.setEnabled(!jbSimplificado.isEnabled());
    }

    private void rdFornecedorActionPerformed(ActionEvent evt) {
    }

    private void rdDataInicioActionPerformed(ActionEvent evt) {
    }

    private void rdDataTerminoActionPerformed(ActionEvent evt) {
    }

    private void txtCaminhoActionPerformed(ActionEvent evt) {
    }

    /**
     * Opens a directory-only chooser with no parent component. Only an approved choice overwrites
     * txtCaminho, so cancelling keeps the previous path.
     */
    private void lbFileChooserMouseClicked(MouseEvent evt) {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(jfc.showDialog(null, "Aceitar") == JFileChooser.APPROVE_OPTION){
            String cam = jfc.getSelectedFile().toString();
            txtCaminho.setText(cam);
        }
    }

    /**
     * Sets the state for Simplificado 1 whatever was selected before: the ordering options and
     * "Contratos a Vencer" off, the file-output panel and the modality combo on.
     */
    private void jbSimplificadoActionPerformed(ActionEvent evt) {
        // Disabling jbVencimento leaves its checked state as it was. This has no effect here,
        // because ok reads it only when no report type is selected.
        jbVencimento.setEnabled(false);
        rdDataAssinatura.setEnabled(false);
        rdDataInicio.setEnabled(false);
        rdDataTermino.setEnabled(false);
        rdFornecedor.setEnabled(false);
        rdMarca.setEnabled(false);
        rdNumero.setEnabled(false);
        rdObjeto.setEnabled(false);
        rdProcesso.setEnabled(false);
        rdValor.setEnabled(false);
        // Enables the output-file controls, because only the Simplificado 1 branch of ok reads
        // txtCaminho and the format buttons.
        lbDiretorio.setEnabled(true);
        rbRtf.setEnabled(true);
        rbTxt.setEnabled(true);
        txtCaminho.setEnabled(true);
        lbFileChooser.setEnabled(true);
        rdAditivo.setEnabled(false);
        txtModalidadeTipo.setEnabled(true);
    }

    /**
     * Sets fixed states, as Simplificado 1 does. It also disables the modality combo, which
     * Simplificado 1 enables again.
     */
    private void jbSimplificado2ActionPerformed(ActionEvent evt) {
        // Data de Assinatura stays off because the Simplificado 2 query has no signature-date
        // column, and its ordering chain has no branch for it.
        jbVencimento.setEnabled(false);
        rdDataAssinatura.setEnabled(false);
        rdDataInicio.setEnabled(true);
        rdDataTermino.setEnabled(true);
        rdFornecedor.setEnabled(true);
        rdNumero.setEnabled(true);
        rdObjeto.setEnabled(true);
        rdProcesso.setEnabled(true);
        rdValor.setEnabled(true);
        // The Simplificado 2 query never reads the combo, so the combo is greyed out.
        txtModalidadeTipo.setEnabled(false);
        lbDiretorio.setEnabled(false);
        rbRtf.setEnabled(false);
        rbTxt.setEnabled(false);
        txtCaminho.setEnabled(false);
        lbFileChooser.setEnabled(false);
        // Aditivo ordering is available here: it sorts on C.ID_PARENTE, column 8 of the
        // Simplificado 2 query.
        rdAditivo.setEnabled(true);
    }

    private void rbTxtActionPerformed(ActionEvent evt) {
    }

    private void rbRtfActionPerformed(ActionEvent evt) {
    }

    private void rdAditivoActionPerformed(ActionEvent evt) {
    }

    /**
     * Same state as Simplificado 2, so switching between these two leaves the form unchanged.
     */
    private void jbModelo3ActionPerformed(ActionEvent evt) {
        // Modelo III uses the same first eight columns as Simplificado 2, so the same ordering
        // buttons and ORDER BY positions apply.
        jbVencimento.setEnabled(false);
        rdDataAssinatura.setEnabled(false);
        rdDataInicio.setEnabled(true);
        rdDataTermino.setEnabled(true);
        rdFornecedor.setEnabled(true);
        rdNumero.setEnabled(true);
        rdObjeto.setEnabled(true);
        rdProcesso.setEnabled(true);
        rdValor.setEnabled(true);
        txtModalidadeTipo.setEnabled(false);
        lbDiretorio.setEnabled(false);
        rbRtf.setEnabled(false);
        rbTxt.setEnabled(false);
        txtCaminho.setEnabled(false);
        lbFileChooser.setEnabled(false);
        rdAditivo.setEnabled(true);
    }

    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator3;
    private JComboBox txtModalidadeTipo;
    private JLabel jLabel3;
    private JLabel labTitulo;
    private EddyFormattedTextField txtData1;
    private EddyFormattedTextField txtData2;
    /**
     * Report-type selectors. ok tests jbSimplificado2 first, then jbModelo3, then the general
     * case, and then jbSimplificado.
     */
    private JRadioButton jbSimplificado;
    private JRadioButton jbSimplificado2;
    private JRadioButton jbModelo3;
    /**
     * Checkbox named jbVencimento that switches the general report to the DT_TERMINO window
     * described in ok.
     */
    private JCheckBox jbVencimento;
    private JRadioButton rdAditivo;
    private JRadioButton rdDataInicio;
    private JRadioButton rdDataTermino;
    private JLabel labExercicio;
    private JSpinner spiAno;
    /**
     * Database access passed to the constructor. It supplies the connection for preencherCombo,
     * the DBMS name used to choose SQL dialects, and the access handed to each report.
     */
    private Acesso acesso;

    /**
     * Hotkey counterpart of F5 - Cancelar: disposes without running a report.
     */
    protected void eventoF5() {
        this.fechar();
    }

    /**
     * Hotkey counterpart of F6 - Imprimir: runs ok with false.
     */
    protected void eventoF6() {
        this.ok(false);
    }

    /**
     * The order matters. initComponents must create the widgets before centralizar_form,
     * preencherCombo and spiAno.setValue use them. The spinner value set last becomes the default
     * exercise.
     */
    public RltContrato(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        initComponents();
        centralizar_form();
        // Any database failure here escapes as a RuntimeException, so the dialog is never
        // constructed.
        preencherCombo();
        spiAno.setValue(Global.exercicio);
    }

    private void preencherCombo() {
        Valor v = new Valor();
        v.setAlias("Todos");
        v.setValor(-1);
        txtModalidadeTipo.addItem(v);
        try {
            String sql = "SELECT id_modalidade, nome FROM obtanix_modalidade";
            ResultSet qry = acesso.getEddyConexao().createEddyStatement().executeQuery(sql);
            while (qry.next()) {
                Valor valor = new Valor();
                valor.setAlias(qry.getString(2));
                // Stores whatever object the driver returns for id_modalidade. The general and
                // vencimento filters cast it to Integer, while the Simplificado 1 filter
                // concatenates it as is.
                valor.setValor(qry.getObject(1));
                txtModalidadeTipo.addItem(valor);
            }
            // The statement is closed through the result set once all rows have been read.
            qry.getStatement().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        txtModalidadeTipo.setSelectedIndex(0);
    }

    /**
     * Single exit path: the buttons, F5 and the end of every report branch in ok all call this.
     */
    private void fechar() {
        this.dispose();
    }

    /**
     * Fixes the size at 540 by 480, then centres on the screen using integer division. For a 1366
     * by 768 screen: x = (1366-540)/2 = 413 and y = (768-480)/2 = 144.
     */
    public void centralizar_form() {
        setSize(540, 480);
        Dimension dimension = getToolkit().getScreenSize();
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }
    
    /**
     * Returns today moved by the given number of days (negative moves back), formatted as
     * month-day-four-digit-year with hyphens and passed through Util.quotarStr. It is used only
     * for the DT_TERMINO bounds in the vencimento query.
     */
    private String shiftDate(int days) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(GregorianCalendar.DAY_OF_MONTH, days);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MM-dd-yyyy");
        return Util.quotarStr(sdf.format(c.getTime()));
    }
    
    /**
     * Builds and emits one report. Simplificado 2 and Modelo III are handled by an if/else-if. The
     * general report runs only when no report type is selected, and Simplificado 1 is checked
     * last. Each branch calls fechar but does not return, so control falls through. The later
     * checks fail for the branch that already ran, so at most one report is emitted. An invalid
     * date makes ok return before anything is emitted, leaving the dialog open.
     */
    private void ok(Boolean visualizar) {
        String periodo = "Geral";
        // The ten-column base query for the general report. Column 6 is LP.ID_MODALIDADE, which is
        // why every general ordering starts with 6 and groups rows by modality first.
        String sql = " SELECT CC.ID_CONTRATO, LP.PROCESSO, LP.DT_ASS_CONTRATO, LP.OBJETO, LM.NOME, LP.ID_MODALIDADE, F.NOME, CC.VALOR, CC.DT_INICIO, CC.DT_TERMINO";
        // For DBMSs other than SQL Server, the joins use nested ON syntax, with a LEFT JOIN to
        // modality. The SQL Server form chains plain INNER JOINs starting from CONTABIL_CONTRATO,
        // including the join to modality.
        if(!acesso.getSgbd().equals("sqlserver")){
            sql += " FROM OBTANIX_PROCESSO LP LEFT JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE " +
               " INNER JOIN CONTABIL_CONTRATO CC INNER JOIN FORNECEDOR F ON ( LP.ID_PROCESSO=CC.ID_PROCESSO AND LP.ID_MODALIDADE=CC.ID_MODALIDADE AND LP.ID_ORGAO=CC.ID_ORGAO) ON (CC.ID_FORNECEDOR=F.ID_FORNECEDOR AND CC.ID_ORGAO=F.ID_ORGAO)";
         }else{
           sql += " FROM CONTABIL_CONTRATO CC" +
            "\nINNER JOIN OBTANIX_MODALIDADE LM ON LM.ID_MODALIDADE = CC.ID_MODALIDADE" +
            "\nINNER JOIN OBTANIX_PROCESSO LP ON LP.ID_PROCESSO = CC.ID_PROCESSO AND LP.ID_MODALIDADE = CC.ID_MODALIDADE AND LP.ID_ORGAO = CC.ID_ORGAO"+ 
            "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = CC.ID_FORNECEDOR AND F.ID_ORGAO = CC.ID_ORGAO";
        }
        // Exercise comes from the spinner and the organ from Global.Orgao.id. The Simplificado 2
        // and Modelo III branches build their own queries and never use this base string, and the
        // vencimento case replaces it.
        sql += " WHERE LP.id_exercicio="+Util.extrairInteiro(spiAno.getValue())+" and LP.id_orgao="+Util.quotarStr(Global.Orgao.id)+" and CC.ID_MODALIDADE IS NOT NULL";
        
        if(jbSimplificado2.isSelected()){
            // Eight columns, numbered for the ORDER BY below: 1 contract, 2 process, 3 object, 4
            // start, 5 end, 6 value, 7 supplier and 8 parent.
            String sql_simples = " SELECT C.ID_CONTRATO, C.ID_PROCESSO, C.OBJETO, C.DT_INICIO,  C.DT_TERMINO, C.VALOR, F.NOME AS FORNECEDOR, C.ID_PARENTE " +
                                 " FROM CONTABIL_CONTRATO C " +
                                 " INNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR " +
                                 " AND F.ID_ORGAO = C.ID_ORGAO ";
            // A blank start date is accepted and leaves periodo as "Geral". An invalid start or
            // end date shows an alert and returns before any report is emitted.
            if (!txtData1.getText().equals("  /  /    ")){
                if(!Global.testDate(txtData1.getText())){
                Util.mensagemAlerta("Selecione uma data inicial válida!");
                return;
                }else{
                periodo = txtData1.getText();
                }
             }
                if(!txtData2.getText().equals("  /  /    ")){
                   if(!Global.testDate(txtData2.getText())){
                      Util.mensagemAlerta("Selecione uma data final válida!");
                      return;
                   }
                }
        // The BETWEEN on C.DT_INICIO is added whether or not the dates were filled. The raw field
        // text goes to Util.parseSqlDate, and periodo always gains " - " plus the end-date text.
        sql_simples += " WHERE C.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())+" and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        periodo += " - "+txtData2.getText();
       // Ordering positions refer to the eight-column list above. Contrato sorts by contract and
       // then parent. Data de Assinatura has no branch, so selecting it adds no ORDER BY.
       if (rdNumero.isSelected()) {
            sql_simples += " order by 1,8";
        } else if (rdProcesso.isSelected()) {
            sql_simples += " order by 2,1";
        } else if (rdObjeto.isSelected()) {
            sql_simples += " order by 3,1";
        } else if (rdValor.isSelected()) {
            sql_simples += "order by 6,1";
        } else if (rdFornecedor.isSelected()) {
            sql_simples += "order by 7,1";
        } else if (rdDataInicio.isSelected()){
            sql_simples += "order by 4,1";
        } else if (rdDataTermino.isSelected()){
            sql_simples += "order by 5,1";
        } else if (rdAditivo.isSelected()){
            sql_simples += "order by 8,1";
        }
            // The finished query is printed to standard output before the report runs.
            System.out.println(sql_simples);
            // The query and periodo go to RptContratoSimples. Any exception from emitir is
            // printed, and the dialog still closes.
            RptContratoSimples rpt = new RptContratoSimples(this.acesso, sql_simples,periodo);
            try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            fechar();
        }else if (jbModelo3.isSelected()){
        // SQL Server concatenates with + and needs the codes cast to text; the others take ||.
        // DISTINCT collapses the duplicates that the ficha and recurso joins produce per contract.
        boolean sqlserver = acesso.getSgbd().equals("sqlserver");
        // Eleven columns: positions 1 to 8 match Simplificado 2, and 9 to 11 add modality,
        // fundamento and recurso. The LEFT JOINs keep contracts that have no matching supplier,
        // process or ficha, with those columns null.
        String sql_model3 = " SELECT DISTINCT C.ID_CONTRATO, C.ID_PROCESSO, C.OBJETO, C.DT_INICIO,  C.DT_TERMINO,  C.VALOR, F.NOME AS FORNECEDOR, C.ID_PARENTE, "
                            + (sqlserver ? "CAST(LP.ID_MODALIDADE AS VARCHAR(10))+' - '+M.NOME" : "LP.ID_MODALIDADE||' - '||M.NOME") + " AS MODALIDADE,  LP.fundamento, "
                            + (sqlserver ? "CAST(CFD.ID_APLICACAO AS VARCHAR(20))+' - '+CR.NOME" : "CFD.ID_APLICACAO||' - '||CR.NOME") + " AS RECURSO " +
                            " FROM CONTABIL_CONTRATO C " +
                            " LEFT JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR  " +
                            " AND F.ID_ORGAO = C.ID_ORGAO " +
                            " LEFT JOIN OBTANIX_PROCESSO LP ON LP.ID_PROCESSO = C.ID_PROCESSO " +
                            " AND LP.ID_ORGAO = C.ID_ORGAO " +
                            " LEFT JOIN obtanix_processo_ficha LPF ON LPF.ID_PROCESSO = LP.ID_PROCESSO " +
                            " AND LPF.ID_MODALIDADE = LP.ID_MODALIDADE AND LPF.ID_ORGAO = LP.ID_ORGAO " +
                            " AND LPF.ID_EXERCICIO = LP.id_exercicio " +
                            " LEFT JOIN obtanix_modalidade M ON M.ID_MODALIDADE = LP.ID_MODALIDADE " +
                            " LEFT join CONTABIL_FICHA_DESPESA CFD On (CFD.ID_FICHA=LPF.ID_FICHA and Cfd.ID_ORGAO=Lpf.ID_ORGAO and Cfd.ID_EXERCICIO = Lpf.ID_EXERCICIO)  " +  
                            " LEFT JOIN CONTABIL_DESPESA CD ON CD.ID_REGDESPESA=CFD.ID_REGDESPESA LEFT JOIN CONTABIL_RECURSO CR ON CR.ID_RECURSO = CfD.ID_APLICACAO ";
            // Same validation as Simplificado 2. A bad date alerts and returns, and a blank start
            // keeps periodo as "Geral".
            if (!txtData1.getText().equals("  /  /    ")){
                if(!Global.testDate(txtData1.getText())){
                Util.mensagemAlerta("Selecione uma data inicial válida!");
                return;
                }else{
                periodo = txtData1.getText();
                }
             }
                if(!txtData2.getText().equals("  /  /    ")){
                   if(!Global.testDate(txtData2.getText())){
                      Util.mensagemAlerta("Selecione uma data final válida!");
                      return;
                   }
                }
        // The date range is added unconditionally, as in Simplificado 2, using the same raw field
        // text.
        sql_model3 += " WHERE C.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())+" and C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id);
        periodo += " - "+txtData2.getText();       
        
       // Same position mapping as Simplificado 2, because the first eight columns are identical.
       if (rdNumero.isSelected()) {
            sql_model3 += " order by 1,8";
        } else if (rdProcesso.isSelected()) {
            sql_model3 += " order by 2,1";
        } else if (rdObjeto.isSelected()) {
            sql_model3 += " order by 3,1";
        } else if (rdValor.isSelected()) {
            sql_model3 += "order by 6,1";
        } else if (rdFornecedor.isSelected()) {
            sql_model3 += "order by 7,1";
        } else if (rdDataInicio.isSelected()){
            sql_model3 += "order by 4,1";
        } else if (rdDataTermino.isSelected()){
            sql_model3 += "order by 5,1";
        } else if (rdAditivo.isSelected()){
            sql_model3 += "order by 8,1";
        }
        
         System.out.println(sql_model3);
        // Emitted through RptContratoModelo3. Errors are printed and the dialog closes either way.
        RptContratoModelo3 rpt = new RptContratoModelo3(this.acesso, sql_model3,periodo);
            try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            fechar();
        }

        // Reached only while no report type is selected. buttonGroup1 cannot be cleared by
        // clicking, so this general report is available only before the user picks any report
        // type.
        if (!jbSimplificado.isSelected() && !jbSimplificado2.isSelected() && !jbModelo3.isSelected()){
        // A checked jbVencimento overrides the period fields. The base query is discarded for one
        // built on V_CONTRATO, so the exercise spinner has no effect in this case.
        if(jbVencimento.isSelected()){
            String aux_sql = "";
            if(txtModalidadeTipo.getSelectedIndex() > 0){
                aux_sql = " and LP.ID_MODALIDADE = "+(Integer)((Valor)txtModalidadeTipo.getSelectedItem()).getValor();
            }
            // The window bounds come from Global.configuracao entries 7 and 8; the first is
            // negated. With values "10" and "30", DT_TERMINO must be strictly after today minus 10
            // days and strictly before today plus 30. Non-numeric text throws
            // NumberFormatException.
            int days = new Integer(Global.configuracao[7]) * -1;
            String d1 = shiftDate(days);
            days = new Integer(Global.configuracao[8]);
            String d2 = shiftDate(days);
            // Selects the same ten columns in the same order as the base query, so the shared
            // ORDER BY positions below stay valid.
            sql = " SELECT DISTINCT C.ID_CONTRATO, C.ID_PROCESSO, LP.DT_ASS_CONTRATO, C.OBJETO, LM.NOME, LP.ID_MODALIDADE, F.NOME, C.VALOR, C.DT_INICIO, C.DT_TERMINO"+
                  " FROM V_CONTRATO C LEFT JOIN OBTANIX_PROCESSO LP ON LP.ID_PROCESSO=C.ID_PROCESSO AND LP.ID_MODALIDADE=C.ID_MODALIDADE "+
                  " AND LP.ID_ORGAO = C.ID_ORGAO AND LP.ID_EXERCICIO = C.ID_EXERCICIO LEFT JOIN OBTANIX_MODALIDADE LM ON LP.ID_MODALIDADE = LM.ID_MODALIDADE "+
                  " INNER JOIN FORNECEDOR F ON  (C.ID_FORNECEDOR=F.ID_FORNECEDOR AND C.ID_ORGAO=F.ID_ORGAO) "+
                  " WHERE C.ID_PROCESSO <> '' AND C.ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+" and C.DT_TERMINO>"+d1+" and C.DT_TERMINO<"+d2+aux_sql;
            System.out.println(sql);
        }else{
            // A blank start date means no date filter. A valid start with a blank end uses today
            // as the end, with Global.getDate in periodo. An invalid date returns silently, with
            // no alert.
            if (!txtData1.getText().equals("  /  /    ")){
                if(!Global.testDate(txtData1.getText())){
                    return;
                }else{
                    periodo = txtData1.getText();
                }
                if (!txtData2.getText().equals("  /  /    ")){
                    if(!Global.testDate(txtData2.getText())){
                        return;
                    }else{
                        sql += " and CC.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())+"";
                        periodo += " - "+txtData2.getText();
                    }
                }else{
                    sql += " and CC.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(new Date(), acesso.getSgbd())+"";
                    periodo += " - "+Global.getDate();
                }
            }
            // Appends the modality filter after any date filter, using the same Integer cast as
            // the vencimento case.
            if(txtModalidadeTipo.getSelectedIndex() > 0){
                sql += " and LP.ID_MODALIDADE = "+(Integer)((Valor)txtModalidadeTipo.getSelectedItem()).getValor();
            }
        }

    // Modality (column 6) is always the first key, and the second follows the selected button.
    // Aditivo has no branch, so with it selected the query gets no ORDER BY.
    if (rdNumero.isSelected()) {
            sql += " order by 6,1";
        } else if (rdProcesso.isSelected()) {
            sql += " order by 6,2";
        } else if (rdDataAssinatura.isSelected()) {
            sql += " order by 6,3";
        } else if (rdObjeto.isSelected()) {
            sql += " order by 6,4";
        } else if (rdValor.isSelected()) {
            sql += " order by 6, 8";
        } else if (rdFornecedor.isSelected()) {
            sql += " order by 6, 7";
        } else if (rdDataInicio.isSelected()){
            sql += " order by 6, 9";
        } else if (rdDataTermino.isSelected()){
            sql += " order by 6, 10";
        }
            System.out.println(sql);
            // The same RptContrato path serves both the vencimento query and the period query.
            RptContrato rpt = new RptContrato(this.acesso, sql,periodo);
            try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            // After closing, the Simplificado 1 test below fails, because this branch runs only
            // with no report type selected.
            fechar();
    }
        // Simplificado 1 extract. Ordering is not used here, and the text output path and format
        // are passed on.
        if(jbSimplificado.isSelected()){
            // Collects the date and modality filters that are appended to both halves of the
            // UNION.
            String aux_dates = "";
           
            // Same rules as the general period: a blank start means no date filter, a blank end
            // means today, and an invalid date returns with no alert.
            if (!txtData1.getText().equals("  /  /    ")){
                if(!Global.testDate(txtData1.getText())){
                    return;
                }else{
                    periodo = txtData1.getText();
                }
                if (!txtData2.getText().equals("  /  /    ")){
                    if(!Global.testDate(txtData2.getText())){
                        return;
                    }else{
                        aux_dates += " and C.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(txtData2.getText(), acesso.getSgbd())+"";
                        periodo += " - "+txtData2.getText();
                    }
                }else{
                    aux_dates += " and C.DT_INICIO BETWEEN "+Util.parseSqlDate(txtData1.getText(), acesso.getSgbd())+" and " +Util.parseSqlDate(new Date(), acesso.getSgbd())+"";
                    periodo += " - "+Global.getDate();
                }
            }
            // Any index other than 0 adds the filter, and the Valor is concatenated without a
            // cast.
            if(txtModalidadeTipo.getSelectedIndex() != 0){
                aux_dates += " and c.id_modalidade=" + ((Valor)txtModalidadeTipo.getSelectedItem()).getValor();
            }
            // The first half selects matching contracts. The second half selects matching
            // contracts C whose ID_PARENTE equals some contract C1's ID. UNION removes duplicate
            // rows, so a child that appears in both halves is listed once. Both halves return
            // twelve columns, with ID_PROCESSO twice, and there is no ORDER BY.
            sql = "SELECT C.ID_CONTRATO, C.DT_INICIO, C.DT_TERMINO, F.NOME, C.ID_PARENTE, C.ID_PROCESSO, C.ID_PROCESSO, c.valor, lm.nome, c.id_modalidade, c.objeto, LP.DT_ASS_CONTRATO" +
                  "\nFROM CONTABIL_CONTRATO C " +
                  "\nINNER JOIN FORNECEDOR F ON F.ID_FORNECEDOR = C.ID_FORNECEDOR AND F.ID_ORGAO = C.ID_ORGAO" +
                  "\nINNER JOIN OBTANIX_MODALIDADE LM ON C.ID_MODALIDADE = LM.ID_MODALIDADE" +
                  "\nLEFT JOIN OBTANIX_PROCESSO LP ON LP.id_processo = C.id_processo AND LP.id_modalidade = C.id_modalidade AND LP.id_orgao = C.id_orgao " +
                  "\nWHERE C.ID_ORGAO="+Util.quotarStr(Global.Orgao.id)+aux_dates+
                  "\nUNION SELECT C.ID_CONTRATO, C.DT_INICIO, C.DT_TERMINO, F.NOME, C.ID_PARENTE, C.ID_PROCESSO, C.ID_PROCESSO, c.valor, lm.nome, c.id_modalidade, c.objeto, LP.DT_ASS_CONTRATO"+
                  "\nFROM CONTABIL_CONTRATO C1 INNER JOIN CONTABIL_CONTRATO C ON C1.ID_CONTRATO = C.ID_PARENTE "+
                  "\nINNER JOIN FORNECEDOR F ON  F.ID_FORNECEDOR = C.ID_FORNECEDOR AND F.ID_ORGAO = C.ID_ORGAO"+
                  "\nINNER JOIN OBTANIX_MODALIDADE LM ON C.ID_MODALIDADE = LM.ID_MODALIDADE " +
                  "\nLEFT JOIN OBTANIX_PROCESSO LP ON LP.id_processo = C.id_processo AND LP.id_modalidade = C.id_modalidade AND LP.id_orgao = C.id_orgao "+
                  "\nwhere C.ID_ORGAO = "+Util.quotarStr(Global.Orgao.id) + aux_dates;
            System.out.println(sql);
        // rbRtf is preselected and shares a group with rbTxt, so rtf ends false only when .txt is
        // selected.
        boolean rtf=true;
        if(rbRtf.isSelected()){
            rtf = true;
        }
        if(rbTxt.isSelected()){
            rtf = false;
        }    
            // txtCaminho is passed exactly as typed or chosen, empty if the user never set it,
            // together with the rtf flag.
            RptContratoExtrato rpt = new RptContratoExtrato(this.acesso, sql,periodo, txtCaminho.getText(), rtf);
            try {
                rpt.emitir(visualizar);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            fechar();
        }
       
    }
}
