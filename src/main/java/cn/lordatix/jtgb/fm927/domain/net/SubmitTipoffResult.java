/*
 * Tip-off submission result content. Parsing ignores its input.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class SubmitTipoffResult extends WebResultContent<Object> {

	@Override
	public void parseFromWebContent(Object content) {
		//Do nothing
	}

	
}
