/*
 * Static file helpers: an existence check, copying a file or a byte array to a path whose parent
 * folders are created first, and recursive deletion.
 */
package com.lorvilin.zwt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileTools {

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 把source文件复制到target，target所在目录不存在时先建好；成功返回true
	 */
	public static boolean fileCopy(String source, String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File targetFile = new File(target);
			// A target with no parent directory makes getParentFile return null; the resulting
			// exception is caught and the copy returns false.
			targetFile.getParentFile().mkdirs();
			in = new FileInputStream(source);
			out = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int count;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (Exception e) {
			// After a failure part way through, whatever was already written stays in the target.
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 把bytes写入target，target所在目录不存在时先建好；成功返回true
	 */
	public static boolean fileCopy(String target, byte[] bytes) {
		OutputStream out = null;
		try {
			File targetFile = new File(target);
			targetFile.getParentFile().mkdirs();
			out = new FileOutputStream(targetFile);
			out.write(bytes);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除文件，或删除文件夹及其中所有内容
	 */
	public static void deletefile(String path) {
		deletefile(new File(path));
	}

	private static void deletefile(File file) {
		// Children are deleted first because File.delete does not remove a non-empty directory;
		// listFiles returns null on an I/O error, which the check skips.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deletefile(f);
				}
			}
		}
		file.delete();
	}
}
