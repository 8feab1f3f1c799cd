/*
 * Generic contract for storing records of type T by string key: insert, update, delete, and find
 * one or all.
 */
package app.db;

import java.util.List;

public abstract interface TransactionDao<T>
{
    public abstract void deleteAll();

    public abstract void deleteById(String paramString);

    public abstract T findById(String paramString);

    public abstract List<T> findAll();

    public abstract void insert(T paramT);

    public abstract void updateById(String paramString, T paramT);
}
