// Stand-in for the maker's billing wrapper: a product the store offers.
package billing;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    @Override
    public String toString() {
        return sku + " " + price;
    }
}
