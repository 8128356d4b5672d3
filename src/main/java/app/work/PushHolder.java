/*
 * Converts Pushwoosh replies into day-grouped message sections on the network thread and posts
 * only the finished array to the main thread. Failures and non-success statuses are logged. Only
 * getPushHistory calls tell the UI, through pushHistoryAction. Successful replies from other
 * endpoints are read and dropped.
 */
package app.work;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.lifts.CallbackTask;
import app.lifts.DataUtils;
import app.lifts.PushManager;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reply of a Pushwoosh API request posted by PushManager. A getPushHistory reply,
 * {"response": {"rows": [{title, content, link, send_date}]}}, becomes one array of messages
 * {title, body, url, date} per day, newest first, handed to the main thread (CallbackTask 7).
 * Without messages there is one empty day, under which the screen shows its hint.
 */
public final class PushHolder implements Callback {
    public final PushManager target;

    public PushHolder(PushManager target) {
        this.target = target;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("RTPushwooshManager", "request failed", e);
        // Only the history screen waits on a reply, so a failed call to another path ends after
        // the log line.
        if (call.request().url().encodedPath().endsWith("getPushHistory"))
            ResortApplication.mainHandler.post(() -> ResortApplication.broadcastIntent(PushManager.pushHistoryAction, 1, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        // The body is read before the status is checked, so every response gets consumed. A
        // non-success status goes through onFailure, which gives it the same logging and broadcast
        // as a failed call.
        if (!response.isSuccessful() || !call.request().url().encodedPath().endsWith("getPushHistory")) {
            if (!response.isSuccessful())
                onFailure(call, new IOException(String.format("HTTP error: status %d", response.code())));
            return;
        }
        Dictionary reply = (Dictionary) DataUtils.parseJson(body);
        Dictionary result = reply == null ? null : reply.getDictionary("response");
        JsonArray rows = result == null ? null : result.getArray("rows");
        JsonArray messages = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // send_date is read as UTC text. A row whose date is missing or can't be parsed is skipped
        // by the continue below and never reaches the list.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (rows != null) {
            for (Object item : rows.items) {
                Dictionary row = (Dictionary) item;
                Dictionary message = new Dictionary();
                message.setValue(row.getString("title"), "title");
                JsonNode content = row.get("content");
                // content is either an object keyed by language, from which only "en" is taken, or
                // plain text.
                message.setValue(content instanceof Dictionary ? ((Dictionary) content).getString("en") : row.getString("content"), "body");
                String link = row.getString("link");
                if (link != null && !link.isEmpty())
                    message.setValue(link, "url");
                Date date;
                try {
                    date = format.parse(row.getString("send_date"));
                } catch (Exception e) {
                    continue;
                }
                message.setValue(date, "date");
                messages.add(message);
            }
        }
        // Sorting descending (false) puts the newest messages first, so the days and the messages
        // within each day run newest first.
        messages.sort(false, "date");
        JsonArray sections = new JsonArray();
        JsonArray day = null;
        Date dayDate = null;
        for (Object item : messages.items) {
            Date date = ((Dictionary) item).getDate("date");
            // A section ends whenever a date falls on another day than the section's first
            // message, which works only because of the sort above. For example, 10:00 and 08:00 on
            // one day followed by 22:00 the day before give two sections, of two messages and one.
            if (day == null || !DataUtils.isSameDay(dayDate, date)) {
                day = new JsonArray();
                dayDate = date;
                sections.add(day);
            }
            day.add(item);
        }
        if (sections.items.isEmpty())
            sections.add(new JsonArray());
        ResortApplication.mainHandler.post(new CallbackTask(this, sections, 7));
    }
}
