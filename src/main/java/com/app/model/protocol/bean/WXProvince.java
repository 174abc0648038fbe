/*
 * Protocol result with province and city lists, the chosen province and city as records, and their
 * names, ids and URL strings.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

public class WXProvince extends BaseProtocol {
    public List<WXAddressB> provinces;
    public List<WXAddressB> cities;
    public WXAddressB province;
    public WXAddressB city;
    public String province_name;
    public String city_name;
    public int province_id;
    public int city_id;
    public String city_url;
    public String province_url;
}
