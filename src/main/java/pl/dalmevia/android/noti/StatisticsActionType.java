package pl.dalmevia.android.noti;

/**
 * Enum type, for statistics type 
 *
 */
public enum StatisticsActionType
{	
	/**
	 * launch statistics type
	 */
	STATS_ACTIVATED,
	/**
	 * notification was shown
	 */
	STATS_NOTIFIED,
	/**
	 * notification was clicked
	 */
	STATS_CLICKED
}
