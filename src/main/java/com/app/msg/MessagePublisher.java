package com.app.msg;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Hands each published message to every added listener; the set may change while a worker publishes. */
public abstract class MessagePublisher<T>
{
    /**
     * Copy-on-write: publish iterates a snapshot, so a listener may add or remove listeners while
     * a message is being delivered.
     */
    protected Set<MessageListener<T>> listeners = new CopyOnWriteArraySet<MessageListener<T>>();

    public void addListener(MessageListener<T> listener)
    {
        // A listener added twice is still held, and called, once.
        listeners.add(listener);
    }

    public void removeListener(MessageListener<T> listener)
    {
        listeners.remove(listener);
    }

    protected void publish(T t)
    {
        for (MessageListener<T> l : listeners)
        {
            l.message(t);
        }
    }

    /** Starts producing messages. */
    public abstract void start();
}
