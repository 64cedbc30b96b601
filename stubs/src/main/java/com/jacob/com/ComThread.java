// Stand-in for jacob's COM thread helper (com.jacob.com.ComThread); no COM apartment exists here (see Dispatch).
package com.jacob.com;

public class ComThread {
	public static void Release() {
	}
}
