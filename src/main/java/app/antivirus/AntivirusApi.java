package app.antivirus;

import com.bs.antivirus.model.bean.antivirus.LocalHostResponse;
import com.bs.antivirus.model.bean.antivirus.PostFileResponse;
import com.bs.antivirus.model.bean.antivirus.VirusResponse;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The cloud file-reputation service (cloud/) and the local lookup service (local/), at the base
 * address that the string api_base_url gives.
 */
public interface AntivirusApi {

    /**
     * The cloud's report on a hash: response_code 1 known (with its positives), 3 analysis
     * pending, 0 unknown.
     */
    @GET("cloud/report")
    Flowable<List<VirusResponse>> antiApk(@Query("apikey") String key, @Query("resource") String md5);

    /**
     * Sends a file to the cloud for analysis; the answer carries the file's md5.
     */
    @Multipart
    @POST("cloud/upload")
    Flowable<PostFileResponse> antiFile(@Query("apikey") String key, @Part MultipartBody.Part file);

    /**
     * The verdict that the local service holds for a hash, as VirusResponse JSON text.
     */
    @GET("local/query")
    Flowable<LocalHostResponse> antiApkFormLocal(@Query("key") String key, @Query("md5") String md5);

    /**
     * Stores a verdict, as VirusResponse JSON text, in the local service.
     */
    @FormUrlEncoded
    @POST("local/upload")
    Flowable<ResponseBody> uploadLocal(@Field("key") String key, @Field("md5") String md5, @Field("source") String source, @Field("result") String json);
}
