/*
 * Extracts zip archives, given either as a stream or as an archive path, writing each
 * non-directory entry to a file under a target directory. Both methods resolve every entry through
 * newEntryFile, which rejects names that would land outside the target. Before copying an entry in
 * 10 KB chunks, they create any missing parent folders.
 */
package cn.lordatix.jtgb.fm927.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

	/**
	 * Canonical paths resolve .. segments and symlinks before the comparison, and the trailing
	 * separator stops a sibling such as /out2/a from matching base /out. For example, dir /out
	 * with name ../etc/x resolves to /etc/x and throws IOException.
	 */
	private static File newEntryFile(String dir, String name) throws IOException {
		File file = new File(dir, name);
		String basePath = new File(dir, "").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("entry is outside of target dir: " + name);
		}
		return file;
	}

	public static void unzipFile(InputStream in, String outPath) throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(in);
		ZipEntry zipEntry = null;
		String szName = "";
		byte[] buf = new byte[10*1024];
		int len;
		try {
			// Directory entries are skipped; their folders are created by the mkdirs call for each
			// file's parent.
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (!zipEntry.isDirectory()) {
					szName = zipEntry.getName();
					File file = newEntryFile(outPath, szName);
					if (!file.getParentFile().exists()) {
						boolean ret = file.getParentFile().mkdirs();
						if(!ret){ //创建不成功的话就抛出错误信息。
							throw new IOException("create file:"+file.getPath()+" fail!");
						}
					}

					// 获取文件的输出流
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));

					try {
						// 读取（字节）字节到缓冲区
						while ((len = zipInputStream.read(buf)) > 0) {
							bos.write(buf, 0, len);
						}
					} finally {
						bos.close();
					}
				}
			}
		} finally {
			zipInputStream.close();
		}

	}

	/**
	 * 给定一个zip格式的压缩文件，解压到指定目录下，仅支持文件，未知是否支持文件夹.
	 * 
	 * @param archive
	 *            压缩包路径
	 * @param decompressDir
	 *            解压目录
	 * @throws IOException
	 */
	public static void unzipFile(String archive, String decompressDir)
			throws IOException {
		ZipFile zf = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		try {
			zf = new ZipFile(archive);
			Enumeration<?> e = zf.entries();
			ZipEntry ze1 = null;
			byte[] buf = new byte[1024*10];
			File file;
			while (e.hasMoreElements()) {
				ze1 = (ZipEntry) e.nextElement();
				if (!ze1.isDirectory()) {
					is = zf.getInputStream(ze1);
					String name = ze1.getName();
					// Backslashes become forward slashes, so entries stored with Windows
					// separators still create subfolders.
					name = name.replaceAll("\\\\", "/");
					file = newEntryFile(decompressDir, name);
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					bos = new BufferedOutputStream(new FileOutputStream(file));
					int readLen = 0;
					while ((readLen = is.read(buf)) > 0) {
						bos.write(buf, 0, readLen);
					}
					bos.close();
					is.close();
				}
			}
			zf.close();
		} finally {
			if (zf != null) {
				zf.close();
			}

			if (bos != null) {
				bos.close();
			}

			if (is != null) {
				is.close();
			}
		}

	}

}
