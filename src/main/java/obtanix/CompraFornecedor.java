/*
 * Lets the user pick which winning suppliers get OFs for one purchase process and hands that
 * choice back to the caller. The constructor queries the database for pending items of the
 * process, once for materials and once for services, and fills two source lists. The user moves
 * entries into a results list with the arrow labels and sends them back with the Delete key. Each
 * list is a pair of index-aligned vectors: display strings shown by a JList, and key arrays
 * holding the supplier id and RCMS id, with the results pair adding a material/service flag. The
 * proceed button sets finalResult and disposes only when at least one entry was chosen, and the
 * caller then reads result, htResults and finalResult.
 */
package obtanix;

import componente.EddyConnection;
import componente.EddyLinkLabel;
import componente.HotkeyDialog;
import componente.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal selection dialog whose whole state sits in instance fields, filled once by the constructor
 * and then changed only by the move handlers.
 */
public class CompraFornecedor extends HotkeyDialog {

    private ButtonGroup Group;
    private JButton btnProsseguir;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator3;
    private JLabel labTitulo;
    /**
     * Clicking this arrow moves the selected material entries into the results list.
     */
    public EddyLinkLabel lbDireita;
    /**
     * Clicking this arrow moves the selected service entries into the results list.
     */
    public EddyLinkLabel lbDireita1;
    /**
     * Shows the result vector, and the Delete key on it sends selected entries back to their
     * source list.
     */
    private JList listResults;
    private JList listofsMaterials;
    private JList listofsServices;
    private JPanel pnlCorpo;
    private JRadioButton rdMarca;
    /**
     * Connection used by all four queries, with a new statement created for each query.
     */
    private EddyConnection transaction;
    /**
     * Expected to hold a number, possibly wrapped in single quotes, and read only through
     * processoSql.
     */
    private String id_processo;
    /**
     * Used as a filter in every query, and the value 7 makes the constructor ask whether the
     * pregão was judged bid by bid.
     */
    private int id_modalidade;

