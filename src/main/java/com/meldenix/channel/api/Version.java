/*
 * Exposes a fixed library version string through an instance getter.
 */
package com.meldenix.channel.api;

public class Version {
	private static final String version = "KeYou-1.17";
	
	public String getVersion(){
		return version;
	}
}
