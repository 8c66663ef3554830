package com.jalrafen.mynaco;

import android.content.Context;

import com.jalrafen.mynaco.utils.MynACoUtility;

import java.util.LinkedList;

/**
 * A generic class that implements a list-based queue. It uses the {@link java.util.LinkedList} to implement the queue.
 */
public class MynacoEventQueue<E> {

    private LinkedList<E> list = null;

    private MynacoEventQueue() {
        list = new LinkedList<>();
    }

    private static MynacoEventQueue mynacoQueue;

    /**
     * One shared raw-typed queue is used for all callers; buffered events live only in memory.
     */
    public static MynacoEventQueue getInstance() {

        /* create a singleton instance of the class*/
        if (mynacoQueue == null) {
            mynacoQueue = new MynacoEventQueue();
        }

        return mynacoQueue;
    }

    /**
     * Adds an object to the queue, or hands it to the handler once the config has been fetched.
     *
     * @param element
     */
    public void enqueue(E element, Context context) {
        // Until the config fetch is marked done, events are buffered in memory. After that, they
        // go straight to the worker handler without touching the list.
        if (!MynACoUtility.getFetchConfigStatus(context))
            list.addLast(element);
        else
            MynACoDispatcher.getHandler(context).obtainMessage(MynACoDispatcher.TASK_CREATE, element).sendToTarget();
    }

    /**
     * Moves all elements(E) of the given queue to the end of this queue
     *
     * @param Queue
     */
    public void addItems(MynacoEventQueue<? extends E> Queue) {
        // This empties the source queue; a queue moved into itself is left as it is.
        if (Queue == this) {
            return;
        }
        while (Queue.hasItems()) {
            list.addLast(Queue.dequeue());
        }
    }

    /**
     * Removes an element from the queue and returns it.
     *
     * @return the head of the queue, or null if it is empty
     */
    public E dequeue() {
        // poll() returns null on empty instead of throwing, so callers can check for null.
        return list.poll();
    }

    /**
     * Checks if the queue has items
     *
     * @return true if the queue is not empty
     */
    public boolean hasItems() {
        return !list.isEmpty();
    }

    /**
     * Returns the size of {@link MynacoEventQueue}
     *
     * @return
     */
    public int size() {
        return list.size();
    }
}
