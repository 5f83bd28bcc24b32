/*
 * Stand-in for the clamavj client, which is not served by Maven Central: only the members the
 * project calls, speaking clamd's TCP protocol (z-commands, INSTREAM chunks) to a real clamd.
 */
package com.philvarner.clamavj;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClamScan {

	private static final int CHUNK = 2048;

	private final String host;
	private final int port;
	private final int timeout;

	public ClamScan(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	/**
	 * Sends one command, such as VERSION, and returns clamd's reply, or null when clamd can't be
	 * reached.
	 */
	public String cmd(byte[] command) {
		try {
			return exchange(command, null);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Streams the bytes to clamd with INSTREAM and reads its verdict.
	 */
	public ScanResult scan(byte[] bytes) {
		try {
			return new ScanResult(exchange("INSTREAM".getBytes(StandardCharsets.US_ASCII), bytes));
		} catch (IOException e) {
			return new ScanResult(ScanResult.Status.ERROR);
		}
	}

	private String exchange(byte[] command, byte[] stream) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write('z');
			out.write(command);
			out.write(0);
			if (stream != null) {
				for (int offset = 0; offset < stream.length; offset += CHUNK) {
					int length = Math.min(CHUNK, stream.length - offset);
					out.writeInt(length);
					out.write(stream, offset, length);
				}
				out.writeInt(0);
			}
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b = in.read(); b > 0; b = in.read()) {
				reply.write(b);
			}
			return reply.toString(StandardCharsets.US_ASCII.name()).trim();
		}
	}
}
