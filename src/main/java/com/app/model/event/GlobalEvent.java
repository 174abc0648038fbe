package com.app.model.event;

import com.app.model.param.PageParams;

import java.util.Map;

/**
 * An event fired to every open Weex page; it travels as the "param" extra of the broadcast.
 */
public class GlobalEvent extends PageParams {

    public String eventName;
    /**
     * Travels serialized, so each value must be Serializable at run time.
     */
    public Map<String, Object> params;
}
