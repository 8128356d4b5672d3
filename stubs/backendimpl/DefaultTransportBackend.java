// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package backendimpl;

import backend.TransportFactory;

import transport.EventData;

public class DefaultTransportBackend implements TransportFactory {
    public EventData decorate(EventData event) {
        throw new UnsupportedOperationException();
    }
}
