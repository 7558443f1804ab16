package obtanix;

import componente.Acesso;

/**
 * Confirms a verbal bid before it is saved: the same figures as the close of an item, for the bid
 * typed. The caller reads resultado after the modal dialog closes.
 */
public class PregaoConfirmaLance extends PregaoEncerrarItem {

    public PregaoConfirmaLance(Acesso acesso, String item, String fornecedor, double lance, boolean unitario, double quantidade) {
        // The lance is passed as the value, so when unitario is false it is the total and the unit
        // price is derived from it.
        super(acesso, item, fornecedor, lance, unitario, quantidade);
        setTitle("Confirmação de Lance");
        lbTitulo.setText("    CONFIRMAÇÃO DO LANCE:");
        lbTexto.setText("Confirma o lance do fornecedor abaixo?");
    }
}
