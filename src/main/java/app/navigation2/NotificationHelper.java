/*
 * Static one-call helpers: three switch off vibration, lights or the badge on a notification
 * channel, one marks a builder colorized, and two pass straight to Files.move and Files.copy with
 * the given options, letting any IOException reach the caller.
 */
package app.navigation2;

import android.app.Notification;
import android.app.NotificationChannel;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class NotificationHelper{
    public static void enableColorized(Notification.Builder builder){
        builder.setColorized(true);
    }
    public static void disableVibration(NotificationChannel channel){
        channel.enableVibration(false);
    }
    public static void moveFile(Path from,Path to,CopyOption[] options)throws IOException{
        Files.move(from,to,options);
    }
    public static void disableLights(NotificationChannel channel){
        channel.enableLights(false);
    }
    public static void copyFile(Path from,Path to,CopyOption[] options)throws IOException{
        Files.copy(from,to,options);
    }
    public static void hideBadge(NotificationChannel channel){
        channel.setShowBadge(false);
    }
}
