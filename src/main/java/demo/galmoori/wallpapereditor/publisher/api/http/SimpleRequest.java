/*
 * A Request whose content type is set to JSON when it is built.
 */
package demo.galmoori.wallpapereditor.publisher.api.http;

import java.util.Map;

public class SimpleRequest extends Request {

	public SimpleRequest(String uri, Map<String, Object> input) {
		super(uri, input);
		this.contentType = Protocol.MIMETYPE_JSON;
	}

}
