/*
 * Holds a push's code, level, name, timestamp and an extras Bundle behind getters, with no
 * setters. equals and hashCode compare all five fields by value.
 */
package com.pushwoosh.requests;

import android.os.Bundle;

public class PushPayload
{
    private int code;
    private int level;
    /**
     * Defaults give the no-argument instance an empty name and a fresh Bundle, so neither is null;
     * the five-argument constructor can still store nulls.
     */
    private String name = "";
    private long timestamp;
    private Bundle extras = new Bundle();

    public PushPayload()
    {
    }

    public PushPayload(int code, int level, String name)
    {
        this.code = code;
        this.level = level;
        this.name = name;
        this.extras = new Bundle();
    }

    public PushPayload(int code, int level, String name, long timestamp, Bundle extras)
    {
        this.code = code;
        this.level = level;
        this.name = name;
        this.timestamp = timestamp;
        // Keeps the caller's Bundle itself rather than a copy, so later changes to that Bundle
        // show through getExtras and affect equality.
        this.extras = extras;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public int getLevel()
    {
        return level;
    }

    public String getName()
    {
        return name;
    }

    public int getCode()
    {
        return code;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        } else if (obj != null && getClass() == obj.getClass())
        {
            PushPayload otherPayload = (PushPayload) obj;
            // Fields are checked cheapest first; the name check is null-safe, so two null names
            // count as equal.
            if (code != otherPayload.code)
            {
                return false;
            } else if (level != otherPayload.level)
            {
                return false;
            } else if (timestamp != otherPayload.timestamp)
            {
                return false;
            } else if (name != null ? !name.equals(otherPayload.name) : otherPayload.name != null)
            {
                return false;
            } else
            {
                return this.extras != null ? this.extras.equals(otherPayload.extras) : otherPayload.extras == null;
            }
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields that equals checks, using multiplier 31, so equal payloads get
        // equal hashes.
        int result = code;
        result = 31 * result + level;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XORing its high and low halves; e.g. timestamp
        // 1L<<32 contributes 1.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

}
