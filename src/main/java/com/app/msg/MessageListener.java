package com.app.msg;

/** Receives what a MessagePublisher publishes. */
public interface MessageListener<T>
{
    /**
     * Called on the publishing thread, once per published message.
     */
    void message(T t);
}
