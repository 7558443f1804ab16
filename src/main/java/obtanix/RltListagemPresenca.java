/*
 * Builds a modal print dialog for an attendance listing of one procurement process and passes a
 * supplier-name query to a report that is printed or previewed. The constructor builds the
 * widgets, then takes the process from Global.processo or, if that is null, opens a process search
 * whose callback fills the labels. preencherLabels reads the process text, object and modality
 * name and stores id_processo and id_modalidade, and exercicioEscolhido is set beside it; ok later
 * combines those three fields with the organ id in its query. centralizar_form runs after the
 * labels are filled so it can size the window to the object text. Buttons and the F5, F6 and F7
 * keys map to close, print and preview, and ok disposes the dialog after emitting.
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
import java.awt.Insets;
import java.awt.Toolkit;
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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class RltListagemPresenca extends HotkeyDialog {
    private ButtonGroup Group;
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
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    private JPanel pnlCorpo;
    private JRadioButton rdMarca;
    private JLabel txtIdModalidade;
    private JLabel txtModalidade;
    private JLabel txtNProcesso;
    /**
     * Custom label for the process object; centralizar_form counts its lines by splitting its text
     * on "<br>" and calls forceResized to re-wrap it after a size or font change.
     */
    private EddydataLabel txtObjeto;
    private JLabel txtProcesso;
    /**
     * Connection taken from acesso in the constructor; both label queries in preencherLabels run
     * on it.
     */
    private EddyConnection transacao;

    /**
     * Set by preencherLabels, or set to -1 when the search returns no process; ok puts it unquoted
     * into the supplier query.
     */
    private int id_modalidade;
    /**
     * Raw process id, kept unmasked for the SQL in ok; set to an empty string when the search
     * returns no process.
     */
    private String id_processo;
    /**
     * Kept to build RptListagemPresenca in ok.
     */
    private Acesso acesso;

    /**
     * F7 previews, matching btnVisualizar.
     */
    @Override
    protected void eventoF7() {
        ok(true);
    }

    /**
     * Builds three regions in the content pane's BorderLayout: header NORTH, button bar SOUTH and
     * the label body CENTER. The pack() at the end gives these panels real sizes, which
     * centralizar_form reads with getHeight and getWidth; before pack they would be zero.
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
        jSeparator1 = new JSeparator();
        jLabel1 = new JLabel();
        txtNProcesso = new JLabel();
        jLabel3 = new JLabel();
        txtProcesso = new JLabel();
        jLabel4 = new JLabel();
        txtModalidade = new JLabel();
        txtIdModalidade = new JLabel();
        jLabel5 = new JLabel();
        jSeparator2 = new JSeparator();
        txtObjeto = new EddydataLabel();
        // rdMarca is the group's only member and starts selected.
        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);
        // Closing the window disposes the dialog, the same as fechar.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        jPanel1.setBackground(new Color(249, 250, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));
        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("LISTAGEM DE PRESENÇA");
        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione as opções para a impressão");
        // The icon is loaded from the classpath, so the image has to be on it for construction to
        // finish.
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/img/imprimir_48.png")));
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo).add(jLabel2)).addPreferredGap(LayoutStyle.RELATED, 78, Short.MAX_VALUE).add(jLabel6).add(21, 21, 21)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel2)).add(jLabel6)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());
        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);
        btnCancelar.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnCancelar.setMnemonic('C');
        btnCancelar.setText("F5 - Cancelar");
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
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().addContainerGap().add(btnImprimir).addPreferredGap(LayoutStyle.RELATED).add(btnVisualizar).addPreferredGap(LayoutStyle.RELATED).add(btnCancelar).add(30, 30, 30)).add(2, jSeparator3, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE));
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).add(3, 3, 3).add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(btnVisualizar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnCancelar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).add(btnImprimir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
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
        // Holds a placeholder text; the constructor hides this label right after initComponents.
        txtIdModalidade.setText("m");
        jLabel5.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel5.setForeground(new Color(153, 0, 0));
        jLabel5.setText("Objeto:");
        jLabel5.setVerticalAlignment(SwingConstants.TOP);
        jSeparator2.setBackground(new Color(239, 243, 231));
        jSeparator2.setForeground(new Color(183, 206, 228));
        txtObjeto.setVerticalAlignment(SwingConstants.TOP);
        txtObjeto.setFont(new Font("Monospaced", 0, 12));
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
        // Two columns: the caption labels are right-aligned against each other and the values are
        // left-aligned beside them; txtObjeto starts at 285 pixels wide and can stretch.
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(2, pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jSeparator2, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)).add(pnlCorpoLayout.createSequentialGroup().addContainerGap().add(pnlCorpoLayout.createParallelGroup(GroupLayout.TRAILING).add(pnlCorpoLayout.createSequentialGroup().add(txtIdModalidade).addPreferredGap(LayoutStyle.RELATED).add(jLabel3)).add(jLabel4).add(jLabel1).add(jLabel5)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(txtProcesso)).add(txtNProcesso).add(txtModalidade).add(txtObjeto, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)).addContainerGap()));
        // The object row starts at 22 pixels high and is the only row allowed to grow vertically.
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(pnlCorpoLayout.createSequentialGroup().add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jSeparator2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtProcesso).add(jLabel1)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(txtNProcesso).add(jLabel3).add(txtIdModalidade)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(txtModalidade)).addPreferredGap(LayoutStyle.RELATED).add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(txtObjeto, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE).add(jLabel5, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)).addContainerGap()));
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);
        pack();
    }

    /**
     * Preview button; ok(true) previews and ok(false) prints, the same split as F7 and F6.
     */
    private void btnVisualizarActionPerformed(ActionEvent evt) {
        ok(true);
    }

    private void btnCancelarActionPerformed(ActionEvent evt) {
        fechar();
    }

    /**
     * Print button, routed like F6.
     */
    private void btnImprimirActionPerformed(ActionEvent evt) {
        ok(false);
    }

    private void txtObjetoComponentResized(ComponentEvent evt) {
    }

    private void txtObjetoPropertyChange(PropertyChangeEvent evt) {
    }

    /**
     * F5 closes, like the Cancel button.
     */
    @Override
    protected void eventoF5() {
        fechar();
    }

    @Override
    protected void eventoF6() {
        ok(false);
    }
    /**
     * Year of the chosen process; stays 0 until a process is taken from Global.processo or from
     * the search, and feeds both preencherLabels and ok.
     */
    private int exercicioEscolhido = 0;

    /**
     * Opens as a modal dialog with no owner. initComponents must come first because
     * preencherLabels writes into the labels it creates. centralizar_form comes last so the object
     * text is already set when the window is measured.
     */
    public RltListagemPresenca(Acesso acesso) {
        super(null, true);
        this.acesso = acesso;
        this.transacao = acesso.getEddyConexao();
        initComponents();
        txtIdModalidade.setVisible(false);
        // A process already held in Global.processo skips the search dialog.
        if (Global.processo != null) {
            preencherLabels(Global.processo.getId_processo(),
                    Global.processo.getId_modalidade(),
                    Global.processo.getId_exercicio());
            exercicioEscolhido = Global.processo.getId_exercicio();
        } else {
            buscarProcesso();
        }
        centralizar_form();
    }

    private void fechar() {
        this.dispose();
    }

    /**
     * Returns the largest of three ints; ties still return the shared value, e.g. max(300, 300,
     * 200) fails first>second, then second>third gives 300.
     */
    private int max(int first, int second, int third) {
        if (first > second) {
            if (first > third) {
                return first;
            } else {
                return third;
            }
        } else if (second > third) {
            return second;
        } else {
            return third;
        }
    }

    /**
     * Estimates height as the three panel heights plus 15 pixels for each object line. For
     * example, with panels 150, 65 and 50 pixels high and 20 lines, the estimate is 265 + 300 =
     * 565. That is above 550, so the loop widens the dialog by 100 and re-wraps the text. Width
     * starts at the widest of the three panels.
     */
    public void centralizar_form() {
        // Text with no "<br>", including an empty string, counts as one line.
        int nr_lines = txtObjeto.getText().split("<br>").length;
        int height = pnlCorpo.getHeight() + jPanel1.getHeight()
                + jPanel2.getHeight()
                + nr_lines * 15;
        int width = max(pnlCorpo.getWidth(), jPanel1.getWidth(), jPanel2.getWidth());
        // Widen the dialog until the wrapped object text fits within the height limit, or until
        // the height stops dropping, as when hard line breaks keep the line count
        while (height > 550) {
            int height_anterior = height;
            width += 100;
            // This reduced height is only the target size handed to txtObjeto; the real height is
            // recomputed from the new line count a few lines below.
            height -= 100;
            txtObjeto.setSize(width, height);
            txtObjeto.forceResized();
            nr_lines = txtObjeto.getText().split("<br>").length;
            height = pnlCorpo.getHeight() + jPanel1.getHeight()
                    + jPanel2.getHeight()
                    + nr_lines * 15;
            if (height >= height_anterior) break;
        }
        // Over 800 pixels, the font shrinks to 10 and the char size drops by one so more
        // characters fit per line. The width is then clamped to 800. Height keeps the value from
        // the loop and is not re-estimated after this change.
        if (width > 800) {
            txtObjeto.setFont(new java.awt.Font("Monospaced", 0, 10));
            txtObjeto.setCharSize(txtObjeto.getCharSize() - 1);
            txtObjeto.forceResized();
            width = 800;
        }
        // Adds 40 pixels to the estimated content height for the final dialog size.
        this.setSize(width, height + 40);
        Toolkit toolkit = this.getToolkit();
        Dimension dimension = toolkit.getScreenSize();
        // Centres on screen; e.g. a 1366x768 screen and an 800x590 dialog give x = 283 and y = 89.
        int x = (int) (dimension.getWidth() - this.getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - this.getSize().getHeight()) / 2;
        this.setLocation(x, y);
    }

    /**
     * Opens the process search, set to list processes that have items. A null result clears the
     * labels and sets id_processo to "" and id_modalidade to -1, leaving exercicioEscolhido
     * unchanged. A chosen process fills the labels and records its year.
     */
    private void buscarProcesso() {
        DlgBuscaProcesso dlg = new DlgBuscaProcesso(transacao,
                new DlgBuscaProcesso.Callback() {

                    public void acao(DlgBuscaProcesso.Processo processo) {
                        if (processo == null) {
                            txtProcesso.setText("");
                            txtNProcesso.setText("");
                            txtModalidade.setText("");
                            id_processo = "";
                            id_modalidade = -1;
                        } else {
                            preencherLabels(processo.getId_processo(),
                                    processo.getId_modalidade(),
                                    processo.getId_exercicioEscolhido());
                            exercicioEscolhido = processo.getId_exercicioEscolhido();
                        }
                    }
                });
        dlg.setExibirProcessosComItens(true);
        dlg.setVisible(true);
    }

    /**
     * Runs two queries, each in its own try, so a failure in the first still lets the modality
     * name load. The string ids go through Util.quotarStr, while the modality and year are ints
     * joined in directly. id_processo and id_modalidade are stored only when the first query
     * succeeds, so a failure keeps the earlier values. The year parameter is not stored here;
     * callers set exercicioEscolhido themselves.
     */
    private void preencherLabels(String id_processo, int id_modalidade, int exercicioEscolhido) {
        String sql = "select processo, objeto \n" +
                "from obtanix_processo where id_processo="
                + Util.quotarStr(id_processo)
                + " \nand id_modalidade = " + id_modalidade + "\n"
                + "and id_orgao=" + Util.quotarStr(Global.Orgao.id)
                + "\nand id_exercicio=" + exercicioEscolhido;

        try {
            ResultSet qry = transacao.createEddyStatement().executeQuery(sql);

            // Only the first matching row is used; no row blanks the process and object labels.
            if (qry.next()) {
                txtProcesso.setText(qry.getString(1));
                txtObjeto.setText(qry.getString(2));
            } else {
                txtProcesso.setText("");
                txtObjeto.setText("");
            }
            // The visible number is id_processo passed through the "####/####" mask; the unmasked
            // id is what the SQL uses.
            txtNProcesso.setText(Util.mascarar("####/####", id_processo));
            this.id_processo = id_processo;
            this.id_modalidade = id_modalidade;
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Modality name is looked up by id alone; no match leaves the label empty.
        sql = "select nome from obtanix_modalidade where id_modalidade = " + id_modalidade;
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
     * Builds a query for the distinct names of suppliers that have quotations for the current
     * process, modality, year and organ, sorted by name. It hands that query to the report with
     * the header values. visualizar set to true previews and false prints. An exception from
     * emitir is only printed, and the dialog is disposed afterwards in either case.
     */
    private void ok(Boolean visualizar) {
        String sql = "select distinct(f.nome) from fornecedor f inner join obtanix_cotacao lc \n"
                + "on (f.id_fornecedor=lc.id_fornecedor and f.id_orgao=lc.id_orgao) \n"
                + "where lc.id_processo = " + Util.quotarStr(id_processo)
                + "\nand lc.id_modalidade = " + id_modalidade
                + "\nand lc.id_exercicio = " + exercicioEscolhido
                + "\nand lc.id_orgao = " + Util.quotarStr(Global.Orgao.id)
                + "\norder by f.nome";

        // Positions 0 to 2 carry the process text, the modality name and the masked number exactly
        // as the labels show them.
        String param_vet[] = new String[3];
        param_vet[0] = txtProcesso.getText();
        param_vet[1] = txtModalidade.getText();
        param_vet[2] = txtNProcesso.getText();

        RptListagemPresenca rpt = new RptListagemPresenca(acesso, sql, param_vet);
        System.out.println(sql);
        try {
            rpt.emitir(visualizar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        fechar();
    }
}
