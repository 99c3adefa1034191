/*
 * Holds the rating-dialog settings, built either from the server's JSON reply or from saved
 * SharedPreferences. ElateSDK reads the status, delay and messages to choose and time a dialog,
 * and uses isMinTimePassed to space dialogs apart.
 */
package omz.elate.mobile.sdk.a;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingConfig {

    private String messageInternal = "";
    private String messageExternal = "";
    private int status;
    private long timeDelay;
    private boolean training;
    private String trackingHost;
    private long minTime;
    private long lastRatingShown;

    public RatingConfig(JSONObject object) {

        // Fields are read in order, and one JSONException stops the rest, so a missing key leaves
        // later fields at their defaults: 0, false or null, and "" for the messages.
        try {
            messageInternal = object.getString("messageInternal");
            messageExternal = object.getString("messageExternal");
            // we need milliseconds
            minTime = object.getInt("minTime") * DateUtils.DAY_IN_MILLIS;
            status = object.getInt("status");
            timeDelay = object.getLong("timeDelay");
            training = object.getInt("isTraining") == 1;
            trackingHost = object.getString("trackingHost");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RatingConfig(SharedPreferences settings) {

        messageInternal = settings.getString("messageInternal", "");
        messageExternal = settings.getString("messageExternal", "");
        // A status and delay of -1 mark an absent saved config; minTime defaults to one day.
        status = settings.getInt("status", -1);
        timeDelay = settings.getLong("timeDelay", -1);
        training = settings.getBoolean("isTraining", true);
        trackingHost = settings.getString("trackingHost", "");
        minTime = settings.getLong("minTime", DateUtils.DAY_IN_MILLIS);
        lastRatingShown = settings.getLong("timestampLastRatingShown", 0);
    }

    public int getStatus() {
        return status;
    }

    public long getTimeDelay() {
        return timeDelay;
    }

    public String getMessageInternal() {
        return messageInternal;
    }

    public String getMessageExternal() {
        return messageExternal;
    }

    public boolean isTraining() {
        return training;
    }

    public String getTrackingHost() {
        return trackingHost;
    }

    /**
     * True when strictly more than |minTime| ms have passed since lastDateShown. With minTime of
     * one day, a last showing 25 hours ago returns true, and one 23 hours ago returns false.
     */
    public boolean isMinTimePassed(long lastDateShown) {

        long now = System.currentTimeMillis();

        return now - lastDateShown > Math.abs(minTime);
    }

    public long getMinTime() {
        return minTime;
    }


}
