/*
 * Stands in for the URM module's class com.brinofen.urm.HiURMConstants.
 */
package com.brinofen.urm;

public class HiURMConstants {
	public static final String MSG_CD = "MSG_CD";
}
