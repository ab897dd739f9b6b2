/*
 * Produces increasing 64-bit message ids from the current millisecond and a counter within that
 * millisecond. Both values live in one shared instance, and nextId is synchronized on the
 * instance.
 */
package com.obtalin.im.utils;

/**
 * 消息Id生成
 */
public class IMMsgIdGenerator {

	// 毫秒内序列(0~4095)
	public long sequence = 0L;

	// 上次生成ID的时间截
	public long lastTimestamp = -1L;

	public static final IMMsgIdGenerator INSTANCE = new IMMsgIdGenerator();

	public static synchronized long nextId() {
		IMMsgIdGenerator iDWorker = INSTANCE;

		synchronized (iDWorker) {
			long timestamp = System.currentTimeMillis();
			if (iDWorker.lastTimestamp == timestamp) {
				// Allows up to 4096 ids per millisecond. When the counter wraps back to 0, the
				// loop spins until the clock moves past the last timestamp.
				iDWorker.sequence = (iDWorker.sequence + 1) & 4095L;
				if (iDWorker.sequence == 0L) {
					timestamp = System.currentTimeMillis();
					while (timestamp <= iDWorker.lastTimestamp) {
						timestamp = System.currentTimeMillis();
					}
				}
			} else {
				iDWorker.sequence = 0L;
			}
			// The millisecond offset from the start epoch fills the bits from bit 22 upward and
			// the sequence fills the low 12 bits. For example, offset 1000 with sequence 5 gives
			// 1000 << 22 | 5 = 4194304005.
			iDWorker.lastTimestamp = timestamp;

			// 开始时间截
			return (iDWorker.lastTimestamp - 1420041600000L) << 22
					| iDWorker.sequence;
		}
	}
}
