package obtanix;

/**
 * An item failed during the session, kept by PregaoLances until it is written to
 * OBTANIX_COTACAO_FRACASSADO (where it can later be reversed).
 */
public class ItemFracassado {

    /**
     * Public fields with no checks; the defaults are 0 and null.
     */
    public String id_processo;
    public PregaoItem item_atual;
    public int classificacao;
    public int vencedor;
}
