/*
 * Persists SDK settings in SharedPreferences under fixed keys: a token-sent flag, a uuid, the
 * package name, the last rating time and the rating config fields. Every method checks a weak
 * reference first and, once it is cleared, skips the write or returns a default. Writes use apply,
 * so they are visible in memory at once and reach disk asynchronously. The two-argument
 * constructor seeds the package name and uuid only when they are missing.
 */
package omz.elate.mobile.sdk.helper;

import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.UUID;

import omz.elate.mobile.sdk.a.RatingConfig;

public class SettingsStore
{
    /**
     * Weak, so this store does not keep the preferences alive. The caller must hold a strong
     * reference for the methods to work.
     */
    WeakReference<SharedPreferences> preferences;

    public SettingsStore(SharedPreferences preferences, String packageName)
    {
        this.preferences = new WeakReference<>(preferences);

        // A stored package name is never overwritten by later constructions.
        if (getPackageName().isEmpty())
        {
            setPackageName(packageName);
        }

        // Generated once, so the same uuid survives across instances and restarts.
        if (getUuid().isEmpty())
        {
            generateUuid();
        }
    }

    public SettingsStore(SharedPreferences preferences)
    {
        this.preferences = new WeakReference<>(preferences);
    }

    public void setGcmTokenSent(boolean newValue)
    {
        if (NetworkUtils.isAlive(preferences))
        {
            preferences.get().edit().putBoolean("gcmTokenSent", newValue).apply();
        }
    }

    public boolean isGcmTokenSent()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            return preferences.get().getBoolean("gcmTokenSent", false);
        }
        return false;
    }

    public String getUuid()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            return preferences.get().getString("uuid", "");
        }
        return "";
    }

    public void saveTimeOfLastRating()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            preferences.get().edit().putLong("timeOfLastRating", System.currentTimeMillis()).apply();
        }
    }

    public long getTimeOfLastRating()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            return preferences.get().getLong("timeOfLastRating",0);
        }
        // A cleared reference returns the current time, while a missing stored value returns 0.
        // Elapsed time since the last rating therefore reads as about zero in the first case.
        return System.currentTimeMillis();
    }

    public String getPackageName()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            return preferences.get().getString("packageName", "");
        }
        return "";
    }

    public void generateUuid()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            // Overwrites any existing uuid with a fresh random one.
            preferences.get().edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }

    public void setPackageName(String packageName)
    {
        if (NetworkUtils.isAlive(preferences))
        {
            preferences.get().edit().putString("packageName", packageName).apply();
        }
    }

    public void saveConfig(RatingConfig config)
    {
        if (NetworkUtils.isAlive(preferences))
        {
            // All seven fields go into one editor and are written by a single apply.
            SharedPreferences.Editor editor = preferences.get().edit();
            editor.putLong("timeDelay", config.getTimeDelay());
            editor.putString("messageExternal", config.getMessageExternal());
            editor.putString("messageInternal", config.getMessageInternal());
            editor.putInt("status", config.getStatus());
            editor.putBoolean("isTraining", config.isTraining());
            editor.putString("trackingHost", config.getTrackingHost());
            editor.putLong("minTime", config.getMinTime());
            editor.apply();
        }
    }

    public RatingConfig loadConfig()
    {
        if (NetworkUtils.isAlive(preferences))
        {
            return new RatingConfig(preferences.get());
        }
        // Returns null only when the preferences reference has been cleared.
        return null;
    }
}
