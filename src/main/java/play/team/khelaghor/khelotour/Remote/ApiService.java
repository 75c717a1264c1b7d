/*
 * Retrofit interface with one call: it POSTs a Sender as JSON to fcm/send, relative to the base
 * URL set in Common.getFCMClient, and returns a MyResponse.
 */
package play.team.khelaghor.khelotour.Remote;

import play.team.khelaghor.khelotour.Model.MyResponse;
import play.team.khelaghor.khelotour.Model.Sender;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<MyResponse> sendNotification(@Body Sender body);
}
