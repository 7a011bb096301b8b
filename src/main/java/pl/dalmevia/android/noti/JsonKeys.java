/*
 * Gives one shared spelling for the JSON keys and stats type strings used across the library, as
 * public static fields. None of them is final, so any code could reassign them at runtime.
 */
package pl.dalmevia.android.noti;

public class JsonKeys {

	// CONSTANTS
	public static String serviceApplicationId = "serviceApplicationId";
	public static String statsApplicationId = "statsApplicationId";
	/**
	 * The field name and its string differ: the key sent is singular, "tagApplicationId".
	 */
	public static String tagsApplicationId = "tagApplicationId";
	public static String avDeviceId = "avDeviceId";
	public static String clientId = "clientId";
	public static String configurationId = "configurationId";
	public static String nextRequestDate = "nextRequestDate";
	
	// NOTIFCATIONS KEYS
	public static String additionalStats = "additionalStats";
	/**
	 * The value ends in a space, so a lookup with it matches only a JSON key spelled with that
	 * trailing space.
	 */
	public static String notifications = "notifications ";
	public static String notification = "notification";
	public static String notificationId = "notificationId";
	public static String validityDate = "validityDate";
	public static String showDate = "showDate";
	/**
	 * Holds the same string as notificationId, so both fields name one JSON key.
	 */
	public static String contentId = "notificationId"; //AVOID USE THIS KEY, USE FROM NOTIFICATION INSTEAD
	public static String notificationType = "notificationType";
	public static String notificationAction = "notificationAction";
	public static String barText = "barText";
	public static String barIcons = "barIcons";
	/**
	 * The JSON key is the short "title" rather than the field name, as "description" is below.
	 */
	public static String notificationTitle = "title";
	public static String notificationDescription = "description";
	/**
	 * The value ends in a space, like notifications above.
	 */
	public static String notificationEffects = "notificationEffects ";
	public static String tags = "tags";
	public static String iconData = "iconData";
	public static String effect = "effect";
	public static String createDate = "createDate";
	public static String actionType = "actionType";
	
	// STATS TYPES
	public static String STATS_NOTIFIED = "STATS_NOTIFIED";
	public static String STATS_CLICKED = "STATS_CLICKED";
	
	public static String silentTime = "silentTime";

}
