// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (the ad-tracking library is not available here).
// The ad service is not rebuilt: the stand-in keeps what it is sent, for tests to read
// (getTrackedEvents; reset clears).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

    /** One event as it was sent, with the currency code set at that time. */
    public static final class TrackedEvent {
        public final String eventName;
        public final String eventValue;
        public final String currencyCode;

        TrackedEvent(String eventName, String eventValue, String currencyCode) {
            this.eventName = eventName;
            this.eventValue = eventValue;
            this.currencyCode = currencyCode;
        }

        @Override
        public String toString() {
            return eventName + "=" + eventValue + " (" + currencyCode + ")";
        }
    }

    private static String currencyCode;
    private static final List<TrackedEvent> events = new ArrayList<TrackedEvent>();

    private AppsFlyerLib() {
    }

    public static synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        events.add(new TrackedEvent(eventName, eventValue, currencyCode));
    }

    // ---- for tests ----

    public static synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<TrackedEvent>(events);
    }

    public static synchronized void reset() {
        events.clear();
        currencyCode = null;
    }
}
