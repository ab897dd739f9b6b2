/*
 * Marker type for shareable models that must be Parcelable; it adds no methods.
 */
package com.obtalin.model;

import android.os.Parcelable;

public interface IShareModel extends Parcelable {
}
