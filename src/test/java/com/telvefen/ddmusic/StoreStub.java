package com.telvefen.ddmusic;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the store server's stand-in (stubs/store_server.py) once per test run on 127.0.0.1 and
 * points the app's server setting at it.
 */
public final class StoreStub {

	private static Process process;
	public static int socketPort;
	public static int httpPort;

	public static synchronized void start() throws Exception {
		if (process == null) {
			process = new ProcessBuilder("python3", new File("stubs/store_server.py").getAbsolutePath())
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			String[] parts = line.split("[ =]");
			socketPort = Integer.parseInt(parts[2]);
			httpPort = Integer.parseInt(parts[4]);
		}
		System.setProperty("ddmusic.server.host", "127.0.0.1");
		System.setProperty("ddmusic.server.port", String.valueOf(socketPort));
	}

	/** Points the app at a port of this machine where nothing listens. */
	public static void unreachable() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("ddmusic.server.port", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("ddmusic.server.host", "127.0.0.1");
	}
}
