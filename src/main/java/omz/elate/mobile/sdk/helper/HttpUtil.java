/*
 * Two blocking HttpURLConnection helpers. sendPost writes the body as UTF-8 and returns true only
 * for HTTP 200. Any other code, which is logged, or an IOException returns false. sendGet appends
 * params to the path as given and returns the response body with line breaks removed. On failure
 * it returns an empty string, or whatever was read before the failure.
 */
package omz.elate.mobile.sdk.helper;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{

    private static final String TAG = HttpUtil.class.getSimpleName();

    public static boolean sendPost(String path, String body)
    {
        Log.d(TAG, String.format("sendPost:\tpath: %s ", path));
        Log.d(TAG, String.format("sendPost:\tparams: %s ", body));
        try
        {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.getOutputStream().write(body.getBytes("UTF-8"));
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.d(TAG, "responseCode: " + con.getResponseCode());
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static String sendGet(String path, String params)
    {
        Log.d(TAG, String.format("sendGet:\tpath: %s ", path));
        Log.d(TAG, String.format("sendGet:\tparams: %s ", params));
        StringBuffer response = new StringBuffer();
        try
        {
            path = path + params;
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine = "";
            while ((inputLine = in.readLine()) != null)
            {
                // readLine strips line terminators, so multi-line bodies are joined without
                // separators.
                response.append(inputLine);
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return response.toString();
    }

}
