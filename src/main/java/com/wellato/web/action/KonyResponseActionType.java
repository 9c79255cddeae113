/*
 * Enumerates the outcomes an action reports under response_action_type.
 */
package com.wellato.web.action;

public  enum KonyResponseActionType {
	GENERIC_RESPONSE, 
	RESPONSE_SESSIONINVALIDATION, 
	RESPONSE_APPINIT;
}
