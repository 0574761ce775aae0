/*
 * Base for command handlers, which all share one static HttpClient and implement process.
 */
package demo.galmoori.wallpapereditor.publisher.api;

import demo.galmoori.wallpapereditor.publisher.api.http.HttpClient;

public abstract class AbstractCommandHandler { 
	protected static HttpClient httpClient = new HttpClient(); 
	public abstract <T> T process(T data) ; 
}
