package com.app.model.protocol.bean;

/**
 * An app URL split into its parts: scheme://module/detail?query.
 */
public class ClientUrl {

    private String scheme = "";
    private String path;
    private String query = "";

    public ClientUrl(String url) {
        String rest = url;
        int i = rest.indexOf("://");
        if (i >= 0) {
            scheme = rest.substring(0, i);
            // Skips the three characters of "://".
            rest = rest.substring(i + 3);
        }
        // Only the first '?' splits; any later ones stay in the query.
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        path = rest;
    }

    /** scheme://path, without the query. */
    public String getFullPath() {
        // With an empty scheme this still starts with "://".
        return scheme + "://" + path;
    }

    public String getFullPathWithoutScheme() {
        return path;
    }

    /** The first path segment. */
    public String getModule() {
        int i = path.indexOf('/');
        return i < 0 ? path : path.substring(0, i);
    }

    /** The path after the module. */
    public String getModuleDetail() {
        int i = path.indexOf('/');
        return i < 0 ? "" : path.substring(i + 1);
    }

    public boolean hasParameters() {
        return query.length() > 0;
    }

    public String getQuery() {
        return query;
    }

    /** The value of the query parameter name, or null. */
    public String getQuery(String name) {
        // Pairs without '=' or with an empty name are skipped, and the first match wins. Values
        // are returned as written, not decoded.
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                return pair.substring(i + 1);
            }
        }
        return null;
    }
}
