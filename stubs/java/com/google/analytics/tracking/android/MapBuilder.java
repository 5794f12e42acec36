// Stand-in for the Google Analytics v3 SDK class MapBuilder: only the members this project calls.
// Builds hits with Measurement Protocol keys; null values are left out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    private MapBuilder(String hitType) {
        set("&t", hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event")
                .set("&ec", category)
                .set("&ea", action)
                .set("&el", label)
                .set("&ev", str(value));
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder("exception")
                .set("&exd", description)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    public static MapBuilder createSocial(String network, String action, String target) {
        return new MapBuilder("social")
                .set("&sn", network)
                .set("&sa", action)
                .set("&st", target);
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder("timing")
                .set("&utc", category)
                .set("&utt", str(intervalInMilliseconds))
                .set("&utv", name)
                .set("&utl", label);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category,
                                        Double price, Long quantity, String currencyCode) {
        return new MapBuilder("item")
                .set("&ti", transactionId)
                .set("&in", name)
                .set("&ic", sku)
                .set("&iv", category)
                .set("&ip", str(price))
                .set("&iq", str(quantity))
                .set("&cu", currencyCode);
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
                                               Double tax, Double shipping, String currencyCode) {
        return new MapBuilder("transaction")
                .set("&ti", transactionId)
                .set("&ta", affiliation)
                .set("&tr", str(revenue))
                .set("&tt", str(tax))
                .set("&ts", str(shipping))
                .set("&cu", currencyCode);
    }

    /** A null value removes the key. */
    public MapBuilder set(String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(map);
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
