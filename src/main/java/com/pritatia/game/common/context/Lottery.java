/*
 * The Application class, so it runs once at process start before any activity. It gives AppContext
 * the application context, fills LTRepository from the package, and points LocalImageManager at an
 * images folder in internal storage, with a trailing separator.
 */
package com.pritatia.game.common.context;

import android.app.Application;

import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.image.LocalImageManager;

import java.io.File;

/**
 * The application: sets up the shared context, the repository and the image cache folder.
 */
public class Lottery extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppContext.getInstance().init(this);
		LTRepository.init(this);
		LocalImageManager.setPath(new File(getFilesDir(), "images").getAbsolutePath() + File.separator);
	}
}
