/*
 * Tap action kinds; ContentResponseJSON builds only the five CLICK2 kinds.
 */
package pl.dalmevia.android.noti;

public enum  AvNotyficationActionType {

	  CLICK2WEB,CLICK2MARKET,CLICK2SMS,CLICK2APP,CLICK2CALL,STATS_LAUNCHED
	}
