/*
 * Declares a single permission name string as a nested static constant.
 */
package com.nornetia.mysdk;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.sdg.jjzs.permission.C2D_MESSAGE";
	}
}
