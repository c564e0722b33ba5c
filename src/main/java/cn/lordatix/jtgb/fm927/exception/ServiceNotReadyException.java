/*
 * Checked exception fixed to ErrorCodeConfig.CODE_SERVICE_NOT_READY, so its message is "error code
 * " followed by that code.
 */
package cn.lordatix.jtgb.fm927.exception;

import cn.lordatix.jtgb.fm927.config.ErrorCodeConfig;

/**
 * 服务未准备好
 */
public class ServiceNotReadyException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

	public ServiceNotReadyException() {
		super(ErrorCodeConfig.CODE_SERVICE_NOT_READY);
	}
}
