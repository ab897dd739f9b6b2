/*
 * Captures List<GiftInfo> as a runtime type so Gson can parse gift lists.
 */
package com.obtalin.model;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.GiftInfo;

import java.util.List;

class GiftListTypeToken extends TypeToken<List<GiftInfo>> {}
