package pl.dalmevia.android.noti;

/**
 * 
 * Reasons why a notification was not shown
 *
 */
public enum NotyficationNotShowStatus
{
	/**
	 * Error of download content from server
	 */
	CONTENT_DOWNLOAD_ERRROR,
	/**
	 * JSONObject invalid status, parse error in inner JSONObject
	 */
	CONTENT_PARSE_ERROR,
	/**
	 * External format JSONObject error
	 */
	CONTENT_JSON_FORMAT_ERROR,
	/**
	 * 	Media file couldn't be saved in storage
	 */
	FILE_SAVE_ERROR,
	/**
	 * Client in silent time, notyfication validity date overlays silent time
	 */
	SILNENT_TIME_OVER_VALIDITY,
	/**
	 * Notification valid date less than current time.
	 */
	VALIDITY,
	/**
	 * No appliaction to launch notification with WEB URL
	 */
	NO_APPLICTION_TO_LAUNCH,
	/**
	 * Library initialization failed
	 */
	LIBRARY_INITIALIZATION_ERROR,
	/**
	 * Web url of the notification couldn't be parsed
	 */
	WEB_URL_PARSE_ERROR,
	/**
	 * Notification removed from client configuration
	 */
	REMOVED_FROM_CONFIGURATION,
	/**
	 * Encryption error
	 */
	ENCRYPTION_ERROR
}
