package obtanix;

import componente.Acesso;

import javax.swing.ListSelectionModel;

/** The requisition list of DlgImportarRcms for a lot: one requisition, its number in resultado (-1 when none). */
public class DlgImportarRcmsLote extends DlgImportarRcms {

    /**
     * Single selection, so at most one number is kept; resultado stays -1 when the dialog closes
     * without an import.
     */
    public int resultado = -1;

    public DlgImportarRcmsLote(Acesso acesso) {
        super(acesso, ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    protected void importar() {
        super.importar();
        if (!selectedRCMS.isEmpty()) {
            resultado = (Integer) selectedRCMS.get(0);
        }
    }
}
