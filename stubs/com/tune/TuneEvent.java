// Stand-in for Tune's com.tune.TuneEvent (the Tune ad tracking service is not served here): an event to
// measure, with its items.
package com.tune;

import java.util.List;

public class TuneEvent {

    private final String name;
    private String advertiserRefId;
    private String currencyCode;
    private double revenue;
    private List<TuneEventItem> eventItems;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    @Override
    public String toString() {
        return name + " " + advertiserRefId + " " + revenue + " " + currencyCode + " " + eventItems;
    }
}
