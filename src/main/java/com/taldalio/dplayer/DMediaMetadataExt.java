/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldalio.dplayer;

public class DMediaMetadataExt {
}
