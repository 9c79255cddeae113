/*
 * Declares an empty class with no state or behavior.
 */
package com.wellato.web.handler;

public class ChartWidgetHandler  {
}
