/*
 * Stand-in for the AppMetrica analytics SDK (the served SDK rejects the app's placeholder key).
 * Activation and tracking do nothing.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
