// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package app.dispatch;

import transport.EventData;
import transport.EventRecord;

/** Stores an event and schedules its upload, inside the store's guard. */
public class ScheduleAction implements Runnable {
    public ScheduleAction(EventScheduler scheduler, EventRecord record, EventData event, int kind) {
    }

    @Override
    public void run() {
    }
}
