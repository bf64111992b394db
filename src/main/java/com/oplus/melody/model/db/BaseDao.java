/*
 * Declares batch delete, update and insert over lists of BeanCopier subclasses, with storage left
 * to subclasses.
 */
package com.oplus.melody.model.db;

import java.util.List;

import diagnosis.BeanCopier;

public abstract class BaseDao<T extends BeanCopier> {
    public abstract int delete(List<T> list);

    public abstract int update(List<T> list);

    public abstract long[] insert(List<T> list);
}
