/*
 * Plain record of a product id with its time, period, amount and type.
 */
package com.app.model.protocol.bean;

public class WXball {
    public int product_id;
    public int time;
    public String period;
    public int amount;
    public int type;
}
