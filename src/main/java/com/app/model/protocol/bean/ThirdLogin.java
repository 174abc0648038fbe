package com.app.model.protocol.bean;

/**
 * A third-party sign-in request.
 */
public class ThirdLogin {
}
