package com.app.controller;

/**
 * Receives the result of an asynchronous request; subclasses override dataCallback and call super.
 */
public class DataCallback<T> {

    /**
     * Does nothing by default, so a plain new DataCallback<>() drops the result.
     */
    public void dataCallback(T t) {
    }
}
