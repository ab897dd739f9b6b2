/*
 * Contract that runs a search from an integer type and a query string.
 */
package com.obtalin.util;

public interface ISearchable {


    void search(int searchType, String query);

}
