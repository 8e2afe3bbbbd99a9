/*
 * Generic list-style storage contract: positional and whole-list access, add, remove and replace,
 * plus lookup of elements by a named field's value.
 */
package com.braralor.meshlamp.model;

import java.util.List;

public interface DataStorage<E> {

    void add(E add);
    void add(E add, int where);
    void add(List<E> add);

    boolean contains(E contains);
    E get(int i);
    List<E> get();
    boolean contains(String fieldName, Object fieldValue);
    E get(String fieldName, Object fieldValue);

    void remove(int i);
    void remove(E remove);

    int size();
    boolean isEmpty();
    void clear();

    void set(E set, int where);


}
