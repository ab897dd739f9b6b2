/*
 * Captures the generic type List<SingRecordData> so Gson can deserialize upload song lists.
 */
package com.obtalin;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.SingRecordData;

import java.util.List;

class SingRecordListTypeToken extends TypeToken<List<SingRecordData>>{
}
