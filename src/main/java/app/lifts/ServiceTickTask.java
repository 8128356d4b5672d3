/*
 * TimerTask that, on each run, posts a DeferredTask with code 9 to the service's mainHandler so
 * the work runs on that handler's thread.
 */
package app.lifts;

import com.welriria.apis.DeferredTask;
import com.welriria.app.LocationService;

import java.util.TimerTask;

public final class ServiceTickTask extends TimerTask {

	public final LocationService service;

	public ServiceTickTask(LocationService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.mainHandler.post(new DeferredTask(9));
	}
}
