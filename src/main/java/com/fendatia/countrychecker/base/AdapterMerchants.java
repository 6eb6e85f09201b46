/*
 * Shows a list of merchant offers, one DataMerchant per row, with a description, a price, an
 * optional shop name, a sale badge and a remote shop logo. The constructor builds one Universal
 * Image Loader option set that every row shares. It shows the no_photo drawable while loading, for
 * an empty URI and on failure, and caches results in memory and on disk. getView inflates
 * item_merchant only when no recycled view is supplied, sizes it from App-derived pixel values,
 * and keeps the children in a ViewHolder tag for later rebinding. updateArrayList swaps in a new
 * list and triggers a redraw.
 */
package com.fendatia.countrychecker.base;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterMerchants extends BaseAdapter {
    public ArrayList<DataMerchant> data;
    public Activity context;
    public LayoutInflater inflater;
    DisplayImageOptions options;

    /**
     * Pixel sizes are derived once per adapter from App.koefHeight and App.koefWidth. The price
     * and the sale badge share text_size_price.
     */
    final int koef_padding = App.koefHeight(0.009);
    final int width_img_logo = App.koefWidth(0.12);
    final int width_img_marker = App.koefWidth(0.02);
    final int text_size_shop = App.koefHeight(0.020);
    final int text_size_price = App.koefHeight(0.030);
    final int text_size_desk = App.koefHeight(0.025);


    /**
     * Holds the child views of one row. getView fills the fields right after inflation and stores
     * the holder as the row tag.
     */
    public class ViewHolder {
        LinearLayout ll_item;
        LinearLayout ll_price;
        LinearLayout ll_text;
        TextView tv_shop;
        TextView tv_desk;
        TextView tv_price;
        TextView tv_sale;
        ImageView img_logo;
        ImageView img_marker;
    }

    public AdapterMerchants(Activity context, ArrayList<DataMerchant> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_photo) // resource or drawable
                .showImageForEmptyUri(R.drawable.no_photo) // resource or drawable
                .showImageOnFail(R.drawable.no_photo) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    /**
     * Keeps the given list by reference, not as a copy, and then redraws.
     */
    public void updateArrayList(ArrayList<DataMerchant> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // All sizing and font setup happens only on first inflation; recycled rows keep it and are
        // only rebound below.
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_merchant, null);

            holder.ll_item = (LinearLayout) vi.findViewById(R.id.ll_item);
            holder.ll_item.setPadding(koef_padding,koef_padding,koef_padding,koef_padding);

            holder.ll_price = (LinearLayout) vi.findViewById(R.id.ll_price);
            holder.ll_price.setPadding(koef_padding,koef_padding,koef_padding,koef_padding);

            holder.ll_text = (LinearLayout) vi.findViewById(R.id.ll_text);
            holder.ll_text.setPadding(koef_padding,0,0,0);

            holder.tv_shop = (TextView) vi.findViewById(R.id.tv_shop);
            holder.tv_shop.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_shop);
            holder.tv_desk = (TextView) vi.findViewById(R.id.tv_desk);
            holder.tv_desk.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_desk);
            holder.tv_price = (TextView) vi.findViewById(R.id.tv_price);
            holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_price);
            holder.tv_sale = (TextView) vi.findViewById(R.id.tv_sale);
            holder.tv_sale.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_price);

            // The sale badge gets half the vertical padding, using integer division. With
            // koef_padding 15 it has 15 px left and right and 7 px top and bottom.
            holder.tv_sale.setPadding(koef_padding, koef_padding/2, koef_padding, koef_padding/2);

            holder.img_logo = (ImageView) vi.findViewById(R.id.img_logo);
            holder.img_logo.getLayoutParams().width = width_img_logo;

            holder.img_marker = (ImageView) vi.findViewById(R.id.img_marker);
            holder.img_marker.getLayoutParams().width = width_img_marker;

            App.overrideFonts(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.tv_desk.setText(data.get(position).title);
        holder.tv_price.setText(data.get(position).price);

        // An empty merchant name hides the shop label with GONE. Both branches set visibility
        // because a recycled row may hold the previous item's state.
        if (data.get(position).merchant.isEmpty()) {
            holder.tv_shop.setVisibility(View.GONE);
        } else {
            holder.tv_shop.setVisibility(View.VISIBLE);
            holder.tv_shop.setText(data.get(position).merchant);
        }

        // The sale badge shows only when sales equals exactly 1; any other value hides it.
        if (data.get(position).sales == 1) {
            holder.tv_sale.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sale.setVisibility(View.GONE);
        }

        // An empty logo, or one ending in "noimg.png", is hidden with INVISIBLE, which still
        // reserves its space in the layout. Otherwise the image loads asynchronously with the
        // shared options.
        if (data.get(position).logo.isEmpty() || data.get(position).logo.endsWith("noimg.png")) {
            holder.img_logo.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(data.get(position).logo, holder.img_logo, options);
            holder.img_logo.setVisibility(View.VISIBLE);
        }

        return vi;
    }

}
