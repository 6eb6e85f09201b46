/*
 * Wraps one SQLite database holding a single history table of scanned codes. The constructor opens
 * it through the private helper, which creates the table on first open and drops and recreates it
 * when the version rises. The inner command object then runs every read and write against that one
 * shared handle. Writes first look a row up by scan code, then update it if found or insert it
 * otherwise. Reads return rows newest date first, as objects, CSV or XML text, or a raw cursor,
 * and exportDB copies the whole database file to external storage.
 */
package com.fendatia.countrychecker.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.fendatia.countrychecker.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

public class DBConnector {

    /**
     * Raising this makes the open helper run onUpgrade, which drops the history table together
     * with all its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "country_checker.db";
   
    /**
     * Command object bound to the shared handle; it is created after the database is opened, so
     * its methods can use the handle at once.
     */
    public historyCommands history;
    /**
     * Writable handle opened once in the constructor and used by every history command; nothing
     * here closes it.
     */
    private SQLiteDatabase mDataBase;
    Context context;

    public DBConnector(Context context){
    	OpenHelper mOpenHelper = new OpenHelper(context);
    	// On the first open of a new database file this runs OpenHelper.onCreate, so the table
    	// exists before any command is called.
    	mDataBase = mOpenHelper.getWritableDatabase();
    	
    	this.context = context;
    	history = new historyCommands();
    }
    
    /**
     * Doubles each single quote for use inside an SQL literal, e.g. O'Neil becomes O''Neil; null
     * and empty input both return an empty string.
     */
    public String addSlashes(String s) {
        if (s != null && !s.equals("")) {
            return s.replaceAll("'", "''");
        }

        return "";
    }

    /**
     * Maps null to an empty string so the update method never writes SQL NULL into the text
     * columns.
     */
    private String textOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Copies the raw database file byte for byte to a fixed file name at the root of external
     * storage and shows a toast when done. Nothing happens when external storage is not writable
     * or the file is missing, and any exception is dropped without notice.
     */
    public void exportDB()
    {

    	try 
        {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite())
            {             
                // The source path joins the package name and the database name under the app's
                // private databases directory.
                String currentDBPath= "/data/data/"+ context.getPackageName() +"/databases/"+ DATABASE_NAME;
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, "backupname.db");
                if (currentDB.exists()) 
                {
                    // try-with-resources closes both channels even when the transfer throws;
                    // transferFrom writes src.size() bytes starting at position 0 of the
                    // destination.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    Toast.makeText(context, "DB Exported!", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {

        }
    	
    }
    
    /**
     * Owns table creation and versioning; it is used only to obtain the writable handle in the
     * constructor.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every text column defaults to an empty string and date to 0, so columns left out of
            // an insert read back as empty, not null, and a row inserted without a date sorts last
            // under ORDER BY date desc.
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY  AUTOINCREMENT, " +
                    "ident TEXT DEFAULT '', " +
                    "scan_code TEXT DEFAULT '', " +
                    "scan_type TEXT DEFAULT '', " +
                    "product_title TEXT DEFAULT '', " +
                    "amazon_link TEXT DEFAULT '', " +
                    "amazon_price TEXT DEFAULT '', " +
                    "ebay_link TEXT DEFAULT '', " +
                    "ebay_price TEXT DEFAULT '', " +
                    "walmart_link TEXT DEFAULT '', " +                                        
                    "walmart_price TEXT DEFAULT '', " +                                                            
                    "is_favorite BOOLEAN DEFAULT false, " +
                    "date LONG DEFAULT 0 " +
                    "); ");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every stored row instead of migrating it.
            db.execSQL("DROP TABLE IF EXISTS history");
            onCreate(db);
        }
    }

    /**
     * An inner, non-static class, so each method reaches the enclosing instance's mDataBase;
     * callers use it through DBConnector.history.
     */
    public class historyCommands {
    	
    	public void deleteAll()
    	{
            // Removes every row; with AUTOINCREMENT, SQLite does not reuse the old ids afterwards.
            String query = "delete from history";
            mDataBase.execSQL(query);    		    		
    	}
    	

