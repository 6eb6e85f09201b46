/*
 * Feeds a list of historyStruct entries to a list view. getView inflates a row layout only when no
 * recycled view is passed in and caches its child views in a ViewHolder stored as the view's tag.
 * It then fills the row with the entry's text, an alternating background, detail-section
 * visibility and button tags. The list is kept by reference, not copied, so later changes to it
 * affect what getCount and getView return.
 */
package com.fendatia.countrychecker.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatia.countrychecker.R;

import java.util.ArrayList;

public class historyAdapter_old extends BaseAdapter {
	
	public ArrayList<historyStruct> data;	
	public Activity context;
	
    public LayoutInflater inflater = null; 
    
    public historyAdapter_old(Activity context,  ArrayList<historyStruct> data) {
        this.context = context;
        this.data = data;
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }    

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids do not stay with their entries when the list
		// changes.
		return pos;
	}
	

    /**
     * Cached child views of one inflated row, so findViewById runs only when a new row is created.
     */
    public class ViewHolder {
        TextView tv_code;
        TextView tv_amazon;
        TextView tv_country;
        TextView tv_title;
        
        Button btn_go;
        Button btn_go_ebay;
        
        LinearLayout ll_amazon_det;
        LinearLayout ll_ebay_det;
    }    
    
	@Override
	public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder;        
        
        if(vi == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the list does not supply layout parameters for the
                // row's root.
                vi = inflater.inflate(R.layout.list_row_history, null);
                holder.tv_code = (TextView)vi.findViewById(R.id.tv_code);
                holder.tv_amazon = (TextView)vi.findViewById(R.id.tv_amazon);
                holder.ll_amazon_det = (LinearLayout)vi.findViewById(R.id.ll_amazon_det);
                holder.ll_ebay_det = (LinearLayout)vi.findViewById(R.id.ll_ebay_det);
                holder.btn_go = (Button)vi.findViewById(R.id.btn_go);
                holder.btn_go_ebay = (Button)vi.findViewById(R.id.btn_go_ebay);
                vi.setTag(holder);
        } else {         
        	
        	holder = (ViewHolder)vi.getTag();
        }
                
        // Both branches set a color because a recycled row keeps the color from its previous
        // position; even rows get translucent black and odd rows are transparent.
        if ((position % 2) == 0) {
        	vi.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
        	vi.setBackgroundColor(Color.parseColor("#00000000"));
        }
        
        // Each detail section shows only when its link is non-empty; both branches are set for the
        // same recycling reason.
        if (data.get(position).amazon_link.equals("")) {
        	holder.ll_amazon_det.setVisibility(View.GONE);        	
        } else {
        	holder.ll_amazon_det.setVisibility(View.VISIBLE);
        }
        
        if (data.get(position).ebay_link.equals("")) {
        	holder.ll_ebay_det.setVisibility(View.GONE);        	
        } else {
        	holder.ll_ebay_det.setVisibility(View.VISIBLE);
        }        
        
        String str_code;
        
        // The string resource has its #code# and #counrty# markers replaced by the scan code and
        // country, and a non-empty title goes on its own line above that text.
        if (data.get(position).amazon_title.equals("")) {
        	str_code = context.getString(R.string.dialog_text_short).replace("#code#", data.get(position).scan_code).replace("#counrty#", data.get(position).scan_country);
        } else {
            str_code = data.get(position).amazon_title + "\n" + 
            		context.getString(R.string.dialog_text_short).replace("#code#", data.get(position).scan_code).replace("#counrty#", data.get(position).scan_country);
        }
        
        holder.tv_code.setText(str_code);
        // The label and price are joined with a space even when the price is empty.
        holder.tv_amazon.setText(context.getString(R.string.amazon_price) + " " + data.get(position).amazon_price);
            
        // btn_go carries the row's amazon_link as its tag, btn_go_ebay its ebay_link.
        holder.btn_go.setTag(data.get(position).amazon_link);
        holder.btn_go_ebay.setTag(data.get(position).ebay_link);
        
		return vi;
	}
	
}
