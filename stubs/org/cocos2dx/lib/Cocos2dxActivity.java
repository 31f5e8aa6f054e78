// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (the engine's activity and its GL thread).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	public static Activity singleAcitivy;

	// The stand-in GL thread: one background thread.
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleAcitivy = this;
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
