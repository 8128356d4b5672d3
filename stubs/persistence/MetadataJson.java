// Stand-in: Firebase Crashlytics internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package persistence;

import org.json.JSONObject;

/** The JSON object session metadata is written as. */
public class MetadataJson extends JSONObject {
}
