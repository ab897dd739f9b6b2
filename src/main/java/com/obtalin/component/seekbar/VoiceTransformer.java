/*
 * Formats each step as ten milliseconds with an explicit plus sign for positive values; zero gives
 * "0ms".
 */
package com.obtalin.component.seekbar;

/** Shows a voice shift step (10 ms each) as signed milliseconds, e.g. 5 as "+50ms". */
public class VoiceTransformer extends DiscreteSeekBar.NumericTransformer {
    @Override
    public String transform(int value) {
        int ms = value * 10;
        return (ms > 0 ? "+" : "") + ms + "ms";
    }
}
