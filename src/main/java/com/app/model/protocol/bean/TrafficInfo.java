/*
 * Holds one app's traffic record: package name, app name, a usage amount stored as a double and a
 * usage time stored as a long. Each field is read and written through a plain getter and setter
 * pair with no checks.
 */
package com.app.model.protocol.bean;

/**
 * 流量信息
 * 
 */
public class TrafficInfo
{

    private String package_name;

    /**
     * Fractional amount; this class fixes no unit for it.
     */
    private double traffic_usage_num;

    private String app_name;

    private long usage_time;

    public void setPackage_name(String package_name)
    {
        this.package_name = package_name;
    }

    public void setTraffic_usage_num(double traffic_usage_num)
    {
        this.traffic_usage_num = traffic_usage_num;
    }

    public void setApp_name(String app_name)
    {
        this.app_name = app_name;
    }

    public void setUsage_time(long usage_time)
    {
        this.usage_time = usage_time;
    }

    public String getPackage_name()
    {
        return package_name;
    }

    public double getTraffic_usage_num()
    {
        return traffic_usage_num;
    }

    public String getApp_name()
    {
        return app_name;
    }

    public long getUsage_time()
    {
        return usage_time;
    }

}
