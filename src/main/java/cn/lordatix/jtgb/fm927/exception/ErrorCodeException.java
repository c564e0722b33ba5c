/*
 * Checked exception whose message embeds the code, e.g. code 5 gives "error code 5".
 */
package cn.lordatix.jtgb.fm927.exception;

/**
 * 带错误码的异常, 错误码见 ErrorCodeConfig
 */
public class ErrorCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorCodeException(int code) {
		super("error code " + code);
	}
}
