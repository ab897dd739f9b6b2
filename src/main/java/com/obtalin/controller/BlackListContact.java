/*
 * Declares a presenter contract with a paired start and destroy lifecycle.
 */
package com.obtalin.controller;

public interface BlackListContact {

    interface Presenter {
        void start();

        void destroy();
    }
}
