/* Stand-in for the Baidu search SDK's SearchResult (stubs/): the outcome every search result carries. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only these two outcomes exist here; the SDK's enum has more, such as NETWORK_ERROR.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
