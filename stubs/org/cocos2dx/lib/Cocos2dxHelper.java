// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper (only the game's exit notice).
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static void nativeClickExit() {
		System.out.println("nativeClickExit");
	}
}
