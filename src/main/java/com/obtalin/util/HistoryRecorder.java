/*
 * Keeps a newest-first list of keyword strings in memory and stores it in history.dat, one entry
 * per line, under the app's files directory. getHistory reads the file once, on its first call.
 * add moves or inserts a keyword at the front and marks the list dirty. save rewrites the file
 * only while the list is dirty, and clear empties both the list and the file. The file holds the
 * oldest entry first while the list holds the newest at index 0, so loading reverses what save
 * wrote.
 */
package com.obtalin.util;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class HistoryRecorder {

	public static HistoryRecorder instance;
	
	public final ArrayList<String> history = new ArrayList<String>();
	public final Context context;

	/**
	 * Set before the first read is attempted, so a load that fails is not retried on later calls.
	 */
	public boolean loaded = false;
	/**
	 * True when the list may differ from what save last wrote; add and clear set it and save
	 * resets it.
	 */
	public boolean dirty;
	
	public HistoryRecorder(Application app) {
		context = app.getApplicationContext();
	}
	
	public final void clear() {
		// dirty stays true after clearing, so a later save writes an empty history.dat.
		dirty = true;
		
		if (!history.isEmpty()) {
			history.clear();
		}
		
		File file = new File(context.getFilesDir(), "history.dat");
		if (file.exists()) {
			file.delete();
		}
	}
	
	/*
	 * Writes the history to disk, oldest entry first, when it has changed.
	 */
	public final void save() {
		final ArrayList<String> list = history;
		File file = new File(context.getFilesDir(), "history.dat");
		FileWriter writer = null;
		BufferedWriter bw = null;
		
		try {
			if (dirty) {
				dirty = false;
				writer = new FileWriter(file, false);
				bw = new BufferedWriter(writer);
				// Iterates from the last index so the oldest entry is written first; e.g. the list
				// [c, b, a] writes the lines a, b, c.
				for (int i = list.size() - 1; i >= 0; i--) {
					String line = list.get(i) + "\n";
					bw.write(line);
					bw.flush();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final ArrayList<String> getHistory() {
		if (!loaded) {
			loaded = true;
			
			File file = new File(context.getFilesDir(), "history.dat");
			FileReader reader = null;
			BufferedReader br = null;
			
			try {
				if (!file.exists()) {
					file.createNewFile();
					return history;
				}
				
				reader = new FileReader(file);
				br = new BufferedReader(reader);
				String strLine = br.readLine();
				while (strLine != null){
					// Inserting each line at index 0 reverses the file order: the lines a, b, c
					// become [c, b, a], newest first.
					history.add(0, strLine);
					strLine = br.readLine();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Returns a copy, so callers can only change the recorded list through add or clear.
		ArrayList<String> list = new ArrayList<String>();
		for (String s : history) {
			list.add(s);
		}
		
		return list;
	}
	
	public final synchronized void add(String keyword) {
		// With 20 or more entries, a new keyword replaces the last (oldest) entry at the front. A
		// keyword already present is only moved to index 0, so add never stores it twice.
		if (history.size() >= 20) {
			if (history.contains(keyword)) {
				history.remove(keyword);
				history.add(0, keyword);
			} else {
				history.remove(history.size()-1);
				history.add(0, keyword);
			}
		} else {
			if (history.contains(keyword)) {
				history.remove(keyword);
				history.add(0, keyword);
			} else {
				history.add(0, keyword);
			}
		}
		dirty = true;
	}
}
