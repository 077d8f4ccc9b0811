/*
 * Calls TrackingSession.onAudioDevicesChanged for the owning session whenever audio devices are
 * added or removed, without looking at which devices changed.
 */
package cn.zalleno.mapsdk.internal;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class DeviceChangeCallback extends AudioDeviceCallback {
  public final TrackingSession owner;

  public DeviceChangeCallback(TrackingSession owner) {
    this.owner = owner;
  }

  @Override
  public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
    TrackingSession.onAudioDevicesChanged(this.owner);
  }

  @Override
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    TrackingSession.onAudioDevicesChanged(this.owner);
  }
}
