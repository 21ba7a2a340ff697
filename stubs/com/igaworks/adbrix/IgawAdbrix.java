// Stand-in for IGAWorks' com.igaworks.adbrix.IgawAdbrix (the IGAWorks/Adbrix ad tracking service is not
// served here): each call is kept in events and logged; nothing is sent.
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.commerce.IgawCommerce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawAdbrix {

    private static final String TAG = IgawAdbrix.class.getSimpleName();

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void purchase(Context context, String orderId, String productId, String productName,
            double price, int quantity, IgawCommerce.Currency currency, String category) {
        record("purchase " + orderId + " " + productId + " " + productName + " " + price + " " + quantity + " " + currency + " " + category);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        record("setCustomCohort " + cohort + " " + value);
    }

    private static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
