package com.app.model.protocol;

/**
 * Server answer to the client themes request.
 */
public class ClientThemesP extends BaseProtocol {
}
