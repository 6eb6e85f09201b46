package com.fendatia.countrychecker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiWork {


    /**
     * Sends body as the request body to path under the v1 API base and returns the
     * response with line breaks dropped, since lines are appended without separators. Connection
     * and read failures propagate; disconnect runs either way. The system property
     * countrychecker.backend replaces the backend's address (scheme and host).
     */
    public static String getUrl2 (String method, String body, String path) throws Exception{
        URL mUrl = new URL(System.getProperty("countrychecker.backend", "https://backend.example") + "/app/cc/api/v1/" + path);
        HttpURLConnection urlConnection  = (HttpURLConnection) mUrl.openConnection();
        try {
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The declared length must equal the bytes written below; both come from
            // body.getBytes(), so change them together.
            urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
            //make some HTTP header nicety
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            //open
            urlConnection.connect();

            //setup send
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(body.getBytes());
            //clean up
            os.flush();

            // HttpURLConnection throws IOException here for 4xx/5xx status codes, so error bodies
            // are never returned.
            InputStream is = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = br.readLine()) != null) {
                response.append(line);
            }

            return response.toString();

        }
        finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Returns the ping body joined without line breaks; each timeout is 30 s.
     */
    public static String getPing() throws IOException {
        URL url = new URL(System.getProperty("countrychecker.backend", "https://backend.example") + "/app/discount/ping2.php");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(30000);
        urlConnection.setConnectTimeout(30000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        try {
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        }
        finally {
            urlConnection.disconnect();
        }
    }

}
