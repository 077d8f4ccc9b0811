/*
 * A single camera mode, AUTO, which NavigationController starts in.
 */
package app.map;

public enum CameraMode {
    AUTO
}
