package obtanix;

import componente.Acesso;
import componente.Callback;
import componente.EddyConnection;
import componente.EddyDataSource;
import componente.EddyFormattedTextField;
import componente.EddyLinkLabel;
import componente.EddyNumericField;
import componente.EddyStatement;
import componente.Util;

import comum.DlgBuscaMaterial;

import eddydata.modelo.ModeloCadastro;
import eddydata.modelo.janela.DlgProgresso;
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
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Builds on ModeloCadastro, whose table name and four-part primary key are set in iniciarCadastro.
 * getValor() then returns the key values in the order id_processo, id_modalidade, id_exercicio,
 * id_orgao, and the alteration paths read them by index 0 to 3.
 */
public class MemorialCad extends ModeloCadastro {

    /**
     * Filled by preencherTabela, the import thread and salvarItem. A hit lets an imported
     * requisition line add its quantity to the row that already holds that material instead of
     * creating a second row for it.
     */
    private Hashtable<String, Integer> current_itens = new Hashtable(); // Itens que foram importados do RCMS
    /**
     * Created by importRCMS and started by lbImportarRcmsMouseClicked. Each import click builds a
     * new thread object, since a Java thread can be started only once.
     */
    private Thread t1;  // Thread para função de importar RCMS
    /**
     * The import thread disposes this dialog before it asks about a re-import and may replace it
     * with a new one. The field, not a local copy, must therefore be used to close it at the end.
     */
    private DlgProgresso dlgProgress;  // Janela de progresso da função de importar RCMS
    /**
     * Taken from the ID_MODALIDADE column when exibirProcesso finds the process. The rest of the
     * code reads the modality through processo.
     */
    private int id_modalidade;
    /**
     * Makes checarProcessoPossuiCotacoes show its warning only on the first blocked action.
     * btnSalvarFecharActionPerformed clears it again.
     */
    private boolean notificadoCotacoesExistentes = false;
    /**
     * Run by fechar after the superclass has closed the form.
     */
    private Callback callback;
    
    private Acesso acesso;
    /**
     * insercao when the form opens without a key and alteracao when it opens an existing process.
     * Moving rows, alphabetical sorting and the ORDEM rewrite in preencherTabela are allowed only
     * in insercao.
     */
    private TipoOperacao operacao;
    /**
     * Set by the search callback or rebuilt from the primary key. Almost every query reads its id
     * and modality, so most actions need it to be non-null. After buscarProcesso the id is stored
     * already quoted, ready to be concatenated into SQL.
     */
    private DlgBuscaProcesso.Processo processo;

