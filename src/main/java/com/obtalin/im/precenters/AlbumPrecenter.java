/*
 * Implements the album presenter contract and adds no members of its own.
 */
package com.obtalin.im.precenters;

public class AlbumPrecenter implements AlbumContact.Precenter {
}
