// Stand-in for the Baidu Search SDK's SearchResult: the error code every result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

    /**
     * Fewer values than the SDK's ERRORNO.
     */
    public enum ERRORNO { NO_ERROR, AMBIGUOUS_ROURE_ADDR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
