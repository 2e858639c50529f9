/*
 * Appends text to log.txt in the app's external files folder through a lazily created singleton.
 */
package com.pritatia.game.common.util;

import com.pritatia.game.common.context.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends lines to a log file in the app's external files folder.
 */
public class LogSD {
	private static final String FILE_NAME = "log.txt";
	private static LogSD instance;

	public static LogSD getInstance() {
		if (instance == null) {
			instance = new LogSD();
		}
		return instance;
	}

	public void Log(String line) {
		// Needs AppContext.init first because it reads the context on every call. A null folder,
		// for example when external storage is unavailable, drops the text silently.
		File dir = AppContext.getInstance().getContext().getExternalFilesDir(null);
		if (dir == null) {
			return;
		}
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, FILE_NAME), true);
			// No newline is added, so callers end each line themselves.
			writer.write(line);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
