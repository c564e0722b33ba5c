/*
 * Base for request parameter objects: the declared fields of a subclass, under their field names,
 * become the request. toHttpGetParams builds a URL-encoded query string and toHttpPostParams
 * builds a JSON body. Both rely on Gson reflection over the runtime class.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebServiceParams {
	
	public String toHttpGetParams() {
		Gson gson=new Gson();
		// Passing getClass() makes Gson walk the subclass's fields rather than this base type,
		// which declares none.
		JsonElement ele=gson.toJsonTree(this, this.getClass());
		JsonObject jobj=ele.getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> entrySet=jobj.entrySet();
		Iterator<Map.Entry<String, JsonElement>> it=entrySet.iterator();		
		StringBuilder builder=new StringBuilder();
		boolean first=true;
		while(it.hasNext()){
			Map.Entry<String, JsonElement> item=it.next();
			String key=item.getKey();
			
			JsonElement vele=item.getValue();
			// Null values are dropped rather than sent as empty values.
			if(vele.isJsonNull()){
				continue;
			}
			
			// "&" is written before every kept pair except the first, so skipped nulls never leave
			// a leading or doubled separator.
			if(first){
				first=false;
			}else{
				builder.append("&");
			}			
			// Gives the primitive's text: a long 42 becomes "42" and a double 0 becomes "0.0".
			// UTF-8 URL encoding then turns spaces into + and reserved characters into %XX. For
			// example, n = "a b" with p null yields "n=a+b".
			String val=item.getValue().getAsString();
			try {
				// UTF-8 support is required of every JVM. If the exception were thrown anyway, the
				// unencoded value would be appended.
				val=URLEncoder.encode(val, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			builder.append(key);
			builder.append("=");
			builder.append(val);
		}
		
		return builder.toString();
	}
	
	public String toHttpPostParams() {
		Gson gson=new Gson();
		return gson.toJson(this, this.getClass());		
	}
}
