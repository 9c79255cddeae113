/*
 * Unchecked exception that carries only a URL, read back through getUrl.
 */
package com.wellato.web.exception;

public class BrowseRedirectException extends RuntimeException {
	
	private String url;
	
	public BrowseRedirectException(String url) {
		this.url = url;
	}

	public String getUrl ()
	{
		return this.url;
	}
}
