package com.app.controller.api;

/**
 * The app's main controller as CoreApplication creates it: BaseController's behaviour as is.
 */
public class AppMainController extends BaseController {
}
