/*
 * Counts SoundPool load completions for a movie's audios and runs the callback once that count
 * reaches the number of audios.
 */
package com.opensource.svgaplayer

import android.media.SoundPool
import com.opensource.svgaplayer.proto.MovieEntity
import com.opensource.svgaplayer.utils.log.LogUtils
import kotlin.jvm.internal.Ref

class AudioPreloadListener(private val counter: Ref.IntRef, private val entity: MovieEntity, private val onAllLoaded: () -> Unit) : SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            LogUtils.c("SVGAParser", "pool_complete")
            // The count goes up on every completion whatever its status, so failed loads count
            // too.
            counter.element++
            if (counter.element >= this.entity.audios.size) {
                onAllLoaded()
            }
        }
    }
