package com.ck.sdk.andgame;

/**
 * One billing point of ck_pay.xml: the CK product id, the carrier's billing index and whether it
 * can be bought again.
 */
public class GoodInfo {

    private String  productId;
    private String  billingIndex;
    private boolean repeated;

    /**
     * There are no setters, so an instance describes one billing point for as long as it lives.
     */
    public GoodInfo(String productId, String billingIndex, boolean repeated) {
        this.productId = productId;
        this.billingIndex = billingIndex;
        this.repeated = repeated;
    }

    public String getBillingIndex() {
        return billingIndex;
    }

    public boolean isRepeated() {
        return repeated;
    }
}
