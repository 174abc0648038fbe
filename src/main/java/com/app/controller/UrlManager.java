/*
 * Declares a keyed URL store: bulk loading from ProtocolUrlB beans, single puts optionally flagged
 * for cookie sync and added parameters, lookup by key, and reset.
 */
package com.app.controller;

import com.app.model.protocol.bean.ProtocolUrlB;

import java.util.List;

public interface UrlManager {
    public void setUrls(List<ProtocolUrlB> urls);

    public String getUrl(String key);

    public void putUrl(String key, String url);

    public void reset();

    public void putUrlWithFlags(String key, String url, boolean syncCookie,
                                boolean addParams);

    public void putUrlWithFlag(String key, String url, boolean syncCookie);
}
