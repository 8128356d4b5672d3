/*
 * Stand-in for the Pushwoosh SDK's base of device requests (Pushwoosh is not served), extended by
 * the copy of RegisterDeviceRequest: a request with no reply data.
 */
package com.pushwoosh.requests;

import com.pushwoosh.internal.network.PushRequest;

public abstract class BaseRequest extends PushRequest<Void> {
}
