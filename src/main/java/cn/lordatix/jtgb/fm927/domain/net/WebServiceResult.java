/*
 * Envelope of every response: a result code r, a message m and an untyped content c.
 * parseWebServiceResult reads the JSON into this envelope. getContent then hands c to a
 * WebResultContent subclass to decode.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WebServiceResult<T extends WebResultContent,V> {

	/**
	 * Starts at -1 and keeps that value when the JSON has no r key.
	 */
	private int r=-1;
	private String m;
	private V c;
	
	public int getResult() {
		return this.r;
	}
	
	public String getMessage(){
		return this.m;
	}
	
	/**
	 * Fills the caller-supplied object rather than returning a new one.
	 */
	public void getContent(T output){
		output.parseFromWebContent(c);
	}
	
	/**
	 * D and V are type variables, so the TypeToken carries no concrete content type. Gson
	 * therefore reads c as plain objects: JSON objects become maps, arrays become lists and
	 * numbers become Double, which is the shape the parse methods cast to. A null string yields
	 * null.
	 */
	public static <D extends WebResultContent,V> WebServiceResult<D,V> parseWebServiceResult(String result){
		Gson gson = new Gson();
		Type type = new TypeToken<WebServiceResult<D,V>>() {
		}.getType();
		WebServiceResult<D,V> wsr=gson.fromJson(result, type);
		return wsr;
	}
}
