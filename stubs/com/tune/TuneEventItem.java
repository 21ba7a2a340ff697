// Stand-in for Tune's com.tune.TuneEventItem (the Tune ad tracking service is not served here): one item
// of a measured event.
package com.tune;

public class TuneEventItem {

    private final String item;
    private double unitPrice;
    private int quantity;
    private double revenue;
    private final String[] attributes = new String[5];

    public TuneEventItem(String item) {
        this.item = item;
    }

    public TuneEventItem withUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }

    public TuneEventItem withQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public TuneEventItem withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEventItem withAttribute1(String attribute) {
        attributes[0] = attribute;
        return this;
    }

    public TuneEventItem withAttribute2(String attribute) {
        attributes[1] = attribute;
        return this;
    }

    public TuneEventItem withAttribute3(String attribute) {
        attributes[2] = attribute;
        return this;
    }

    public TuneEventItem withAttribute4(String attribute) {
        attributes[3] = attribute;
        return this;
    }

    public TuneEventItem withAttribute5(String attribute) {
        attributes[4] = attribute;
        return this;
    }

    @Override
    public String toString() {
        return item + " " + unitPrice + " x" + quantity + " " + revenue + " " + String.join(",", attributes);
    }
}
