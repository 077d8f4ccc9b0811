/*
 * Display strings for a route, with the warnings list reduced to a flag; that list must not be
 * null.
 */
package app.navigation2;

import locale.TextUtils2;

import java.util.List;

public final class RouteSummary{
    public final String title;
    public final String subtitle;
    public final String origin;
    public final String destination;
    public final String summary;
    public final boolean hasWarnings;
    public final String note;
    public RouteSummary(String title,String subtitle,String origin,String destination,String summary,List warnings,String note){
        this.title=title;this.subtitle=subtitle;
        this.origin=origin;this.destination=destination;this.summary=summary;
        this.hasWarnings=!warnings.isEmpty();
        this.note=note;
    }
    public static String formatDistance(String key,double value){
        // Dash for non-finite, negative or values from 1,000,000 up; one-decimal kilometres from
        // 1000; whole metres below. Example: 1234 gives 1.2 km, 999.6 gives 1000 m.
        return Double.isInfinite(value)||Double.isNaN(value)||value<0.0||value>=1E06 ? "—" : value>=1000 ? TextUtils2.format(key,"%.1f 公里",value/1000) : TextUtils2.format(key,"%s 米", Long.toString(Math.round(value)));
    }
}
