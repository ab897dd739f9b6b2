/*
 * Adds no members beyond those inherited from its presenter contract.
 */
package com.obtalin.controller;

public class DiscoverNewPresenter implements DiscoverNewContact.Presenter {

}
