/*
 * Reports lift wait times to the app's API. reportWaitTime reads a dwell record and builds a
 * wait_time JSON object with exit time, duration, lift id, confidence and a device type. It stores
 * that object in pendingReport and passes it to postReport, which sends it with a bearer token
 * through ResponseCache. Nothing is sent while the network is unavailable.
 */
package app.lifts;

import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class WaitTimeReporter {
    public static final WaitTimeReporter INSTANCE = new WaitTimeReporter();
    public static final String baseUrl;
    public Dictionary pendingReport;

    public final void reportWaitTime(Dictionary dwell) {
        if (ResortApplication.isNetworkAvailable()) {
            Dictionary payload = new Dictionary();
            double dwellStart = ((CellSize) dwell.get("dwellEnter")).value;
            double dwellEnd = ((CellSize) dwell.get("time_of_exit")).value;
            String formatted = IsoDates.formatIsoDate(DateFormats.toDate(dwellEnd));
            payload.putString(formatted, "time_of_exit");
            // Duration is exit minus entry, truncated toward zero: for times 100.0 and 142.7 it
            // gives 42.
            payload.put("duration", new CellSize((long) (dwellEnd - dwellStart)));
            payload.put("lift_id", ((Dictionary) dwell.get("lift_id")).get("masterID"));
            payload.put("confidence", dwell.get("confidence"));
            payload.put("device_type", new CellSize(1));
            this.pendingReport = new Dictionary();
            this.pendingReport.put("wait_time", payload);
            this.postReport(this.pendingReport);
        }
    }

    public final void postReport(Dictionary payload) {
        // The path is appended directly, so baseUrl must already end with a separator.
        String url = WaitTimeReporter.baseUrl + "wait_times";
        MediaType jsonContentType = MediaType.get("application/json;charset=UTF-8");
        String body = DataUtils.toJson(payload);
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        requestBuilder.method("POST", RequestBody.create(body, jsonContentType));
        StringBuilder authHeader = new StringBuilder("Bearer ");
        authHeader.append(AppPrefs.getString("appAuthToken"));
        requestBuilder.addHeader("Authorization", authHeader.toString());
        Request request = requestBuilder.build();
        ResponseCache.fetch(request, new RequestCallback(this, 1));
    }

    static {
        // baseUrl is fixed when the class loads, so later changes to apiBaseUrl are not picked up.
        baseUrl = ResortApplication.apiBaseUrl;
    }
}
