/*
 * Declares a uCrop image engine with no members of its own; PhotoPickerHelper.CropEngine attaches
 * a new one to every crop request.
 */
package com.obtalin.util;

import com.yalantis.ucrop.UCropImageEngine;

public final class CropImageEngine implements UCropImageEngine {
}
