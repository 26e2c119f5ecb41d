/*
 * Global switch, off by default, that EventWorker checks before each debug log.
 */
package com.taltario.apteam.app.cartracing.clientservice;

public class DebugFlags {
    public static boolean debugEnabled = false;

	public DebugFlags() {
		
	}

}
