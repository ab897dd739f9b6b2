/*
 * Adds no members to SearchHeaderController.SearchTextListener; BaseRefreshActivity uses it as the
 * search header's refresh callback.
 */
package com.obtalin.activity;

import com.obtalin.controller.SearchHeaderController;

public final class SearchListener implements SearchHeaderController.SearchTextListener {

}
