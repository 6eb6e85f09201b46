/*
 * startTask launches TaskGetRelateBlock, which runs loadRelated on a background thread.
 * loadRelated builds a JSON request, posts it through getUrl2 and parses the reply into DataRecent
 * items. onPostExecute then hands the items to the adapter created in onCreateView and toggles the
 * progress bar and the empty text. The recentAlreadyLoaded flag, set when the task starts, turns
 * later startTask calls into no-ops.
 */
package com.fendatia.countrychecker.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendatia.countrychecker.ApiWork;
import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.R;
import com.fendatia.countrychecker.base.AdapterRecent;
import com.fendatia.countrychecker.base.DataRecent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab that fetches related offers for a product title from the remote API once and lists them.
 * Tapping an item opens its link.
 */
public class RelatedFragment extends Fragment {

    View rootView;
    TextView tv_nothing;
    ProgressBar progressBarRecent;
    AdapterRecent adapterRecent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_fragment_related, container, false);
        tv_nothing = (TextView) rootView.findViewById(R.id.tv_nothing);
        progressBarRecent = (ProgressBar) rootView.findViewById(R.id.progressBarRecent);

        ListView lv_related = (ListView) rootView.findViewById(R.id.lv_recent);

        adapterRecent = new AdapterRecent(getActivity());
        lv_related.setAdapter(adapterRecent);

        lv_related.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    App.sendTrackerInfo("click", "item", "recent");
                    DataRecent dataRecent = (DataRecent) parent.getAdapter().getItem(position);

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataRecent.link)));
                }catch (Exception e){}
            }
        });

        return rootView;
    }

    /**
     * Set in onPreExecute and never cleared, so a later startTask on this instance does not retry
     * a failed fetch.
     */
    Boolean recentAlreadyLoaded = false;
    /**
     * Must be called after onCreateView, because onPreExecute touches the progress bar and the
     * empty text on the UI thread.
     */
    public void startTask(String title){
        if(recentAlreadyLoaded) return;

        new TaskGetRelateBlock().execute(title);
    }

    /**
     * Sends body to the endpoint named by method and returns the whole reply as one string, with
     * its lines joined without separators. Any network or HTTP failure surfaces as an IOException.
     */
    private static String getUrl2(String method, String type, String body) throws IOException
    {
        // When the countrychecker.api system property is set, it replaces the default host; the
        // path after it is fixed.
        final String BASE_URL =  System.getProperty("countrychecker.api", "https://api.example") + "/app/discount/api/v2/";

        URL url = new URL(BASE_URL + method);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try
        {
            // The connect step and each read may each wait up to 30 seconds.
            conn.setReadTimeout(30000/* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod(type);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Fixed-length mode needs the declared length to match the bytes written, so both come
            // from body.getBytes() in the same charset.
            conn.setFixedLengthStreamingMode(body.getBytes().length);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            //open
            conn.connect();

            //setup send
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(body.getBytes());
            //clean up
            os.flush();

            //read the response
            InputStream in = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();

            String line = null;
            while ((line = rd.readLine()) != null){
                sb.append(line);
            }

            return sb.toString();
        }
        finally
        {
            // Runs on success and on failure alike, releasing the connection.
            conn.disconnect();
        }
    }


    /**
     * Asks the related API for offers matching query and adds them to listRecents. Serves this
     * tab and the scan popup; any failure of the request or the parse is thrown.
     */
    public static void loadRelated(String query, ArrayList<DataRecent> listRecents) throws Exception {
        // The country is fetched through ApiWork.getPing only while App.MyCountry is empty, and is
        // then kept there. If the ping fails, the error is only logged and the request goes out
        // with the unchanged value.
        if(App.MyCountry.isEmpty()) {
            try {
                App.MyCountry = ApiWork.getPing();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONObject body = new JSONObject();
        body.put("count", 20);
        body.put("query", query);
        body.put("country", App.MyCountry);
        body.put("language", Locale.getDefault().getLanguage());

        // The string form of the JSONObject becomes the request body.
        String response = getUrl2( "related", "POST", body + "");


        // The reply must be a top-level JSON array, otherwise this throws. Each element needs
        // every key read below, including name, logo and currency inside shopInfo. One missing key
        // throws from getString and aborts the load, while items already added stay in
        // listRecents.
        JSONArray jsonArray = new JSONArray(response);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonBlock = jsonArray.getJSONObject(i);

            String title = jsonBlock.getString("title");
            String formatedPrice = jsonBlock.getString("formatedPrice");

            String picture = jsonBlock.getString("picture");
            String link = jsonBlock.getString("link");
            String old_price = jsonBlock.getString("old_price");
            String formatedOldPrice = jsonBlock.getString("formatedOldPrice");
            String name = jsonBlock.getJSONObject("shopInfo").getString("name");
            String logo = jsonBlock.getJSONObject("shopInfo").getString("logo");
            String currency = jsonBlock.getJSONObject("shopInfo").getString("currency");

            listRecents.add(new DataRecent(title, formatedPrice, picture, link,old_price ,name, logo, currency, formatedOldPrice ));

        }
    }

    /**
     * Any exception from loadRelated gives ERROR_SERVER, which only hides the progress bar; ALL_OK
     * passes the items to the adapter.
     */
    private class TaskGetRelateBlock extends AsyncTask<String, Void, Integer> {

        final int ERROR_SERVER = 10;
        final int ALL_OK = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recentAlreadyLoaded = true;
            progressBarRecent.setVisibility(View.VISIBLE);
            tv_nothing.setVisibility(View.GONE);
        }


        /**
         * Written on the background thread and read in onPostExecute; AsyncTask orders these two
         * steps, so the UI thread sees the filled list.
         */
        ArrayList<DataRecent>listRecents;
        @Override
        protected Integer doInBackground(String... params) {
            listRecents = new ArrayList<>();

            try {
                loadRelated(params[0], listRecents);
            } catch (Exception e) {
                e.printStackTrace();
                return ERROR_SERVER;
            }

            return ALL_OK;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {

            progressBarRecent.setVisibility(View.GONE);

            // On ERROR_SERVER the empty text stays hidden, as onPreExecute left it, so a failure
            // shows an empty list with no message.
            if(resultCode == ALL_OK) {
                adapterRecent.updateData(listRecents);

                // The count is taken from the adapter after updateData, so the empty text follows
                // what the adapter now holds.
                if(adapterRecent.getCount() == 0){
                    tv_nothing.setVisibility(View.VISIBLE);
                }else{
                    tv_nothing.setVisibility(View.GONE);
                }
            }

        }
    }

}
