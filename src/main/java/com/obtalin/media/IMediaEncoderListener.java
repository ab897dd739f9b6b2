/*
 * Empty marker interface that capture classes implement; it declares no methods.
 */
package com.obtalin.media;

public interface IMediaEncoderListener {
}
