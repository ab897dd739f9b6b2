/*
 * Declares a model type with no fields or methods of its own.
 */
package com.obtalin.model;

public class UploadStateData {
}
