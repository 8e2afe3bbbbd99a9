/*
 * Backs the storage contract with one ArrayList. Single adds skip elements already present by
 * equals, while the field lookups read each element's public fields by reflection. Every contract
 * method is implemented here; Groups, for one, only adds typed helpers.
 */
package com.braralor.meshlamp.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class DataStorageImpl<E> implements DataStorage<E> {

    protected List<E> data = new ArrayList<>();

    @Override
    public void add(E add) {
        if (!contains(add)) {
            data.add(add);
        }
    }
    @Override
    public void add(E add, int where) {
        if (!contains(add)) {
            data.add(0, add);
        }
    }

    @Override
    public void add(List<E> add) {
        // No duplicate check here, so elements already present are added again.
        data.addAll(add);
    }

    @Override
    public boolean contains(E contains) {
        return data.contains(contains);
    }

    @Override
    public boolean contains(String fieldName, Object fieldValue) {

        for (E e : data) {
            Field field;
            try {
                field = e.getClass().getField(fieldName);
                Object value = field.get(e);
                if (value.equals(fieldValue))
                    return true;


            } catch (NoSuchFieldException e1) {
            } catch (IllegalAccessException e1) {
            } catch (IllegalArgumentException e2) {
            }

        }
        return false;
    }


    @Override
    public E get(String fieldName, Object fieldValue) {

        for (E e : data) {
            Field field;
            try {
                field = e.getClass().getField(fieldName);
                Object value = field.get(e);
                if (value.equals(fieldValue))
                    return e;

            } catch (NoSuchFieldException e1) {
            } catch (IllegalAccessException e1) {
            } catch (IllegalArgumentException e2) {
            }

        }
        return null;
    }


    @Override
    public List<E> get() {
        // Returns the live backing list, so changes made through it change this storage.
        return data;
    }

    @Override
    public E get(int i) {
        // Unlike remove(int), a bad index is not checked and ArrayList throws.
        return data.get(i);
    }

    @Override
    public void remove(int i) {
        if(i>=0 && i<data.size())
            data.remove(i);
    }

    @Override
    public void remove(E remove) {
        data.remove(remove);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public void clear() {
        data.clear();
    }

    @Override
    public void set(E set, int where) {
        data.set(where, set);
    }
}
