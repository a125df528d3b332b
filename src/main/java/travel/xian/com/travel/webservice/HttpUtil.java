/*
 * Runs GET and JSON POST requests synchronously on the calling thread through one shared
 * OkHttpClient. Any exception becomes a null result, and the callback is then called exactly once
 * on the same thread. The path is either appended to server_url or used as is when it is already a
 * full address.
 */
package travel.xian.com.travel.webservice;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import travel.xian.com.travel.R;

/**
 * 网络请求：在调用者的线程池线程里同步执行，结果（失败时为 null）交给回调
 */
public class HttpUtil {
    /**
     * One client for all requests, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface HttpUtilInterface {
        void onResponse(String result);
    }

    /**
     * GET，url 为接口路径（放在 server_url 之后）或完整地址
     */
    public static void getDatasync(Context context, String url, HttpUtilInterface callback) {
        String result = null;
        try {
            result = execute(new Request.Builder().url(address(context, url)).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on success and on failure alike. On failure the result is null.
        callback.onResponse(result);
    }

    /**
     * POST，请求体为 JSON
     */
    public static void postDataWithParame(Context context, String method, String json, HttpUtilInterface callback) {
        String result = null;
        try {
            RequestBody body = RequestBody.create(JSON, json);
            result = execute(new Request.Builder().url(address(context, method)).post(body).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResponse(result);
    }

    private static String address(Context context, String path) {
        // "Member/Register" becomes server_url + "/Member/Register", while any path beginning with
        // "http" is used unchanged.
        if (path.startsWith("http")) {
            return path;
        }
        return context.getString(R.string.server_url) + "/" + path;
    }

    private static String execute(Request request) throws Exception {
        // The response is closed by try-with-resources. The body text is returned whatever the
        // HTTP status, so error bodies also reach the callback.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