    /** Creates new form UI */
    private void initComponents() {

        // Builds three stacked panels. The top bar holds the title and the process search link.
        // The center panel holds the read-only process fields, the item list area, the observation
        // text and the row action links. The bottom bar holds the save and cancel buttons. The
        // item JTable is not created here: iniciarTabela places it into scrlItem later, once the
        // process and its modality are known.
        pnlTopo = new JPanel();
        jLabel8 = new JLabel();
        jSeparator6 = new JSeparator();
        lblBuscarProcesso = new EddyLinkLabel();
        pnlCentro = new JPanel();
        jLabel3 = new JLabel();
        txtCodigo = new JTextField();
        scrlItem = new JScrollPane();
        txtObjeto = new JTextField();
        jLabel4 = new JLabel();
        txtModalidade = new JTextField();
        lblInserir = new EddyLinkLabel();
        lblAlterar = new EddyLinkLabel();
        lblSalvar = new EddyLinkLabel();
        lblCancelar = new EddyLinkLabel();
        lblRemover = new EddyLinkLabel();
        lblUp = new JToggleButton();
        lblDown = new JToggleButton();
        jScrollPane1 = new JScrollPane();
        txtObservacao = new JTextArea();
        lbImportarRcms = new EddyLinkLabel();
        lblDefinirLote = new EddyLinkLabel();
        lblAlteraValores = new EddyLinkLabel();
        txtFase = new JComboBox<>();
        lbFase = new JLabel();
        lblRpl = new JLabel();
        txtRpl = new JTextField();
        lblCadastrarCota = new EddyLinkLabel();
        pnlBaixo = new JPanel();
        jSeparator5 = new JSeparator();
        btnSalvarFechar = new JButton();
        btnCancelar = new JButton();
        btnSalvarNovo = new JButton();
        lbListarRequisicoes = new EddyLinkLabel();
        lblAlphabetical = new EddyLinkLabel();

        // Hands any focus the form receives to the process number field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        setLayout(new BorderLayout());

        pnlTopo.setBackground(new Color(255, 255, 255));
        pnlTopo.setPreferredSize(new Dimension(100, 23));

        jLabel8.setFont(new Font("Bitstream Vera Sans", 1, 11));
        jLabel8.setText("Memorial Descritivo");

        jSeparator6.setBackground(new Color(238, 238, 238));
        jSeparator6.setForeground(new Color(0, 102, 0));

        lblBuscarProcesso.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblBuscarProcesso.setOpaque(false);
        lblBuscarProcesso.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlTopoLayout = new org.jdesktop.layout.GroupLayout(pnlTopo);
        pnlTopo.setLayout(pnlTopoLayout);
        pnlTopoLayout.setHorizontalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 893, Short.MAX_VALUE)
            .add(pnlTopoLayout.createSequentialGroup()
                .add(jLabel8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 669, Short.MAX_VALUE)
                .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlTopoLayout.setVerticalGroup(
            pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlTopoLayout.createSequentialGroup()
                .add(pnlTopoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(lblBuscarProcesso, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, -1, Short.MAX_VALUE)
                .add(jSeparator6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        add(pnlTopo, BorderLayout.NORTH);

        pnlCentro.setBackground(new Color(255, 255, 255));

        jLabel3.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel3.setText("Nº. Processo:");

        // Read-only, like the object, modality and RPL fields. exibirProcesso fills them from the
        // database, and the user can change them only by picking another process.
        txtCodigo.setEditable(false);
        txtCodigo.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtCodigo.setName(""); // NOI18N
        txtCodigo.setPreferredSize(new Dimension(128, 21));
        txtCodigo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtCodigoKeyPressed(evt);
            }
        });

        scrlItem.setBackground(new Color(250, 250, 250));
        scrlItem.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                scrlItemMouseClicked(evt);
            }
        });
        scrlItem.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                scrlItemKeyTyped(evt);
            }
            public void keyPressed(java.awt.event.KeyEvent evt) {
                scrlItemKeyPressed(evt);
            }
        });

        txtObjeto.setEditable(false);
        txtObjeto.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtObjeto.setName(""); // NOI18N
        txtObjeto.setPreferredSize(new Dimension(128, 21));

        jLabel4.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel4.setText("Modalidade:");

        txtModalidade.setEditable(false);
        txtModalidade.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtModalidade.setName(""); // NOI18N
        txtModalidade.setPreferredSize(new Dimension(128, 21));

        lblInserir.setBackground(new Color(255, 255, 255));
        lblInserir.setIcon(new ImageIcon(getClass().getResource("/img/incluir_16.png")));
        lblInserir.setText("Inserir");
        lblInserir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblInserir.setName(""); // NOI18N
        lblInserir.setOpaque(false);
        lblInserir.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblInserirMouseClicked(evt);
            }
        });

        lblAlterar.setBackground(new Color(255, 255, 255));
        lblAlterar.setIcon(new ImageIcon(getClass().getResource("/img/alterar_16.png")));
        lblAlterar.setText("Alterar");
        lblAlterar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlterar.setName(""); // NOI18N
        lblAlterar.setOpaque(false);
        lblAlterar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlterarMouseClicked(evt);
            }
        });

        lblSalvar.setBackground(new Color(255, 255, 255));
        lblSalvar.setIcon(new ImageIcon(getClass().getResource("/img/salvar_16.png")));
        lblSalvar.setText("Salvar");
        lblSalvar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblSalvar.setName(""); // NOI18N
        lblSalvar.setOpaque(false);
        lblSalvar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblSalvarMouseClicked(evt);
            }
        });

        lblCancelar.setBackground(new Color(255, 255, 255));
        lblCancelar.setIcon(new ImageIcon(getClass().getResource("/img/cancelar_16.png")));
        lblCancelar.setText("Cancelar");
        lblCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblCancelar.setName(""); // NOI18N
        lblCancelar.setOpaque(false);
        lblCancelar.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCancelarMouseClicked(evt);
            }
        });

        lblRemover.setBackground(new Color(255, 255, 255));
        lblRemover.setIcon(new ImageIcon(getClass().getResource("/img/excluir_16.png")));
        lblRemover.setText("Remover");
        lblRemover.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblRemover.setName(""); // NOI18N
        lblRemover.setOpaque(false);
        lblRemover.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblRemoverMouseClicked(evt);
            }
        });
        lblRemover.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblRemoverKeyPressed(evt);
            }
        });

        lblUp.setIcon(new ImageIcon(getClass().getResource("/img/seta_acima_16.png")));
        lblUp.setBorderPainted(false);
        lblUp.setContentAreaFilled(false);
        lblUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblUpActionPerformed(evt);
            }
        });

        lblDown.setIcon(new ImageIcon(getClass().getResource("/img/seta_baixo_16.png")));
        lblDown.setBorderPainted(false);
        lblDown.setContentAreaFilled(false);
        lblDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lblDownActionPerformed(evt);
            }
        });

        txtObservacao.setColumns(20);
        txtObservacao.setRows(5);
        txtObservacao.setName(""); // NOI18N
        // Entering the observation text puts the selected row into alteration, and leaving it
        // saves the row. This is how the text reaches the OBSERVACAO column in salvarItem.
        txtObservacao.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                txtObservacaoFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtObservacaoFocusLost(evt);
            }
        });
        jScrollPane1.setViewportView(txtObservacao);

        lbImportarRcms.setBackground(new Color(255, 255, 255));
        lbImportarRcms.setIcon(new ImageIcon(getClass().getResource("/img/requisicao.gif")));
        lbImportarRcms.setText("Importar Requisição");
        lbImportarRcms.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lbImportarRcms.setName(""); // NOI18N
        lbImportarRcms.setOpaque(false);
        lbImportarRcms.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbImportarRcmsMouseClicked(evt);
            }
        });

        lblDefinirLote.setBackground(new Color(255, 255, 255));
        lblDefinirLote.setIcon(new ImageIcon(getClass().getResource("/img/books_preferences.jpg")));
        lblDefinirLote.setText("Definir Lote");
        lblDefinirLote.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblDefinirLote.setName(""); // NOI18N
        lblDefinirLote.setOpaque(false);
        lblDefinirLote.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblDefinirLoteMouseClicked(evt);
            }
        });

        lblAlteraValores.setBackground(new Color(255, 255, 255));
        lblAlteraValores.setText("Alterar todos lances e critérios");
        lblAlteraValores.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlteraValores.setName(""); // NOI18N
        lblAlteraValores.setOpaque(false);
        lblAlteraValores.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlteraValoresMouseClicked(evt);
            }
        });

        txtFase.setFont(new Font("Dialog", 0, 11));
        // Phase combo. Index 0 or 1 becomes FASE value 1 or 2 in the SQL built elsewhere (selected
        // index plus one). It stays hidden unless exibirProcesso shows it.
        txtFase.setModel(new DefaultComboBoxModel<>(new String[]{"1", "2"}));
        txtFase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtFaseActionPerformed(evt);
            }
        });

        lbFase.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lbFase.setText("Fase:");

        lblRpl.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblRpl.setText("RPL:");

        // Holds the RPL request id shown by exibirProcesso. iniciarCadastro uses a non-empty value
        // to decide whether to copy RPL items into a process that has none.
        txtRpl.setEditable(false);
        txtRpl.setFont(new Font("Bitstream Vera Sans", 0, 12));
        txtRpl.setName(""); // NOI18N
        txtRpl.setPreferredSize(new Dimension(128, 21));
        txtRpl.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txtRplKeyPressed(evt);
            }
        });

        lblCadastrarCota.setBackground(new Color(255, 255, 255));
        lblCadastrarCota.setText("Cadastrar Cota Reservada");
        lblCadastrarCota.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblCadastrarCota.setName(""); // NOI18N
        lblCadastrarCota.setOpaque(false);
        lblCadastrarCota.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblCadastrarCotaMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlCentroLayout = new org.jdesktop.layout.GroupLayout(pnlCentro);
        pnlCentro.setLayout(pnlCentroLayout);
        pnlCentroLayout.setHorizontalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblRemover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, -1, Short.MAX_VALUE)
                        .add(lblCadastrarCota, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblAlteraValores, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbImportarRcms, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblDefinirLote, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(28, 28, 28))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlCentroLayout.createSequentialGroup()
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, pnlCentroLayout.createSequentialGroup()
                                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                    .add(jLabel3)
                                    .add(jLabel4)
                                    .add(lbFase))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(pnlCentroLayout.createSequentialGroup()
                                        .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                        .add(txtObjeto, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .add(txtFase, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 84, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(pnlCentroLayout.createSequentialGroup()
                                        .add(txtModalidade, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(lblRpl)
                                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                        .add(txtRpl, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                            .add(org.jdesktop.layout.GroupLayout.LEADING, scrlItem))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lblDown, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblUp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        pnlCentroLayout.setVerticalGroup(
            pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCentroLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtCodigo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(txtObjeto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblRpl)
                    .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel4)
                        .add(txtModalidade, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(txtRpl, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtFase, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbFase))
                .add(10, 10, 10)
                .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(scrlItem, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 68, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(pnlCentroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(lblInserir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblAlterar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblSalvar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblRemover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lbImportarRcms, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblDefinirLote, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblAlteraValores, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(lblCadastrarCota, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(pnlCentroLayout.createSequentialGroup()
                        .add(lblUp)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lblDown)
                        .add(0, 0, Short.MAX_VALUE)))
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
        btnSalvarFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarFecharActionPerformed(evt);
            }
        });

        btnCancelar.setBackground(new Color(204, 204, 204));
        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnSalvarNovo.setBackground(new Color(204, 204, 204));
        btnSalvarNovo.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnSalvarNovo.setMnemonic('O');
        btnSalvarNovo.setText("Salvar & Novo");
        btnSalvarNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSalvarNovoActionPerformed(evt);
            }
        });

        lbListarRequisicoes.setBackground(new Color(255, 255, 255));
        lbListarRequisicoes.setIcon(new ImageIcon(getClass().getResource("/img/show-list.gif")));
        lbListarRequisicoes.setText("Listar Requisições");
        lbListarRequisicoes.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lbListarRequisicoes.setName(""); // NOI18N
        lbListarRequisicoes.setOpaque(false);
        lbListarRequisicoes.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbListarRequisicoesMouseClicked(evt);
            }
        });

        lblAlphabetical.setBackground(new Color(255, 255, 255));
        lblAlphabetical.setIcon(new ImageIcon(getClass().getResource("/img/order_alphabetical_asc.gif")));
        lblAlphabetical.setText("Ordem Alfabética");
        lblAlphabetical.setFont(new Font("Bitstream Vera Sans", 0, 11));
        lblAlphabetical.setName(""); // NOI18N
        lblAlphabetical.setOpaque(false);
        lblAlphabetical.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblAlphabeticalMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout pnlBaixoLayout = new org.jdesktop.layout.GroupLayout(pnlBaixo);
        pnlBaixo.setLayout(pnlBaixoLayout);
        pnlBaixoLayout.setHorizontalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSeparator5)
            .add(pnlBaixoLayout.createSequentialGroup()
                .addContainerGap()
                .add(btnSalvarNovo)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSalvarFechar)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 311, Short.MAX_VALUE)
                .add(lblAlphabetical, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbListarRequisicoes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(34, 34, 34))
        );
        pnlBaixoLayout.setVerticalGroup(
            pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlBaixoLayout.createSequentialGroup()
                .add(jSeparator5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(lblAlphabetical, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(lbListarRequisicoes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlBaixoLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(btnSalvarFechar)
                        .add(btnCancelar)
                        .add(btnSalvarNovo)))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        add(pnlBaixo, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Switches the list between stored order and description order, only while inserting. A row
     * being edited is saved first so the reload does not drop it. An enabled up arrow means the
     * list is in stored order, so the flag 1 asks preencherTabela to sort by DESCRICAO. Because
     * preencherTabela rewrites ORDEM in insertion mode, the alphabetical order then also becomes
     * the stored order. SwapOrderButton flips the link text and the arrows afterwards.
     */
    private void lblAlphabeticalMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlphabeticalMouseClicked
        if (operacao == TipoOperacao.insercao) {
            if (modeloTeclas.getStatusTabela() != StatusTabela.NAVEGACAO) {
                salvarItem(-1);
            }
            int alphabetical = 0;
            if (lblUp.isEnabled()) {
                alphabetical = 1;
            }
            preencherTabela(alphabetical);
            SwapOrderButton();
        } else {
            Util.mensagemAlerta("Operação não pode ser realizada em modo de alteração!");
        }
    }//GEN-LAST:event_lblAlphabeticalMouseClicked

    private void lbListarRequisicoesMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lbListarRequisicoesMouseClicked
        // Lists the requisition ids linked to any item of the current process, either directly
        // through the memorial link table or through the lot link table. UNION drops ids found in
        // both, and the result is sorted by id. The dialog gets the form connection, so links
        // written in the open transaction count too. processo must be set, since its id and
        // modality are read directly.
        String sql = "select distinct(lmr.id_rcms) from obtanix_memorial_rcms lmr \n"
                + "where lmr.id_processo_item in (select lpi.id_processo_item from obtanix_processo_item lpi \n"
                + "where lpi.id_processo=" + processo.getId_processo() + "\n"
                + "and lpi.id_modalidade=" + processo.getId_modalidade() + "\n"
                + "and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and lpi.id_exercicio=" + this.id_exercicio + ") "
                + " UNION \n"
                + "select distinct(LLR.id_rcms) from OBTANIX_LOTE_RCMS LLR \n"
                + "where LLR.id_processo_item in (select lpi.id_processo_item from obtanix_processo_item lpi \n"
                + "where lpi.id_processo=" + processo.getId_processo() + "\n"
                + "and lpi.id_modalidade=" + processo.getId_modalidade() + "\n"
                + "and lpi.id_orgao=" + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and lpi.id_exercicio=" + this.id_exercicio + ") order by 1 asc";

        DlgRequisicoes dlg = new DlgRequisicoes(connection, sql);
        dlg.setVisible(true);
    }//GEN-LAST:event_lbListarRequisicoesMouseClicked

    /**
     * Opens the lot form for the selected row in a modal dialog. Auto-commit is turned off and a
     * savepoint taken first, so whatever the lot form writes on the shared connection can be
     * undone by itself if the form ends without a lot.
     */
    private void lblDefinirLoteMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblDefinirLoteMouseClicked
        if (checarProcessoPossuiCotacoes()) {
            return;
        }
        JDialog dlg = new JDialog();
        dlg.setModal(true);
        dlg.setTitle("Gerenciamento de Lotes");
        dlg.setSize(620, 500);
        Dimension dimension = dlg.getToolkit().getScreenSize();
        // Centers the dialog. On a 1920 by 1080 screen, a 620 by 500 dialog lands at x = 650 and y
        // = 290.
        int x = (int) (dimension.getWidth() - dlg.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - dlg.getSize().getHeight()) / 2;
        try {
            connection.setAutoCommit(false);
            sav = connection.setSavepoint();
            int id_processo_item = 0;
            try {
                // With no row selected, getSelectedRow() is -1 and chave_tabela has no such key.
                // Unboxing the null throws the NullPointerException handled below, which shows the
                // message and stops.
                id_processo_item = (Integer) chave_tabela.get(tblItem.getSelectedRow());
            } catch (NullPointerException eN) {
                Util.mensagemErro("Escolha um item para definição do Lote!");
                return;
            }
            // The text in column 2, the material description, is passed to the lot form as the lot
            // description.
            String descricao_lote = eddyModel.getCellAt(tblItem.getSelectedRow(), 2).getData().toString();
            mlc = new MemorialLoteCad(acesso, connection, id_processo_item, descricao_lote, id_exercicio);
            Callback callback = new Callback() {
                public void acao() {
                    dlg.dispose();
                    // A result above -1 is the chosen lot id and is stored on the item. Any other
                    // result rolls the connection back to the savepoint taken before the dialog
                    // opened, which discards the lot form's writes but keeps this form's earlier
                    // edits.
                    if (mlc.getResultado() > -1) {
                        String sql2 = "update obtanix_processo_item set id_lote=" + mlc.getResultado()
                                + "\n" + "where id_processo_item=" + mlc.getIdProcessoItem() + "\n"
                                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                        Statement s;
                        try {
                            s = connection.createEddyStatement();
                            s.executeUpdate(sql2);
                            s.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            connection.rollback(sav);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mlc.setCallback(callback);
            mlc.setThisDialog(dlg);
            dlg.setContentPane(mlc);
            dlg.setLocation(x, y);
            // Closing the window is routed to mlc.cancelar rather than just disposing the dialog.
            dlg.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent evt) {
                    mlc.cancelar();
                }
            });
            dlg.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//GEN-LAST:event_lblDefinirLoteMouseClicked

    /**
     * Imports the requisitions picked in a dialog. The order matters: importRCMS must build t1
     * before it is started, and dlgProgress must exist before the thread runs, because the thread
     * closes it when it pauses for a question or finishes.
     */
    private void lbImportarRcmsMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lbImportarRcmsMouseClicked
        if (checarProcessoPossuiCotacoes()) {
            return;
        }
        DlgImportarRcms dlg = new DlgImportarRcms(acesso);
        dlg.setVisible(true);
        // The selection is read after setVisible returns and before the dialog is disposed.
        Vector selectedRCMS = dlg.selectedRCMS;
        dlg.dispose();
        importRCMS(selectedRCMS);
        dlgProgress = new DlgProgresso(null, 0, 0);
        dlgProgress.setIndeterminado(true);
        dlgProgress.setVisible(true);
        dlgProgress.getLabel().setText("IMPORTANDO REQUISIÇÃO");
        t1.start();
    }//GEN-LAST:event_lbImportarRcmsMouseClicked

    private void scrlItemKeyPressed(KeyEvent evt) {//GEN-FIRST:event_scrlItemKeyPressed

    }//GEN-LAST:event_scrlItemKeyPressed

    private void scrlItemKeyTyped(KeyEvent evt) {//GEN-FIRST:event_scrlItemKeyTyped

    }//GEN-LAST:event_scrlItemKeyTyped

    /**
     * Leaving the observation field saves the row that txtObservacaoFocusGained put into
     * alteration.
     */
    private void txtObservacaoFocusLost(FocusEvent evt) {//GEN-FIRST:event_txtObservacaoFocusLost
        modeloTeclas.setStatusTabela(modeloTeclas.salvar());
    }//GEN-LAST:event_txtObservacaoFocusLost

    /**
     * modeloTeclas.alterar() calls alterarItem on the selected row and returns the new status. The
     * overridden setStatusTabela then applies it and switches the action links.
     */
    private void txtObservacaoFocusGained(FocusEvent evt) {//GEN-FIRST:event_txtObservacaoFocusGained
        modeloTeclas.setStatusTabela(modeloTeclas.alterar());
    }//GEN-LAST:event_txtObservacaoFocusGained

    private void scrlItemMouseClicked(MouseEvent evt) {//GEN-FIRST:event_scrlItemMouseClicked

    }//GEN-LAST:event_scrlItemMouseClicked

    /**
     * Moving a row rewrites ORDEM in the database, so it is allowed only while inserting. A
     * process being edited keeps its order.
     */
    private void lblDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_lblDownActionPerformed
        if (operacao == TipoOperacao.insercao) {
            moverParaBaixo();
        } else {
            Util.mensagemAlerta("Operação não pode ser realizada em modo de alteração!");
        }
    }//GEN-LAST:event_lblDownActionPerformed

    private void lblUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_lblUpActionPerformed
        if (operacao == TipoOperacao.insercao) {
            moverParaCima();
        } else {
            Util.mensagemAlerta("Operação não pode ser realizada em modo de alteração!");
        }
    }//GEN-LAST:event_lblUpActionPerformed

    private void lblBuscarProcessoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblBuscarProcessoMouseClicked
        buscarProcesso();
    }//GEN-LAST:event_lblBuscarProcessoMouseClicked

    /**
     * A single selection goes through ModeloTeclas, so removerItem(true) asks again and the status
     * is updated. For several rows, this confirmation is the only question, and each row is
     * removed with removerItem(false).
     */
    private void lblRemoverMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblRemoverMouseClicked
        if (!checarProcessoPossuiCotacoes()) {
            String[] opcoes = {"Sim", "Não"};
            if (JOptionPane.showOptionDialog(this, "Deseja remover o(s) item(s) selecionado(s)?", "Confirmacao", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]) == JOptionPane.YES_OPTION) {

                if (tblItem.getSelectedRows().length == 1) {
                    modeloTeclas.invocarRemover();
                } else {
                    // REMOÇÃO DE VÁRIOS ITENS
                    int[] aux_index = tblItem.getSelectedRows();
                    // Each removal moves the rows below it up by one, so the i-th selected index
                    // is reduced by i. Selected rows 2, 5 and 7 are removed as rows 2, 4 and 5 in
                    // turn, each selected alone before removerItem runs.
                    for (int i = 0; i < aux_index.length; i++) {
                        tblItem.setRowSelectionInterval(aux_index[i] - i, aux_index[i] - i);
                        removerItem(false);
                    }
                }
            }
        }
    }//GEN-LAST:event_lblRemoverMouseClicked

    /**
     * Delegates to ModeloTeclas, which calls cancelarItem and applies the status it returns.
     */
    private void lblCancelarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCancelarMouseClicked
        modeloTeclas.invocarCancelar();
    }//GEN-LAST:event_lblCancelarMouseClicked

    /**
     * Runs salvarItem through ModeloTeclas, so the link states follow the returned status.
     */
    private void lblSalvarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblSalvarMouseClicked
        modeloTeclas.invocarSalvar();
    }//GEN-LAST:event_lblSalvarMouseClicked

    /**
     * Runs alterarItem through ModeloTeclas on the selected row.
     */
    private void lblAlterarMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlterarMouseClicked
        modeloTeclas.invocarAlterar();
    }//GEN-LAST:event_lblAlterarMouseClicked

    /**
     * Inserting is refused once any item of the process has a quotation with a positive price.
     */
    private void lblInserirMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblInserirMouseClicked
        if (checarProcessoPossuiCotacoes()) {
            return;
        }
        modeloTeclas.invocarInserir();
    }//GEN-LAST:event_lblInserirMouseClicked

    /**
     * Any focus on the form is handed to the process number field.
     */
    private void formFocusGained(FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        txtCodigo.requestFocus();
    }//GEN-LAST:event_formFocusGained

    /**
     * Commits, then starts over with a new process (novo = true).
     */
    private void btnSalvarNovoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarNovoActionPerformed
        salvarRegistro(true);
    }//GEN-LAST:event_btnSalvarNovoActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelarActionPerformed
        cancelar();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnSalvarFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSalvarFecharActionPerformed
        // Clears the warning flag so a later blocked action warns again. The Save link is enabled
        // only during insertion or alteration, so a pending row is saved before salvarRegistro
        // commits.
        notificadoCotacoesExistentes = false;
        if (lblSalvar.isEnabled()) {
            modeloTeclas.invocarSalvar();
        }
        salvarRegistro(false);

    }//GEN-LAST:event_btnSalvarFecharActionPerformed

    private void txtCodigoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtCodigoKeyPressed
    }//GEN-LAST:event_txtCodigoKeyPressed

    /**
     * Applies the same reduction and criterion to every row after the user confirms them in
     * DlgPrecoLance. It is refused when quotations exist and reports an empty list instead of
     * opening the dialog.
     */
    private void lblAlteraValoresMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblAlteraValoresMouseClicked
        if (checarProcessoPossuiCotacoes()) {
            return;
        }
        if (eddyModel.isEmpty()) {
            Util.mensagemAlerta("Lista Vazia!");
        } else {
            DlgPrecoLance dlgPrecoLance = new DlgPrecoLance(null);
            dlgPrecoLance.setModal(true);
            dlgPrecoLance.setVisible(true);
            if (dlgPrecoLance.isAtualizar()) {
                atualizarLista(dlgPrecoLance.getLance(), dlgPrecoLance.getCriterio());
            }
        }
    }//GEN-LAST:event_lblAlteraValoresMouseClicked

    /**
     * Phase 2 (index 1) can only be viewed, so inserting is disabled there. When a process is
     * loaded, changing the phase reloads the table filtered by the new FASE.
     */
    private void txtFaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txtFaseActionPerformed
        if (txtFase.getSelectedIndex() == 1) {
            lblInserir.setEnabled(false);
        } else {
            lblInserir.setEnabled(true);
        }
        if (processo != null) {
            preencherTabela(0);
        }
    }//GEN-LAST:event_txtFaseActionPerformed

    private void txtRplKeyPressed(KeyEvent evt) {//GEN-FIRST:event_txtRplKeyPressed
    }//GEN-LAST:event_txtRplKeyPressed

    /**
     * Splits each row whose quota checkbox is ticked into two items. The original keeps three
     * quarters of the quantity, and a new item appended at the end gets the remaining quarter.
     * Both are written at once, and the original's quotation rows get its new quantity too.
     */
    private void lblCadastrarCotaMouseClicked(MouseEvent evt) {//GEN-FIRST:event_lblCadastrarCotaMouseClicked
        if (checarProcessoPossuiCotacoes()) {
            return;
        }

        int colunaCota = 0;

        // The quota checkbox is the last column: 8 when the modality id is 7, which adds reduction
        // and criterion columns, and 6 otherwise. This matches the layout built by iniciarTabela.
        if (processo != null && processo.getId_modalidade() == 7) {
            colunaCota = 8;
        } else {
            colunaCota = 6;
        }

        // getRowCount() is read on every pass, so rows appended here are visited too. This method
        // never sets their quota cell.
        for (int i = 0; i < tblItem.getRowCount(); i++) {
            if (tblItem.getValueAt(i, colunaCota) != null) {
                if ((boolean) tblItem.getValueAt(i, colunaCota) == true) {
                    // The next item id is the current maximum in the item table plus one, read on
                    // the form connection.
                    String sql = "select coalesce(max(ID_PROCESSO_ITEM), 0) + 1 from OBTANIX_PROCESSO_ITEM";
                    int id_processo_item = 0;
                    try {
                        ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                        rs.next();
                        id_processo_item = rs.getInt(1);
                        rs.getStatement().close();
                    } catch (SQLException ex) {
                        Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    int ordem = tblItem.getRowCount() + 1;
                    String id_material = (String) tblItem.getValueAt(i, 1);
                    String descricao = (String) tblItem.getValueAt(i, 2);
                    // Quantities are shown in Brazilian format. 1.234,50 loses its thousands dot
                    // and its comma becomes a point, giving 1234.50. A value without a comma is
                    // passed to extrairDouble unchanged.
                    double qtd = Util.extrairDouble(tblItem.getValueAt(i, 3).toString().contains(",")
                            ? tblItem.getValueAt(i, 3).toString().replace(".", "").replace(",", ".") : tblItem.getValueAt(i, 3));
                    // Criação da cota reservada

                    double qtd_25 = qtd / 4;
                    // The split is exact when the quarter is whole: 100 gives 25 and 75. For 10
                    // the quarter is 2.5, so the branch below asks the user for both parts
                    // instead.
                    double qtd_75 = qtd_25 * 3;

                    String qtd_row = "";
                    String qtd_row_orig = "";

                    // A quarter with a fraction opens DlgCotaReservada. Its two numeric fields
                    // give the numbers that are stored, and their texts give what the table shows.
                    // A parse error is only logged.
                    if (qtd_25 > Math.floor(qtd_25)) {
                        DlgCotaReservada dlg = new DlgCotaReservada(null);
                        dlg.txtItem.setText(descricao);
                        dlg.lblQuantidade.setText("Quantidade: " + tblItem.getValueAt(i, 3).toString());
                        dlg.setVisible(true);
                        try {
                            qtd_25 = dlg.txtQtd25.getDoubleValue();
                            qtd_75 = dlg.txtQtd75.getDoubleValue();
                            qtd_row = dlg.txtQtd25.getText();
                            qtd_row_orig = dlg.txtQtd75.getText();
                        } catch (ParseException ex) {
                            Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Whole quarters are formatted for display with parseSqlToBrFloat, the
                        // same formatting preencherTabela uses.
                        qtd_row = Util.parseSqlToBrFloat(qtd_25);
                        qtd_row_orig = Util.parseSqlToBrFloat(qtd_75);
                    }

                    // From here on, qtd is the quarter that goes to the new item. Column 3 of the
                    // original row now shows the three-quarter part.
                    qtd = qtd_25;
                    tblItem.setValueAt(qtd_row_orig, i, 3);

                    // Alterar valor da quantidade da linha atual
                    int id_processo_item_original = (Integer) chave_tabela.get(i);

                    // The original item and its quotation rows get the three-quarter quantity. A
                    // failure is only logged, and the new item is still inserted.
                    try {
                        sql = "update OBTANIX_PROCESSO_ITEM set\n"
                                + "QUANTIDADE=" + qtd_75 + " \n"
                                + "where ID_PROCESSO_ITEM = " + id_processo_item_original + "\n"
                                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                        Statement s;
                        s = connection.createEddyStatement();
                        s.executeUpdate(sql);
                        s.close();

                        sql = "UPDATE OBTANIX_COTACAO SET \n"
                                + "QUANTIDADE = " + qtd_75 + "\n"
                                + "where ID_PROCESSO_ITEM = " + id_processo_item_original + "\n"
                                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);

                        s = connection.createEddyStatement();
                        s.executeUpdate(sql);
                        s.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    String und = (String) tblItem.getValueAt(i, 4);
                    int criterio = -1;

                    // Only modality id 7 has a criterion, and the column 6 label is mapped back to
                    // its code. Text starting with Pço Unit gives 0 when it ends with Absoluta and
                    // 2 otherwise; other text gives 1 or 3 by the same ending. For other
                    // modalities -1 is stored.
                    if (processo.getId_modalidade() == 7) {
                        if (tblItem.getValueAt(i, 6).toString().startsWith("Pço Unit")) {
                            if (tblItem.getValueAt(i, 6).toString().endsWith("Absoluta")) {
                                criterio = 0;
                            } else {
                                criterio = 2;
                            }
                        } else {
                            if (tblItem.getValueAt(i, 6).toString().endsWith("Absoluta")) {
                                criterio = 1;
                            } else {
                                criterio = 3;
                            }
                        }
                    }
                    // Reduction is read from column 5 with its decimal comma turned into a point,
                    // so 0,50 becomes 0.5. For modalities other than 7, column 5 holds the
                    // reference price, so the same value is used for both.
                    double reducao = Util.extrairDouble(tblItem.getValueAt(i, 5).toString().contains(",")
                            ? tblItem.getValueAt(i, 5).toString().replace(",", ".") : tblItem.getValueAt(i, 5));
                    double referencia = -1;
                    try {
                        // The reference price is in column 7 for modality id 7 and in column 5
                        // otherwise. A failure leaves it at -1.
                        if (processo.getId_modalidade() == 7) {
                            referencia = Util.extrairDouble(tblItem.getValueAt(i, 7));
                        } else {
                            referencia = Util.extrairDouble(tblItem.getValueAt(i, 5));
                        }
                    } catch (Exception e) {

                    }

                    // The code shown with the ###.#### mask is stored without its mask.
                    id_material = Util.desmascarar("###.####", id_material);

                    // Inserir item novo
                    sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                            + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE) VALUES "
                            + "(" + id_processo_item + ", " + processo.getId_processo() + ", "
                            + processo.getId_modalidade() + ", " + Util.quotarStr(id_material) + ", "
                            + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                            + ordem + ", " + qtd + "," + reducao + "," + criterio + "," + referencia + ", "
                            + Util.quotarStr(descricao) + ", " + Util.quotarStr(und) + ")";

                    // An insert failure is only logged. The row is still added to the table and to
                    // chave_tabela.
                    try {
                        Statement s;
                        s = connection.createEddyStatement();
                        s.executeUpdate(sql);
                        s.close();

                    } catch (SQLException ex) {
                        Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // A nova linha fica no índice ordem - 1
                    chave_tabela.put(ordem - 1, id_processo_item);
                    // The new row is appended at the end, selected and made editable, and
                    // linhaEdicao is left pointing at it, as after inserirItem. Its order is the
                    // row count plus one, counted before the row was added.
                    linhaEdicao = eddyModel.addRow();
                    int posicao = eddyModel.getRowIndex(linhaEdicao);
                    eddyModel.fireTableRowsInserted(posicao, posicao);
                    tblItem.setRowSelectionInterval(posicao, posicao);
                    tblItem.setEditingRow(posicao);
                    linhaEdicao.setRowEditable(true);
                    linhaEdicao.setCellData(0, ordem);
                    linhaEdicao.setCellData(1, tblItem.getValueAt(i, 1));
                    linhaEdicao.setCellData(2, tblItem.getValueAt(i, 2));
                    linhaEdicao.setCellData(3, qtd_row);
                    linhaEdicao.setCellData(4, tblItem.getValueAt(i, 4));
                    linhaEdicao.setCellData(5, tblItem.getValueAt(i, 5));
                    // Columns 6 and 7 (criterion and reference) exist only in the modality 7
                    // layout. In the other layout the reference is already in column 5.
                    if (processo.getId_modalidade() == 7) {
                        linhaEdicao.setCellData(6, tblItem.getValueAt(i, 6));
                        linhaEdicao.setCellData(7, tblItem.getValueAt(i, 7));
                    }
                    eddyModel.fireTableRowsUpdated(posicao, posicao);
                }
            }
        }
    }//GEN-LAST:event_lblCadastrarCotaMouseClicked

    private void lblRemoverKeyPressed(KeyEvent evt) {//GEN-FIRST:event_lblRemoverKeyPressed

    }//GEN-LAST:event_lblRemoverKeyPressed

    /**
     * Set by the key listeners when Enter is pressed in the material column or its editor. The
     * model's setValueAt reads it to start a material search instead of storing the typed text,
     * then clears it.
     */
    private boolean enter_pressed = false;
    /**
     * Set by removerItem once an item is really gone. In alteration mode, salvarRegistro then
     * renumbers ORDEM from 1 so no gaps remain.
     */
    private boolean reordenaItens = false;
    /**
     * The lot form shown in the lot dialog. Its callback reads the chosen lot and the item id from
     * it.
     */
    private MemorialLoteCad mlc;
    /**
     * Savepoint taken before the lot dialog opens. The connection rolls back to it when the lot
     * form returns no lot.
     */
    private Savepoint sav;
    /**
     * Transaction connection from acesso.novaTransacao(). Every item change goes through it until
     * salvarRegistro commits or cancelar rolls back, and both then close it. novoRegistro opens a
     * new one.
     */
    private EddyConnection connection;  // conexão mestre
    /**
     * Exercise of the process: Global.exercicio for a new record, the third key value when
     * editing.
     */
    private int id_exercicio;  // id_exercicio mestre
    private JTable tblItem;
    /**
     * Cell editor for the code column, masked as ###.####.
     */
    private EddyFormattedTextField edtCodMaterial;
    private EddyNumericField edtQuantidade;
    private EddyNumericField edtReducao;
    private EddyNumericField edtReferencia;
    /**
     * Criterion editor, built only for modality id 7. It holds four Valor items whose values 0 to
     * 3 are the CRITERIO codes.
     */
    private JComboBox edtCriterio;
    private JTextField edtMaterial;
    private JTextField edtUnidade;
    /**
     * Table model whose setValueAt is overridden in iniciarTabela to look up materials.
     */
    private EddyTableModel eddyModel;
    /**
     * Key and status handler installed on tblItem. Its status (NAVEGACAO, INSERCAO, ALTERACAO)
     * decides what salvarItem and cancelarItem do.
     */
    private ModeloTeclas modeloTeclas;
    /**
     * Row now being inserted or altered; null while navigating.
     */
    private EddyTableModel.Row linhaEdicao;
    /**
     * Cell copy taken by alterarItem. cancelarItem uses it to restore the row, and salvarItem
     * reads it for the material the row had before the edit.
     */
    private EddyTableModel.Row linhaAntiga;

    /**
     * Creates new MemorialCad with acesso and chave_primaria
     */
    public MemorialCad(Acesso acesso, String[] valorChavePrimaria) {
        // Builds the UI and hides the phase controls and the bulk value link until a process that
        // needs them is shown. It then opens the transaction connection, and only after that runs
        // iniciarCadastro, which already queries through that connection.
        super(acesso);
        this.acesso = acesso;
        initComponents();
        lbFase.setVisible(false);
        txtFase.setVisible(false);
        lblAlteraValores.setVisible(false);
        connection = acesso.novaTransacao();
        iniciarCadastro(valorChavePrimaria);
    }

    /**
     * True only when the requisition row exists for this organ and exercise and its EXCLUIDA flag
     * reads S. A missing row counts as not removed. SQL errors are rethrown unchecked, so they
     * propagate out of the import thread's loop.
     */
    private boolean checkRemovedRCMS(int id_rcms) {
        String sql = "select EXCLUIDA from RCMS \n"
                + "where ID_RCMS = " + id_rcms + "\n"
                + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and ID_EXERCICIO = " + this.id_exercicio;
        try {
            ResultSet rs = connection.createEddyStatement().executeQuery(sql);
            try {
                if (!rs.next()) {
                    return false;
                } else {
                    return Util.extrairStr(rs.getString(1)).equals("S");
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The same lookup on the BAIXA flag. The import sets it to S once a requisition is imported,
     * and removerItem sets it back to N when the requisition's last link is deleted.
     */
    private boolean checkImportedRCMS(int id_rcms) {
        String sql = "select BAIXA from RCMS where ID_RCMS = " + id_rcms + " and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id)
                + " and ID_EXERCICIO = " + this.id_exercicio;
        try {
            ResultSet rs = connection.createEddyStatement().executeQuery(sql);
            try {
                if (!rs.next()) {
                    return false;
                } else {
                    return Util.extrairStr(rs.getString(1)).equals("S");
                }
            } finally {
                rs.getStatement().close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes the same reduction text to column 5 and the chosen combo item to column 6 of every
     * row, then stores both on the item that chave_tabela gives for that row. A comma in the text
     * becomes a point in SQL, so 0,50 is stored as 0.50. A failed update is printed and the loop
     * goes on.
     */
    private void atualizarLista(String lance, int criterio) {
        for (int i = 0; i < eddyModel.getRowCount(); i++) {
            eddyModel.setValueAt(lance, i, 5);
            eddyModel.setValueAt(edtCriterio.getItemAt(criterio), i, 6);
            eddyModel.fireTableRowsUpdated(i, i);
            int id_processo_item = (Integer) chave_tabela.get(i);

            try {
                String sql = "update OBTANIX_PROCESSO_ITEM set\n"
                        + "REDUCAO =" + (lance.contains(",") ? lance.replace(",", ".") : lance) + ",\n"
                        + "CRITERIO=" + criterio + "\n"
                        + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                Statement s;
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
                s.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }
        Util.mensagemInformacao("Lista Atualizada!");
    }

    /**
     * Builds the import thread but does not start it. For each requisition, the thread checks in
     * turn whether it was removed, whether it was already imported (the user may choose to import
     * it again) and whether it is not yet fully linked to this process. The results are shown in a
     * log dialog at the end.
     */
    private void importRCMS(Vector selectedRCMS) {
        final Vector auxSelectedRCMS = selectedRCMS;
        t1 = new Thread() {  // inicializar a thread
            public void run() {
                // One line per requisition: removed, imported again, already imported, OK or
                // already included.
                Vector resultLog = new Vector();  // log de resultados

                for (int i = 0; i < auxSelectedRCMS.size(); i++) {
                    int criterio = -1;
                    double reducao = -1;
                    int id_rcms = new Integer(auxSelectedRCMS.get(i).toString());

                    // VERIFICA SE O RCMS FOI REMOVIDO
                    if (checkRemovedRCMS(id_rcms)) {
                        // A removed requisition is only logged and nothing is written.
                        resultLog.add(auxSelectedRCMS.get(i) + " - Removida!");
                        // VERIFICA SE O RCMS JA FOI IMPORTADO ANTERIORMENTE
                    } else if (checkImportedRCMS(id_rcms)) {
                        // The progress dialog is closed before the confirmation is asked, and a
                        // new one is opened if the user agrees.
                        dlgProgress.dispose();
                        if (Util.confirmado("Rcms Nº. " + id_rcms + " já importada, deseja importá-la novamente?")) {
                            dlgProgress = new DlgProgresso(null, 0, 0);
                            dlgProgress.setIndeterminado(true);
                            dlgProgress.setVisible(true);
                            dlgProgress.getLabel().setText("IMPORTANDO REQUISIÇÃO");
                            // Requisition lines are read in ID_REGRCMS order, so new rows follow
                            // the requisition's own order.
                            String sql = "select id_material, descricao, unidade, quantidade \n"
                                    + "FROM RCMS_ITEM WHERE ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                    + "AND ID_EXERCICIO = " + id_exercicio + "\n"
                                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                    + "ORDER BY ID_REGRCMS";
                            System.out.println(sql);
                            try {
                                ResultSet qry = connection.createEddyStatement().executeQuery(sql);
                                while (qry.next()) {

                                    try {
                                        // Looks up the row that holds this material. For a
                                        // material not in the map, get returns null and unboxing
                                        // it throws, which sends control to the catch block that
                                        // adds a new row. A hit merges the quantities instead.
                                        int line = current_itens.get(qry.getString(1));
                                        // Merge example: a row showing 10,00 and a requisition
                                        // line of 5 becomes 15,00 in the table and 15.0 in
                                        // QUANTIDADE. A link row records the 5 against this
                                        // requisition.
                                        double old_quantity = Util.parseBrStrToDouble(eddyModel.getValueAt(line, 3).toString());
                                        int id_processo_item = (Integer) chave_tabela.get(line);
                                        sql = "insert into obtanix_memorial_rcms (id_processo_item, id_rcms, quantidade) values ("
                                                + id_processo_item + ", " + auxSelectedRCMS.get(i) + ", " + qry.getDouble(4) + ")";
                                        System.out.println(sql);
                                        Statement s = connection.createEddyStatement();
                                        s.executeUpdate(sql);
                                        s.close();
                                        eddyModel.setValueAt(Util.formatarDecimal("#,##0.00", qry.getDouble(4) + old_quantity), line, 3);

                                        sql = "update OBTANIX_PROCESSO_ITEM set\n"
                                                + "QUANTIDADE=" + (qry.getDouble(4) + old_quantity) + "\n"
                                                + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                                                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                                        s = connection.createEddyStatement();
                                        s.executeUpdate(sql);
                                        s.close();
                                        eddyModel.fireTableDataChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String id_material = null;
                                        String descricao = null;
                                        String unidade = null;
                                        String id_material_quot = null;
                                        Double quantidade = null;

                                        if (qry.getObject(1) != null) {
                                            id_material = qry.getString(1);
                                            id_material_quot = Util.quotarStr(id_material);
                                        }
                                        if (qry.getObject(2) != null) {
                                            descricao = qry.getString(2);
                                        }
                                        
                                        // When configuration entry 9 is 1, the description comes
                                        // from the stock material record instead of the
                                        // requisition line.
                                        int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);

                                        if (usarDescricao == 1) {
                                            String sql_desc = "SELECT DESCRICAO FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = " + Util.quotarStr(qry.getString(1));
                                            EddyDataSource.Query qry_desc = acesso.newQuery(sql_desc);
                                            if (qry_desc.next()) {
                                                descricao = qry_desc.getString(1);
                                            }
                                        }
                                        
                                        if (qry.getObject(3) != null) {
                                            unidade = qry.getString(3);
                                        }
                                        if (qry.getObject(4) != null) {
                                            quantidade = qry.getDouble(4);
                                        }

                                        // INSERÇÃO DE ITENS
                                        EddyTableModel.Row r = eddyModel.addRow();
                                        // The order is the row count after the row is added, so
                                        // the new row is last and its 1-based order equals the
                                        // count.
                                        r.getCell(0).setEditable(false); // Coluna Ordem           

                                        // Ordem
                                        int ordem = eddyModel.getRowCount();
                                        r.setCellData(0, ordem);
                                        r.getCell(0).setEditable(false);

                                        if (id_material != null) {
                                            r.setCellData(1, Util.mascarar("###.####", id_material));    // Coluna Código Material    
                                        } else {
                                            r.setCellData(1, null);

                                        }
                                        r.setCellData(2, descricao); // Coluna Nome
                                        r.setCellData(3, Util.formatarDecimal("#,##0.00", quantidade));    // Coluna Quantidade
                                        r.setCellData(4, unidade);   // Coluna Unidade
                                        // The next item id is the table maximum plus one, read
                                        // again for each new row.
                                        sql = "select coalesce(max(ID_PROCESSO_ITEM), 0) + 1 from OBTANIX_PROCESSO_ITEM";

                                        ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                                        rs.next();

                                        int id_processo_item = rs.getInt(1);
                                        rs.getStatement().close();

                                        // For modality id 7 this branch defaults the criterion to
                                        // 0 (the first combo item) and the reduction to 0.01, and
                                        // shows them in columns 6 and 5.
                                        if (processo.getId_modalidade() == 7) {
                                            criterio = 0;
                                            reducao = 0.01;
                                            String auxCriterio = edtCriterio.getItemAt(0).toString();
                                            r.setCellData(6, auxCriterio);
                                            r.setCellData(5, reducao);
                                        }
                                        double referencia = -1;
                                        // The source of the reference price depends on
                                        // configuration entry 15. Unless it is 0 or null, the
                                        // average supplier value for this material in the
                                        // requisition is divided by the line quantity, 0.005 is
                                        // added, and the result is truncated to 4 decimals: an
                                        // average of 25 for 3 units gives 8.3333 + 0.005 = 8.3383.
                                        // Otherwise the unit price of the latest purchase of the
                                        // material is used.
                                        if (!Global.configuracao[15].equals("0")
                                                && !Global.configuracao[15].equals("null")) {
                                            sql = "select RI.ID_MATERIAL, AVG(RFI.VALOR), RI.QUANTIDADE FROM RCMS_ITEM RI INNER JOIN RCMS_FORNECE_ITEM RFI ON\n"
                                                    + " (RI.ID_REGRCMS = RFI.ID_REGRCMS)\n"
                                                    + " AND RFI.ID_RCMS=" + id_rcms + "\n"
                                                    + " AND RI.ID_MATERIAL=" + id_material_quot + "\n"
                                                    + " and RFI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n"
                                                    + " AND RFI.ID_EXERCICIO=" + id_exercicio + "\n"
                                                    + " GROUP BY 1, 3";

                                            rs = connection.createEddyStatement().executeQuery(sql);

                                            if (rs.next()) {
                                                referencia = Util.truncarValor(((rs.getDouble(2) / rs.getDouble(3)) + 0.005), 4);
                                            }
                                            rs.getStatement().close();
                                            rs.close();
                                        } else {
                                            sql = "select ci.vl_unitario \n"
                                                    + "from compra_item ci \n"
                                                    + "where ci.id_itemcompra=(select max(id_itemcompra) \n"
                                                    + "from compra_item where id_material=" + id_material_quot + "\n"
                                                    + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + ")";

                                            rs = connection.createEddyStatement().executeQuery(sql);

                                            if (rs.next()) {
                                                referencia = rs.getDouble(1);
                                            }

                                            rs.getStatement().close();
                                            rs.close();
                                        }

                                        // When no quote or purchase is found, -1 remains and is
                                        // stored as 0.
                                        if (referencia < 0) {
                                            referencia = 0;
                                        }

                                        // More than 7 columns means the modality 7 layout, where
                                        // the reference is column 7. Otherwise it is column 5.
                                        if (eddyModel.getColumnCount() > 7) {
                                            r.setCellData(7, referencia);
                                        } else {
                                            r.setCellData(5, referencia);
                                        }

                                        // Inserir um item e memorial
                                        sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                                + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE) VALUES "
                                                + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                                + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                                + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                                + Util.quotarStr(unidade) + ")";

                                        // With phases shown, each item gets two rows. One is for
                                        // the selected phase and carries the quantity; the other
                                        // has the next id, the next phase number and quantity 0.
                                        // The second statement built here is the one run by the
                                        // common code below.
                                        if (txtFase.isVisible()) {
                                            sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                                    + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                                    + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                                    + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                                    + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                                    + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 1) + "')";
                                            Statement s;
                                            s = connection.createEddyStatement();
                                            s.executeUpdate(sql);

                                            s = new EddyStatement(acesso.getEddyConexao(), acesso.getSgbd());
                                            s.executeUpdate(sql);
                                            s.close();

                                            sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                                    + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                                    + "(" + (id_processo_item + 1) + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                                    + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                                    + ordem + ", 0, " + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                                    + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 2) + "')";
                                        }
                                        System.out.println(sql);
                                        Statement s;
                                        s = connection.createEddyStatement();
                                        s.executeUpdate(sql);
                                        s.close();

                                        // The link row records how much of this requisition went
                                        // into the item. removerItem and checkDuplicatedRCMS read
                                        // these links.
                                        sql = "INSERT INTO OBTANIX_MEMORIAL_RCMS (ID_PROCESSO_ITEM, ID_RCMS, quantidade) VALUES "
                                                + "(" + id_processo_item + ", " + id_rcms + ", " + quantidade + ")";

                                        s = connection.createEddyStatement();
                                        s.executeUpdate(sql);
                                        s.close();

                                        // Assembla HashTable para os itens atuais
                                        chave_tabela.put(ordem - 1, id_processo_item);
                                        // Registering the new row lets later lines of the same
                                        // material merge into it, in this requisition or in
                                        // another one selected in the same run.
                                        if (id_material != null) {
                                            current_itens.put(id_material, eddyModel.getRowCount() - 1);
                                        }
                                        eddyModel.fireTableRowsInserted(ordem - 1, ordem - 1);
                                    }
                                }
                                // The requisition lines are all read before the requisition itself
                                // is marked.
                                qry.getStatement().close();

                                // Atualizar a baixa para 'S'
                                sql = "update RCMS set BAIXA = 'S' where ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                        + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                        + "and ID_EXERCICIO = " + id_exercicio;
                                // Marks the requisition as imported (BAIXA) and sets
                                // VIROU_OBTANIX, both scoped to organ and exercise.
                                Statement s;
                                s = connection.createEddyStatement();
                                s.executeUpdate(sql);
                                s.close();

                                String sql_atualiza = "update RCMS set\n"
                                        + "VIROU_OBTANIX = 'S'\n"
                                        + "where ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                        + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                        + "AND ID_EXERCICIO = " + id_exercicio;

                                s = connection.createEddyStatement();
                                s.executeUpdate(sql_atualiza);
                                s.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            resultLog.add(auxSelectedRCMS.get(i) + " - Importada novamente!");
                        } else {
                            resultLog.add(auxSelectedRCMS.get(i) + " - Já importada!");
                        }

                        // VERIFICA SE O RCMS É UM DUPLICADO AO PROCESSO 
                    } else if (!checkDuplicatedRCMS(id_rcms)) {

                        // Obter a lista de itens que foram selecionados na requisição
                        String sql = "select id_material, descricao, unidade, quantidade \n"
                                + "FROM RCMS_ITEM WHERE ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                + "AND ID_EXERCICIO = " + id_exercicio + "\n"
                                + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "ORDER BY ID_REGRCMS";
                        // First-time import. It follows the same per-line logic as the re-import
                        // branch, with three differences: criterion 0 and reduction 0.0001 are set
                        // for every modality, zero supplier values are left out of the average,
                        // and no rounding term is added.
                        System.out.println(sql);
                        try {
                            ResultSet qry = connection.createEddyStatement().executeQuery(sql);

                            while (qry.next()) {
                                try {
                                    int line = current_itens.get(qry.getString(1));
                                    double old_quantity = Util.parseBrStrToDouble(eddyModel.getValueAt(line, 3).toString());
                                    int id_processo_item = (Integer) chave_tabela.get(line);
                                    sql = "insert into obtanix_memorial_rcms (id_processo_item, id_rcms, quantidade) values ("
                                            + id_processo_item + ", " + auxSelectedRCMS.get(i) + ", " + qry.getDouble(4) + ")";
                                    System.out.println(sql);
                                    Statement s = connection.createEddyStatement();
                                    s.executeUpdate(sql);
                                    s.close();
                                    eddyModel.setValueAt(Util.formatarDecimal("#,##0.00", qry.getDouble(4) + old_quantity), line, 3);

                                    sql = "update OBTANIX_PROCESSO_ITEM set\n"
                                            + "QUANTIDADE=" + (qry.getDouble(4) + old_quantity) + "\n"
                                            + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                                            + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                                    s = connection.createEddyStatement();
                                    s.executeUpdate(sql);
                                    s.close();
                                    eddyModel.fireTableDataChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Obter valores da linha
                                    String id_material = null;
                                    String descricao = null;
                                    String unidade = null;
                                    String id_material_quot = null;
                                    Double quantidade = null;

                                    if (qry.getObject(1) != null) {
                                        id_material = qry.getString(1);
                                        id_material_quot = Util.quotarStr(id_material);
                                    }
                                    if (qry.getObject(2) != null) {
                                        descricao = qry.getString(2);
                                    }
                                    
                                    int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);

                                    if (usarDescricao == 1) {
                                        String sql_desc = "SELECT DESCRICAO FROM ESTOQUE_MATERIAL WHERE ID_MATERIAL = " + Util.quotarStr(qry.getString(1));
                                        EddyDataSource.Query qry_desc = acesso.newQuery(sql_desc);
                                        if (qry_desc.next()) {
                                            descricao = qry_desc.getString(1);
                                        }
                                    }
                                    
                                    if (qry.getObject(3) != null) {
                                        unidade = qry.getString(3);
                                    }
                                    if (qry.getObject(4) != null) {
                                        quantidade = qry.getDouble(4);
                                    }

                                    // INSERÇÃO DE ITENS
                                    EddyTableModel.Row r = eddyModel.addRow();

                                    // Ordem
                                    int ordem = eddyModel.getRowCount();
                                    // Order equals the row count after adding, as in the re-import
                                    // branch.
                                    r.setCellData(0, ordem);

                                    if (id_material != null) {
                                        r.setCellData(1, Util.mascarar("###.####", id_material));    // Coluna Código Material    
                                    } else {
                                        r.setCellData(1, null);

                                    }
                                    r.setCellData(2, descricao); // Coluna Nome
                                    r.setCellData(3, Util.formatarDecimal("#,##0.00", quantidade));    // Coluna Quantidade
                                    r.setCellData(4, unidade);   // Coluna Unidade
                                    sql = "select coalesce(max(ID_PROCESSO_ITEM), 0) + 1 from OBTANIX_PROCESSO_ITEM";

                                    ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                                    rs.next();

                                    int id_processo_item = rs.getInt(1);
                                    rs.getStatement().close();

                                    double referencia = -1;
                                    // These defaults go into the insert for every modality. Only
                                    // modality id 7 shows them, in columns 6 and 5.
                                    criterio = 0;
                                    reducao = 0.0001;
                                    if (processo.getId_modalidade() == 7) {
                                        r.setCellData(6, edtCriterio.getItemAt(criterio).toString());
                                        r.setCellData(5, reducao);
                                    }

                                    if (!Global.configuracao[15].equals("0") && !Global.configuracao[15].equals("null")) {
                                        sql = "select RI.ID_MATERIAL, AVG(RFI.VALOR), RI.QUANTIDADE FROM RCMS_ITEM RI INNER JOIN RCMS_FORNECE_ITEM RFI ON\n"
                                                + " (RI.ID_REGRCMS = RFI.ID_REGRCMS)\n"
                                                + " AND RFI.ID_RCMS=" + id_rcms + "\n"
                                                + " AND RI.ID_MATERIAL=" + id_material_quot + "\n"
                                                + " and RFI.ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n"
                                                + " AND RFI.ID_EXERCICIO=" + id_exercicio + "\n"
                                                + " AND RFI.VALOR > 0 \n GROUP BY 1, 3";

                                        rs = connection.createEddyStatement().executeQuery(sql);

                                        if (rs.next()) {
                                            // Average of the positive supplier values over the
                                            // line quantity, truncated to 4 decimals: 25 for 3
                                            // units gives 8.3333.
                                            referencia = Util.truncarValor((rs.getDouble(2) / rs.getDouble(3)),4);
                                        }
                                        rs.getStatement().close();
                                        rs.close();
                                    } else {
                                        sql = "select ci.vl_unitario \n"
                                                + "from compra_item ci where ci.id_itemcompra=(select max(id_itemcompra) \n"
                                                + "from compra_item where id_material=" + id_material_quot + "\n"
                                                + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + ")";

                                        rs = connection.createEddyStatement().executeQuery(sql);

                                        if (rs.next()) {
                                            referencia = rs.getDouble(1);
                                        }

                                        rs.getStatement().close();
                                        rs.close();
                                    }

                                    if (referencia < 0) {
                                        referencia = 0;
                                    }

                                    if (eddyModel.getColumnCount() > 7) {
                                        r.setCellData(7, referencia);
                                    } else {
                                        r.setCellData(5, referencia);
                                    }

                                    // Inserir um item e memorial
                                    sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                            + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE) VALUES "
                                            + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                            + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                            + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                            + Util.quotarStr(unidade) + ")";

                                    // Same two-phase insert as in the re-import branch. The first
                                    // row is run here and the second by the common statement
                                    // below.
                                    if (txtFase.isVisible()) {
                                        sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                                + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                                + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                                + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                                + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                                + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 1) + "')";
                                        Statement s;
                                        s = connection.createEddyStatement();
                                        s.executeUpdate(sql);
                                        s.close();

                                        sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                                + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                                + "(" + (id_processo_item + 1) + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                                + id_material_quot + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                                + ordem + ", 0, " + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                                + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 2) + "')";
                                    }
                                    System.out.println(sql);
                                    Statement s;
                                    s = connection.createEddyStatement();
                                    s.executeUpdate(sql);
                                    s.close();

                                    sql = "INSERT INTO OBTANIX_MEMORIAL_RCMS (ID_PROCESSO_ITEM, ID_RCMS, quantidade) VALUES "
                                            + "(" + id_processo_item + ", " + id_rcms + ", " + quantidade + ")";

                                    s = connection.createEddyStatement();
                                    s.executeUpdate(sql);
                                    s.close();

                                    // Assembla HashTable para os itens atuais
                                    chave_tabela.put(ordem - 1, id_processo_item);
                                    // Only rows with a material code can be merged into later.
                                    if (id_material != null) {
                                        current_itens.put(id_material, eddyModel.getRowCount() - 1);
                                    }
                                    eddyModel.fireTableRowsInserted(ordem - 1, ordem - 1);
                                }
                            }
                            qry.getStatement().close();

                            // Atualizar a baixa para 'S'
                            sql = "update RCMS set BAIXA = 'S' where ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                    + "and ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                    + "and ID_EXERCICIO = " + id_exercicio;
                            Statement s;
                            s = connection.createEddyStatement();
                            s.executeUpdate(sql);
                            s.close();

                            String sql_atualiza = "update RCMS set\n"
                                    + "VIROU_OBTANIX = 'S'\n"
                                    + "where ID_RCMS = " + auxSelectedRCMS.get(i) + "\n"
                                    + "AND ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                    + "AND ID_EXERCICIO = " + id_exercicio;

                            s = connection.createEddyStatement();
                            s.executeUpdate(sql_atualiza);
                            s.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resultLog.add(auxSelectedRCMS.get(i) + " - OK!");
                    } else {
                        resultLog.add(auxSelectedRCMS.get(i) + " - Já Inclusa!");
                    }
                }
                // After the last requisition, the progress dialog is closed and the log is shown.
                dlgProgress.setVisible(false);
                dlgProgress.dispose();
                DlgImportarLOG log = new DlgImportarLOG(resultLog);
                log.setVisible(true);
            }
        };
    }

    /**
     * Tells whether every line of the requisition is already linked to an item of this process,
     * counting both memorial links and lot links. Any error is printed and gives false, which lets
     * the import go ahead.
     */
    private boolean checkDuplicatedRCMS(int rcms) {
        try {
            String sql = "select count(id_regrcms) from rcms_item where \n"
                    + "ID_RCMS=" + rcms + "\n"
                    + "AND ID_EXERCICIO=" + id_exercicio + "\n"
                    + "AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id);

            ResultSet qry1 = connection.createEddyStatement().executeQuery(sql);

            sql = "select count(id_processo_item) from obtanix_memorial_rcms where\n"
                    + "id_rcms=" + rcms + "\n"
                    + "and ID_PROCESSO_ITEM IN (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM \n"
                    + "WHERE ID_PROCESSO=" + processo.getId_processo() + "\n"
                    + "AND ID_MODALIDADE=" + processo.getId_modalidade() + "\n"
                    + "AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND ID_EXERCICIO=" + id_exercicio + ")";

            System.out.println(sql);

            ResultSet qry2 = connection.createEddyStatement().executeQuery(sql);

            sql = "select count(id_lote_item) from obtanix_lote_rcms where\n"
                    + "id_rcms=" + rcms + "\n"
                    + "and id_processo_item in (SELECT ID_PROCESSO_ITEM FROM OBTANIX_PROCESSO_ITEM \n"
                    + "where ID_PROCESSO=" + processo.getId_processo() + "\n"
                    + "AND ID_MODALIDADE=" + processo.getId_modalidade() + "\n"
                    + " AND ID_ORGAO=" + Util.quotarStr(Global.Orgao.id) + "\n"
                    + "AND ID_EXERCICIO=" + id_exercicio + ")";

            System.out.println(sql);
            ResultSet qry3 = connection.createEddyStatement().executeQuery(sql);
            qry1.next();
            qry2.next();
            qry3.next();

            // Equal counts mean every line is already included: 4 items with 3 memorial links and
            // 1 lot link gives true. A requisition with no items and no links gives 0 = 0, also
            // true.
            if (qry1.getInt(1) == (qry2.getInt(1) + qry3.getInt(1))) {
                qry1.getStatement().close();
                qry2.getStatement().close();
                qry3.getStatement().close();
                return true;
            } else {
                qry1.getStatement().close();
                qry2.getStatement().close();
                qry3.getStatement().close();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * The enabled state of the up arrow is the only record of the current order; enabled means
     * stored order. Switching to alphabetical disables both arrows and relabels the link Ordem
     * RCMS, and switching back reverses both.
     */
    private void SwapOrderButton() {
        if (!lblUp.isEnabled()) {
            lblAlphabetical.setText("Ordem Alfabética");
            lblUp.setEnabled(true);
            lblDown.setEnabled(true);
        } else {
            lblAlphabetical.setText("Ordem RCMS");
            lblUp.setEnabled(false);
            lblDown.setEnabled(false);

        }
    }

    /**
     * Loads the observation of the clicked row.
     */
    private void tblItemMouseClicked(MouseEvent evt) {
        atualizaObservacao(0);
    }

    /**
     * Reads OBSERVACAO for the row at the selected index plus indice, through chave_tabela. When
     * no row matches, the text field keeps its old content. SQL errors are printed.
     */
    private void atualizaObservacao(int indice) {
        try {
            ResultSet qry = connection.createEddyStatement().executeQuery("select observacao from obtanix_processo_item where id_processo_item=" + chave_tabela.get(tblItem.getSelectedRow() + indice));
            if (qry.next()) {
                txtObservacao.setText(qry.getString(1));
            }
            qry.getStatement().close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Arrow keys refresh the observation only while navigating, with an offset of one row down or
     * up.
     */
    private void tblItemKeyReleased(KeyEvent evt) {
        if (modeloTeclas.getStatusTabela() == StatusTabela.NAVEGACAO) {
            if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                atualizaObservacao(1);
            } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
                atualizaObservacao(-1);
            }
        }
    }

    /**
     * Moves the selected row one place up. This is allowed only while navigating and not on the
     * first row. The two ids swap places in chave_tabela, both ORDEM values are rewritten, and the
     * order cells are swapped before the two rows trade places in the model.
     */
    private void moverParaCima() {
        if ((modeloTeclas.getStatusTabela() == StatusTabela.NAVEGACAO)
                && (tblItem.getSelectedRow() != -1)
                && (tblItem.getSelectedRow() != 0)) {
            EddyTableModel.Row linhaAcima = eddyModel.getRow(tblItem.getSelectedRow() - 1);
            EddyTableModel.Row linhaSelecao = eddyModel.getRow(tblItem.getSelectedRow());
            int chaveSelecao = (Integer) chave_tabela.get(eddyModel.getRowIndex(linhaSelecao));
            int chaveAcima = (Integer) chave_tabela.get(eddyModel.getRowIndex(linhaAcima));
            chave_tabela.put(eddyModel.getRowIndex(linhaSelecao) - 1, chaveSelecao);
            chave_tabela.put(eddyModel.getRowIndex(linhaSelecao), chaveAcima);
            // ORDEM is 1-based: moving the row at index 3 up gives it ORDEM 3, and the row it
            // passes gets ORDEM 4.
            String sql = "update OBTANIX_PROCESSO_ITEM set ORDEM = " + (tblItem.getSelectedRow())
                    + "\n" + "where ID_PROCESSO_ITEM = " + chaveSelecao + "\n"
                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
            acesso.executarUpdate(connection, sql);
            sql = "update OBTANIX_PROCESSO_ITEM set ORDEM = " + (tblItem.getSelectedRow() + 1)
                    + "\n" + "where ID_PROCESSO_ITEM = " + chaveAcima + "\n"
                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
            acesso.executarUpdate(connection, sql);
            Integer aux = (Integer) linhaSelecao.getCell(0).getData();
            linhaSelecao.setCellData(0, linhaAcima.getCell(0).getData());
            linhaAcima.setCellData(0, aux);
            // Removing the upper row and adding it back at the selected index puts it below the
            // moved row. The selection then follows the moved row to idx.
            eddyModel.removeRow(linhaAcima);
            eddyModel.addRow(tblItem.getSelectedRow(), linhaAcima);
            eddyModel.fireTableRowsUpdated(tblItem.getSelectedRow() - 1, tblItem.getSelectedRow());
            int idx = tblItem.getSelectedRow() - 1;
            tblItem.getSelectionModel().setSelectionInterval(idx, idx);
        }
    }

    /**
     * Mirror of moverParaCima: allowed while navigating and not on the last row.
     */
    private void moverParaBaixo() {
        if ((modeloTeclas.getStatusTabela() == StatusTabela.NAVEGACAO)
                && (tblItem.getSelectedRow() != -1)
                && (tblItem.getSelectedRow() < (tblItem.getRowCount() - 1))) {
            EddyTableModel.Row linhaAbaixo = eddyModel.getRow(tblItem.getSelectedRow() + 1);
            EddyTableModel.Row linhaSelecao = eddyModel.getRow(tblItem.getSelectedRow());
            int chaveSelecao = (Integer) chave_tabela.get(eddyModel.getRowIndex(linhaSelecao));
            int chaveAbaixo = (Integer) chave_tabela.get(eddyModel.getRowIndex(linhaAbaixo));
            chave_tabela.put(eddyModel.getRowIndex(linhaSelecao) + 1, chaveSelecao);
            chave_tabela.put(eddyModel.getRowIndex(linhaSelecao), chaveAbaixo);
            int linha = tblItem.getSelectedRow() + 1;
            if (linha == 0) {
                linha++;
            }
            // linha is the 1-based order of the row below. For selected index 2 it is 3, so the
            // selected item gets ORDEM 4 and the item below gets 3.
            String sql = "update OBTANIX_PROCESSO_ITEM set ORDEM = " + (linha + 1)
                    + "\nwhere ID_PROCESSO_ITEM = " + chaveSelecao + "\n"
                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
            acesso.executarUpdate(connection, sql);

            sql = "update OBTANIX_PROCESSO_ITEM set ORDEM = " + linha + "\n"
                    + "where ID_PROCESSO_ITEM = " + chaveAbaixo + "\n"
                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);

            acesso.executarUpdate(connection, sql);
            Integer aux = (Integer) linhaSelecao.getCell(0).getData();
            linhaSelecao.setCellData(0, linhaAbaixo.getCell(0).getData());
            linhaAbaixo.setCellData(0, aux);
            // The lower row is removed and reinserted at the selected index, above the moved row,
            // and the selection then follows the moved row.
            eddyModel.removeRow(linhaAbaixo);
            eddyModel.addRow(tblItem.getSelectedRow(), linhaAbaixo);
            eddyModel.fireTableRowsUpdated(tblItem.getSelectedRow(), tblItem.getSelectedRow() + 1);
            int idx = tblItem.getSelectedRow() + 1;
            tblItem.getSelectionModel().setSelectionInterval(idx, idx);
        }
    }

    /**
     * Opens the process search. When a process is chosen, it is stored with its id quoted, ready
     * for SQL concatenation, and its fields are shown. A null choice changes nothing.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(
                connection,
                new DlgBuscaProcesso.Callback() {
                    public void acao(DlgBuscaProcesso.Processo processo) {
                        if (processo != null) {
                            MemorialCad.this.processo = processo;
                            processo.setId_processo(Util.quotarStr(processo.getId_processo()));
                            exibirProcesso(processo);
                        }
                    }
                }
        );
        dlg.setExibirProcessosComItens(false);
        dlg.setVisible(true);
    }

    private void exibirProcesso(DlgBuscaProcesso.Processo processo) {
        // Loads the number, object, modality label and RPL id of the process for the current organ
        // and fills the read-only fields. Once a process is shown, the search link is disabled.
        // SQL errors are rethrown unchecked.
        String sql = "select \n"
                + "P.PROCESSO, \n"
                + "P.OBJETO, \n"
                + "CONCAT(P.ID_MODALIDADE, ' - ', M.NOME) as MODALIDADE,P.ID_MODALIDADE,\n"
                + "NULL as APLICAR_LEI, P.ID_RPL \n"
                + "from OBTANIX_PROCESSO P (NOLOCK)\n"
                + "inner join OBTANIX_MODALIDADE M (NOLOCK) on M.ID_MODALIDADE = P.ID_MODALIDADE\n"
                + "where P.ID_PROCESSO = " + processo.getId_processo() + "\n"
                + "and P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                + "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
        try {
            ResultSet rs = connection.createEddyStatement().executeQuery(sql, false);
            if (rs.next()) {
                id_modalidade = rs.getInt("ID_MODALIDADE");
                txtCodigo.setText(rs.getString("PROCESSO"));
                txtObjeto.setText(rs.getString("OBJETO"));
                txtModalidade.setText(rs.getString("MODALIDADE"));
                lblBuscarProcesso.setEnabled(false);
                // A null ID_RPL hides the RPL label and field, which leaves the field empty for
                // the check in iniciarCadastro.
                if (rs.getString("ID_RPL") == null) {
                    lblRpl.setVisible(false);
                    txtRpl.setVisible(false);
                } else {
                    txtRpl.setText(rs.getString("ID_RPL"));
                }
                // The phase controls are shown only when APLICAR_LEI is not null and the fourth
                // selected column reads S.
                if (rs.getString("APLICAR_LEI") != null && rs.getString(4).equals("S")) {
                    lbFase.setVisible(true);
                    txtFase.setVisible(true);
                }
            }
            rs.getStatement().close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Copies the items of the process's RPL request into the item table. Items are read on the
     * form connection but inserted on a separate transaction that commits after each item, so
     * items already copied stay if a later one fails. On an SQL error that transaction is rolled
     * back and the loop stops; the separate connection is closed in every case.
     */
    private void importarItensRPL() {
        EddyConnection conn = acesso.novaTransacao();
        try {
            String sql_rpl = "SELECT I.ID_REQUISICAO, R.ID_ORGAO, R.ID_EXERCICIO, P.ID_MODALIDADE, \n"
                    + " P.ID_PROCESSO, I.ID, I.ID_MATERIAL, I.SEQ, I.DESCRICAO, I.UNIDADE, I.QUANTIDADE FROM RPL_ITEM I \n"
                    + " INNER JOIN RPL_REQUISICAO R ON I.ID_REQUISICAO = R.ID\n"
                    + " INNER JOIN OBTANIX_PROCESSO P ON P.ID_RPL = I.ID_REQUISICAO\n"
                    + " WHERE I.ID_REQUISICAO = " + txtRpl.getText() + "\n"
                    + " AND P.ID_PROCESSO = " + processo.getId_processo() + "\n"
                    + " AND P.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                    + " AND P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                    + " AND P.ID_EXERCICIO = " + id_exercicio + "\n"
                    + " ORDER BY I.SEQ";

            ResultSet qry = connection.createEddyStatement().executeQuery(sql_rpl);

            while (qry.next()) {
                String sql = "select coalesce(max(ID_PROCESSO_ITEM), 0) + 1 from OBTANIX_PROCESSO_ITEM";
                int criterio = 0;
                double reducao = 0.0001;
                // Each copied item gets criterion 0, reduction 0.0001, the request's SEQ as ORDEM
                // and the average quoted price as reference.
                double referencia = mediaItemCotacao(qry.getInt("ID"));

                ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                rs.next();

                int id_processo_item = rs.getInt(1);
                rs.getStatement().close();

                String sql_insert = "INSERT INTO OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                        + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE) VALUES "
                        + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                        + (qry.getString("ID_MATERIAL") == null ? null : Util.quotarStr(qry.getString("ID_MATERIAL"))) + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                        + qry.getInt("SEQ") + ", " + qry.getDouble("QUANTIDADE") + "," + reducao + "," + criterio + "," + referencia + ", "
                        + Util.quotarStr(qry.getString("DESCRICAO")) + ", " + Util.quotarStr(qry.getString("UNIDADE")) + ")";
                System.out.println("SQL INSERT ITEM: " + sql_insert);
                conn.createEddyStatement().execute(sql_insert);
                conn.commit();
            }
        } catch (SQLException ex) {
            try {
                conn.rollback();
            } catch (SQLException ex1) {
                Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex1);
            }
            Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                conn.close();
            } catch (SQLException ex) {
                Logger.getLogger(MemorialCad.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Average unit price of the RPL quotes for one item: three quotes of 10, 12 and 14 give 36 / 3
     * = 12. No row, a sum of 0 or less, or any error gives 0.0.
     */
    private double mediaItemCotacao(Integer itemId) {
        try {
            String sql = "SELECT COUNT(1), SUM(VL_UNITARIO) FROM RPL_COTACAO \n"
                    + "WHERE ID_ITEM = " + itemId;
            System.out.println(sql);
            ResultSet qry = connection.createEddyStatement().executeQuery(sql);
            if (qry.next()) {
                if (qry.getDouble(2) > 0) {
                    return qry.getDouble(2) / qry.getDouble(1);
                }
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Declares the table and its four-part key, then chooses a mode. Without a key the form
     * inserts: the exercise comes from Global, and the process search runs before iniciarTabela,
     * which reads processo to choose the column layout. With a key the form edits: exercise,
     * modality and id come from the key, the process is shown, and the table is built and filled
     * in stored order.
     */
    private void iniciarCadastro(String[] valorChavePrimaria) {
        this.setTabela("obtanix_processo");
        this.getChavePrimaria().addCampo("id_processo", Types.VARCHAR, null);
        this.getChavePrimaria().addCampo("id_modalidade", Types.INTEGER, null);
        this.getChavePrimaria().addCampo("id_exercicio", Types.INTEGER, null);
        this.getChavePrimaria().addCampo("id_orgao", Types.VARCHAR, null);
        this.setValor(valorChavePrimaria);
        this.addContainer(pnlCentro);
        if (valorChavePrimaria == null) {
            this.operacao = TipoOperacao.insercao;
            id_exercicio = Global.exercicio;
            buscarProcesso();
            iniciarTabela();
        } else {
            id_exercicio = Integer.parseInt(getValor()[2]);
            this.operacao = TipoOperacao.alteracao;
            lblBuscarProcesso.setEnabled(false);
            super.preencherCampos(true);
            processo = new DlgBuscaProcesso.Processo();
            processo.setId_modalidade(Integer.parseInt(getValor()[1]));
            processo.setId_processo(getValor()[0]);
            exibirProcesso(processo);
            iniciarTabela();
            preencherTabela(0);
        }

        // When the process names an RPL request and has no items yet (in the current phase, if
        // phases are shown), the request items are copied and the table is reloaded. Any error
        // shows a message and leaves the table as it is.
        if (!txtRpl.getText().equals("")) {
            try {
                String and_fase = "";
                if (txtFase.isVisible()) {
                    and_fase = "\nand fase = " + (txtFase.getSelectedIndex() + 1);
                }
                String sql = "select count(id_processo_item) \n"
                        + "from obtanix_processo_item \n"
                        + "where id_processo = " + processo.getId_processo() + "\n"
                        + "and id_modalidade = " + processo.getId_modalidade() + "\n"
                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + and_fase;
                ResultSet qry = connection.createEddyStatement().executeQuery(sql);
                qry.next();
                double qtdeItens = qry.getDouble(1);
                qry.close();
                if (qtdeItens == 0) {
                    importarItensRPL();
                    preencherTabela(0);
                }
            } catch (Exception e) {
                Util.mensagemErro("Não foi possível verificar itens da licitação.");
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Rolls back every item change made on the form connection since the last commit and closes
     * the connection. Errors are ignored, and the form then closes.
     */
    private void cancelar() {
        try {
            connection.rollback();
            connection.close();
        } catch (SQLException e) {
        }
        fechar();
    }

    /**
     * Closes through the superclass, then runs the callback if one was set.
     */
    public void fechar() {
        super.fechar();
        if (getCallback() != null) {
            getCallback().acao();
        }
    }

    /**
     * In insertion mode the user must confirm, because after saving the order can no longer
     * change; the move links work only in insertion. Commit and close make all item changes
     * permanent. With novo the table and the row map are cleared and a new record starts;
     * otherwise the form closes. Commit failures are rethrown unchecked.
     */
    private void salvarRegistro(boolean novo) {
        if (operacao == TipoOperacao.insercao) {
            if (Util.confirmado("Atenção! Confirmando a ordem dos itens não é mais possível alterar! \nConfirma assim mesmo?")) {
                try {
                    connection.commit();
                    connection.close();
                } catch (SQLException ex) {
                    throw new RuntimeException(ex);

                }
                if (novo) {
                    eddyModel.clearRows(true);
                    chave_tabela.clear();
                    novoRegistro();
                } else {
                    fechar();
                }
            }
        } else {
            try {
                // After removals in alteration mode, ORDEM is renumbered from 1 before the commit,
                // using the key values in getValor order.
                if (reordenaItens) {
                    reordenarItens(getValor()[0], getValor()[1], getValor()[2], getValor()[3]);
                }

                connection.commit();
                connection.close();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);

            }
            if (novo) {
                eddyModel.clearRows(true);
                chave_tabela.clear();
                novoRegistro();
            } else {
                fechar();
            }
        }
    }
    /**
     * Maps row index to id_processo_item. Keys must stay 0 to n-1 in table order, so every add,
     * move and removal re-keys it.
     */
    private Hashtable chave_tabela = new Hashtable();
    private JButton btnCancelar;
    private JButton btnSalvarFechar;
    private JButton btnSalvarNovo;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel8;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JLabel lbFase;
    public EddyLinkLabel lbImportarRcms;
    public EddyLinkLabel lbListarRequisicoes;
    public EddyLinkLabel lblAlphabetical;
    public EddyLinkLabel lblAlteraValores;
    public EddyLinkLabel lblAlterar;
    private EddyLinkLabel lblBuscarProcesso;
    public EddyLinkLabel lblCadastrarCota;
    public EddyLinkLabel lblCancelar;
    public EddyLinkLabel lblDefinirLote;
    private JToggleButton lblDown;
    public EddyLinkLabel lblInserir;
    public EddyLinkLabel lblRemover;
    private JLabel lblRpl;
    public EddyLinkLabel lblSalvar;
    private JToggleButton lblUp;
    private JPanel pnlBaixo;
    private JPanel pnlCentro;
    private JPanel pnlTopo;
    private JScrollPane scrlItem;
    private JTextField txtCodigo;
    private JComboBox txtFase;
    private JTextField txtModalidade;
    private JTextField txtObjeto;
    private JTextArea txtObservacao;
    private JTextField txtRpl;

    /**
     * Appends an editable row for a new item; refused without a process. Its order is the previous
     * row's order plus one, or 1 for the first row, and the order cell is locked. Rows for
     * modality id 7 start with the first criterion and a reduction of 0.01 and make the bulk value
     * link visible. Returns INSERCAO, which setStatusTabela uses to switch the links.
     */
    private StatusTabela inserirItem() {
        if (processo == null) {
            Util.mensagemAlerta("Selecione um processo!");
            return modeloTeclas.getStatusTabela();
        }
        linhaEdicao = eddyModel.addRow();
        int posicao = eddyModel.getRowIndex(linhaEdicao);
        linhaEdicao.setRowForeground(CorTabela.CorInsercao);
        eddyModel.fireTableRowsInserted(posicao, posicao);
        tblItem.setRowSelectionInterval(posicao, posicao);
        tblItem.setEditingRow(posicao);
        linhaEdicao.setRowEditable(true);
        if (posicao > 0) {
            linhaEdicao.setCellData(0, ((Integer) eddyModel.getValueAt(posicao - 1, 0)) + 1);
        } else {
            linhaEdicao.setCellData(0, 1);
        }

        linhaEdicao.getCell(0).setEditable(false);
        
        if (processo.getId_modalidade() == 7) {
            String auxCriterio = edtCriterio.getItemAt(0).toString();
            linhaEdicao.setCellData(6, auxCriterio);
            linhaEdicao.setCellData(5, Util.parseSqlToBrFloat(0.01));
            lblAlteraValores.setVisible(true);
        }

        eddyModel.fireTableRowsUpdated(posicao, posicao);
        return StatusTabela.INSERCAO;
    }

    /**
     * Puts the selected row into alteration after copying its cells to linhaAntiga. When the
     * quantity column is selected, its cell is cleared so the user types a new number. Without a
     * selection, a message is shown and the status is left as it was.
     */
    private StatusTabela alterarItem() {
        if (tblItem.getSelectedRow() != -1) {
            tblItem.setEditingRow(tblItem.getSelectedRow());
            linhaEdicao = eddyModel.getRow(tblItem.getEditingRow());
            linhaAntiga = new EddyTableModel.Row(linhaEdicao.getCellCount());

            for (int i = 0; i < linhaEdicao.getCellCount(); i++) {
                linhaAntiga.setCellData(i, linhaEdicao.getCell(i).getData());
            }
            linhaEdicao.setRowForeground(CorTabela.CorAlteracao);
            int i = eddyModel.getRowIndex(linhaEdicao);
            if (tblItem.getSelectedColumn() == 3) {
                linhaEdicao.setCellData(tblItem.getSelectedColumn(), "");
            }
            linhaEdicao.setRowEditable(true);
            // Bloquear coluna Ordem
            linhaEdicao.getCell(0).setEditable(false);
            eddyModel.fireTableRowsUpdated(i, i);
            return StatusTabela.ALTERACAO;
        } else {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
    }

    /**
     * Copies linhaAntiga back into the edited row, cell by cell.
     */
    private void desfazerEdicaoLinha() {
        for (int i = 0; i < linhaAntiga.getCellCount(); i++) {
            linhaEdicao.setCellData(i, linhaAntiga.getCell(i).getData());
        }
    }

    /**
     * editCellAt(-1, -1) stops any open cell editor first. An inserted row is then removed; an
     * altered row gets its old values back and normal colors. Always returns NAVEGACAO.
     */
    private StatusTabela cancelarItem() {
        if (linhaEdicao != null) {
            tblItem.editCellAt(-1, -1);
            if (modeloTeclas.getStatusTabela() != StatusTabela.ALTERACAO) {
                int idx = eddyModel.getRowIndex(linhaEdicao);
                if (idx != -1) {
                    eddyModel.removeRow(idx);
                }
            } else {
                desfazerEdicaoLinha();
                eddyModel.fireTableDataChanged();
                linhaEdicao.setRowEditable(false);
                linhaEdicao.setRowBackground(null);
                linhaEdicao.setRowForeground(null);
                int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
                eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            }
            linhaEdicao = null;
        }
        return StatusTabela.NAVEGACAO;
    }

    /**
     * Checks a row before saving. A description is required and a process must be loaded. The
     * value in column 5 must not be negative unless the modality id is 4, and modality id 7 also
     * needs a criterion. Column 5 holds the reduction for modality 7 and the reference price
     * otherwise.
     */
    private boolean podeSalvarItem() {
        if (Util.extrairStr(linhaEdicao.getCell(2).getData()).equals("")) {
            Util.mensagemAlerta("Selecione um material ou serviço!");
            return false;
        } else if (processo == null) {
            Util.mensagemAlerta("Selecione um processo!");
            return false;
        } else if ((processo.getId_modalidade() != 4) && (Util.extrairDouble(Util.extrairStr(linhaEdicao.getCell(5).getData()).contains(",")
                ? linhaEdicao.getCell(5).getData().toString().replace(",", ".") : linhaEdicao.getCell(5).getData()) < 0)) {
            Util.mensagemAlerta("É necessário preencher um valor positivo no campo 'R. Min. Lances'");
            return false;
        }
        if (processo.getId_modalidade() == 7) {
            if (Util.extrairStr(linhaEdicao.getCell(6).getData()).equals("")) {
                Util.mensagemAlerta("Selecione o critério de julgamento!");
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Saves linhaEdicao according to the ModeloTeclas status: INSERCAO inserts a new item, and
     * ALTERACAO updates the item found in chave_tabela. On success the row leaves edit mode and
     * NAVEGACAO is returned. When a check fails, the current status is returned so editing
     * continues.
     */
    private StatusTabela salvarItem(int id_rcms) {
        try {
            // Stopping the cell editor first moves a value still being typed into the model so it
            // is saved too. With no active editor, the exception from the null editor is ignored.
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        try {
            if (!podeSalvarItem()) {
                return modeloTeclas.getStatusTabela();
            }

            String sql = "select coalesce(max(ID_PROCESSO_ITEM), 0) + 1 from OBTANIX_PROCESSO_ITEM";
            ResultSet rs = connection.createEddyStatement().executeQuery(sql);
            rs.next();
            int id_processo_item = rs.getInt(1);
            rs.getStatement().close();

            // The mask is removed and the code quoted for SQL. A blank code becomes a Java null,
            // which string concatenation turns into the SQL keyword null.
            String id_material = Util.desmascarar("###.####", Util.extrairStr(linhaEdicao.getCell(1).getData()));

            if (id_material.trim().equals("")) {
                id_material = null;
            } else {
                id_material = Util.quotarStr(id_material);
            }
            // An unparsable quantity keeps the default of 1, which is written back to the cell in
            // #,##0.00 form.
            double quantidade = 1;
            try {
                quantidade = Util.parseBrStrToDouble(Util.extrairStr(linhaEdicao.getCell(3).getData()));
            } catch (Exception e) {
                linhaEdicao.setCellData(3, Util.formatarDecimal("#,##0.00", quantidade));
            }

            // A zero quantity stops the save and keeps the row in edit mode.
            if (quantidade == 0) {
                Util.mensagemAlerta("Informe a quantidade!");
                return modeloTeclas.getStatusTabela();
            }

            double reducao = Util.extrairDouble(Util.extrairStr(linhaEdicao.getCell(5).getData()).contains(",")
                    ? linhaEdicao.getCell(5).getData().toString().replace(",", ".") : linhaEdicao.getCell(5).getData());

            int criterio = -1;

            // The criterion label maps to its code as in lblCadastrarCotaMouseClicked, and both
            // the loaded labels and the combo aliases match: Pço Total / Red Porcentagem neither
            // starts with Pço Unit nor ends with Absoluta, so it gives 3. When reading the label
            // fails, the combo's selected Valor supplies the code, and -1 remains if that fails
            // too.
            try {
                if (linhaEdicao.getCell(6).getData().toString().startsWith("Pço Unit")) {
                    if (linhaEdicao.getCell(6).getData().toString().endsWith("Absoluta")) {
                        criterio = 0;
                    } else {
                        criterio = 2;
                    }
                } else {
                    if (linhaEdicao.getCell(6).getData().toString().endsWith("Absoluta")) {
                        criterio = 1;
                    } else {
                        criterio = 3;
                    }
                }
            } catch (Exception ex) {
                try {
                    if (edtCriterio != null && edtCriterio.getSelectedItem() != null) {
                        criterio = (Integer) ((Valor) edtCriterio.getSelectedItem()).getValor();
                    }
                } catch (Exception e) {

                }
            }

            // The reference comes from column 7 for modality id 7 and column 5 otherwise; a
            // failure leaves -1.
            double referencia = -1;

            try {
                if (processo.getId_modalidade() == 7) {
                    referencia = Util.extrairDouble(linhaEdicao.getCell(7).getData());
                } else {
                    referencia = Util.extrairDouble(linhaEdicao.getCell(5).getData());
                }
            } catch (Exception e) {

            }

            String descricao = "";

            try {
                descricao = linhaEdicao.getCell(2).getData().toString();
            } catch (Exception ex) {

            }

            String unidade = "";

            try {
                unidade = linhaEdicao.getCell(4).getData().toString();
            } catch (Exception ex) {

            }

            // The ORDEM of a new item is its 1-based row position.
            int idx_edicao = eddyModel.getRowIndex(linhaEdicao);
            int ordem = idx_edicao + 1;

            if (modeloTeclas.getStatusTabela() == StatusTabela.INSERCAO) {
                // Before an insert, counts items of the same material in this process (and phase).
                // The insert goes ahead when there are none, or when configuration entry 13 holds
                // a non-zero value. Otherwise an error is shown and the row stays in edit mode.
                String and_fase = "";
                if (txtFase.isVisible()) {
                    and_fase = "\nand fase = " + (txtFase.getSelectedIndex() + 1);
                }
                sql = "select count(id_processo_item) \n"
                        + "from obtanix_processo_item \n"
                        + "where id_processo = " + processo.getId_processo() + "\n"
                        + "and id_modalidade = " + processo.getId_modalidade() + "\n"
                        + "and id_material = " + id_material + "\n"
                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + and_fase;
                ResultSet qry = connection.createEddyStatement().executeQuery(sql);
                qry.next();
                int liberaMemorial = 0;
                if (Global.configuracao[13] != null) {
                    liberaMemorial = Util.extrairInteiro(Global.configuracao[13]);
                }
                if (qry.getInt(1) == 0 || id_material.equals("") || liberaMemorial != 0) {

                    // Items of modality id 7 are never inserted with criterion -1; 0 is used.
                    if (processo.getId_modalidade() == 7 && criterio == -1) {
                        criterio = 0;
                    }

                    sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                            + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE) VALUES "
                            + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                            + id_material + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                            + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + ", " + Util.quotarStr(descricao) + ", "
                            + Util.quotarStr(unidade) + ")";

                    // With phases shown, two items are created; the second has the next id,
                    // quantity 0 and the next phase. The first runs here and the second through
                    // the common statement below.
                    if (txtFase.isVisible()) {
                        sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                + "(" + id_processo_item + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                + id_material + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                + ordem + ", " + quantidade + "," + reducao + "," + criterio + "," + referencia + ", " + Util.quotarStr(descricao) + ", "
                                + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 1) + ")";
                        Statement s;
                        s = connection.createEddyStatement();
                        s.executeUpdate(sql);
                        s.close();

                        sql = "insert into OBTANIX_PROCESSO_ITEM (ID_PROCESSO_ITEM, ID_PROCESSO, ID_MODALIDADE, ID_MATERIAL, ID_EXERCICIO, ID_ORGAO, "
                                + "ORDEM, QUANTIDADE, REDUCAO, CRITERIO, REFERENCIA, DESCRICAO, UNIDADE, FASE) VALUES "
                                + "(" + (id_processo_item + 1) + ", " + processo.getId_processo() + ", " + processo.getId_modalidade() + ", "
                                + id_material + ", " + id_exercicio + ", " + Util.quotarStr(Global.Orgao.id) + ", "
                                + ordem + ", 0, " + reducao + "," + criterio + "," + referencia + "," + " " + Util.quotarStr(descricao) + ", "
                                + Util.quotarStr(unidade) + ", " + (txtFase.getSelectedIndex() + 2) + ")";
                    }

                    Statement s;
                    s = connection.createEddyStatement();
                    s.executeUpdate(sql);
                    s.close();

                    // The new id is registered under the row index. The material map is keyed by
                    // the characters at positions 1 to 7 of the quoted code.
                    chave_tabela.put(idx_edicao, id_processo_item);
                    if (id_material != null) {
                        current_itens.put(id_material.substring(1, 8), eddyModel.getRowCount() - 1);
                    }
                } else {
                    Util.mensagemErro("Item já está presente na tabela atual! Verifique.");
                    qry.getStatement().close();
                    qry.close();
                    return modeloTeclas.getStatusTabela();
                }
                qry.getStatement().close();
                qry.close();
            } else if (modeloTeclas.getStatusTabela() == StatusTabela.ALTERACAO) {
                // In alteration, the item may have come from requisitions while a column left of 5
                // (code, description, quantity, unit) is being edited. In that case DlgMemorialCad
                // is shown, and if it reports no result, the item's requisition links and its
                // material map entry are removed. Errors in this step are printed and the update
                // still runs.
                id_processo_item = (Integer) chave_tabela.get(idx_edicao);
                Statement s;
                try {
                    String id_material_antigo = Util.desmascarar("###.####", Util.extrairStr(linhaAntiga.getCell(1).getData()));
                    if (id_material_antigo.trim().equals("")) {
                        id_material_antigo = null;
                    }
                    sql = "select count(id_processo_item) \n"
                            + "from obtanix_memorial_rcms \n"
                            + "where id_processo_item=" + id_processo_item;
                    ResultSet qry = connection.createEddyStatement().executeQuery(sql);
                    qry.next();
                    System.out.println(sql);
                    if (qry.getInt(1) > 0 && tblItem.getSelectedColumn() < 5) {
                        DlgMemorialCad dlg_memorial = new DlgMemorialCad(connection, id_processo_item, id_material, descricao, quantidade);
                        dlg_memorial.setVisible(true);
                        if (!dlg_memorial.resultado && (current_itens.get(id_material_antigo) != -1)) {
                            current_itens.remove(id_material_antigo);
                            sql = "delete from obtanix_memorial_rcms \n"
                                    + "where id_processo_item=" + id_processo_item;
                            s = connection.createEddyStatement();
                            s.executeUpdate(sql);
                            s.close();
                        }

                    }
                    qry.getStatement().close();
                    qry.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The update also stores the observation text. The next statement copies the new
                // quantity to the item's quotation rows.
                sql = "update OBTANIX_PROCESSO_ITEM set\n"
                        + "ID_MATERIAL = " + id_material + ", \n"
                        + "QUANTIDADE=" + quantidade + ", \n"
                        + "OBSERVACAO=" + Util.quotarStr(txtObservacao.getText()) + ",\n"
                        + "REDUCAO =" + reducao + ",\n"
                        + "CRITERIO=" + criterio + ",\n"
                        + "REFERENCIA=" + referencia + ",\n"
                        + "DESCRICAO=" + Util.quotarStr(descricao) + ",\n"
                        + "UNIDADE=" + Util.quotarStr(unidade) + "\n"
                        + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
                s.close();

                sql = "UPDATE OBTANIX_COTACAO SET \n"
                        + "QUANTIDADE = " + quantidade + "\n"
                        + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
                s.close();
            }
            System.out.println(sql);
            // The saved row leaves edit mode and loses its highlight color.
            EddyTableModel.Row row = eddyModel.getRow(idx_edicao);
            row.setRowEditable(false);
            row.setRowForeground(null);
            eddyModel.fireTableRowsUpdated(idx_edicao, idx_edicao);
            linhaEdicao = null;
            return StatusTabela.NAVEGACAO;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reloads the table from the database and rebuilds both maps; ordering 0 loads in stored order
     * and any other value loads by description. In insertion mode, each item's ORDEM is rewritten
     * to its place in the result, so gaps close: stored orders 1, 3 and 7 become 1, 2 and 3.
     */
    private void preencherTabela(int ordering) {
        eddyModel.clearRows();
        chave_tabela.clear();
        current_itens.clear();
        String and_fase = "";
        if (txtFase.isVisible()) {
            and_fase = "\nand PI.FASE = " + (txtFase.getSelectedIndex() + 1);
        }
        String sql = "select \n"
                + "PI.ID_MATERIAL, \n"
                + "PI.DESCRICAO, \n"
                + "PI.ID_PROCESSO_ITEM, \n"
                + "PI.QUANTIDADE, \n"
                + "PI.REDUCAO, \n"
                + "PI.CRITERIO, \n"
                + "PI.REFERENCIA, \n"
                + "PI.UNIDADE \n"
                + "from OBTANIX_PROCESSO_ITEM PI \n"
                + "where PI.ID_PROCESSO = " + processo.getId_processo() + "\n"
                + "and PI.ID_MODALIDADE = " + processo.getId_modalidade() + "\n"
                + "and PI.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                + "and PI.ID_EXERCICIO = " + id_exercicio + and_fase + "\n"
                + "order by ";

        if (ordering == 0) {
            sql += "ORDEM";
        } else {
            sql += "DESCRICAO";
        }

        ResultSet rs;
        try {
            rs = connection.createEddyStatement().executeQuery(sql);
            int i = 0;
            String current_material = "";

            int order_index = 1; // Recalcula o index das rows.
            int j = 1;
            while (rs.next()) {
                EddyTableModel.Row r = eddyModel.addRow();

                if (rs.getObject(1) != null) {
                    current_material = Util.mascarar("###.####", rs.getString(1));
                } else {
                    current_material = "";
                }

                // The order cell shows the running position, which in insertion mode is also what
                // is written to ORDEM.
                r.setCellData(0, j++); // Coluna Ordem           
                r.setCellData(1, current_material); // Coluna Código Material
                r.setCellData(2, rs.getString(2)); // Coluna Nome
                // The quantity is shown in Brazilian format, the form the quantity parsers
                // elsewhere expect.
                r.setCellData(3, Util.parseSqlToBrFloat(rs.getDouble(4)));    // Coluna Quantidade  
                r.setCellData(4, rs.getString(8));   // Coluna Unidade

                // Recalcula o index da Ordem dos itens
                if (operacao == TipoOperacao.insercao) {
                    // The update goes through the form connection, so it is kept or discarded with
                    // the rest of the transaction.
                    sql = "update obtanix_processo_item set ordem = " + order_index++ + "\n"
                            + "where id_processo_item=" + rs.getInt(3) + "\n"
                            + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                    System.out.println(sql);
                    Statement s;
                    s = connection.createEddyStatement();
                    s.executeUpdate(sql);
                    s.close();
                }

                if (processo.getId_modalidade() == 7) {
                    r.setCellData(5, Util.parseSqlToBrFloat(rs.getDouble(5))); // Coluna Redução  

                    // CRITERIO 0 and -1 both show as the first label; any other value leaves the
                    // cell empty.
                    if (rs.getInt(6) == 0 || rs.getInt(6) == -1) {
                        r.setCellData(6, "Pço Unit / Red Absoluta");
                    } else if (rs.getInt(6) == 1) {
                        r.setCellData(6, "Pço Total / Red Absoluta");
                    } else if (rs.getInt(6) == 2) {
                        r.setCellData(6, "Pço Unit / Red Porcentagem");
                    } else if (rs.getInt(6) == 3) {
                        r.setCellData(6, "Pço Total / Red Porcentagem");
                    }

                    // A negative stored reference is shown as 0.0000.
                    if (Util.extrairDouble(rs.getString(7)) < 0) {
                        r.setCellData(7, "0.0000");
                    } else {
                        r.setCellData(7, rs.getString(7)); // Coluna Preço Referência
                    }
                    // The quota checkbox cell (column 8 here, column 6 in the other layout) is
                    // made editable on every loaded row.
                    r.getCell(8).setEditable(true);
                } else {
                    if (Util.extrairDouble(rs.getString(7)) < 0) {
                        r.setCellData(5, "0.0000");
                    } else {
                        r.setCellData(5, rs.getString(7)); // Coluna Preço Referência
                    }
                    r.getCell(6).setEditable(true);
                }

                // chave_tabela keys follow the result order starting at 0. current_itens uses the
                // unmasked code as stored.
                chave_tabela.put(i++, rs.getInt(3));

                if (rs.getObject(1) != null && !rs.getString(1).equals("")) {
                    current_itens.put(rs.getString(1), eddyModel.getRowCount() - 1);
                }
            }
            rs.getStatement().close();
            eddyModel.fireTableDataChanged();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Removes the selected items one by one. For each item it may offer to delete the item's
     * quotations and estimates, then deletes its requisition links and the item itself. A
     * requisition left with no links is handed back by setting BAIXA to N. question false skips
     * the confirmation, which multi-row removal uses.
     */
    private StatusTabela removerItem(boolean question) {
        if (tblItem.getSelectedRow() == -1) {
            Util.mensagemAlerta("Selecione um item!");
            return modeloTeclas.getStatusTabela();
        }
        if (!question || Util.confirmado("Deseja remover o(s) item(s) selecionado(s)?")) {
            int[] aux_index = tblItem.getSelectedRows();
            int posicaoEdicao = -1;

            int itensAfetados = 0;
            for (int j = 0; j < aux_index.length; j++) {

                // aux_index[j] - j is the row's current index after j earlier removals above it.
                int id_processo_item = (Integer) chave_tabela.get(posicaoEdicao = aux_index[j] - j);
                try {
                    String sql_busca = "select * \n"
                            + "from OBTANIX_COTACAO \n"
                            + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                            + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);

                    ResultSet rs_busca = connection.createEddyStatement().executeQuery(sql_busca);
                    if (rs_busca.next()) {
                        // Quotations and estimates are deleted only if the user agrees; otherwise
                        // the item delete below is still attempted.
                        if (Util.confirmado("Atenção, já foi inserido preço para este item. Remover cotação?")) {
                            String sql = "delete from OBTANIX_COTACAO \n"
                                    + "WHERE ID_PROCESSO_ITEM=" + id_processo_item + "\n"
                                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                            itensAfetados = acesso.executarUpdate(connection, sql);
                        }
                    }
                    sql_busca = "select * from OBTANIX_ESTIMATIVA \n"
                            + "where ID_PROCESSO_ITEM = " + id_processo_item;
                    rs_busca = connection.createEddyStatement().executeQuery(sql_busca);
                    if (rs_busca.next()) {
                        if (Util.confirmado("Atenção, já foi realizada estimativa para este item. Remover estimativa?")) {
                            String sql = "delete from OBTANIX_ESTIMATIVA WHERE ID_PROCESSO_ITEM=" + id_processo_item;
                            itensAfetados = acesso.executarUpdate(connection, sql);
                        }
                    }
                    rs_busca.getStatement().close();

                    String sql = "select ID_RCMS from OBTANIX_MEMORIAL_RCMS \n"
                            + "where ID_PROCESSO_ITEM = " + id_processo_item;

                    ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                    Integer id_rcms;
                    if (rs.next()) {
                        id_rcms = rs.getInt(1);
                    } else {
                        id_rcms = null;
                    }

                    sql = "delete from OBTANIX_MEMORIAL_RCMS \n"
                            + "WHERE ID_PROCESSO_ITEM=" + id_processo_item;
                    // itensAfetados ends up holding the count from the last statement, the item
                    // delete, which is checked below to be exactly 1.
                    itensAfetados = acesso.executarUpdate(connection, sql);

                    sql = "delete from OBTANIX_PROCESSO_ITEM \n"
                            + "where ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                            + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
                    itensAfetados = acesso.executarUpdate(connection, sql);

                    rs.getStatement().close();

                    // Only the first linked requisition is checked. If no link to it remains for
                    // this organ and exercise, it can be imported again as new.
                    if (id_rcms != null) {
                        sql = "select count(1) from OBTANIX_MEMORIAL_RCMS L\n"
                                + "\n"
                                + "inner join OBTANIX_PROCESSO_ITEM P \n"
                                + "on L.ID_PROCESSO_ITEM = P.ID_PROCESSO_ITEM\n"
                                + "\n"
                                + "where L.ID_RCMS = " + id_rcms + " \n"
                                + "and P.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n"
                                + "and P.ID_EXERCICIO = " + this.id_exercicio;

                        ResultSet rs2 = connection.createEddyStatement().executeQuery(sql);
                        rs2.next();
                        int qtde = rs2.getInt(1);
                        rs2.getStatement().close();
                        if (qtde == 0) {
                            sql = "update RCMS set BAIXA = 'N' where ID_RCMS = " + id_rcms + " and ID_ORGAO = "
                                    + Util.quotarStr(Global.Orgao.id) + " and id_exercicio = " + id_exercicio;
                            Statement s;
                            s = connection.createEddyStatement();
                            s.executeUpdate(sql);
                            s.close();
                        }
                    }

                    sql = "SELECT * FROM OBTANIX_PROCESSO_ITEM \n"
                            + "WHERE ID_PROCESSO_ITEM = " + id_processo_item + "\n"
                            + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);

                    rs = connection.createEddyStatement().executeQuery(sql);
                    // The item is confirmed gone, so renumbering will be needed at save time.
                    if (!rs.next()) {
                        // Itens foram removidos, então está apto a reordenar
                        reordenaItens = true;
                    }

                    rs.getStatement().close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                // A count of 0 or of more than 1 affected rows stops with a message before the
                // table and the map are touched.
                if (itensAfetados == 0) {
                    Util.mensagemErro("Nenhum item removido!");
                    return modeloTeclas.getStatusTabela();
                }
                if (itensAfetados > 1) {
                    Util.mensagemErro("Múltiplos itens afetados!");
                    return modeloTeclas.getStatusTabela();
                }
                // chave_tabela is re-keyed so keys stay consecutive: {0:a, 1:b, 2:c, 3:d} with row
                // 1 removed becomes {0:a, 1:c, 2:d}.
                chave_tabela.remove(posicaoEdicao);
                for (int i = posicaoEdicao; i < chave_tabela.size(); i++) {
                    Object aux_key = chave_tabela.get(i + 1);
                    chave_tabela.put(i, aux_key);
                    chave_tabela.remove(i + 1);
                    eddyModel.setValueAt(eddyModel.getValueAt(i, 0), i + 1, 0);
                }
                // The model row is removed last, after the map no longer refers to it.
                eddyModel.removeRow(posicaoEdicao);
            }
            // A single confirmed removal fires one deleted event. Multi-row removal fires a full
            // data change at the end instead.
            if (question) {
                eddyModel.fireTableRowsDeleted(posicaoEdicao, posicaoEdicao);
            }
        }
        if (!question) {
            eddyModel.fireTableDataChanged();
        }
        return modeloTeclas.getStatusTabela();
    }

    private void pesquisarMaterial() {
    }

    /**
     * Renumbers ORDEM from 1 in the current ORDEM order for one process, closing the gaps left by
     * removals: 2, 5 and 6 become 1, 2 and 3. The read uses acesso.newQuery while the updates use
     * the form connection, and a failed update is printed and skipped.
     */
    private void reordenarItens(String id_processo, String id_modalidade, String id_exercicio, String id_orgao) {
        // Ordená-los a partir do 1
        String sql = "SELECT ID_PROCESSO_ITEM, ORDEM \n"
                + "FROM OBTANIX_PROCESSO_ITEM \n"
                + "WHERE ID_PROCESSO = " + id_processo + "\n"
                + "AND ID_ORGAO = " + id_orgao + "\n"
                + "AND ID_MODALIDADE = " + id_modalidade + "\n"
                + "AND ID_EXERCICIO = " + id_exercicio + "\n"
                + "ORDER BY ORDEM ";
        EddyDataSource.Query qry = acesso.newQuery(sql);
        qry.getRowCount();
        int ordem = 1;
        while (qry.next()) {
            sql = "update OBTANIX_PROCESSO_ITEM \n"
                    + "set ORDEM = " + ordem + "\n"
                    + "where ID_PROCESSO_ITEM = " + qry.getInt(1) + "\n"
                    + "and id_orgao = " + Util.quotarStr(Global.Orgao.id);
            try {
                Statement s;
                s = connection.createEddyStatement();
                s.executeUpdate(sql);
                s.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            ordem++;
        }
    }

    /**
     * Opens the material search with the typed description and fills row x from the chosen
     * material. It sets the masked code, the name or description depending on configuration entry
     * 9, the unit, and the latest purchase price as reference. Choosing nothing clears the code,
     * unit and reference.
     */
    private void procurarMaterial(String descricao, int linha, int coluna) {
        final int x = linha;
        
        int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);
        
        boolean usarDesc = false;
        
        if (usarDescricao == 1) {
            usarDesc = true;
        }
        
        DlgBuscaMaterial dlg = new DlgBuscaMaterial(
                acesso.getEddyConexao(),
                Global.id_estoque,
                -1,
                usarDesc,
                new DlgBuscaMaterial.Callback() {
                    public void acao(DlgBuscaMaterial.Material m) {
                        if (m == null) {
                            eddyModel.getCellAt(x, 1).setData(null);
                            eddyModel.getCellAt(x, 4).setData(null);
                            if (eddyModel.getColumnCount() > 7) {
                                eddyModel.getCellAt(x, 7).setData(null);
                            } else {
                                eddyModel.getCellAt(x, 5).setData(null);
                            }
                            eddyModel.fireTableRowsUpdated(x, x);
                        } else {
                            
                            int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);
                            
                            // Entry 9 equal to 0 shows the material name; any other value shows
                            // its description.
                            eddyModel.getCellAt(x, 1).setData(Util.mascarar("###.####", m.getId_material()));
                            if (usarDescricao == 0) {
                                eddyModel.getCellAt(x, 2).setData(m.getNome());
                            } else {
                                eddyModel.getCellAt(x, 2).setData(m.getDescricao());
                            }
                            eddyModel.getCellAt(x, 4).setData(m.getUnidade());
                            try {
                                String sql = "select ci.vl_unitario from compra_item ci \n"
                                        + "where ci.id_itemcompra=(select max(id_itemcompra) \n"
                                        + "from compra_item \n"
                                        + "where id_material=" + Util.quotarStr(m.getId_material()) + "\n"
                                        + "and id_orgao = " + Util.quotarStr(Global.Orgao.id) + ")";
                                ResultSet rs = connection.createEddyStatement().executeQuery(sql);
                                // In the modality 7 layout, a non-positive price shows as 0.0 and
                                // the criterion is reset to the first item. In the other layout,
                                // the price is copied only when a purchase is found.
                                if (eddyModel.getColumnCount() > 7) {
                                    if (rs.next()) {
                                        if (rs.getDouble(1) > 0) {
                                            eddyModel.getCellAt(x, 7).setData(rs.getDouble(1));
                                        } else {
                                            eddyModel.getCellAt(x, 7).setData(0.0);
                                        }
                                    }
                                    edtCriterio.setSelectedIndex(0);
                                    eddyModel.getCellAt(x, 6).setData(edtCriterio.getSelectedItem().toString());
                                } else {
                                    if (rs.next()) {
                                        eddyModel.getCellAt(x, 5).setData(rs.getDouble(1));
                                    }
                                }
                                rs.getStatement().close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            eddyModel.fireTableRowsUpdated(x, x);
                        }
                    }
                },
                id_exercicio,
                Global.Orgao.id,
                false,
                false,
                null,
                false,
                false);
        dlg.buscar(descricao);
    }

    /**
     * Returns the name of an active material, or its description when configuration entry 9 is not
     * 0, or null when none matches. As side effects it writes the unit to column 4 and, when the
     * latest purchase price is above 0, writes that price to the reference column (7 or 5).
     */
    private String getDescricaoMaterial(String id_material, int linha) {
        
        
        int usarDescricao = Util.extrairInteiro(Global.configuracao[9]);
        
        String sql = "";
        
        if (usarDescricao == 0) {
            sql = "select first 1 NOME, unidade \n"
                + "from ESTOQUE_MATERIAL \n"
                + "where (INATIVO <> 'S' or INATIVO is null)"
                + " AND ID_MATERIAL = " + Util.quotarStr(id_material);
        } else {
            sql = "select first 1 DESCRICAO, unidade \n"
                + "from ESTOQUE_MATERIAL \n"
                + "where (INATIVO <> 'S' or INATIVO is null)"
                + " AND ID_MATERIAL = " + Util.quotarStr(id_material);
        }

        

        ResultSet rs = null;
        try {
            rs = connection.createEddyStatement().executeQuery(sql);
            String saida;
            if (rs.next()) {
                saida = rs.getString(1);
                eddyModel.setValueAt(rs.getString(2), linha, 4);
            } else {
                saida = null;
            }

            rs.getStatement().close();
            rs.close();

            sql = "select ci.vl_unitario \n"
                    + "from compra_item ci \n"
                    + "where ci.id_itemcompra=(select max(id_itemcompra) \n"
                    + "from compra_item where id_material=" + Util.quotarStr(id_material) + ")"
                    + "\nand id_orgao = " + Util.quotarStr(Global.Orgao.id);

            rs = connection.createEddyStatement().executeQuery(sql);

            double valor = 0;

            if (rs.next() && rs.getDouble(1) > 0) {
                valor = rs.getDouble(1);
            }

            if (valor > 0 && eddyModel.getColumnCount() > 7) {
                eddyModel.setValueAt(valor, linha, 7);
            } else if (valor > 0) {
                eddyModel.setValueAt(valor, linha, 5);
            }

            rs.getStatement().close();

            return saida;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates the item table and its model, editors, renderers, column widths and the ModeloTeclas
     * handler. The column set depends on processo, so this must run after a process is chosen. The
     * columns are Ordem, code, material, quantity and unit, followed by reduction, criterion,
     * reference and quota for modality id 7, or by reference and quota otherwise.
     */
    private void iniciarTabela() {
        tblItem = new JTable();
        eddyModel = new EddyTableModel() {

            public void setValueAt(Object object, int linha, int coluna) {
                // Editing the code column looks up the material: its description goes to column 2,
                // and an unknown code is cleared.
                if (coluna == 1) {
                    String id_material = Util.desmascarar("###.####", Util.extrairStr(object));
                    String descricao = getDescricaoMaterial(id_material, linha);
                    if (descricao == null) {
                        object = null;
                    }
                    super.setValueAt(descricao, linha, 2);
                    eddyModel.fireTableRowsUpdated(linha, linha);
                    super.setValueAt(object, linha, coluna);
                } else if (coluna == 2 && enter_pressed) {
                    String descricao = Util.extrairStr(object);
                    procurarMaterial(descricao, linha, coluna);
                    enter_pressed = false;
                } else {
                    super.setValueAt(object, linha, coluna);
                }
            }
        };
        // Enter in the material column marks the next edit of that column as a search.
        tblItem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if ((tblItem.getSelectedColumn() == 2) && (evt.getKeyCode() == KeyEvent.VK_ENTER)) {
                    enter_pressed = true;
                }
            }
        });
        tblItem.setFont(new Font("Dialog", 0, 11));
        scrlItem.setViewportView(tblItem);
        edtMaterial = new JTextField();
        edtUnidade = new JTextField();
        edtCodMaterial = new EddyFormattedTextField();
        edtQuantidade = new EddyNumericField();
        edtMaterial.setFont(new Font("Dialog", 0, 11));
        edtUnidade.setFont(new Font("Dialog", 0, 11));
        edtCodMaterial.setFont(new Font("Dialog", 0, 11));
        edtQuantidade.setFont(new Font("Dialog", 0, 11));
        // Quantities accept up to 4 decimal places.
        edtQuantidade.setMaximumFractionDigits(4);
        edtCodMaterial.setMask("###.####");
        edtMaterial.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    enter_pressed = true;
                }
            }
        });

        EddyTableModel.Column c = new EddyTableModel.Column();
        c.setColumn("Ordem");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.INTEGER);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Cód. material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Material");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Quantidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        c = new EddyTableModel.Column();
        c.setColumn("Unidade");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);
        tblItem.setModel(eddyModel);

        edtReferencia = new EddyNumericField();

        edtReferencia.setFont(new Font("Dialog", 0, 11));
        edtReferencia.setMaximumFractionDigits(4);
        edtReferencia.setDecimalFormat("#,##0.0000");

        // For modality id 7 only, this adds the reduction and criterion columns and their editors,
        // placed between unit and reference.
        if ((processo != null) && (processo.getId_modalidade() == 7)) {
            lblAlteraValores.setVisible(true);
            edtReducao = new EddyNumericField();
            edtReducao.setFont(new Font("Dialog", 0, 11));
            edtReducao.setMaximumFractionDigits(4);
            edtReducao.setDecimalFormat("#,##0.0000");
            c = new EddyTableModel.Column();
            c.setColumn("R. Min. Lances");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

            edtCriterio = new JComboBox<>();
            edtCriterio.setFont(new Font("Dialog", 0, 11));

            // The Valor values 0 to 3 are the CRITERIO codes, and the aliases are the labels.
            Valor v = new Valor();
            v.setAlias("Pço Unit/Red Absoluta");
            v.setValor(0);
            edtCriterio.addItem(v);

            Valor v1 = new Valor();
            v1.setAlias("Pço Total/Red Absoluta");
            v1.setValor(1);
            edtCriterio.addItem(v1);

            Valor v2 = new Valor();
            v2.setAlias("Pço Unit/Red Porcentagem");
            v2.setValor(2);
            edtCriterio.addItem(v2);

            Valor v3 = new Valor();
            v3.setAlias("Pço Total/Red Porcentagem");
            v3.setValor(3);
            edtCriterio.addItem(v3);

            c = new EddyTableModel.Column();
            c.setColumn("Crit. de julg.");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

        }

        c = new EddyTableModel.Column();
        c.setColumn("Pr. Referência");
        c.setAlign(SwingConstants.LEFT);
        c.setDataType(Types.VARCHAR);
        eddyModel.addColumn(c);

        c = new EddyTableModel.Column();
        c.setColumn("Cota Reservada");
        c.setAlign(SwingConstants.LEFT);
        eddyModel.addColumn(c);

        tblItem.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(edtCodMaterial));
        tblItem.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(edtMaterial));
        tblItem.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(edtQuantidade));
        tblItem.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(edtUnidade));

        if (processo != null && processo.getId_modalidade() == 7) {
            tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtReducao));
            tblItem.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtCriterio));
            tblItem.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(edtReferencia));
            tblItem.getColumnModel().getColumn(5).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(6).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(7).setCellRenderer(new EddyTableCellRenderer());
        } else {
            tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtReferencia));
            tblItem.getColumnModel().getColumn(5).setCellRenderer(new EddyTableCellRenderer());
        }
        
        if (processo != null && processo.getId_modalidade() == 7) {
            // Preferred widths per column, in column order.
            int[] tamanhoColunas = new int[]{3, 35, 180, 20, 5, 25, 150, 10};
            for (int i = 0; i < tamanhoColunas.length; i++) {
                tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
                tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            }
        } else {
            int[] tamanhoColunas = new int[]{3, 35, 180, 20, 5, 10};
            for (int i = 0; i < tamanhoColunas.length; i++) {
                tblItem.getColumnModel().getColumn(i).setCellRenderer(new EddyTableCellRenderer());
                tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i]);
            }
        }

        
        if (processo != null && processo.getId_modalidade() == 7) {
            // The quota column uses JTable's Boolean renderer and editor, which show it as a
            // checkbox.
            tblItem.getColumnModel().getColumn(8).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
            tblItem.getColumnModel().getColumn(8).setCellEditor(tblItem.getDefaultEditor(Boolean.class));
            tblItem.getColumnModel().getColumn(8).setPreferredWidth(10);
        } else {
            tblItem.getColumnModel().getColumn(6).setCellRenderer(tblItem.getDefaultRenderer(Boolean.class));
            tblItem.getColumnModel().getColumn(6).setCellEditor(tblItem.getDefaultEditor(Boolean.class));
            tblItem.getColumnModel().getColumn(6).setPreferredWidth(10);
        }
        
        
        // Routes the table keys to this form's row methods. Inserting is cancelled when the
        // process already has quotations.
        modeloTeclas = new ModeloTeclas() {

            public StatusTabela inserir() {
                if (!checarProcessoPossuiCotacoes()) {
                    return inserirItem();
                } else {
                    return cancelarItem();
                }
            }

            @Override
            public StatusTabela salvar() {
                return salvarItem(-1);
            }

            public StatusTabela cancelar() {
                return cancelarItem();
            }

            public StatusTabela remover() {
                return removerItem(true);
            }

            @Override
            public StatusTabela alterar() {
                return alterarItem();
            }

            public StatusTabela personalizado(KeyEvent e) {
                if ((e.getKeyCode() == KeyEvent.VK_F9)
                        && (modeloTeclas.getStatusTabela()
                        != StatusTabela.NAVEGACAO)) {
                    pesquisarMaterial();
                }
                return this.getStatusTabela();
            }

            @Override
            public void setStatusTabela(StatusTabela statusTabela) {
                // Switches the action links only when the status actually changes. Editing enables
                // Save and Cancel and disables Insert, Alter and Remove; navigation does the
                // opposite.
                if (statusTabela != getStatusTabela()) {
                    switch (statusTabela) {
                        case INSERCAO:
                        case ALTERACAO:
                            lblInserir.setEnabled(false);
                            lblAlterar.setEnabled(false);
                            lblRemover.setEnabled(false);
                            lblCancelar.setEnabled(true);
                            lblSalvar.setEnabled(true);
                            break;
                        case NAVEGACAO:
                            lblInserir.setEnabled(true);
                            lblAlterar.setEnabled(true);
                            lblRemover.setEnabled(true);
                            lblCancelar.setEnabled(false);
                            lblSalvar.setEnabled(false);
                            break;
                    }
                    super.setStatusTabela(statusTabela);
                }
            }
        };
        modeloTeclas.instalar(tblItem);
    }

    /**
     * True when any item of the process has a quotation with a unit price above 0, which blocks
     * inserts, removals, lots, imports, quotas and bulk value changes. The warning shows once
     * until the flag is cleared. Any error also returns true, so edits stay blocked when the check
     * cannot run. The exercise filter uses Global.exercicio.
     */
    public boolean checarProcessoPossuiCotacoes() {
        try {
            Statement stmt = acesso.createEddyStatement();
            String sqlCotacoes = "select obtanix_cotacao.vl_unitario  from obtanix_processo_item \n"
                    + " inner JOIN \n"
                    + "obtanix_cotacao on obtanix_cotacao.id_processo  = obtanix_processo_item.id_processo \n"
                    + "\n"
                    + " WHERE obtanix_processo_item.ID_PROCESSO = "
                    + processo.getId_processo() + "     AND obtanix_processo_item.ID_MODALIDADE = "
                    + processo.getId_modalidade() + "     AND obtanix_processo_item.ID_EXERCICIO = "
                    + Global.exercicio + "     AND obtanix_processo_item.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id);
            ResultSet rsCotacoes = stmt.executeQuery(sqlCotacoes);
            while (rsCotacoes.next()) {
                if (rsCotacoes.getDouble("vl_unitario") > 0) {
                    if (!notificadoCotacoesExistentes) {
                        Util.mensagemAlerta("O processo possui cotações estabelecidas, inserções e remoções estão proibidas.");
                        notificadoCotacoesExistentes = true;
                    }
                    return true;
                }
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }

    }

    /**
     * Adds the modality-dependent columns after the five base columns. For modality id 7 these are
     * reduction, criterion and reference, with their editors and widths of 10, 150 and 10;
     * otherwise only the reference column is added.
     */
    public void completaTabela() {
        if (processo.getId_modalidade() == 7) {
            edtReducao = new EddyNumericField();
            edtReducao.setFont(new Font("Dialog", 0, 11));
            edtReducao.setMaximumFractionDigits(4);
            edtReducao.setDecimalFormat("#,##0.0000");

            edtReferencia = new EddyNumericField();

            edtReferencia.setFont(new Font("Dialog", 0, 11));
            edtReferencia.setMaximumFractionDigits(4);
            edtReferencia.setDecimalFormat("#,##0.0000");

            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn("R. Min. Lances");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

            edtCriterio = new JComboBox<>();
            edtCriterio.setFont(new Font("Dialog", 0, 11));

            Valor v = new Valor();
            v.setAlias("Pço Unit/Red Absoluta");
            v.setValor(0);
            edtCriterio.addItem(v);

            Valor v1 = new Valor();
            v1.setAlias("Pço Total/Red Absoluta");
            v1.setValor(1);
            edtCriterio.addItem(v1);

            Valor v2 = new Valor();
            v2.setAlias("Pço Unit/Red Porcentagem");
            v2.setValor(2);
            edtCriterio.addItem(v2);

            Valor v3 = new Valor();
            v3.setAlias("Pço Total/Red Porcentagem");
            v3.setValor(3);
            edtCriterio.addItem(v3);

            c = new EddyTableModel.Column();
            c.setColumn("Crit. de julg.");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

            c = new EddyTableModel.Column();
            c.setColumn("Pr. Referência");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

            tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtReducao));
            tblItem.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(edtCriterio));
            tblItem.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(edtReferencia));
            tblItem.getColumnModel().getColumn(5).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(6).setCellRenderer(new EddyTableCellRenderer());
            tblItem.getColumnModel().getColumn(7).setCellRenderer(new EddyTableCellRenderer());

            int[] tamanhoColunas = new int[]{10, 150, 10};

            for (int i = 5; i < tblItem.getColumnModel().getColumnCount(); i++) {
                tblItem.getColumnModel().getColumn(i).setPreferredWidth(tamanhoColunas[i - 5]);
            }

        } else {
            edtReferencia = new EddyNumericField();

            edtReferencia.setFont(new Font("Dialog", 0, 11));
            edtReferencia.setMaximumFractionDigits(4);
            edtReferencia.setDecimalFormat("#,##0.0000");

            EddyTableModel.Column c = new EddyTableModel.Column();
            c.setColumn("Pr. Referência");
            c.setAlign(SwingConstants.LEFT);
            c.setDataType(Types.VARCHAR);
            eddyModel.addColumn(c);

            tblItem.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(edtReferencia));
            tblItem.getColumnModel().getColumn(5).setCellRenderer(new EddyTableCellRenderer());
        }
    }

    /**
     * Callback run by fechar; may be null.
     */
    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Prepares for another process after a save. It stops editing, forgets the process, clears the
     * center fields and enables the search link. It then opens a new transaction, because
     * salvarRegistro closed the old one, and opens the search. The table built by iniciarTabela is
     * reused, so its columns stay those chosen for the first process.
     */
    private void novoRegistro() {
        try {
            tblItem.getCellEditor().stopCellEditing();
        } catch (Exception e) {
        }

        processo = null;
        Util.limparCampos(pnlCentro);

        lblBuscarProcesso.setEnabled(true);
        connection = acesso.novaTransacao();
        buscarProcesso();
    }

}
