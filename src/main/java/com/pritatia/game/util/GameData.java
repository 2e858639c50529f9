/*
 * Holds the shared, changeable writable folder name, "fly" by default.
 */
package com.pritatia.game.util;

public class GameData {
	public static String writableFolderName = "fly";
}
