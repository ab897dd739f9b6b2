/*
 * A File carrying a ReentrantReadWriteLock that every LockFile with the same absolute path shares,
 * so threads can coordinate reads and writes of one file through getLock(). Each constructor
 * fetches the lock only after the File is built, because the key comes from getAbsolutePath().
 */
package com.obtalin.util;

import java.io.File;
import java.net.URI;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockFile extends File {

	private ReentrantReadWriteLock lock = null;

	public LockFile(File dir, String child) {
		super(dir, child);
		lock = getOrCreateLock(getAbsolutePath());
	}

	public LockFile(String dirPath, String child) {
		super(dirPath, child);
		lock = getOrCreateLock(getAbsolutePath());
	}

	public LockFile(String name) {
		super(name);
		lock = getOrCreateLock(getAbsolutePath());
	}

	public LockFile(URI uri) {
		super(uri);
		lock = getOrCreateLock(getAbsolutePath());
	}

	public ReentrantReadWriteLock getLock() {
		return lock;
	}

	public static final Hashtable<String, ReentrantReadWriteLock> locks = new Hashtable<String, ReentrantReadWriteLock>();
	/**
	 * Synchronized so that two threads asking for the same new path at once get one lock rather
	 * than each creating its own.
	 */
	public static synchronized ReentrantReadWriteLock getOrCreateLock(String path)
	{
		ReentrantReadWriteLock lock = locks.get(path);
		if (lock == null)
		{
			lock = new ReentrantReadWriteLock();
			locks.put(path, lock);
		}

		return lock;
	}
}
