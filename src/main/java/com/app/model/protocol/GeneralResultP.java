package com.app.model.protocol;

/**
 * Server answer that carries only the result status.
 */
public class GeneralResultP extends BaseProtocol {
}
