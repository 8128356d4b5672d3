/* Stand-in for ARCore's CameraNotAvailableException (ARCore is not rebuilt); thrown by the SceneView stand-in's resume(). */
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException() {
        super();
    }

    public CameraNotAvailableException(String message) {
        super(message);
    }
}
