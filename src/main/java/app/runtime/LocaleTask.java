/*
 * Runs one of four startup jobs chosen by kind. Kind 0 moves work off the posting thread by
 * starting a one-thread pool that runs kind 1, which calls Installer.install on that thread. Kind
 * 2 flushes pending track uploads and schedules a later attempt if the flush did not finish. Any
 * other kind copies locales saved by LocaleStorage into the system's per-app locales on SDK 33 and
 * later, then marks locales as synced.
 */
package app.runtime;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import callback.InstallCallback;

import cn.zalleno.mapsdk.internal.TrackUploads;

import compat.AppDelegate;
import compat.AppDelegateImpl;
import compat.LocaleLists;
import compat.LocaleManagerAccess;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import locales.LocaleSet;
import locales.PlatformLocaleList;

import storage.LocaleStorage;

public final class LocaleTask implements Runnable {
    public final int kind;
    public final Context context;

    public LocaleTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Core size is 0 with an unbounded queue. execute still starts one worker because
                // none exist yet, and with zero keep-alive that thread exits once the queue is
                // empty, so no thread lingers after installation.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                threadPoolExecutor.execute(new LocaleTask(context, 1));
                break;

            case 1: {
                DirectExecutor executor = new DirectExecutor();
                InstallCallback installCallback = Installer.DEFAULT_CALLBACK;
                Installer.install(context, executor, installCallback, false);
                break;
            }

            case 2: {
                // flush returning false means work remains, so a scheduled job takes over later.
                if (!TrackUploads.flush(context)) {
                    TrackUploads.schedule(context);
                }
                break;
            }

            default:
                LocaleSet appLocales;
                if (Build.VERSION.SDK_INT >= 33) {
                    ComponentName component = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // The component being enabled marks that this sync already ran, so the block
                    // runs at most once per install.
                    if (context.getPackageManager().getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            // locale service of the first delegate that still has a context
                            Object localeManager = null;
                            // activeDelegates holds weak references. Cleared ones and delegates
                            // without a context are skipped, and the first usable context supplies
                            // the locale service.
                            Iterator iterator = AppDelegate.activeDelegates.iterator();
                            while (iterator.hasNext()) {
                                AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate != null) {
                                    Context delegateContext = ((AppDelegateImpl) delegate).context;
                                    if (delegateContext != null) {
                                        localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE);
                                        break;
                                    }
                                }

                            }
                            if (localeManager != null) {
                                // These are the per-app locales the system already holds. Stored
                                // tags are applied below only when this list is empty, so an
                                // existing system setting is never overwritten.
                                LocaleList systemLocales = LocaleManagerAccess.getApplicationLocales(localeManager);
                                appLocales = new LocaleSet(new PlatformLocaleList(systemLocales));
                            } else {
                                // Without a live delegate context the system list cannot be read,
                                // so it is treated as empty and the stored tags are applied.
                                appLocales = LocaleSet.EMPTY;
                            }
                        } else {
                            appLocales = AppDelegate.requestedLocales;
                            if (appLocales == null) {
                                appLocales = LocaleSet.EMPTY;
                            }
                        }

                        if (appLocales.impl.isEmpty()) {
                            String languageTags = LocaleStorage.readLocales(context);

                            // This uses the task's own context, not a delegate's, so the stored
                            // tags can be applied even when no delegate was found.
                            Object localeManager = context.getSystemService(Context.LOCALE_SERVICE);
                            if (localeManager != null) {
                                LocaleManagerAccess.setApplicationLocales(localeManager, LocaleLists.forLanguageTags(languageTags));
                            }
                        }

                        // DONT_KILL_APP, so enabling the marker does not stop the running app.
                        context.getPackageManager().setComponentEnabledSetting(component,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every path, including below SDK 33 and when the marker component was
                // already enabled.
                AppDelegate.localesSynced = true;

                break;
        }
    }
}
