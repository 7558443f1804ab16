/*
 * Shows a dialog with a read-only text area for an item, a quantity label, and two numeric fields
 * labelled 75% and 25%. The dialog computes and validates nothing. Its text area, label and both
 * numeric fields are public, so the owner fills them before showing the dialog and reads them
 * afterwards. Confirmar only disposes the window, and the field objects stay reachable through
 * those public references after it closes.
 */
package obtanix;

import componente.EddyNumericField;
import componente.HotkeyDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgCotaReservada extends HotkeyDialog
{ 
    private JButton btConfirmar;
    private JLabel jLabel18;
    private JLabel jLabel19;
    /**
     * Public so the owner can put the item text in; initComponents disables it, so the user can't
     * edit it.
     */
    public  JTextArea txtItem;
    /**
     * Public so the owner can replace the "*qtd*" placeholder set in initComponents.
     */
    public JLabel lblQuantidade;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator3;
    private JPanel pnlCorpo;
    /**
     * Public numeric inputs for the 25% and 75% quantities. Nothing in this class fills or checks
     * them, so any relation between the two values is up to the caller.
     */
    public EddyNumericField txtQtd25;
    public EddyNumericField txtQtd75;
  
    /**
     * The title is set after initComponents, so it replaces the "Imprimir" title set there.
     */
    public DlgCotaReservada(Dialog parent) {
       super(true, parent);
       initComponents();
       super.setTitle("Valores Cota Reservada");
    }

    private void initComponents()
    {
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jSeparator3 = new JSeparator();
        btConfirmar = new JButton();
        pnlCorpo = new JPanel();
        jLabel18 = new JLabel();
        jLabel19 = new JLabel();
        txtQtd75 = new EddyNumericField();
        txtQtd25 = new EddyNumericField();
        lblQuantidade = new JLabel();
        jScrollPane1 = new JScrollPane();
        txtItem = new JTextArea();

        // The size is fixed: resizing is off, and setSize at the end sizes the window instead of
        // pack.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imprimir");
        setResizable(false);
        jPanel2.setPreferredSize(new Dimension(100, 50));
        jPanel2.setLayout(new BorderLayout());

        jPanel4.setBackground(new Color(237, 237, 237));
        jPanel4.setOpaque(false);

        jSeparator3.setBackground(new Color(238, 238, 238));
        jSeparator3.setForeground(new Color(183, 206, 228));

        btConfirmar.setBackground(new Color(250, 250, 250));
        btConfirmar.setFont(new Font("Dialog", Font.PLAIN, 11));
        btConfirmar.setMnemonic('F');
        btConfirmar.setText("Confirmar");
        btConfirmar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btConfirmarActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A flexible leading gap pushes the single Confirmar button to the trailing edge, below a
        // separator spanning the width (616 at preferred size).
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSeparator3, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(btConfirmar)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .add(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btConfirmar)
                .add(16, 16, 16))
        );

        jPanel2.add(jPanel4, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pnlCorpo.setBackground(new Color(255, 255, 255));

        jLabel18.setFont(new Font("Dialog", Font.BOLD, 11));
        jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel18.setText("Quantidade 75%:");

        jLabel19.setFont(new Font("Dialog", Font.BOLD, 11));
        jLabel19.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel19.setText("Quantidade 25%:");

        txtQtd75.setFont(new Font("Dialog", Font.BOLD, 11));
        txtQtd75.setName("VALOR3");
        txtQtd75.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtQtd75ActionPerformed(evt);
            }
        });
        txtQtd75.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtQtd75FocusLost(evt);
            }
        });

        txtQtd25.setFont(new Font("Dialog", Font.BOLD, 11));
        txtQtd25.setName("VALOR3");
        txtQtd25.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtQtd25ActionPerformed(evt);
            }
        });
        txtQtd25.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                txtQtd25FocusLost(evt);
            }
        });

        lblQuantidade.setFont(new Font("Dialog", Font.BOLD, 11));
        lblQuantidade.setHorizontalAlignment(SwingConstants.LEFT);
        lblQuantidade.setText("*qtd*");

        // Five rows by twenty columns give the scroll pane its preferred size, which the vertical
        // layout uses for the item area.
        txtItem.setColumns(20);
        txtItem.setRows(5);
        // Disabled rather than just non-editable, so the text is greyed and the area can't take
        // focus.
        txtItem.setEnabled(false);
        jScrollPane1.setViewportView(txtItem);

        GroupLayout pnlCorpoLayout = new GroupLayout(pnlCorpo);
        pnlCorpo.setLayout(pnlCorpoLayout);
        // The 75% field sits at the left and the 25% field to its right, separated by a gap of at
        // least 156 and followed by a fixed gap of 178. The quantity label and the item area span
        // the full width between container margins.
        pnlCorpoLayout.setHorizontalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(27, 27, 27)
                        .add(jLabel18))
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(txtQtd75, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED, 156, Short.MAX_VALUE)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlCorpoLayout.createSequentialGroup()
                        .add(26, 26, 26)
                        .add(jLabel19))
                    .add(txtQtd25, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))
                .add(178, 178, 178))
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblQuantidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jScrollPane1))
                .addContainerGap())
        );
        pnlCorpoLayout.setVerticalGroup(pnlCorpoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlCorpoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lblQuantidade, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel18)
                    .add(jLabel19))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlCorpoLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtQtd75, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(txtQtd25, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(47, Short.MAX_VALUE))
        );

        getContentPane().add(pnlCorpo, BorderLayout.CENTER);

        // setSize comes before setLocationRelativeTo(null) so the window is centred on the screen
        // using its final 632x335 size.
        setSize(new Dimension(632, 335));
        setLocationRelativeTo(null);
    }

    /**
     * Confirming does no more than closing: the entered values are left in the public fields for
     * the owner.
     */
    private void btConfirmarActionPerformed(ActionEvent evt)
    {  
        fechar();
    }
  
    private void txtQtd75FocusLost(FocusEvent evt)
    {
       
    }

    private void txtQtd75ActionPerformed(ActionEvent evt)
    {
      
    }

    private void txtQtd25FocusLost(FocusEvent evt)
    {
       
    }

    private void txtQtd25ActionPerformed(ActionEvent evt)
    {
      
    }

    /**
     * Public so the owner can also close the dialog; disposing does not clear the fields.
     */
    public void fechar()
    {
        this.dispose();
    }
}
