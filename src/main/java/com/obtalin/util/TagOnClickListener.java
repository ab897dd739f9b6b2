/*
 * Abstract click listener with a TAG type parameter; it adds nothing, so subclasses implement
 * onClick.
 */
package com.obtalin.util;

import android.view.View;

public abstract class TagOnClickListener<TAG> implements View.OnClickListener {

}
