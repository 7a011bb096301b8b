/*
 * Handles the server's reply to an additional-stats upload. On status "OK" it marks the cached
 * AdditonalStats with the given ID as sent, serializes it through Noti and removes it from Noti's
 * cache. Any other status, or a record that is no longer cached, is only logged.
 */
package pl.dalmevia.android.noti;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalStatsResponseJSON
{
	public AdditionalStatsResponseJSON(JSONObject jobj, Noti noti, long adstatsID)
	{
		String JSON_RESPONSE_STATUS = "NOTOK";

		try
		{
			// A reply without a "status" key throws JSONException, which is only printed, so
			// nothing is marked or removed.
			JSON_RESPONSE_STATUS = jobj.getString("status");

			if (JSON_RESPONSE_STATUS.equals("OK"))
			{
				Noti.log("ADDITIONAL STATS", "OK");

				AdditonalStats as = Noti.getAdditionalStats(adstatsID);
				if (as != null)
				{
					as.setSended(true);

					// The removal below runs even when serialization fails; that failure is only
					// logged.
					if (!Noti.serializeToSdAdditionalStats(as)) {
						Noti.log("ADDITIONAL STATS", "Serialize Error");
					}
					
					Noti.removeAdditionalStats(adstatsID);
				}else{
					Noti.log("ADDITIONAL STATS", "Remove Null: "+adstatsID);
				}

			} else
			{
				Noti.log("ADDITIONAL STATS", "ERROR");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
