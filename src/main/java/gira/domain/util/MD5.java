/*
 * Hashes a file's bytes with MessageDigest, reading 8 KB at a time, and formats the 16-byte digest
 * as 32 hex characters.
 */
package gira.domain.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件的 MD5
 */
public class MD5 {

	/**
	 * 返回文件 MD5 的 32 位小写十六进制文本；读取失败时返回 null。
	 */
	public static String getMD5Str(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff gives the unsigned value 0 to 255, so byte -1 prints as ff, and %02x
				// pads a value such as 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
