/*
 * Shows a modal that lets the user pick CSV, Excel or XML, writes the scan history from
 * App.mDBConnector.history into an export_data folder on external storage, and hands the file to a
 * share intent. The constructor builds the whole dialog and shows it. It sizes the dialog, shows
 * either the export button or a buy-pro panel depending on App.isProVersion, and wires the three
 * format icons to one shared listener that sets exportFormat. The export button reads exportFormat
 * to choose between saveFileTXT and exportToExcel, and a null file from either ends the flow with
 * a toast. The buy button only dismisses the dialog and reports through CallBackBuyPro.
 */
package com.fendatia.countrychecker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class DialogExport {

    /**
     * Implemented by the host to react when the user taps buy in the non-pro panel; this dialog
     * passes true.
     */
    public interface CallBackBuyPro{
        public void onBuyPro(boolean value);
    }

    CallBackBuyPro callBack;
    Activity Cntx;
    Dialog dialog;

    /**
     * Everything happens here, including dialog.show(), so constructing the object is what
     * displays the dialog. The context must be an Activity because the share intent is started
     * with startActivityForResult on it.
     */
    public DialogExport(Activity context, CallBackBuyPro parCallback) {
        callBack = parCallback;

        Cntx = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_export);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and taps outside the dialog close it without exporting.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // One padding unit from App.koefHeight, reused on all four sides of the root and below the
        // image row.
        int space = App.koefHeight(0.02);
        LinearLayout ll_dialogRoot = (LinearLayout) dialog.findViewById(R.id.ll_dialogRoot);
        ll_dialogRoot.getLayoutParams().width = App.koefWidth(0.8);
        ll_dialogRoot.setPadding(space, space, space, space);
        dialog.findViewById(R.id.ll_img_container).setPadding(0, 0, 0, space);

        // Chosen once at construction, so a change to App.isProVersion while the dialog is open
        // only shows up in a newly built DialogExport.
        if(App.isProVersion){
            dialog.findViewById(R.id.btn_export_now).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ll_need_pro).setVisibility(View.GONE);

        }else{
            dialog.findViewById(R.id.btn_export_now).setVisibility(View.GONE);
            dialog.findViewById(R.id.ll_need_pro).setVisibility(View.VISIBLE);
        }


        // The title and need-pro texts are sized after the tree-wide font override, so these two
        // end up at the larger 0.03 size.
        App.overrideFonts(ll_dialogRoot, App.koefHeight(0.022));
        ((TextView) dialog.findViewById(R.id.tv_need_pro)).setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.03));
        ((TextView) dialog.findViewById(R.id.tv_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.03));



        dialog.findViewById(R.id.btn_export_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every format writes under the external storage root, so nothing is attempted
                // unless that storage is mounted.
                if (!isExternalStorageAvailable()) {
                    App.makeToast("External Storage Not Available");
                    return;
                }

                File exportedFile = null;

                // The codes match the format listener: 0 is CSV, 1 is Excel and 2 is XML.
                switch (exportFormat) {
                    case 0:
                        String csv = App.mDBConnector.history.getExportCSV();
                        exportedFile = saveFileTXT(csv, "Data.csv");
                        break;

                    case 1:
                        // exportToExcel closes this cursor itself on every path.
                        Cursor cursor = App.mDBConnector.history.getAllCursor();
                        exportedFile = exportToExcel(cursor, "Data.xls");
                        break;

                    case 2:
                        // The history fragment is wrapped in an XML declaration and an items root
                        // element before it is saved.
                        String xml = "<?xml version=\"1.1\" encoding=\"UTF-8\" ?>\n<items>\n";
                        xml += App.mDBConnector.history.getExportXML();
                        xml += "</items>\n";
                        exportedFile = saveFileTXT(xml, "Data.xml");
                        break;

                    default:
                }

                // An unmatched format code or a caught write error leaves this null.
                if (exportedFile == null) {
                    App.makeToast("Some Error");
                    return;
                }

                // FileProvider needs a provider declared for this authority whose paths cover
                // export_data; otherwise getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(Cntx, "com.fendatia.countrychecker.provider", exportedFile);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, Cntx.getString(R.string.export_history));
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("text/html");

                // The result comes back to the host Activity's onActivityResult, not to this
                // class.
                Cntx.startActivityForResult(emailIntent, 5009);


            }
        });

        // Resets all three icons to the white image on a transparent background. It then marks the
        // tapped icon with the black image and the selected background, and records that icon's
        // format code.
        View.OnClickListener listenerSelectedFormat = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int space = App.koefHeight(0.02);
                ImageView imgView = (ImageView) dialog.findViewById(R.id.img_xls);
                imgView.setImageResource(R.drawable.export_white_xls);
                imgView.setPadding(space, space, space, space);
                imgView.setBackgroundResource(android.R.color.transparent);

                imgView = (ImageView) dialog.findViewById(R.id.img_csv);
                imgView.setImageResource(R.drawable.export_white_csv);
                imgView.setPadding(space, space, space, space);
                imgView.setBackgroundResource(android.R.color.transparent);

                imgView = (ImageView) dialog.findViewById(R.id.img_xml);
                imgView.setImageResource(R.drawable.export_white_xml);
                imgView.setPadding(space, space, space, space);
                imgView.setBackgroundResource(android.R.color.transparent);

                // Only the three format icons get this listener, so the tapped view is always one
                // of them.
                imgView = (ImageView) v;
                imgView.setBackgroundResource(R.drawable.bg_selected_format);

                switch (v.getId()) {
                    case R.id.img_xls:
                        imgView.setImageResource(R.drawable.export_black_xls);
                        exportFormat = 1;
                        break;
                    case R.id.img_csv:
                        imgView.setImageResource(R.drawable.export_black_csv);
                        exportFormat = 0;
                        break;
                    case R.id.img_xml:
                        imgView.setImageResource(R.drawable.export_black_xml);
                        exportFormat = 2;
                        break;
                }

                // Setting a background resource can replace a view's padding with the drawable's
                // own padding, so the padding is applied again afterwards.
                imgView.setPadding(space, space, space, space);
            }
        };
        dialog.findViewById(R.id.img_csv).setOnClickListener(listenerSelectedFormat);
        dialog.findViewById(R.id.img_xls).setOnClickListener(listenerSelectedFormat);
        dialog.findViewById(R.id.img_xml).setOnClickListener(listenerSelectedFormat);

        // Selects CSV at startup so the highlighted icon and exportFormat agree before the user
        // picks anything.
        dialog.findViewById(R.id.img_csv).performClick();

        dialog.show();

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A null callback is allowed; the dialog still closes.
                if(callBack != null) callBack.onBuyPro(true);
            }
        });
    }



    /**
     * Read by the export button and written only by the format listener. The initialiser runs
     * before the constructor body, so the value is already 0 (CSV) before the startup
     * performClick.
     */
    int exportFormat = 0;


    /**
     * Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes to export_data under the external storage root, overwriting any earlier export with
     * the same name. println adds a trailing line separator. On IOException a toast shows the
     * error and null is returned.
     */
    private File saveFileTXT(String data, String fileName) {
        File re = null;

        try{
            File path = Environment.getExternalStorageDirectory();
            File dir = new File(path.getAbsolutePath() + "/export_data");

            // mkdirs returns false when the folder already exists, so its result is ignored. A
            // folder that could not be made shows up as the IOException from FileOutputStream.
            dir.mkdirs();
            re = new File(dir, fileName);
            FileOutputStream f = new FileOutputStream(re);
            PrintWriter pw = new PrintWriter(f);
            pw.println(data);
            pw.flush();
            pw.close();
            f.close();
        }catch(java.io.IOException e){
            e.printStackTrace();
            App.makeToast(e.toString());
            return null;
        }

        return re;
    }

    /**
     * Variant that writes into an export folder under Downloads. Errors are only logged, and null
     * is returned.
     */
    protected File saveFileTXT_old(String data, String fileName) {
        String exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "export";
        File dir = new File(exportDir);
        dir.mkdirs();
        File file = new File(exportDir + File.separator + fileName);
        try {
            FileOutputStream f = new FileOutputStream(file);
            // Written as raw bytes in the platform default charset, without the trailing line
            // separator that saveFileTXT adds.
            f.write(data.getBytes());
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Variant that deletes any existing file before writing to export_data. Errors are only
     * logged, and null is returned.
     */
    protected File saveFileTXT_Old(String data, String fileName) {

        String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/export_data";
        File dir = new File(exportDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Any earlier export is removed and created again empty before the bytes are written.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(data.getBytes());
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Writes the cursor's rows into a single-sheet workbook. Row 0 holds four headers, and each
     * data row has five cells, the fifth being a link. The cursor is closed here, so callers must
     * not reuse it. Any write error gives null.
     */
    private File exportToExcel(Cursor cursor, String fileName) {

        // This is the same folder saveFileTXT uses, so all three formats end up side by side.
        String exportDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/export_data";

        File file = new File(exportDir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        File saveFile = new File(file, fileName);
        WorkbookSettings ws = new WorkbookSettings();

        try {

            WritableWorkbook workbook;
            workbook = Workbook.createWorkbook(saveFile, ws);
            // The workbook has one sheet, at index 0, named with the export_history string.
            WritableSheet sheet = workbook.createSheet(Cntx.getString(R.string.export_history), 0);

            try {

                String code = Cntx.getString(R.string.dialog_code), type =Cntx.getString(R.string.dialog_type), country = Cntx.getString(R.string.dialog_country), title = Cntx.getString(R.string.title);

                sheet.addCell(new Label(0, 0, code));
                sheet.addCell(new Label(1, 0, type));
                sheet.addCell(new Label(2, 0, country));
                sheet.addCell(new Label(3, 0, title));


                // An empty cursor skips the loop and leaves a workbook that holds only the header
                // row.
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are read by index: 0 is passed to App.getCountryName, 1 is the
                        // scanned code, 2 is its type and 3 is the product title.
                        String ident = cursor.getString(0);
                        String scan_code = cursor.getString(1);
                        String scan_type = cursor.getString(2);
                        String product_title = cursor.getString(3);

                        String countryName = App.getCountryName(ident);
                        String url = "http://site.example/";
                        // A name equal to this placeholder is blanked, and the row keeps the bare
                        // site link. Any other name gets a search link for the code.
                        if(countryName.equals("- - - - - -")){
                            countryName = "";
                        }else{
                            url = "http://site.example/search?code=" + scan_code;
                        }
                        // The sheet row is the cursor position plus one, so data starts under the
                        // headers. For example, the first record (position 0) goes to row 1 and
                        // the third (position 2) to row 3.
                        int i = cursor.getPosition() + 1;
                        sheet.addCell(new Label(0, i, scan_code));
                        sheet.addCell(new Label(1, i, scan_type));
                        sheet.addCell(new Label(2, i, countryName));
                        sheet.addCell(new Label(3, i, product_title));
                        sheet.addCell(new Label(4, i, url));



                    } while (cursor.moveToNext());
                }

            } catch (RowsExceededException e) {
                e.printStackTrace();
                saveFile = null;
            } catch (WriteException e) {
                e.printStackTrace();
                saveFile = null;
            }
            // Runs even after a cell error, so whatever rows were added are still saved, but not
            // shared.
            workbook.write();
            try {
                workbook.close();
            } catch (WriteException e) {
                e.printStackTrace();
                saveFile = null;
            }
        } catch (IOException e) {
            // An IOException while creating or writing the workbook skips close and returns null;
            // the finally block still closes the cursor.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return above.
            cursor.close();
        }

        return saveFile;
    }


}
