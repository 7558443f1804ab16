/*
 * Holds one auction item's data in public fields filled by the constructor, and derives from the
 * criterion whether the item is judged by its total price.
 */
package obtanix;

public class PregaoItem {

    public int id_item;

    public String nome;

    public Double reducao;
    
    public int criterio;
    
    public int ordem;

    public double quantidade;

    public boolean ativo;
    
    public boolean julgar_total;
    
    public String id_material;

    public PregaoItem(int id_item,  String nome, Double reducao, int criterio, double quantidade, int ordem, boolean ativo, String id_material) {

        this.id_item = id_item;
        this.nome = nome;
        this.reducao = reducao;
        this.criterio = criterio;
        this.quantidade = quantidade;
        this.ativo = ativo;
        this.ordem = ordem;
        // Criteria 0 and 2 judge per unit; any other value sets total judging.
        julgar_total = criterio != 0 && criterio != 2;
        this.id_material = id_material;
    
    }

   
}
