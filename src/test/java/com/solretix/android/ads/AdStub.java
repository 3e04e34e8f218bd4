/*
 * Starts the Python ad server as a child process on a port the OS chooses and reads that port from
 * its first output line. url() builds addresses on it, and stop() ends the process and waits for
 * it.
 */
package com.solretix.android.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** Runs stubs/ad_server.py for a test and gives its address. */
class AdStub {

	private final Process process;
	final int port;

	AdStub() throws IOException {
		process = new ProcessBuilder("python3", "stubs/ad_server.py", "--port", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// A null line means the process ended before printing its port.
		if (line == null || !line.startsWith("ad-stub http=")) {
			process.destroy();
			throw new IOException("ad stand-in did not start: " + line);
		}
		port = Integer.parseInt(line.substring("ad-stub http=".length()).trim());
	}

	String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** A port on 127.0.0.1 that nothing listens on. */
	static int closedPort() throws IOException {
		// Port 0 picks a free port, and closing the socket frees it again.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
