/*
 * Serializable record of one action event for an application: when it happened, the action type,
 * the application ID and whether it has been sent, plus a random long ID drawn when the object is
 * created.
 */
package pl.dalmevia.android.noti;

import java.io.Serializable;
import java.util.Random;

public class AdditonalStats implements Serializable {

	private static final long serialVersionUID = 4880115628966569122L;
	/**
	 * Drawn per instance by field initializer. On deserialization the stored value is kept,
	 * because initializers of a Serializable class are not re-run.
	 */
	long statsUUID = new Random().nextLong();
	long statsDate;
	AvNotyficationActionType statsType;
	long applicationID;
	boolean isSended;

	public AdditonalStats(long applicationID, long date, AvNotyficationActionType statsType)
	{
		statsDate = date;
		this.statsType = statsType;
		this.applicationID = applicationID;
	}

	public boolean isSended() {
		return isSended;
	}

	public void setSended(boolean isSended) {
		this.isSended = isSended;
	}

	public long getStatsUUID() {
		return statsUUID;
	}
	
	public long getStatsTime()
	{
		return statsDate;
	}	
	
	public long getApplicationID()
	{
		return applicationID;
	}
	
	public AvNotyficationActionType getStatsType()
	{
		return statsType;
	}
}
