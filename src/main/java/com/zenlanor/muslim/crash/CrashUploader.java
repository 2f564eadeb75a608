/*
 * Posts one crash file to a server as a single-part multipart/form-data request and reports
 * whether the server accepted it. The method writes the part header, streams the file in 1024-byte
 * chunks, writes the closing boundary, then reads the first line of the response. Only a reply of
 * exactly "0" counts as success, and any exception gives false.
 */
package com.zenlanor.muslim.crash;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CrashUploader {

	/**
	 * The same string must appear in the Content-Type header and in both delimiter lines written
	 * to the body, or the server cannot find where the file part starts and ends.
	 */
	private final static String BOUNDARY = "***mobo-security***";

	public static boolean uploadCrash(String serverUrl, final File crashFile) {
		boolean postSuccess = false;

		FileInputStream fis = null;
		DataOutputStream ds = null;
		DataInputStream dis = null;

		try {
			int bytesRead, bufferSize;
			byte[] buffer;

			URL url = new URL(serverUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
					+ BOUNDARY);

			ds = new DataOutputStream(conn.getOutputStream());
			ds.writeBytes("--" + BOUNDARY + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"crash_anr\"; filename=\""
					+ crashFile.getName() + "\"" + "\r\n");
			ds.writeBytes("\r\n");
			ds.flush();

			fis = new FileInputStream(crashFile);
			bufferSize = 1024;
			buffer = new byte[bufferSize];
			while ((bytesRead = fis.read(buffer, 0, bufferSize)) > 0) {
				ds.write(buffer, 0, bytesRead);
			}

			ds.writeBytes("\r\n");
			ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			ds.flush();

			// Opening the input stream completes the exchange and waits for the response, so it
			// must come after the final flush of the body.
			dis = new DataInputStream(conn.getInputStream());
			String reply = dis.readLine();
			if (reply != null && (0 == reply.compareTo("0")))// upload file
															// successfully
				postSuccess = true;
			else
				postSuccess = false;
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}

		return postSuccess;
	}
}
