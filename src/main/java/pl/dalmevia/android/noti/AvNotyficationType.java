/*
 * Display style of a notification, set from the server's BANER or BASIC type string.
 */
package pl.dalmevia.android.noti;

public enum AvNotyficationType {
	BASIC, BANER
}
