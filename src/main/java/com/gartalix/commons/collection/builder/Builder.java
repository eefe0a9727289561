/*
 * Declares what the primitive builders share: appending whole arrays or ranges, querying size and
 * storage mode, trimming, exporting, resetting and freeing storage.
 */
package com.gartalix.commons.collection.builder;

public interface Builder<HEAP_TYPE> {
    Boolean isDirect();

    int size();

    void trimToSize();

    void destroy();

    Builder<HEAP_TYPE> append(HEAP_TYPE arr);
    Builder<HEAP_TYPE> appendRange(HEAP_TYPE arr,int offset,int length);
    HEAP_TYPE toArray();
    void reset();
}
