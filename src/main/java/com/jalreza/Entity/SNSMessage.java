/*
 * Serializable type with no fields; only its version id is defined.
 */
package com.jalreza.Entity;

import java.io.Serializable;

public class SNSMessage implements Serializable {
	private static final long serialVersionUID = -2673209049472192244L;
}