    /**
     * Builds the window: a white header in the north, the proceed button in the south, and a body
     * in the centre with the materials and services panels stacked on the left, the two arrows in
     * the middle and the results panel on the right. It ends with pack(), whose size
     * centralizar_form then replaces.
     */
    private void initComponents() {
        Group = new ButtonGroup();
        rdMarca = new JRadioButton();
        jPanel1 = new JPanel();
        labTitulo = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        btnProsseguir = new JButton();
        jSeparator3 = new JSeparator();
        pnlCorpo = new JPanel();
        jSeparator1 = new JSeparator();
        lbDireita = new EddyLinkLabel();
        lbDireita1 = new EddyLinkLabel();
        jPanel3 = new JPanel();
        jScrollPane3 = new JScrollPane();
        listofsMaterials = new JList<>();
        jPanel5 = new JPanel();
        jScrollPane2 = new JScrollPane();
        listofsServices = new JList<>();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        listResults = new JList<>();

        Group.add(rdMarca);
        rdMarca.setSelected(true);
        rdMarca.setText("Marca");
        rdMarca.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rdMarca.setMargin(new Insets(0, 0, 0, 0));
        rdMarca.setOpaque(false);

        // Closing with the window button disposes the dialog without touching finalResult, so the
        // caller sees false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Geração de OFs");

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setPreferredSize(new Dimension(100, 65));

        labTitulo.setFont(new Font("Bitstream Vera Sans", 1, 12));
        labTitulo.setText("GERAÇÃO DAS ORDENS DE FORNECIMENTO - OFs");

        jLabel2.setFont(new Font("Bitstream Vera Sans", 0, 11));
        jLabel2.setText("Selecione os fornecedores para geração das OFs");

        jLabel3.setFont(new Font("Dialog", 0, 12));
        // Both icons are loaded as classpath resources under /img.
        jLabel3.setIcon(new ImageIcon(getClass().getResource("/img/typo-generator.gif")));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labTitulo, GroupLayout.DEFAULT_SIZE, 756, Short.MAX_VALUE).add(jLabel2))
                                .addPreferredGap(LayoutStyle.RELATED).add(jLabel3).add(42, 42, 42)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel1Layout.createSequentialGroup().addContainerGap(39, Short.MAX_VALUE).add(jLabel2).addContainerGap()).add(
                jPanel1Layout.createSequentialGroup().addContainerGap().add(
                        jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel3).add(labTitulo, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)).addContainerGap(18, Short.MAX_VALUE)));

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        btnProsseguir.setFont(new Font("Bitstream Vera Sans", 0, 11));
        btnProsseguir.setMnemonic('O');
        btnProsseguir.setText("Prosseguir com Geração das OFs");
        // The proceed button goes through btnProsseguirActionPerformed, which checks that
        // something was selected.
        btnProsseguir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnProsseguirActionPerformed(evt);
            }
        });

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(
                        jPanel4Layout.createSequentialGroup().addContainerGap().add(
                                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(jSeparator3, GroupLayout.DEFAULT_SIZE, 839, Short.MAX_VALUE).add(jPanel4Layout.createSequentialGroup().add(btnProsseguir).addContainerGap(612, Short.MAX_VALUE)))));
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(
                        jPanel4Layout.createSequentialGroup().add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(btnProsseguir, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(22, 22, 22)));

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jSeparator1.setBackground(new Color(239, 243, 231));
        jSeparator1.setForeground(new Color(183, 206, 228));

        lbDireita.setBackground(new Color(255, 255, 255));
        lbDireita.setIcon(new ImageIcon(getClass().getResource("/img/rightArrow.gif")));
        lbDireita.setFont(new Font("Dialog", 1, 11));
        lbDireita.setName("FORNECEDOR"); // NOI18N
        lbDireita.setOpaque(false);
        // A mouse click, not keyboard focus, triggers the move from materials to results.
        lbDireita.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                lbDireitaMouseClicked(evt);
            }
        });

        lbDireita1.setBackground(new Color(255, 255, 255));
        lbDireita1.setIcon(new ImageIcon(getClass().getResource("/img/rightArrow.gif")));
        lbDireita1.setFont(new Font("Dialog", 1, 11));
        lbDireita1.setName("FORNECEDOR"); // NOI18N
        lbDireita1.setOpaque(false);
        // The same as the materials arrow, but for the services list.
        lbDireita1.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                lbDireita1MouseClicked(evt);
            }
        });

        jPanel3.setBackground(new Color(250, 250, 255));
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "OFs Pendentes - Materiais", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

        jScrollPane3.setViewportView(listofsMaterials);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
                        jPanel3Layout.createSequentialGroup().add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).addContainerGap()));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE).addContainerGap()));

        jPanel5.setBackground(new Color(250, 250, 255));
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "OFs Pendentes - Serviços", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

        jScrollPane2.setViewportView(listofsServices);

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(
                        jPanel5Layout.createSequentialGroup().addContainerGap().add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE).add(12, 12, 12)));
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel5Layout.createSequentialGroup().add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE).addContainerGap()));

        jPanel6.setBackground(new Color(250, 250, 255));
        jPanel6.setBorder(BorderFactory.createTitledBorder(null, "OFs a Serem Geradas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Bitstream Vera Sans", 1, 11)));

        // Only the Delete key does anything, and the check is made inside listResultsKeyReleased.
        listResults.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                listResultsKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(listResults);

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(
                        jPanel6Layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE).addContainerGap()));
        jPanel6Layout.setVerticalGroup(
                jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel6Layout.createSequentialGroup().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE).addContainerGap()));

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        pnlCorpoLayout.setHorizontalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(
                        pnlCorpoLayout.createSequentialGroup().addContainerGap().add(
                                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(jPanel5, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(
                                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(lbDireita, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(lbDireita1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(12, 12, 12)).add(jSeparator1, GroupLayout.DEFAULT_SIZE, 851, Short.MAX_VALUE));
        pnlCorpoLayout.setVerticalGroup(
                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(
                        pnlCorpoLayout.createSequentialGroup().add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
                                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(
                                        pnlCorpoLayout.createSequentialGroup().add(
                                                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(lbDireita, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE).add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(
                                                pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING).add(lbDireita1, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE).add(jPanel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        // The body takes all the space left between header and footer, so resizing the dialog
        // stretches the lists.
        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        pack();
    }
    /**
     * Sends every selected result back to the source list named by its flag: 1 goes to services,
     * and any other value goes to materials. Returned entries are appended at the end of the
     * source list, not at their old position.
     */
    private void listResultsKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int[] indices = listResults.getSelectedIndices();

            for (int i = 0; i < indices.length; i++) {
                // getSelectedIndices is ascending, and each removal below shifts later entries
                // left by one, so subtracting i finds the same entry. With selection [1,3], the
                // first pass takes 1, and the second takes 3-1=2, which is where the old entry 3
                // now sits.
                Object[] aux = htResults.get(indices[i] - i);
                // Source key arrays hold only supplier id and RCMS id, so the flag is dropped
                // here.
                Object[] aux1 = new Object[2];

                aux1[0] = aux[0];
                aux1[1] = aux[1];

                if (((Integer) aux[2]).intValue() == 1) {
                    ofsServices.add(result.get(indices[i] - i));
                    htofsServices.add(aux1);
                } else {
                    ofsMaterials.add(result.get(indices[i] - i));
                    htofsMaterials.add(aux1);
                }

                // Display vector and key vector are removed at the same index so they stay
                // aligned.
                result.remove(indices[i] - i);
                htResults.remove(indices[i] - i);
            }

            // All three JLists are refreshed because two of their vectors may have changed.
            listofsMaterials.setListData(ofsMaterials);
            listofsServices.setListData(ofsServices);
            listResults.setListData(result);
        }
    }

    /**
     * Copies the selected services into the results with flag 1, then removes them from the
     * services list.
     */
    private void lbDireita1MouseClicked(MouseEvent evt) {
        int[] indices = listofsServices.getSelectedIndices();

        // Copying uses the raw indices because nothing has been removed yet, and it runs before
        // the removal loop so no index is shifted.
        for (int i = 0; i < indices.length; i++) {
            result.add(ofsServices.get(indices[i]));
            Object[] aux = new Object[3];

            Object[] aux1 = htofsServices.get(indices[i]);
            aux[0] = aux1[0];
            aux[1] = aux1[1];

            // Flag 1 marks a service, so Delete in the results list returns this entry to the
            // services list.
            aux[2] = new Integer(1);
            htResults.add(aux);
        }

        listResults.setListData(result);

        // Removal works on ascending indices minus the count already removed. For selection
        // [0,2,5] it removes 0, then 1 (2-1), then 3 (5-2), each time on the shifted vector.
        for (int i = 0; i < indices.length; i++) {
            ofsServices.remove(indices[i] - i);
            htofsServices.remove(indices[i] - i);
        }
        listofsServices.setListData(ofsServices);

    }

    /**
     * Same as the services move, but it takes material entries and tags them with flag 0.
     */
    private void lbDireitaMouseClicked(MouseEvent evt) {
        int[] indices = listofsMaterials.getSelectedIndices();

        for (int i = 0; i < indices.length; i++) {
            result.add(ofsMaterials.get(indices[i]));
            Object[] aux = new Object[3];

            Object[] aux1 = htofsMaterials.get(indices[i]);
            aux[0] = aux1[0];
            aux[1] = aux1[1];

            // Flag 0 marks a material, so Delete sends the entry back to the materials list.
            aux[2] = new Integer(0);
            htResults.add(aux);
        }
        listResults.setListData(result);

        for (int i = 0; i < indices.length; i++) {
            ofsMaterials.remove(indices[i] - i);
            htofsMaterials.remove(indices[i] - i);
        }
        listofsMaterials.setListData(ofsMaterials);
    }

    /**
     * Only a non-empty htResults lets the dialog close as confirmed. finalResult is set before
     * dispose, so a caller whose modal setVisible call returns already sees true.
     */
    private void btnProsseguirActionPerformed(ActionEvent evt) {
        if (htResults.size() > 0) {
            finalResult = true;
            fechar();
        } else {
            Util.mensagemErro("Nenhum fornecedor selecionado!");
        }
    }

    /**
     * Closes without setting finalResult, so the caller treats it like closing the window.
     */
    protected void eventoF5() {
        fechar();
    }
    /**
     * Display strings for the materials list, index-aligned with htofsMaterials.
     */
    private Vector ofsMaterials = new Vector<>();
    private Vector ofsServices = new Vector<>();
    /**
     * Display strings for the chosen entries, public so the caller can read them after the dialog
     * closes.
     */
    public Vector result = new Vector<>();
    /**
     * One {supplier id, RCMS id or null} array per entry of ofsMaterials.
     */
    private Vector<Object[]> htofsMaterials = new Vector<>();
    /**
     * One {supplier id, RCMS id or null} array per entry of ofsServices.
     */
    private Vector<Object[]> htofsServices = new Vector<>();
    /**
     * One {supplier id, RCMS id or null, type flag} array per entry of result, where the flag is 1
     * for a service and 0 for a material, and it is read by the caller.
     */
    public Vector<Object[]> htResults = new Vector<>();
    /**
     * Stays false unless the proceed button closed the dialog with at least one entry chosen.
     */
    public boolean finalResult = false;
    public JComboBox cmbItens = new JComboBox<>();

    /**
     * Cria o diálogo de seleção dos fornecedores para geração das OFs
     */
    public CompraFornecedor(EddyConnection transaction, String id_processo, int id_modalidade) {
        // The owner is null and the dialog is modal, so the caller's setVisible(true) blocks until
        // the dialog is disposed.
        super(null, true);

        this.transaction = transaction;

        this.id_processo = id_processo;
        this.id_modalidade = id_modalidade;

        // Must run before the fill methods, because they call setListData on the JLists created
        // here.
        initComponents();

        // Runs after pack() inside initComponents, so the final size is the fixed 800x500.
        centralizar_form();

        // For modality 7 the user's answer picks the data source: yes reads winners from the
        // pregão negotiation table, and no uses the quotation winner flag as for other modalities.
        if (id_modalidade == 7) {
            if (Util.confirmado("O pregão selecionado foi julgado lance a lance?")) {
                fillListsPregao();
                Global.julga_lance = true;
            } else {
                fillLists();
                Global.julga_lance = false;
            }
        } else {
            // For every other modality Global.julga_lance keeps whatever value it already had.
            fillLists();
        }

    }

    /**
     * Rebuilds both source lists from quotations marked VENCEDOR=2 for this process, modality,
     * orgão and exercício, keeping only items whose BAIXA_OF is null or 0. Items with a non-empty
     * ID_MATERIAL become materials, and the rest become services. Both vector pairs are cleared
     * first, so a repeat call does not duplicate entries.
     */
    private void fillLists() {

        ofsMaterials.clear();
        htofsMaterials.clear();

        // The orgão is quoted through Util.quotarStr and the process id goes through processoSql.
        // Column 4 (QUANTIDADE) is not read here, and the orgão is column 5, while in the services
        // query it is column 4, so changing the select list means changing the getString index
        // below.
        String sql = "select distinct(LC.ID_FORNECEDOR), F.NOME, LMR.ID_RCMS, LMR.QUANTIDADE, F.ID_ORGAO from obtanix_COTACAO LC inner join FORNECEDOR F on (LC.ID_FORNECEDOR = F.ID_FORNECEDOR AND LC.ID_ORGAO=F.ID_ORGAO)  "
                + "INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON (LC.ID_PROCESSO_ITEM=LPI.ID_PROCESSO_ITEM) "
                + "LEFT JOIN OBTANIX_MEMORIAL_RCMS LMR ON (LPI.ID_PROCESSO_ITEM=LMR.ID_PROCESSO_ITEM) "
                + "where LC.id_processo=" + processoSql() + " and LC.id_modalidade=" + id_modalidade + " and LC.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and LC.id_exercicio=" + Global.exercicio
                + " and LC.VENCEDOR=2 AND (LPI.BAIXA_OF IS NULL OR LPI.BAIXA_OF=0) AND (LMR.BAIXA_OF IS NULL OR LMR.BAIXA_OF=0) AND (LPI.ID_MATERIAL IS NOT NULL AND LPI.ID_MATERIAL <> '')";

        // Prints the full SQL to standard output before it runs.
        System.out.println(sql);

        try {
            ResultSet qry = transaction.createEddyStatement().executeQuery(sql);
            // Both start at -1, so the first row is taken as new.
            int previous_rcms = -1;
            int previousSupplier = -1;

            while (qry.next()) {
                // A row becomes an entry when it has no RCMS, a different RCMS or a different
                // supplier than the row before it, or when its orgão differs from the current one.
                // With rows (10,A,5), (10,A,5), (10,A,7), (11,B,7) the result is "A - RCMS: 5", "A
                // - RCMS: 7" and "B - RCMS: 7": the second row matches its predecessor and is
                // skipped. Only adjacent rows are compared.
                if (qry.getObject(3) == null || qry.getInt(3) != previous_rcms || (qry.getInt(1) != previousSupplier)
                        || (qry.getInt(1) == previousSupplier && !qry.getString(5).equals(Global.Orgao.id))) { //Verifica se nao existe outras incidencias do fornecedor ou se é o mesmo porem de um órgão diferente
                    if (qry.getObject(3) != null) {
                        ofsMaterials.add(qry.getString(2) + " - RCMS: " + qry.getInt(3));
                        // previous_rcms changes only on kept rows that have an RCMS, so a row with
                        // no RCMS does not reset it.
                        previous_rcms = qry.getInt(3);
                    } else {
                        ofsMaterials.add(qry.getString(2) + " - Material");
                    }

                    // getObject(3) keeps a null RCMS as null in the key, whereas getInt would turn
                    // it into 0.
                    Object[] aux = {qry.getInt(1), qry.getObject(3)};
                    htofsMaterials.add(aux);
                }
                // Updated on every row, kept or skipped, so the next row is compared with its
                // direct predecessor.
                previousSupplier = qry.getInt(1);
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ofsServices.clear();
        htofsServices.clear();

        // ORDER BY 1,3 puts rows with the same supplier and RCMS next to each other, which the
        // adjacent-row test needs. Unlike the materials query, only LPI.BAIXA_OF is checked here.
        sql = "select distinct(LC.ID_FORNECEDOR), F.NOME, LMR.ID_RCMS, F.ID_ORGAO from obtanix_COTACAO LC inner join FORNECEDOR F on (LC.ID_FORNECEDOR = F.ID_FORNECEDOR AND LC.ID_ORGAO=F.ID_ORGAO)  "
                + "INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON (LC.ID_PROCESSO_ITEM=LPI.ID_PROCESSO_ITEM) "
                + "LEFT JOIN OBTANIX_MEMORIAL_RCMS LMR ON (LPI.ID_PROCESSO_ITEM=LMR.ID_PROCESSO_ITEM) "
                + "where LC.id_processo=" + processoSql() + " and LC.id_modalidade=" + id_modalidade + " and LC.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and LC.id_exercicio=" + Global.exercicio
                + " AND LC.VENCEDOR=2 AND (LPI.BAIXA_OF IS NULL OR LPI.BAIXA_OF=0) AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '') ORDER BY 1,3";

        System.out.println(sql);

        try {
            ResultSet qry = transaction.createEddyStatement().executeQuery(sql);
            int previous_rcms = -1;
            int previousSupplier = -1;

            while (qry.next()) {
                // Same test as for materials, but the orgão is column 4 in this select list.
                if (qry.getObject(3) == null || qry.getInt(3) != previous_rcms || (qry.getInt(1) != previousSupplier)
                        || (qry.getInt(1) == previousSupplier && !qry.getString(4).equals(Global.Orgao.id))) { //Verifica se nao existe outras incidencias do fornecedor, ou se é o mesmo porem de outro órgão
                    if (qry.getObject(3) != null) {
                        ofsServices.add(qry.getString(2) + " - RCMS: " + qry.getInt(3));
                        previous_rcms = qry.getInt(3);
                    } else {
                        ofsServices.add(qry.getString(2) + " - Serviço");
                    }

                    Object[] aux = {qry.getInt(1), qry.getObject(3)};
                    htofsServices.add(aux);
                }
                previousSupplier = qry.getInt(1);
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both JLists are updated only once, after both queries, so an error in either still shows
        // whatever was loaded.
        listofsMaterials.setListData(ofsMaterials);
        listofsServices.setListData(ofsServices);
    }

    /**
     * Variant for pregão judged bid by bid. Suppliers come from obtanix_pregao_negociacao rows
     * with STATUS=3 instead of the quotation winner flag. The split and the deduplication work the
     * same as in fillLists.
     */
    private void fillListsPregao() {

        ofsMaterials.clear();
        htofsMaterials.clear();

        // Takes the supplier from LPN rather than LC. The LEFT JOIN on LPN is followed by an inner
        // join on LPN columns and a STATUS=3 filter, so only items with a negotiation row of
        // status 3 remain.
        String sql = "select distinct(LPN.ID_FORNECEDOR), F.NOME, LMR.ID_RCMS, LMR.QUANTIDADE, F.ID_ORGAO from obtanix_COTACAO LC "
                + "INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON (LC.ID_PROCESSO_ITEM=LPI.ID_PROCESSO_ITEM) "
                + " LEFT JOIN OBTANIX_MEMORIAL_RCMS LMR ON (LPI.ID_PROCESSO_ITEM=LMR.ID_PROCESSO_ITEM) "
                + " LEFT JOIN obtanix_pregao_negociacao LPN ON LPN.id_processo_item = LPI.ID_PROCESSO_ITEM  "
                + "inner join FORNECEDOR F on (LPN.ID_FORNECEDOR = F.ID_FORNECEDOR AND LPN.ID_ORGAO=F.ID_ORGAO) "
                + "where LC.id_processo=" + processoSql() + " and LC.id_modalidade=" + id_modalidade + " and LC.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and LC.id_exercicio=" + Global.exercicio
                + " and LPN.STATUS=3 AND (LPI.BAIXA_OF IS NULL OR LPI.BAIXA_OF=0) AND (LMR.BAIXA_OF IS NULL OR LMR.BAIXA_OF=0) AND (LPI.ID_MATERIAL IS NOT NULL AND LPI.ID_MATERIAL <> '')";

        System.out.println(sql);

        try {
            ResultSet qry = transaction.createEddyStatement().executeQuery(sql);
            int previous_rcms = -1;
            int previousSupplier = -1;

            while (qry.next()) {
                // Same adjacent-row test as in fillLists, with the orgão in column 5.
                if (qry.getObject(3) == null || qry.getInt(3) != previous_rcms || (qry.getInt(1) != previousSupplier)
                        || (qry.getInt(1) == previousSupplier && !qry.getString(5).equals(Global.Orgao.id))) { //Verifica se nao existe outras incidencias do fornecedor ou se é o mesmo porem de um órgão diferente
                    if (qry.getObject(3) != null) {
                        ofsMaterials.add(qry.getString(2) + " - RCMS: " + qry.getInt(3));
                        previous_rcms = qry.getInt(3);
                    } else {
                        ofsMaterials.add(qry.getString(2) + " - Material");
                    }

                    Object[] aux = {qry.getInt(1), qry.getObject(3)};
                    htofsMaterials.add(aux);
                }
                previousSupplier = qry.getInt(1);
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ofsServices.clear();
        htofsServices.clear();

        // Services counterpart of the query above, with the same ORDER BY 1,3 so that matching
        // rows are adjacent.
        sql = "select distinct(LPN.ID_FORNECEDOR), F.NOME, LMR.ID_RCMS, F.ID_ORGAO from obtanix_COTACAO LC "
                + "INNER JOIN OBTANIX_PROCESSO_ITEM LPI ON (LC.ID_PROCESSO_ITEM=LPI.ID_PROCESSO_ITEM) "
                + "LEFT JOIN OBTANIX_MEMORIAL_RCMS LMR ON (LPI.ID_PROCESSO_ITEM=LMR.ID_PROCESSO_ITEM) "
                + "LEFT JOIN obtanix_pregao_negociacao LPN ON LPN.id_processo_item = LPI.ID_PROCESSO_ITEM  "
                + "inner join FORNECEDOR F on (LPN.ID_FORNECEDOR = F.ID_FORNECEDOR AND LPN.ID_ORGAO=F.ID_ORGAO)  "
                + "where LC.id_processo=" + processoSql() + " and LC.id_modalidade=" + id_modalidade + " and LC.id_orgao=" + Util.quotarStr(Global.Orgao.id) + " and LC.id_exercicio=" + Global.exercicio
                + " AND LPN.STATUS=3 AND (LPI.BAIXA_OF IS NULL OR LPI.BAIXA_OF=0) AND (LPI.ID_MATERIAL IS NULL OR LPI.ID_MATERIAL = '') ORDER BY 1,3";

        System.out.println(sql);

        try {
            ResultSet qry = transaction.createEddyStatement().executeQuery(sql);
            int previous_rcms = -1;
            int previousSupplier = -1;

            while (qry.next()) {
                // Orgão is column 4 here, as in the services query of fillLists.
                if (qry.getObject(3) == null || qry.getInt(3) != previous_rcms || (qry.getInt(1) != previousSupplier)
                        || (qry.getInt(1) == previousSupplier && !qry.getString(4).equals(Global.Orgao.id))) { //Verifica se nao existe outras incidencias do fornecedor, ou se é o mesmo porem de outro órgão
                    if (qry.getObject(3) != null) {
                        ofsServices.add(qry.getString(2) + " - RCMS: " + qry.getInt(3));
                        previous_rcms = qry.getInt(3);
                    } else {
                        ofsServices.add(qry.getString(2) + " - Serviço");
                    }

                    Object[] aux = {qry.getInt(1), qry.getObject(3)};
                    htofsServices.add(aux);
                }
                previousSupplier = qry.getInt(1);
            }
            qry.getStatement().close();
            qry.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshed once after both queries, as in fillLists.
        listofsMaterials.setListData(ofsMaterials);
        listofsServices.setListData(ofsServices);
    }

    /**
     * Converts id_processo, which the caller passes quoted for SQL, to a plain number for the SQL
     * text. For "'0042'" this returns "42".
     */
    private String processoSql() {
        try {
            // Strips quotes and spaces, and parsing as a long also drops leading zeros, so the SQL
            // gets a plain number.
            return String.valueOf(Long.parseLong(id_processo.replace("'", "").trim()));
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure yields "NULL", and under SQL rules id_processo=NULL matches no
            // row, so both lists come out empty.
            return "NULL";
        }
    }

    /**
     * Fecha o Formulário
     */
    private void fechar() {
        // The public result fields keep their values after dispose, so the caller can still read
        // them.
        this.dispose();
    }

    /**
     * Centraliza o diálogo na tela
     */
    public void centralizar_form() {
        // Fixed at 800x500 whatever size pack() chose.
        setSize(800, 500); //Seta o tamanho
        Dimension dimension = getToolkit().getScreenSize();
        // Half the spare width and height go on each side; on a 1920x1080 screen
        // x=(1920-800)/2=560 and y=(1080-500)/2=290.
        int x = (int) (dimension.getWidth() - getSize().getWidth()) / 2;
        int y = (int) (dimension.getHeight() - getSize().getHeight()) / 2;
        setLocation(x, y);
    }
}
