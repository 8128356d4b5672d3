/*
 * Builds the registerDevice request from a push token, an optional JSON tags string and a device
 * type. The application id comes from the caller, or from stored registration preferences when the
 * three-argument constructor is used. buildParams adds the base parameters first, then the device
 * fields, a hwid for two device types, the tags and the raw resources as sounds.
 */
package com.pushwoosh.requests;

import android.text.TextUtils;

import com.pushwoosh.internal.platform.utils.GeneralUtils;
import com.pushwoosh.repository.RepositoryModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequest extends BaseRequest
{
    private final String pushToken;
    private final String tags;
    private final int deviceType;
    private final String applicationId;

    public RegisterDeviceRequest(String pushToken, String tags, int deviceType)
    {
        this.pushToken = pushToken;
        this.tags = tags;
        this.deviceType = deviceType;
        // Read once at construction, so a later change to the stored id does not affect this
        // request.
        applicationId = RepositoryModule.getRegistrationPreferences().applicationId().get();
    }

    public RegisterDeviceRequest(String pushToken, String tags, int deviceType, String applicationId)
    {
        this.pushToken = pushToken;
        this.tags = tags;
        this.deviceType = deviceType;
        this.applicationId = applicationId;
    }

    @Override
    public void buildParams(JSONObject params) throws JSONException
    {
        super.buildParams(params);
        params.put("device_type", this.deviceType);
        params.put("application", applicationId);

        // for these device types the hwid is derived from the push token
        if (deviceType == 18)
        {
            params.put("hwid", pushToken);
        } else if (deviceType == 21)
        {
            // For example, token abc gives hwid whatsapp:abc; other device types send no hwid
            // here.
            params.put("hwid", "whatsapp:" + pushToken);
        }

        params.put("push_token", pushToken);

        if (!TextUtils.isEmpty(tags))
        {
            // Throws JSONException if tags is non-empty but not a valid JSON object, which fails
            // the whole parameter build.
            JSONObject tagsJson = new JSONObject(tags);
            params.put("tags", tagsJson);
        }

        ArrayList<String> applicationSounds = GeneralUtils.getRawResourses();
        if (applicationSounds != null)
        {
            params.put("sounds", new JSONArray(applicationSounds));
        }
    }

    @Override
    public String getMethod()
    {
        return "registerDevice";
    }

    @Override
    public boolean shouldUseJitter()
    {
        return false;
    }
}