    	/**
    	 * Rows are keyed by scan_code: an existing row with the same trimmed, quote-stripped code
    	 * is updated, and otherwise a new row is inserted. Any exception, such as a null scan_code or
    	 * product_title, is swallowed and nothing is written.
    	 */
    	public void insert(String ident, String scan_code, String scan_type, String product_title, String amazon_price, boolean keepDate)
    	{
    		try{
            
                // Milliseconds since the epoch, the same unit the update method writes.
                long date = new Date().getTime();
    			
        		ContentValues values = new ContentValues();
        		
        		values.put("ident", ident);
        		// The code is normalised the same way here, in the lookup and in the update
        		// clause, e.g. ' 12'34 ' is stored and matched as 1234.
        		values.put("scan_code", scan_code.trim().replace("'", ""));
        		values.put("scan_type", scan_type);
        		        		
       			// An empty title is left out, so an update keeps the title already stored instead
       			// of blanking it, and an insert gets the column default.
       			if (!product_title.isEmpty())
       				values.put("product_title", product_title);
       			
        		values.put("amazon_price", amazon_price);
        		
        		// the stored date is left unchanged when keepDate is set
           		if(!keepDate)
           			values.put("date", date);    			        		

        		String query = "SELECT _id FROM history where scan_code = ?";

        		Cursor cursor = mDataBase.rawQuery(query, new String[] {scan_code.trim().replace("'", "")});
        		
        		// The update clause matches every row carrying this code, not just the first one
        		// found.
        		if (cursor.moveToFirst()) {
        			
            		mDataBase.update("history", values, "scan_code = ?", new String[] {scan_code.trim().replace("'", "")});
        			
        		} else {
           			            			
            		mDataBase.insert("history", null, values);             			
        		}
        			        			        			
        		cursor.close();
    			
    		
    		} catch (Exception e) {}          
    	}

    	/**
    	 * Looks the row up by the item's exact scan code, with null treated as empty and no
    	 * trimming. A match refreshes the date, the title and the three link and price pairs by
    	 * _id, and leaves ident, code, type and the favorite flag as stored. No match inserts a
    	 * full row. Unlike insert, this method lets exceptions reach the caller.
    	 */
    	public void update(DataHistory item)
    	{
    		long date = new Date().getTime();
    		    		
			String query = "SELECT _id FROM history where scan_code = ?";
					
    		Cursor cursor = mDataBase.rawQuery(query, new String[] {textOf(item.scan_code)});
    		
    		if (cursor.moveToFirst()) {
    			 
    			
    			// Only the first matching row is updated when several rows share the code.
    			int id = cursor.getInt(0);
    			
    			ContentValues values = new ContentValues();
    			values.put("date", date);
    			values.put("product_title", textOf(item.product_title));
    			values.put("amazon_link", textOf(item.amazon_link));
    			values.put("amazon_price", textOf(item.amazon_price));
    			values.put("ebay_link", textOf(item.ebay_link));
    			values.put("ebay_price", textOf(item.ebay_price));
    			values.put("walmart_link", textOf(item.walmart_link));
    			values.put("walmart_price", textOf(item.walmart_price));

    			mDataBase.update("history", values, "_id = ?", new String[] {String.valueOf(id)});
    			
    		} else {

    			ContentValues values = new ContentValues();
    			values.put("ident", textOf(item.ident));
    			values.put("scan_code", textOf(item.scan_code));
    			values.put("scan_type", textOf(item.scan_type));
    			values.put("product_title", textOf(item.product_title));
    			values.put("amazon_link", textOf(item.amazon_link));
    			values.put("amazon_price", textOf(item.amazon_price));
    			values.put("ebay_link", textOf(item.ebay_link));
    			values.put("ebay_price", textOf(item.ebay_price));
    			values.put("walmart_link", textOf(item.walmart_link));
    			values.put("walmart_price", textOf(item.walmart_price));
    			// SQLite has no separate boolean type, so the flag is stored as 1 or 0, and
    			// selectAll reads any value above 0 as true.
    			values.put("is_favorite", item.is_favorite ? 1 : 0);
    			values.put("date", date);
    			
    			mDataBase.insert("history", null, values);
    			
    		}
    			        			        			
    		cursor.close();
    	}
    	
    	/**
    	 * Returns 0 both for an empty table and when the query throws.
    	 */
    	public int getCount(){

        	int count = 0;
        	
        	try{
        		
	    		Cursor cursor = mDataBase.rawQuery("select count(*) from history", null);
	    		// count(*) always yields exactly one row, so the result of moveToFirst is not
	    		// checked.
	    		cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
	
        	} catch (Exception e) {}       	
        	
        	return count;    		
    	}

    	/**
    	 * Builds one DataHistory per row, newest date first; an empty table gives an empty list.
    	 * The cursor indexes follow the column order of the SELECT list, so the two must change
    	 * together.
    	 */
    	public ArrayList<DataHistory> selectAll(){
	
			String query = "SELECT _id, ident, scan_code, scan_type,product_title,amazon_link,amazon_price,ebay_link,ebay_price,walmart_link,walmart_price,is_favorite,date FROM history ORDER BY date desc";
			Cursor cursor = mDataBase.rawQuery(query, null);
			
			ArrayList<DataHistory> items = new ArrayList<DataHistory>();
			
			if (cursor.moveToFirst()) {
				do {
				    			
					int id = cursor.getInt(0);
					String ident = cursor.getString(1);
					String scan_code = cursor.getString(2);
					String scan_type = cursor.getString(3);
					String product_title = cursor.getString(4);
					String amazon_link = cursor.getString(5);
					String amazon_price = cursor.getString(6);										
					String ebay_link = cursor.getString(7);
					String ebay_price = cursor.getString(8);					
					String walmart_link = cursor.getString(9);										
					String walmart_price = cursor.getString(10);										
							    	             	    	
					boolean favorite = cursor.getInt(11) > 0;
	
					DataHistory item = new DataHistory(
							id, 
							ident,
							scan_code, 
							scan_type,
							product_title,
							amazon_link,
							amazon_price,
							ebay_link,
							ebay_price,
							walmart_link,
							walmart_price,
							favorite							
							);
					
					items.add(item);
					
				} while (cursor.moveToNext());
				
			}
			cursor.close();
		
			return items;
    	}

