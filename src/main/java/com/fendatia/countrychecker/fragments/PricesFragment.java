/*
 * Tab that lists merchant offers through AdapterMerchants. The rows are supplied later by setList,
 * and tapping a row logs a tracker event and opens that merchant's url in a viewing activity. An
 * empty list shows a "nothing" text instead.
 */
package com.fendatia.countrychecker.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.R;
import com.fendatia.countrychecker.base.AdapterMerchants;
import com.fendatia.countrychecker.base.DataMerchant;

import java.util.ArrayList;

public class PricesFragment extends Fragment {

    ListView lv_akcii;
    TextView tv_nothing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_fragment_prices, container, false);


        tv_nothing = (TextView) rootView.findViewById(R.id.tv_nothing2);

        lv_akcii = (ListView) rootView.findViewById(R.id.lv_akcii);
        lv_akcii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure, such as no app able to open the URL or a bad item, is swallowed,
                // and the tap then does nothing.
                try{
                    App.sendTrackerInfo("click", "item", "merchant");
                    DataMerchant dataMerchant = (DataMerchant) parent.getAdapter().getItem(position);

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataMerchant.url)));
                }catch (Exception e){}
            }
        });

        return rootView;
    }


    /**
     * Needs onCreateView to have run, since it uses both views. Each call builds a new adapter, so
     * the previous rows are replaced rather than added to.
     */
    public void setList(ArrayList<DataMerchant> alData){
        AdapterMerchants adapter = new AdapterMerchants(getActivity(), alData);
        lv_akcii.setAdapter(adapter);


        // The "nothing" text is shown only for an empty list; a null alData throws
        // NullPointerException here.
        if(alData.size() > 0){
            tv_nothing.setVisibility(View.GONE);
        }else{
            tv_nothing.setVisibility(View.VISIBLE);
        }
    }
}
