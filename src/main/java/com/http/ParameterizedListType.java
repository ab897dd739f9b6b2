/*
 * Describes the generic type "ArrayList of a given element class" at runtime, so Gson can
 * deserialize a JSON array into a list of that class, as Response.getList does.
 */
package com.http;

import androidx.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class ParameterizedListType implements ParameterizedType {

	public final Class type;

	public ParameterizedListType(Class type) {
		this.type = type;
	}

	@NonNull
	@Override
	public Type[] getActualTypeArguments() {
		return new Type[]{this.type};
	}

	@Override
	public Type getOwnerType() {
		return null;
	}

	@NonNull
	@Override
	public Type getRawType() {
		return ArrayList.class;
	}
}
