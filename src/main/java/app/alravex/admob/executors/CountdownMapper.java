/*
 * Turns elapsed ticks into remaining seconds for a countdown.
 */
package app.alravex.admob.executors;

import io.reactivex.functions.Function;

public final class CountdownMapper implements Function<Long, Object> {
    public final int seconds;

    public CountdownMapper(int seconds) {
        this.seconds = seconds;
    }

    @Override
    public Object apply(Long aLong) throws Exception {
        // int minus Long yields a boxed long. For example, seconds 5 and tick 2 give 3.
        return seconds - aLong;
    }
}
