/*
 * Serializable holder of alert data; the text fields default to empty strings and hasEvent
 * defaults to true.
 */
package com.wellato.web;

import java.io.Serializable;

public class WebAlert implements Serializable {
	public String parentForm = "";
	public String alertType = "";
	public String alertMsg = "";
	public String alertSkin = "";
	public String yesLabel = "";
	public String noLabel = "";
	public Boolean hasEvent = Boolean.valueOf(true);
}
