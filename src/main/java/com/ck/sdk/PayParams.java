/*
 * Plain holder of a purchase request: product id and name, a price as an int and an order id, each
 * with a getter and setter and no checks on the values.
 */
package com.ck.sdk;

/**
 * What a game asks to buy: filled by the game and handed to CKPay.pay.
 */
public class PayParams {

    private String productId;
    private String productName;
    /**
     * Integer price; this class sets no unit for it, and it stays 0 until setPrice is called.
     */
    private int    price;
    private String orderID;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
