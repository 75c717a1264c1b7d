/*
 * Static helpers: one builds a Retrofit client for the FCM base URL with Gson conversion, the
 * other reports whether the device has a connected active network.
 */
package play.team.khelaghor.khelotour.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import play.team.khelaghor.khelotour.Remote.ApiService;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Common {

    public static String fcmBaseUrl = "https://fcm.googleapis.com/";

    /**
     * Builds a new Retrofit instance on every call. The base URL ends in a slash so relative paths
     * such as fcm/send in ApiService resolve under it.
     */
    public static ApiService getFCMClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(fcmBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    public static boolean isConnectedToINternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }
}
