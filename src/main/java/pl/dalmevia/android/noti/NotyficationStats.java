package pl.dalmevia.android.noti;

import java.util.Date;

/**
 * Single statistics event of a notification
 *
 */
public class NotyficationStats
{
	/**
	 * Notyfication id, for which are inside stats event.
	 */
	long notyficationID;
	/**
	 * Date of the stats event
	 */
	Date statsData;
	/**
	 * Type of the stats event
	 */
	AvNotyficationActionType statsType;
}
