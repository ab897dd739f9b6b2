/*
 * Empty class declaring no fields or methods; it holds no data.
 */
package com.obtalin.ktv.beans;

public class KtvMicInfo {
}
