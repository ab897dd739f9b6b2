/*
 * Holds the paging state shared by concatenable sources: page size, a hasMore flag that stays
 * false until a load sets it, and an offset starting at 0 that a combining source can reposition.
 */
package com.obtalin.model.datasource;

public abstract class BaseConcatenableDataSource<T> implements IConcatenableDataSource<T> {
    public int pageSize;
    public boolean hasMore;
    public int offset = 0;

    public BaseConcatenableDataSource(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }
}
