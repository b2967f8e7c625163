/*
 * Has no fields, so a device's snapshot options add nothing to serialize.
 */
package com.mm.encode;

import java.io.Serializable;

/** The picture (snapshot) encode options that come with an encode config; a device may report none. */
public class ImageEncodeConfig implements Serializable {
	private static final long serialVersionUID = 1L;
}
