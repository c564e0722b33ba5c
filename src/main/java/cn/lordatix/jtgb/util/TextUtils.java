package cn.lordatix.jtgb.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * 文本工具: props 解析, 去 HTML 标签, 读流, 邮箱与电话号码校验
 */
public class TextUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 手机: 1 开头的 11 位数字
	private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	// 固话: 可带 0 开头的区号, 7 到 8 位号码
	private static final Pattern TEL_PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");

	private TextUtils() {
	}

	/**
	 * Parses props text: one "KEY:=VALUE" entry per line. Lines without ":=" are skipped. Never
	 * returns null; null or empty text gives an empty map.
	 */
	public static Map<String, String> parseProps(String props) {
		Map<String, String> map = new HashMap<String, String>();
		if (props != null) {
			for (String line : props.split("\r?\n")) {
				int i = line.indexOf(":=");
				if (i > 0) {
					map.put(line.substring(0, i).trim(), line.substring(i + 2).trim());
				}
			}
		}
		return map;
	}

	/**
	 * Removes every HTML tag, e.g. "<p>a<br/>b</p>" gives "ab". Null stays null.
	 */
	public static String removeHtmlTag(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("<[^>]*>", "");
	}

	/**
	 * Reads the whole stream as UTF-8 text. The caller closes the stream.
	 */
	public static String stringFromStream(InputStream is) throws IOException {
		return IOUtils.toString(is, "UTF-8");
	}

	public static boolean isTextEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}

	public static boolean isTextMobilePhone(String text) {
		return text != null && MOBILE_PHONE.matcher(text).matches();
	}

	public static boolean isTextTelPhone(String text) {
		return text != null && TEL_PHONE.matcher(text).matches();
	}
}
