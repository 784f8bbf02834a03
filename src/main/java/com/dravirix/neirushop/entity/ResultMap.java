package com.dravirix.neirushop.entity;

/**
 * The same envelope as Result, used by the pay and ad requests.
 */
public class ResultMap<T> extends Result<T> {

    /**
     * data is printed through its own toString, so a null data prints as null.
     */
    @Override
    public String toString() {
        return "ResultMap{" +
                "code=" + getCode() +
                ", data=" + getData() +
                '}';
    }
}
