/*
 * Async list source that lets a combining source set its offset and page size.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;

import java.util.List;

public interface IConcatenableDataSource<T>
extends IAsyncDataSource<List<T>> {
    public void setOffset(int offset);

    public void setPageSize(int pageSize);
}
