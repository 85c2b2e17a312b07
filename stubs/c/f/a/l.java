// Stand-in for the maker's promoted-apps client (not the real library). It asks the stand-in server
// (stubs/server) through Retrofit and Gson, at the base URL of the system property
// "promo.server.url", by default http://127.0.0.1:8080/, read at each request.
package c.f.a;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class l {
    public static final String BASE_URL_PROPERTY = "promo.server.url";

    interface Api {
        @GET("apps.json")
        Call<d_2> apps();
    }

    private static final l INSTANCE = new l();

    public static l a() {
        return INSTANCE;
    }

    public Call<d_2> b() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class)
                .apps();
    }
}
