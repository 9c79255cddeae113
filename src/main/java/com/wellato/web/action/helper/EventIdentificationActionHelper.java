package com.wellato.web.action.helper;

public class EventIdentificationActionHelper {

}
