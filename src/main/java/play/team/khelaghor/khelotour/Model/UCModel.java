/*
 * Represents one UC item for sale with a title, an image, a selling price, an original price and a
 * stock value, all held as strings. Prices and stock are text, so this class does no arithmetic
 * such as computing a discount or lowering stock. Values come from the constructor, the setters or
 * direct field writes.
 */
package play.team.khelaghor.khelotour.Model;

public class UCModel {

    /**
     * uc_selling and uc_original are kept as separate text values. Comparing them, for example 90
     * against 100, needs parsing by the caller first.
     */
    public String uc_title,uc_image,uc_selling,uc_original,uc_stock;

    public String getUc_title() {
        return uc_title;
    }

    public void setUc_title(String uc_title) {
        this.uc_title = uc_title;
    }

    public String getUc_image() {
        return uc_image;
    }

    public void setUc_image(String uc_image) {
        this.uc_image = uc_image;
    }

    public String getUc_selling() {
        return uc_selling;
    }

    public void setUc_selling(String uc_selling) {
        this.uc_selling = uc_selling;
    }

    public String getUc_original() {
        return uc_original;
    }

    public void setUc_original(String uc_original) {
        this.uc_original = uc_original;
    }

    public String getUc_stock() {
        return uc_stock;
    }

    public void setUc_stock(String uc_stock) {
        this.uc_stock = uc_stock;
    }

    /**
     * Parameter order matches the field order: title, image, selling, original, stock.
     */
    public UCModel(String uc_title, String uc_image, String uc_selling, String uc_original, String uc_stock) {
        this.uc_title = uc_title;
        this.uc_image = uc_image;
        this.uc_selling = uc_selling;
        this.uc_original = uc_original;
        this.uc_stock = uc_stock;
    }

    /**
     * Leaves all five fields null until they are assigned.
     */
    public UCModel(){}
}
