/*
 * Plain record for a place: numeric id, name and integer coordinates.
 */
package com.app.model.protocol.bean;

public class WXAddressB {
    public int id;
    public String name;
    public int latitude;
    public int longitude;
}
