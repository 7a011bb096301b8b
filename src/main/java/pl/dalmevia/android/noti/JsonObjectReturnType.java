package pl.dalmevia.android.noti;

/**
 * Types of results returned for JSON responses
 *
 */
public enum JsonObjectReturnType {
	
	/**
	 * Result for a newly generated account uuid from the service
	 */
	RESPONSE_UUID_CREATED,
	/**
	 * Each value tags which kind of response a ResultObject holds.
	 */
	RESPONSE_CLIENT_CREATED,
	RESPONSE_CLIENT_DTO,
	RESPONSE_CONFIGURATION_DTO,
	RESPONSE_CONTENT_DTO,
	RESPONSE_TAGS_DTO,
	RESPONSE_NOTIFED_DTO,
	RESPONSE_CLICKED_DTO,
	RESPONSE_ADD_STATS_DTO
}
