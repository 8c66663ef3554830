/*
 * FIFO queue contract: add at the tail, remove and peek at the head.
 */
package com.jalrafen.mynaco.utils.queue;

public interface BasicObjectQueue<T> {

    boolean add(T aData);

    T remove();

    void remove(int numberOfItems);

    T peek();

    boolean isEmpty();

    int size();
}
