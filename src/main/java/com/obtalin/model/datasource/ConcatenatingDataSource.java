/*
 * Presents several concatenable sources as one paged list. refresh and loadMore each start a new
 * accumulator list and CompositeHandle, then walk the sources array from index 0, setting each
 * child's offset and page size before asking it for data. Each call hands the list, index and
 * handle on to a per-source sender. Once the index passes the last source, the accumulated list is
 * sent unless the caller cancelled, and this source's offset is advanced.
 */
package com.obtalin.model.datasource;

import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;

import java.util.ArrayList;
import java.util.List;

public class ConcatenatingDataSource<T> extends BaseConcatenableDataSource<T> {
    /**
     * Must be set before any load or hasMore call; an empty array makes hasMore false, and a load
     * sends an empty list at once.
     */
    public IConcatenableDataSource<T>[] sources;

    public ConcatenatingDataSource() {
        super(0);
        // This constructor is not meant to be used
        throw null;
    }

    public ConcatenatingDataSource(int pageSize) {
        super(pageSize);
    }

    @Override
    public final boolean hasMore() {
        IConcatenableDataSource<T>[] iConcatenableDataSourceArray = this.sources;
        int count = iConcatenableDataSourceArray.length;
        int index = 0;
        while (index < count) {
            IConcatenableDataSource<T> source = iConcatenableDataSourceArray[index];
            if (source.hasMore()) {
                return true;
            }
            ++index;
        }
        return false;
    }

    @Override
    public final RequestHandle refresh(ResponseSender<List<T>> sender) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        CompositeHandle outer = new CompositeHandle();
        return this.startFrom(outer, sender, list, 0, this.pageSize);
    }

    @Override
    public final RequestHandle loadMore(ResponseSender<List<T>> sender) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        CompositeHandle outer = new CompositeHandle();
        // Starts from the first source but at this source's offset, so every child is asked for
        // the same page.
        return this.sendFrom(outer, sender, list, 0, this.offset, this.pageSize);
    }

    public final RequestHandle sendFrom(CompositeHandle outer, ResponseSender<List<T>> sender, ArrayList<T> list, int index, int offset, int pageSize) {
        // Past the last source the page counter moves on by one, so offset 2 becomes 3.
        if (index >= this.sources.length) {
            this.offset = offset + 1;
            if (!sender.cancelled) {
                sender.sendData(list);
            }
            return outer;
        }
        IConcatenableDataSource<T> source = this.sources[index];
        source.setOffset(offset);
        source.setPageSize(pageSize);
        // Sources with nothing more are skipped by recursing to the next index without making a
        // request.
        if (!source.hasMore()) {
            return this.sendFrom(outer, sender, list, index + 1, offset, pageSize);
        }
        try {
            // outer.handle is replaced by each child's handle, so cancelling the composite cancels
            // whichever child request is in flight.
            outer.handle = source.loadMore(new ConcatPagedSender(this, sender, list, offset, outer, index, pageSize));
        } catch (Exception e) {
            e.printStackTrace();
            outer.handle = null;
            // A throwing child ends the walk: the error goes to the caller and later sources are
            // not tried.
            sender.sendError(e);
        }
        return outer;
    }

    public final CompositeHandle startFrom(CompositeHandle outer, ResponseSender<List<T>> sender, ArrayList<T> list, int index, int pageSize) {
        if (index >= this.sources.length) {
            this.offset = 1;
            if (!sender.cancelled) {
                sender.sendData(list);
            }
            return outer;
        }
        IConcatenableDataSource<T> source = this.sources[index];
        // Refresh asks every source regardless of hasMore, resetting each to offset 0; when the
        // walk ends this source's offset is 1.
        source.setOffset(0);
        source.setPageSize(pageSize);
        try {
            outer.handle = source.refresh(new ConcatLoadSender(this, sender, list, outer, index, pageSize));
        } catch (Exception e) {
            e.printStackTrace();
            outer.handle = null;
            sender.sendError(e);
        }
        return outer;
    }

    public static final class CompositeHandle implements RequestHandle {
        public RequestHandle handle;

        @Override
        public final void cancel() {
            if (this.handle != null) {
                this.handle.cancel();
            }
        }
    }

}
