package com.app.model.protocol;

import com.app.model.protocol.bean.ProtocolUrlB;

import java.util.List;

/**
 * The server's table of app URLs and the pages that serve them.
 */
public class ProtocolUrlListP extends BaseProtocol {

    /**
     * Null when the answer carries no urls list.
     */
    public List<ProtocolUrlB> urls;
}
