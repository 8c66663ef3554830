/*
 * Background consumer that drains string messages from a shared blocking queue and appends each
 * one to a per-day text file on external storage. Producers put messages on the queue and the
 * thread running this object writes them one at a time, so file writes stay off the callers'
 * threads.
 */
package com.valvavo.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;

public class LogWriter implements Runnable {

	protected ArrayBlockingQueue queue = null;
	protected String currentMessage = null;

	private boolean running = true;

	public LogWriter(ArrayBlockingQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		// The loop blocks on take; an interrupt sets running to false and ends the thread.
		while (this.running) {
			try {
				// Elements must be Strings; anything else throws ClassCastException, which is not
				// caught and ends the thread.
				currentMessage = (String) queue.take();

				writeLog(currentMessage);

			} catch (InterruptedException e) {
				e.printStackTrace();
				this.running = false;
				// Restores the interrupt flag that take cleared, so code further up the thread can
				// still see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Messages are dropped silently when external storage is not mounted. The file name is
	 * recomputed for every message, so output moves to a new file when the day changes.
	 */
	public void writeLog(String message) {
		String fileName = getLogFileName();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File root = Environment.getExternalStorageDirectory();
			File appDirectory = new File(root, "acmeshop");
			if (!appDirectory.exists()) {
				appDirectory.mkdir();
			}
			File logFile = new File(appDirectory, fileName + ".txt");

			try {
				// Opened in append mode, so messages written on the same day accumulate in one
				// file.
				FileOutputStream fileOutputStream = new FileOutputStream(
						logFile, true);
				try {
					fileOutputStream.write(message.getBytes());
				} finally {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getLogFileName() {
		Calendar calendar = Calendar.getInstance();
		StringBuffer filename = new StringBuffer();
		filename.append("log_");

		filename.append((calendar.get(Calendar.DAY_OF_MONTH)));
		filename.append("_");
		// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so day 5 is
		// written as "5", not "05".
		filename.append((calendar.get(Calendar.MONTH) + 1));
		filename.append("_");
		filename.append((calendar.get(Calendar.YEAR)));

		return filename.toString();
	}
}
