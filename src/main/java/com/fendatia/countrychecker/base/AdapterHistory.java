/*
 * Displays scan history records in a list, one DataHistory per row, showing the scanned code, the
 * country name when the record has an ident, a flag image read from the app's assets, and the
 * product title when one is set. getView inflates item_history only when no recycled view is
 * supplied, applies App-derived sizes and fonts, and keeps the child views in a ViewHolder stored
 * as the row tag, so later calls only rebind data. The backing ArrayList is held by reference and
 * shared with whoever passed it in. UpdateData and delete change it and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.fendatia.countrychecker.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AdapterHistory extends BaseAdapter {
    public ArrayList<DataHistory> data;
    public Activity context;
    public LayoutInflater inflater;

    /**
     * Sizes are computed once per adapter instance from App.koefHeight and App.koefWidth with
     * fixed factors, and getView applies them as raw pixel values.
     */
    final int koef_padding = App.koefHeight(0.01);
    final int width_img_logo = App.koefWidth(0.21);
    final int text_size_kode = App.koefHeight(0.029);
    final int text_size_title = App.koefHeight(0.022);


    /**
     * Caches the child views of one inflated row, so rebinding a recycled row needs no further
     * findViewById lookups. It is stored as the row's tag.
     */
    public class ViewHolder {
        final TextView tv_kode;
        final LinearLayout ll_item;
        final TextView tv_title;
        final ImageView img_flag;

        public ViewHolder(LinearLayout ll_item, TextView tv_kode, TextView tv_title, ImageView img_flag) {
            this.tv_kode = tv_kode;
            this.ll_item = ll_item;
            this.tv_title = tv_title;
            this.img_flag = img_flag;
        }
    }

    public AdapterHistory(Activity context, ArrayList<DataHistory> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<DataHistory> getArrayMyData() {
        return data;
    }

    /**
     * Replaces the list reference without copying it, so later changes the caller makes to the
     * same list appear at the next redraw.
     */
    public void UpdateData(ArrayList<DataHistory> data) {
        this.data = data;
        this.notifyDataSetChanged();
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
        // Uses the record's own ID rather than its position; a null entry yields 0.
        DataHistory baseNote = data.get(position);
        return baseNote != null ? baseNote.getID() : 0;
    }


    /**
     * Reads only the image header (inJustDecodeBounds), so no bitmap memory is allocated, and
     * returns the pixel width. Any exception, including one from a null uri, leaves the result at
     * 0.
     */
    private int getIMGSize(Uri uri) {
        int widthTmp = 0;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String url_file = uri.getPath();
            BitmapFactory.decodeFile(url_file, options);
            widthTmp = options.outWidth;
        } catch (Exception e) {

        }
        return widthTmp;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // Sizing, padding and fonts are applied only when a row is first inflated. Recycled rows
        // keep them, so only data is rebound below.
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_history, null);

            LinearLayout ll_item = (LinearLayout) vi.findViewById(R.id.ll_item);
            ll_item.setPadding(koef_padding, koef_padding, koef_padding, koef_padding);

            TextView tv_kode = (TextView) vi.findViewById(R.id.tv_kode);
            tv_kode.setPadding(koef_padding, 0, 0, 0);
            tv_kode.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_kode);

            TextView tv_title = (TextView) vi.findViewById(R.id.tv_title);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_title);

            ImageView img_flag = (ImageView) vi.findViewById(R.id.img_flag);
            img_flag.getLayoutParams().width = width_img_logo;
            // Flag height is 60% of the width, truncated to an int: a width of 210 px gives 126
            // px.
            img_flag.getLayoutParams().height = (int) (width_img_logo * 0.6);

            holder = new ViewHolder(ll_item, tv_kode, tv_title, img_flag);
            App.overrideFonts(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // The background is reset on every bind, whether the row is new or recycled.
        vi.setBackgroundResource(R.drawable.bg_greed_line1);

        DataHistory item = data.get(position);
        holder.tv_kode.setText(context.getString(R.string.code)+" " + item.getScanCode());
        // The country line is appended only for a non-empty ident, with the name resolved through
        // App.getCountryName.
        if (!item.getIdent().equals("")) {
            holder.tv_kode.append("\n"+context.getString(R.string.country)+" "+ App.getCountryName(item.getIdent()));
        }

        loadImageFromAssets(holder.img_flag, item.getIdent());


        // Both branches set visibility because a recycled row may still carry the previous item's
        // state.
        if (item.getProductTitle().equals("")) {
            holder.tv_title.setVisibility(View.GONE);
        } else {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(item.getProductTitle());
        }
        return vi;
    }


    public void setSelected(int position) {
        int len = data.size();

        for (int i = len - 1; i >= 0; i--) {
        }
        this.notifyDataSetChanged();
    }

    private void loadImageFromAssets(ImageView imageView, String ident) {
        try {
            // With ident "fr" the asset path is "flags/fr.png". Any IOException while opening it
            // falls back to the default drawable.
            InputStream ims = context.getAssets().open("flags/" + ident + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            // On failure only the image is replaced; the view's visibility is left as it was.
            imageView.setImageResource(R.drawable.def_bar_code);
            e.printStackTrace();
        }
    }

    /**
     * Removes by index and shifts later items down by one. An index outside 0..size-1 makes
     * ArrayList throw IndexOutOfBoundsException.
     */
    public void delete(int position) {
        data.remove(position);
        this.notifyDataSetChanged();
    }



}
