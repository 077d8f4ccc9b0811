/*
 * Binder holding the NavigationForegroundService, so whoever gets it can reach the service
 * directly.
 */
package app.navigation2;

import android.os.Binder;

import cn.zalleno.mapsdk.navi.services.NavigationForegroundService;

public final class ServiceBinder extends Binder{
    public final NavigationForegroundService service;
    public ServiceBinder(NavigationForegroundService service){this.service=service;}
}
