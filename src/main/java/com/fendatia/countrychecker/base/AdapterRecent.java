/*
 * Shows recent product items, one DataRecent per row, with shop name, title, current price,
 * struck-through old price, product picture and shop logo, the images loaded remotely through
 * Universal Image Loader. The adapter starts with an empty list. updateData swaps in a caller's
 * list by reference, and clearList empties whatever list is currently held; both then call
 * notifyDataSetChanged. getView inflates item_recent only when there is no recycled view, sizes it
 * from App-derived pixel values and caches the children in a ViewHolder tag. On each bind it sets
 * the text and images and shows a divider line that is hidden on the last row.
 */
package com.fendatia.countrychecker.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AdapterRecent extends BaseAdapter {
    public ArrayList<DataRecent> data;
    public Activity context;
    public LayoutInflater inflater;
    
    /**
     * Pixel values are computed once per instance from App.koefHeight and App.koefWidth. The shop
     * logo uses koef_shop_logo for both width and height, so it is square.
     */
    final int koef_padding = App.koefHeight(0.005);
    final int koef_img_logo = App.koefWidth(0.2);
    final int koef_shop_logo = App.koefHeight(0.040);
    final int koef_text_size_shop = App.koefHeight(0.019);
    final int koef_text_size_desk = App.koefHeight(0.026);

    /**
     * One option set shared by both image views. no_photo covers loading, an empty URI and
     * failure, and results are cached in memory and on disk. IN_SAMPLE_POWER_OF_2 decodes images
     * downscaled by a power of two to save memory.
     */
    final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.no_photo) // resource or drawable
            .showImageForEmptyUri(R.drawable.no_photo) // resource or drawable
            .showImageOnFail(R.drawable.no_photo) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * Child views of one row, looked up once after inflation and stored as the row tag.
     */
    public class ViewHolder {
        LinearLayout ll_item;
        TextView tv_shop;
        TextView tv_desk;
        TextView tv_price;
        TextView tv_old_price;
        ImageView img_logo;
        ImageView img_shop_logo;
        View line;
    }

    public AdapterRecent(Activity context) {
        this.context = context;
        // Starts with an empty list, so getCount returns 0 until updateData is called.
        this.data = new ArrayList<>();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float scale = displayMetrics.density;
        int px = (int) ((App.koefWidth(0.9) / scale) * 60 / 360);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (vi == null) {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.item_recent, null);

            holder.ll_item = (LinearLayout) vi.findViewById(R.id.ll_item);
            holder.ll_item.setPadding(koef_padding, koef_padding, koef_padding, koef_padding);

            holder.tv_shop = (TextView) vi.findViewById(R.id.tv_shop);
            holder.tv_shop.setTextSize(TypedValue.COMPLEX_UNIT_PX, koef_text_size_shop);

            holder.tv_desk = (TextView) vi.findViewById(R.id.tv_desk);
            holder.tv_desk.setTextSize(TypedValue.COMPLEX_UNIT_PX, koef_text_size_desk);
            holder.tv_desk.setPadding(koef_padding, 0, 0, 0);

            holder.tv_price = (TextView) vi.findViewById(R.id.tv_price);
            // Price text is 5 px larger and old price text 4 px smaller than the description: with
            // koef_text_size_desk at 30 they are 35 px and 26 px.
            holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, koef_text_size_desk + 5);

            holder.tv_old_price = (TextView) vi.findViewById(R.id.tv_old_price);
            holder.tv_old_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, koef_text_size_desk - 4);
            // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint flags the view already has.
            holder.tv_old_price.setPaintFlags(holder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_old_price.setPadding(koef_padding * 3, 0, 0, 0);

            holder.img_logo = (ImageView) vi.findViewById(R.id.img_logo);
            holder.img_logo.getLayoutParams().width = koef_img_logo;

            holder.img_shop_logo = (ImageView) vi.findViewById(R.id.img_shop_logo);
            holder.img_shop_logo.getLayoutParams().width = koef_shop_logo;
            holder.img_shop_logo.getLayoutParams().height = koef_shop_logo;

            holder.line = vi.findViewById(R.id.line);

            App.overrideFonts(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.tv_shop.setText(data.get(position).shop_name);
        holder.tv_desk.setText(data.get(position).title);

        // The price is shown only when it is non-empty and not the literal "0". Otherwise the text
        // is cleared so a recycled row does not keep the previous price.
        if (!data.get(position).price.isEmpty() && !data.get(position).price.equals("0")){
            holder.tv_price.setText(data.get(position).price);
        } else {
            holder.tv_price.setText("");
        }

        // Without a picture the image is set to transparent, clearing whatever a recycled row
        // showed before.
        if (!data.get(position).picture.equals("")) {
            ImageLoader.getInstance().displayImage(data.get(position).picture, holder.img_logo, options);
        } else {
            holder.img_logo.setImageResource(android.R.color.transparent);
        }
        // The shop logo is requested for every row; an empty shop_logo gets the no_photo image set
        // in options.
        ImageLoader.getInstance().displayImage(data.get(position).shop_logo, holder.img_shop_logo, options);

        // The check reads old_price but the displayed text is formatedOldPrice, so both fields
        // need matching values in each DataRecent.
        if (!data.get(position).old_price.isEmpty() && !data.get(position).old_price.equals("0")) {
            holder.tv_old_price.setText(data.get(position).formatedOldPrice);
        } else {
            holder.tv_old_price.setText("");
        }

        // Hides the divider on the last row: with 5 items only position 4 hides it. Both branches
        // set visibility because rows are recycled.
        if (position >= getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    /**
     * Clears the held list in place, so a list passed earlier to updateData is also emptied for
     * its owner.
     */
    public void clearList() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, not as a copy.
     */
    public void updateData(ArrayList<DataRecent> data) {
        this.data = data;
        notifyDataSetChanged();
    }

}
