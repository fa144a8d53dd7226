/*
 * Serializable class that declares nothing beyond its serial version identifier.
 */
package com.lorvilin.zwt.entity;

import java.io.Serializable;

public class Test implements Serializable
{
	private static final long serialVersionUID = 1L;
}
