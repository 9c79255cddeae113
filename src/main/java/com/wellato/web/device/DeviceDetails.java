package com.wellato.web.device;

/**
 * What the device list says of one device: its markup, "" when it has none of the kind asked for.
 */
public class DeviceDetails {

	private final String markup;

	public DeviceDetails(String markup) {
		this.markup = markup;
	}

	public String getMarkup() {
		return markup;
	}
}
