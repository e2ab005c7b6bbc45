/* Stand-in for Google Play Billing (v3 API), not the real library: see README.md. */
package com.android.billingclient.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's store: the catalogue read from billing-catalogue.csv, and this device's owned
 * purchases and purchase history. It answers unpaid: a billing flow ends with the user-cancelled
 * answer. Only code among the tests sets payment to PURCHASED or PENDING.
 */
final class PlayStore {
    static int payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
    static final List<Purchase> owned = new ArrayList<>();
    static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static Map<String, SkuDetails> catalogue;
    private static int orders = 0;

    private PlayStore() {
    }

    static synchronized Map<String, SkuDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            InputStream in = PlayStore.class.getClassLoader().getResourceAsStream("billing-catalogue.csv");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] f = line.trim().split(",");
                        if (f.length == 5 && !f[0].startsWith("#")) {
                            catalogue.put(f[0], new SkuDetails(f[0], f[1], f[2], Long.parseLong(f[3]), f[4]));
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read billing-catalogue.csv", e);
                }
            }
        }
        return catalogue;
    }

    static Purchase findOwned(String sku, String token) {
        for (Purchase p : owned) {
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    /** Buys the product with the payment set; null when unpaid. */
    static synchronized Purchase buy(SkuDetails product, String obfuscatedAccountId) {
        if (payment == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            return null;
        }
        orders++;
        String token = UUID.randomUUID().toString();
        String orderId = "GPA.0000-" + orders;
        long time = System.currentTimeMillis();
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + product.getSku() + "\",\"purchaseTime\":" + time
                + ",\"purchaseToken\":\"" + token + "\"}";
        // The signature here is a hex SHA-256 digest of the JSON, not the Base64 RSA signature
        // Google Play returns, so it does not verify against the app's public key.
        Purchase purchase = new Purchase(product.getType(), product.getSku(), token, orderId, time, json, sha256(json), payment);
        purchase.obfuscatedAccountId = obfuscatedAccountId;
        owned.add(purchase);
        history.add(new PurchaseHistoryRecord(product.getSku()));
        return purchase;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
