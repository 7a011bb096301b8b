/*
 * Serializable type with no fields, only a fixed serial version id.
 */
package pl.dalmevia.android.noti;

import java.io.Serializable;

public class Configuration implements Serializable {
	private static final long serialVersionUID = -7845492634265354136L;

}