    	public void delete(int id)
    	{
            // The int id is concatenated straight into the statement; an id with no row deletes
            // nothing.
            String query = "delete from history where _id="+id;
            mDataBase.execSQL(query);    		    		
    	}    	
    	   	
    	/**
    	 * Returns one CSV line per row, newest first, with five quoted fields: code, type, country
    	 * name, title and lookup link. There is no header line, and an empty table gives an empty
    	 * string. Double quotes are removed from ident and title rather than escaped.
    	 */
    	public String getExportCSV()
    	{
			String query = "SELECT ident, scan_code, scan_type, product_title FROM history ORDER BY date desc";
			Cursor cursor = mDataBase.rawQuery(query, null);
			
			String output = "";
			
			if (cursor.moveToFirst()) {
				do {
										
				    String ident = cursor.getString(0).replace("\"", "");
				    String scan_code = cursor.getString(1);
				    String scan_type = cursor.getString(2);
				    String product_title = cursor.getString(3).replace("\"", "");

				    // When App.getCountryName returns the dashes placeholder, the country field is
				    // left empty and the link stays the bare base link; otherwise the scan code is
				    // appended as a query parameter.
				    String country = App.getCountryName(ident);
				    String link = "http://origin-lookup.example/";
				    				    
				    if (country.equals("- - - - - -")) {
				    	country = "";
				    } else {
				    	
				    	link = "http://origin-lookup.example/search?code=" + scan_code;
				    }
				    
				    output += "\"" + scan_code + "\",\"" + scan_type  + "\",\"" + country + "\",\"" + product_title + "\",\"" + link + "\"\n";	    
				    
				} while (cursor.moveToNext());				
			}

			cursor.close();
			
			return output;
    	}

    	/**
    	 * Uses the same rows, order and country and link rule as getExportCSV, but turns each row
    	 * into an item element with code, type, country, title and link children. Each value
    	 * passes through TextUtils.htmlEncode, so characters such as &, < and quotes are escaped.
    	 * The result holds only item elements, with no declaration or root element.
    	 */
    	public String getExportXML()
    	{
			String query = "SELECT ident, scan_code, scan_type, product_title FROM history ORDER BY date desc";
			Cursor cursor = mDataBase.rawQuery(query, null);
			
			StringBuilder output = new StringBuilder();
			
			if (cursor.moveToFirst()) {
				do {
										
				    String ident = cursor.getString(0);
				    String scan_code = cursor.getString(1);
				    String scan_type = cursor.getString(2);
				    String product_title = cursor.getString(3);

				    String country = App.getCountryName(ident);
				    String link = "http://origin-lookup.example/";
				    				    
				    if (country.equals("- - - - - -")) {
				    	country = "";
				    } else {				    	
				    	link = "http://origin-lookup.example/search?code=" + scan_code;
				    }
				    
				    output.append("<item>" + "\n"  
				    		+  "\t\t" + "<code>" + TextUtils.htmlEncode(scan_code) + "</code>" + "\n"
				    		+  "\t\t" + "<type>" + TextUtils.htmlEncode(scan_type) + "</type>" + "\n"
				    		+  "\t\t" + "<country>" + TextUtils.htmlEncode(country) + "</country>" + "\n"
				    		+  "\t\t" + "<title>" + TextUtils.htmlEncode(product_title) + "</title>" + "\n"
				    		+  "\t\t" + "<link>" + TextUtils.htmlEncode(link) + "</link>" + "\n"
				    		+  "\t" + "</item>" + "\n"
				    );	    
				    
				} while (cursor.moveToNext());				
			}

			cursor.close();
			
			return output.toString();
    	}

    	/**
    	 * Returns an open cursor over ident, code, type and title, newest first; the caller must
    	 * close it.
    	 */
    	public Cursor getAllCursor()
    	{ 
			String query = "SELECT ident, scan_code, scan_type, product_title FROM history ORDER BY date desc";
			return mDataBase.rawQuery(query, null);    		
    	}
   	
    }

}
