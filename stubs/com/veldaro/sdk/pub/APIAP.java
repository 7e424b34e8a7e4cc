// Stand-in for the publishing (payment and channel) SDK, a billing service this project cannot
// have: a product of the game.
package com.veldaro.sdk.pub;

public class APIAP {
    private final String iapID;
    private final String channelIAPID;
    private final String productName;
    private final double price;

    public APIAP(String iapID, String channelIAPID, String productName, double price) {
        this.iapID = iapID;
        this.channelIAPID = channelIAPID;
        this.productName = productName;
        this.price = price;
    }

    public String getIapID() {
        return iapID;
    }

    public String getChannelIAPID() {
        return channelIAPID;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return iapID + "(" + productName + ", " + price + ")";
    }
}
