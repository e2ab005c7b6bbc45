/*
 * Holds one immutable purchase record, with every value fixed in the constructor and read through
 * accessors; there are no setters, so a changed state needs a new Transaction.
 */
package com.velsavio.inapppurchases;

/**
 * One purchase as the game sees it; the token is what finishTransaction takes back.
 */
public class Transaction
{
    private final String token;
    private final String productId;
    private final String receipt;
    private final String signature;
    private final String orderId;
    private final long purchaseTime;
    /**
     * The price is a plain double with no currency attached; Provider.getCurrencyCode gives the
     * currency by product id.
     */
    private final double price;
    private final boolean restored;
    private final boolean pendingPayment;
    private final boolean acknowledged;

    /**
     * Values are stored as given, with no checks, so a null string passed in comes back as null
     * from its accessor.
     */
    public Transaction(String token, String productId, String receipt, String signature, String orderId,
                       long purchaseTime, double price, boolean restored, boolean pendingPayment, boolean acknowledged)
    {
        this.token = token;
        this.productId = productId;
        this.receipt = receipt;
        this.signature = signature;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.price = price;
        this.restored = restored;
        this.pendingPayment = pendingPayment;
        this.acknowledged = acknowledged;
    }

    public String token() { return token; }

    public String productId() { return productId; }

    public String receipt() { return receipt; }

    public String signature() { return signature; }

    public String orderId() { return orderId; }

    /** Seconds since the epoch */
    public long purchaseTime() { return purchaseTime; }

    public double price() { return price; }

    public boolean isRestored() { return restored; }

    public boolean isPendingPayment() { return pendingPayment; }

    public boolean isAcknowledged() { return acknowledged; }
}
