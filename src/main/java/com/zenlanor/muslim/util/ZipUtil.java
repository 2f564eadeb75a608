/*
 * Writes files into a flat zip archive and extracts a single entry from an archive to a file. Both
 * methods report the outcome as a boolean instead of throwing. Extraction writes to a temporary
 * file named after the destination and then renames it.
 */
package com.zenlanor.muslim.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

	/**
	 * 将存在的文件压缩到一个zip包中
	 *
	 * @param srcfile : 要压缩的文件
	 * @param zipfile : 目标zip文件
	 * @return 是否成功
	 */
    public static boolean zipFiles(File[] srcfile, File zipfile) {
    	
		boolean success = false;
		final int BUFF_SIZE = 1024;
		byte[] buf = new byte[BUFF_SIZE];
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipfile));
			// Each entry is named by the file's name only, so paths are dropped. Missing files are
			// skipped, and two sources with the same name make putNextEntry throw, which returns
			// false.
			for (int i = 0; i < srcfile.length; i++) {
				if (srcfile[i].exists()) {
					in = new FileInputStream(srcfile[i]);
					out.putNextEntry(new ZipEntry(srcfile[i].getName()));
					int len;
					while ((len = in.read(buf,0,BUFF_SIZE)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
				}
			}

			out.flush();
			out.close();
			// Success is set only after out.close, which finishes writing the archive.
			success = true;
		} catch (FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		} finally {
			// Closes what a failure left open; closing again after success has no effect.
			try {
				if (null != in) {
					in.close();
				}
				if (null != out) {
					out.close();
				}
			} catch (IOException e) {
				// do nothing.
			}
		}
		return success;
	}

	/**
	 * 解压第一个文件
	 *
	 * @param inputZip : zip压缩包文件名
	 * @param destFile : 解压缩目标文件名
	 *   
	 * @return 是否成功
	 */
	public static boolean extractFirstEntry(String inputZip, String destFile) {

		boolean success = false;
		InputStream in = null;
		ZipFile zf = null;
		FileOutputStream fos = null;
		try {
			zf = new ZipFile(inputZip);
			final Enumeration<? extends ZipEntry> entries = zf.entries();
			// Only the first entry in the archive's order is extracted; an archive with no entries
			// ends with success false.
			if (entries.hasMoreElements()) {
				in = zf.getInputStream(entries.nextElement());
				final byte[] buf = new byte[1024 * 4];
				final File tmpFile = new File(destFile + ".tmp");
				fos = new FileOutputStream(tmpFile);
				int len;
				while ((len = in.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				success = true;
				// The source zip is deleted once the copy has succeeded.
				tmpFile.renameTo(new File(destFile));
				new File(inputZip).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
				if (null != in) {
					in.close();
				}
				if (null != zf) {
					zf.close();
				}
				// On failure the partial temporary file and the source zip are both deleted, after
				// the streams are closed.
				if (!success) {
					new File(destFile + ".tmp").delete();
					new File(inputZip).delete();
				}
			} catch (Exception e) {
				// do nothing.
			}
		}
		return success;
	}
}
