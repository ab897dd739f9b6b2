/*
 * Declares an empty class that has no fields or methods.
 */
package com.obtalin.component.horlistview.widget;

public class EdgeGlow {

}
