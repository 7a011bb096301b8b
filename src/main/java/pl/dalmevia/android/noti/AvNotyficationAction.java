/*
 * Serializable record of one notification tap action: its type, the parameters that action needs,
 * and its click and notify statistics state. ContentResponseJSON builds it and sets the need flags
 * from the server reply. ClickedStatsResponseJSON marks the click as sent and then saves the
 * owning notification again, so these fields persist between runs.
 */
package pl.dalmevia.android.noti;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class AvNotyficationAction implements Serializable {
	/**
	 * A fixed id keeps saved actions readable after rebuilds, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1266442606778268463L;
	public static String TAG = "AvNotyficationAction";

	public static String statsNotifedActionName = "STATS_NOTIFIED";
	public static String statsClickedActionName = "STATS_CLICKED";

	AvNotyficationActionType type;
	
	boolean isStatsNotifed;
	boolean isStatsClicked;
	
	/**
	 * Set to true only after the server answers OK to a click report.
	 */
	boolean isStatsClickedSended;
	boolean isStatsNotifedSended;
	/**
	 * Need flags come from the action's values: each is true unless the server sent "0" or left
	 * the key out.
	 */
	boolean needStatsNotifed;
	boolean needStatsClicked;
	Date dateStatsCliced;
	Date dateStatsNotifed;
	
	Hashtable<String, String> params;

	/**
	 * params is kept by reference, not copied.
	 */
	public AvNotyficationAction(AvNotyficationActionType type, Hashtable<String, String> params) {
		this.type = type;
		this.params = params;
		 Noti.log(TAG, "Type: "+type);
	}

	/**
	 * Always returns false, whatever the flags hold.
	 */
	public boolean isActionDone() {
		return false;
	}

	public AvNotyficationActionType getType() {
		return type;
	}

	public void setType(AvNotyficationActionType type) {
		this.type = type;
	}

	public boolean isStatsNotifed() {
		return isStatsNotifed;
	}

	public void setStatsNotifed(boolean isStatsNotifed) {
		this.isStatsNotifed = isStatsNotifed;
	}

	public boolean isStatsClicked() {
		return isStatsClicked;
	}

	public void setStatsClicked(boolean isStatsClicked) {
		this.isStatsClicked = isStatsClicked;
	}

	public boolean isNeedStatsNotifed() {
		return needStatsNotifed;
	}

	public void setNeedStatsNotifed(boolean needStatsNotifed) {
		this.needStatsNotifed = needStatsNotifed;
	}

	public boolean isNeedStatsClicked() {
		return needStatsClicked;
	}

	public void setNeedStatsClicked(boolean needStatsClicked) {
		this.needStatsClicked = needStatsClicked;
	}

	public Date getDateStatsCliced() {
		return dateStatsCliced;
	}

	public void setDateStatsCliced(Date dateStatsCliced) {
		this.dateStatsCliced = dateStatsCliced;
	}

	public Date getDateStatsNotifed() {
		return dateStatsNotifed;
	}

	public void setDateStatsNotifed(Date dateStatsNotifed) {
		this.dateStatsNotifed = dateStatsNotifed;
	}

	public boolean isStatsClickedSended() {
		return isStatsClickedSended;
	}

	public void setStatsClickedSended(boolean isStatsClickedSended) {
		this.isStatsClickedSended = isStatsClickedSended;
	}

	public boolean isStatsNotifedSended() {
		return isStatsNotifedSended;
	}

	public void setStatsNotifedSended(boolean isStatsNotifedSended) {
		this.isStatsNotifedSended = isStatsNotifedSended;
	}

	
}
