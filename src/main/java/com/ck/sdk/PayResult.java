package com.ck.sdk;

/**
 * A successful payment as listeners receive it. Pay type and price are not set by the billing
 * plugin and keep their defaults.
 */
public class PayResult {

    private String productID;
    private String productName;
    private int    paySdkType;
    private int    price;

    /**
     * Product id and name are the only fields that code outside this class can fill. Nothing
     * checks them for null.
     */
    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPaySdkType() {
        return paySdkType;
    }

    public int getPrice() {
        return price;
    }
}
