// Stand-in for the analytics SDK's push module: there is no push service here, so init is only
// logged and there is no token.
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public class YandexMetricaPush {

    public static void init(Context context) {
        Log.i("YandexMetricaPush", "initialised without a push service");
    }

    public static String getToken() {
        return null;
    }
}
