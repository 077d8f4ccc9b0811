// Stand-in for AppCompat's AppCompatDelegate under the names LocaleTask uses. It is e.o_2 (the same class
// hierarchy): activeDelegates is o_2.g, the one registry of live delegates.
package compat;

import e.o_2;

import locales.LocaleSet;

public abstract class AppDelegate extends o_2 {
    public static final Iterable<java.lang.ref.WeakReference<o_2>> activeDelegates = g;
    public static LocaleSet requestedLocales;
    public static boolean localesSynced;
}
