/*
 * Shows a modal dialog where the user picks a process and then prints or previews a report of its
 * lot descriptions. The process comes from Global.processo or from the search dialog
 * DlgBuscaProcesso. preencherLabels then queries the database to fill the number, object and
 * modality labels. The F6/F7 keys or buttons call ok, which stops with an error until a process
 * number is shown, builds the lot query from processo_encontrado, hands it to RptDescricaoLotes
 * and disposes the dialog. processo_encontrado is the state these steps share: it is assigned
 * before preencherLabels runs and read later by ok.
 */
package obtanix;

import componente.Acesso;
import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RltDescricaoLotes extends HotkeyDialog {

    /**
     * Kept only to be passed on to RptDescricaoLotes in ok; its connection is taken once into
     * transacao.
     */
    private final Acesso acesso;
    /**
     * Connection used by the two queries in preencherLabels and handed to the process search
     * dialog.
     */
    private final EddyConnection transacao;
    /**
     * The process whose labels are currently shown. Every path that calls preencherLabels assigns
     * this field first, so a non-empty txtNProcesso means it is set when ok reads it.
     */
    private DlgBuscaProcesso.Processo processo_encontrado;

    /**
     * Passing a null owner with true makes the dialog modal with no parent frame. initComponents
     * must run first because both branches below write into labels it creates.
     */
    public RltDescricaoLotes(final Acesso acesso) {
        super((Frame)null, true);
        this.acesso = acesso;
        transacao = acesso.getEddyConexao();
        initComponents();
        // A process already chosen elsewhere is reused directly. Otherwise the search dialog opens
        // at once, before this dialog is shown.
        if (Global.processo!= null){
            processo_encontrado = Global.processo;
            preencherLabels(Global.processo);
        }
        else{
            buscarProcesso();
        }
    }

    /**
     * F5, F6 and F7 repeat the Cancel, Print and Preview buttons. ok(false) prints and ok(true)
     * previews, as the button texts show.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        ok(false);
    }

    @Override
    protected void eventoF7() {
        ok(true);
    }

    private void buscarProcesso(){
        // The callback either receives the chosen process or null. On null only the number,
        // process and modality labels are blanked. Blanking txtNProcesso is what makes ok refuse
        // to continue; txtObjeto and processo_encontrado keep their earlier values.
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao, new DlgBuscaProcesso.Callback() {
            public void acao(DlgBuscaProcesso.Processo processo) {
                if (processo == null){
                    txtProcesso.setText("");
                    txtNProcesso.setText("");
                    txtModalidade.setText("");
                }
                else{
                    processo_encontrado = processo;
                    preencherLabels(processo_encontrado);
                }
            }
        });
        // Passes true to setExibirProcessosComItens before showing the dialog.
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Runs two independent queries, each in its own try block, so a failure in the first one still
     * lets the modality lookup run. Both report failures through Util.erro rather than throwing.
     */
    private void preencherLabels(DlgBuscaProcesso.Processo processo){
        // Process values are spliced into the text: the process id and organ id go through
        // Util.quotarStr, while modality and exercise are appended as they are. The left join
        // keeps the process row even when it has no commission, and only the first two columns are
        // read below.
        String sql = "select processo, objeto, presidente, membro_01, membro_02, \n" +
                          "          membro_03, NULL AS APLICAR_LEI \n" +
                     "from obtanix_processo lp \n" +
                     "    left join obtanix_comissao lc on lp.id_comissao = lc.id_comissao \n" +
                     "where id_processo = " + Util.quotarStr(processo.getId_processo()) + "\n" +
                     "    and id_modalidade = " + processo.getId_modalidade() + "\n" +
                     "    and lp.id_orgao = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "    and lp.id_exercicio = " + processo.getId_exercicio();
        try{
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            // At most one row is used. When none matches, both labels are blanked instead of
            // keeping text from a previously selected process.
            if (qry.next()){
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
            }
            else{
                txtProcesso.setText("");
                txtObjeto.setText("");
            }
            // The shown number is the process id formatted with the ####/#### mask. It is set
            // whether or not the query found a row, and ok uses it as the sign that a process was
            // chosen.
            txtNProcesso.setText(Util.mascarar("####/####", processo.getId_processo()));
            // The statement is closed through the result set, since createEddyStatement's handle
            // is not kept in a variable.
            qry.getStatement().close();
            qry.close();
        }
        catch(Exception e){
            Util.erro("Falha ao gerar relatório", e);
        }
        // Looks up the modality name by id alone; an empty label means no modality row matched.
        sql = "select nome \n" +
            "from obtanix_modalidade \n" +
            "where id_modalidade =" + processo.getId_modalidade();
        try{
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);
            if (qry.next()){
                txtModalidade.setText(qry.getString(1));
            }
            else{
                txtModalidade.setText("");
            }
            qry.getStatement().close();
            qry.close();
        }
        catch(Exception e){
            Util.erro("Falha ao gerar relatório", e);
        }
    }

    private void fechar() {
        dispose();
    }

    /**
     * Returns the largest of the three values. On a tie the later argument wins, but the value is
     * the same, for example max(3, 3, 1) goes to the b > c branch and returns 3.
     */
    private int max(int a, int b, int c){
        if (a>b){
            if (a>c) return a;
            else return c;
        }
        if (b>c) return b;
        else return c;
    }

    /**
     * Estimates the needed height from the object text: each segment between <br> tags counts as
     * one 15-pixel line, added to the heights of the three panels. For example, panels totalling
     * 200 with 30 segments give 200 + 450 = 650. That is above 580, so the loop widens the label
     * by 100. If the text then splits into 20 segments, the height becomes 200 + 300 = 500 and the
     * loop stops. Width starts at the widest of the three panels.
     */
    public void centralizar_form(){
        int nr_lines = txtObjeto.getText().split("<br>").length;
        int height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + nr_lines * 15;
        int width = max(pnlCorpo.getWidth(), jPanel1.getWidth(), jPanel2.getWidth());
        // Each pass widens by 100 and lowers the height estimate by 100, then re-measures; the
        // loop ends once the recomputed height is 580 or less, or when the recomputed height does
        // not drop, as when the text rewraps to the same line count.
        while (height > 580){
            int height_anterior = height;
            width += 100;
            height -= 100;
            txtObjeto.setSize(width, height);
            txtObjeto.forceResized();
            nr_lines = txtObjeto.getText().split("<br>").length;
            height = pnlCorpo.getHeight() + jPanel1.getHeight() + jPanel2.getHeight() + nr_lines * 15;
            if (height >= height_anterior) break;
        }
        // Past 800 pixels the object switches to a 10-point monospaced font with one less char
        // size, is re-measured, and the width is capped at 800. The height computed above is not
        // recomputed after the font change.
        if (width > 800){
            txtObjeto.setFont(new Font("Monospaced", Font.PLAIN, 10));
            txtObjeto.setCharSize(txtObjeto.getCharSize() - 1);
            txtObjeto.forceResized();
            width = 800;
        }
        // Ten extra pixels are added to the height. The window is then centered on the screen: on
        // a 1280 by 1024 screen, an 800 by 510 window lands at x = 240, y = 257.
        setSize(width, height + 10);
        Dimension dimension = getToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - getSize().getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - getSize().getHeight()) / 2);
        setLocation(x, y);
    }

    /**
     * The true value previews and false prints; both are passed unchanged to RptDescricaoLotes.
     * The empty-number check is the only guard before processo_encontrado is dereferenced.
     */
    private void ok(boolean visualizar) {
        if (txtNProcesso.getText().length() == 0) {
            Util.mensagemErro("Selecione um processo licitatório!");
            return;
        }
        // Selects one row per lot, joined to its process item, filtered by the same four process
        // keys used in preencherLabels. ORDER BY 1 sorts by the item description, so lots of the
        // same item come out together.
        String sql = "SELECT I.DESCRICAO AS DESCRICAO_LOTE, L.DESCRICAO, L.ID_MATERIAL, \n" +
                     "          L.QUANTIDADE \n" +
                     "FROM OBTANIX_PROCESSO_ITEM I \n" +
                     "    INNER JOIN OBTANIX_PROCESSO_LOTE L ON L.ID_PROCESSO_ITEM = I.ID_PROCESSO_ITEM \n" +
                     "WHERE I.ID_PROCESSO = " + Util.quotarStr(processo_encontrado.getId_processo()) + "\n" +
                     "    AND I.ID_ORGAO = " + Util.quotarStr(Global.Orgao.id) + "\n" +
                     "    AND I.ID_MODALIDADE = " + processo_encontrado.getId_modalidade() + "\n" +
                     "    AND I.ID_EXERCICIO = " + processo_encontrado.getId_exercicio() + "\n" +
                     "ORDER BY 1";
        // The report receives the finished SQL rather than building its own. The dialog is
        // disposed right after exibirRelatorio returns.
        RptDescricaoLotes rpt = new RptDescricaoLotes(acesso, processo_encontrado, visualizar, sql);
        rpt.exibirRelatorio();
        fechar();
    }

    /**
     * Builds a three-part BorderLayout: a header with title and icon at the north, the process
     * fields in the center, and the button bar at the south.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        GroupFase = new ButtonGroup();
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
        jLabel5 = new JLabel();
        lblBuscarProcesso = new EddyLinkLabel();
        txtObjeto = new EddydataLabel();

        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Closing the window disposes it, which is the same effect fechar has for F5 and Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(250, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Bitstream Vera Sans", Font.BOLD, 12));
        labTitulo.setText("Relatório de descrição de lotes");

        jLabel2.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel2.setText("Selecione as opções para a impressão");

        // The icon loads from the classpath; getResource returns null if /img/imprimir_48.png is
        // not packaged, and the ImageIcon constructor then fails.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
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

        // The header panel gets a fixed preferred height of 65 and the button bar 50.
        // centralizar_form reads these panels' actual heights when it sizes the window.
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnCancelar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
        // Each button only forwards to a handler method, so the key shortcuts and the buttons
        // share one code path each.
        btnCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelarActionPerformed(evt);
            }
        });

        btnImprimir.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnImprimir.setMnemonic('O');
        btnImprimir.setText("F6 - Imprimir");
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btnVisualizar.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        btnVisualizar.setMnemonic('O');
        btnVisualizar.setText("F7 - Visualizar");
        btnVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnVisualizarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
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
        // The Print button may stretch vertically, while Preview and Cancel are fixed at 25 pixels
        // high; all three are aligned on their baselines.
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

        pnlCorpo.setBackground(new Color(250, 250, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        jLabel1.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel1.setForeground(new Color(153, 0, 0));
        jLabel1.setText("Processo:");

        txtNProcesso.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));

        jLabel3.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel3.setForeground(new Color(153, 0, 0));
        jLabel3.setText("Número:");

        txtProcesso.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));

        jLabel4.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel4.setForeground(new Color(153, 0, 0));
        jLabel4.setText("Modalidade:");

        txtModalidade.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));

        jLabel5.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        jLabel5.setForeground(new Color(153, 0, 0));
        jLabel5.setText("Objeto:");

        lblBuscarProcesso.setIcon(new ImageIcon(getClass().getResource("/img/lupa_16.png")));
        lblBuscarProcesso.setText("Buscar processo");
        lblBuscarProcesso.setFont(new Font("Bitstream Vera Sans", Font.PLAIN, 11));
        lblBuscarProcesso.setOpaque(false);
        // Clicking the link reopens the process search. A new choice replaces processo_encontrado
        // and refreshes the labels, and a cancelled search blanks them.
        lblBuscarProcesso.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblBuscarProcessoMouseClicked(evt);
            }
        });

        // The value 1 is SwingConstants.TOP, so multi-line object text starts at the top of its
        // area.
        txtObjeto.setVerticalAlignment(1);
        // The object label starts in a 12-point monospaced font; centralizar_form may later drop
        // it to 10 points.
        txtObjeto.setFont(new Font("Monospaced", Font.PLAIN, 12));
        txtObjeto.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                txtObjetoComponentResized(evt);
            }
        });
        txtObjeto.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                txtObjetoPropertyChange(evt);
            }
        });

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel5)
                    .add(jLabel4)
                    .add(jLabel3)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtNProcesso, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                    .add(txtObjeto, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                    .add(txtProcesso, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                    .add(txtModalidade, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)))
            .add(GroupLayout.TRAILING, pnlCorpoLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(lblBuscarProcesso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The object label has a fixed preferred height of 47. The 191-pixel gap at the bottom
        // leaves the body's empty space below the search link.
        pnlCorpoLayout.setVerticalGroup(
            pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(txtProcesso, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(txtNProcesso, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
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
                .add(191, 191, 191))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // Sets the starting size to 407 by 305 and centers the dialog; centralizar_form can later
        // resize and re-center it from the object text.
        setSize(new Dimension(407, 305));
        setLocationRelativeTo(null);
    }

    /**
     * Routes the link click to the same search used by the constructor when Global.processo is
     * null.
     */
    private void lblBuscarProcessoMouseClicked(MouseEvent evt) {
        buscarProcesso();
    }

    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    private void txtObjetoComponentResized(ComponentEvent evt) {
    }

    private void txtObjetoPropertyChange(PropertyChangeEvent evt) {
    }

    private ButtonGroup Group;
    private ButtonGroup GroupFase;
    private JButton btnCancelar;
    private JButton btnImprimir;
    private JButton btnVisualizar;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private EddyLinkLabel lblBuscarProcesso;
    private JPanel pnlCorpo;
    private JRadioButton rdMarca;
    private JLabel txtModalidade;
    private JLabel txtNProcesso;
    /**
     * Declared as EddydataLabel rather than a plain JLabel because centralizar_form calls
     * forceResized, getCharSize and setCharSize on it.
     */
    private EddydataLabel txtObjeto;
    private JLabel txtProcesso;
}
