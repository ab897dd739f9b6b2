/*
 * A generic interface with no methods, typed by its status value.
 */
package app.alravex.http.core;

public interface ITransmissionDispatcher<TYPE> {}
