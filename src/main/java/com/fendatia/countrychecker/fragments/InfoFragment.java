/*
 * Tab that shows the HTML held in App.qrHtmlInfo in a WebView, or a placeholder text instead when
 * that string is empty.
 */
package com.fendatia.countrychecker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.R;

public class InfoFragment extends Fragment {

    WebView webInfoDetails;
    TextView tv_nothing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.tab_fragment_info, container, false);


        webInfoDetails = (WebView) rootView.findViewById(R.id.webInfoDetails);
        tv_nothing = (TextView) rootView.findViewById(R.id.tv_nothing);
        loadWebInfoDetails(App.qrHtmlInfo);


        return rootView;
    }


    /**
     * Can be called again after creation to swap the content, but only once onCreateView has set
     * both views. data must not be null, because equals is called on it.
     */
    public void loadWebInfoDetails(String data) {
        if (data.equals("")) {
            webInfoDetails.setVisibility(View.GONE);
            tv_nothing.setVisibility(View.VISIBLE);
        } else {
            // Loaded with a null base URL, so relative links in the HTML have nothing to resolve
            // against.
            webInfoDetails.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            webInfoDetails.setVisibility(View.VISIBLE);
            tv_nothing.setVisibility(View.GONE);
        }
    }
}
