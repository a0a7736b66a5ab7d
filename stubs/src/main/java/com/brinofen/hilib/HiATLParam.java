/*
 * Stands in for the platform class com.brinofen.hilib.HiATLParam: the
 * component's argument map, String to String.
 */
package com.brinofen.hilib;

import java.util.HashMap;

public class HiATLParam extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
