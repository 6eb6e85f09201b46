/*
 * Sets up application-wide services when the process starts and offers static helpers for the rest
 * of the app. onCreate installs the crash handler, initialises the image loader, reads the
 * ad-related preferences, creates the database connector, stores the context in a static field,
 * gets the analytics instance and starts ads. Toasts, string lookups, flag images and analytics
 * events all go through the static context and analytics fields set in onCreate, so they work only
 * after onCreate has run. koefWidth and koefHeight scale the static screen sizes, which start at
 * 0.
 */
package com.fendatia.countrychecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.fendatia.countrychecker.base.DBConnector;
import com.fendatia.countrychecker.utils.AppOpenManager;
import com.fendatia.countrychecker.utils.MyException;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class App extends MultiDexApplication {

        public static boolean isRate = false;
        public static String qrHtmlInfo = "";
        public static boolean needHelp = true;
        public static long firstStartTime =0;
        public static long gepirTime = 0;
        public static int gepirCount = 0;

    public static DBConnector mDBConnector;
        public static String MyCountry = "";
        /**
         * Set in onCreate and used by every static helper that needs resources, assets or toasts;
         * null before that.
         */
        static Context context;

        /**
         * Both stay 0 until assigned, so koefWidth and koefHeight return 0 for any factor until
         * then.
         */
        public static int screenWidth = 0, screenHeight =0;
        /**
         * Loaded from default shared preferences by readPreference; if either of these two flags
         * is true, initAD starts no ads.
         */
        public static boolean isRemoveBanner = false;
        public static boolean isProVersion = false;
        public static String __VIEWSTATE = "";

        /**
         * Assigned in onCreate; the sendTrackerInfo and sendScreenName methods use it without a
         * null check.
         */
        private static FirebaseAnalytics mFirebaseAnalytics;



        public static int showAdvertiseCount = 5;
    public static String versionName;


        private AppOpenManager appOpenManager;


        @Override
        public void onCreate() {
            super.onCreate();

            // Installed before the other startup steps, so exceptions thrown by them reach this
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(new MyException(this));
            initImageLoader(getApplicationContext());

            // Must run before initAD, which decides from the two flags read here whether to start
            // ads.
            readPreference();

            mDBConnector = new DBConnector(this);
            // Until this assignment the static helpers have no context to use.
            App.context = this;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            initAD();

        }

    private void readPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        isRemoveBanner = pref.getBoolean("isRemoveBanner", false);
        isProVersion = pref.getBoolean("isProVersion", false);

    }

    private void initAD() {
            // Ads and the app-open manager start only when neither flag is set; otherwise
            // appOpenManager stays null.
            if (!isRemoveBanner && ! isProVersion) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                appOpenManager = new AppOpenManager(this);
            }
        }

        /**
         * Builds the external storage root plus "/Android/obb/", the package name and a trailing
         * slash.
         */
        public String getObbPath() {
            return Environment.getExternalStorageDirectory().toString()+"/Android/obb/"+getPackageName()+"/";
        }



        /**
         * Reads the raw resource line by line and appends '\n' after every line, including the
         * last, so a two-line file yields "a\nb\n". The try-with-resources block closes the
         * reader; an IOException makes the method return null instead of partial text.
         */
        public static String readRawTextFile(Context ctx, int resId)
        {
            InputStream inputStream = ctx.getResources().openRawResource(resId);

            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            StringBuilder text = new StringBuilder();

            try (buffreader) {
                while (( line = buffreader.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } catch (IOException e) {
                return null;
            }
            return text.toString();
        }



	// показать Toast
	public static void makeToast(String value){
            // Uses the static context, so it needs onCreate to have run; the toast is centred with
            // a 10-pixel vertical offset.
            Toast toast = Toast.makeText(context, value, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 10);
            toast.show();
   	}

	// коэффициент ширины пикселей
	public static int koefWidth(final double koef){

		// Rounds to the nearest pixel: with screenWidth 1080 and koef 0.5 the result is 540.
		return (int)Math.round(screenWidth*koef);
	}

	// коэффициент высоты пикселей
	public static int koefHeight(final double koef){

		// With screenHeight 1920 and koef 0.09 the result is 172.8, rounded to 173.
		return (int)Math.round(screenHeight*koef);
	}

	/**
	 * Treats value as a string resource name; if no such resource exists, getIdentifier yields 0,
	 * getString throws, and the exception is swallowed so the name itself is returned.
	 */
	public static String getMyString(String value) {
		try {
			int myString = context.getResources().getIdentifier(value, "string", context.getPackageName());
			value = context.getString(myString);
		} catch (Exception e){

		}
			return value;
	}
    private String formatePrice(double price) {
        String r = "" + price;
        int p = r.length() - 3;
        if (p > 0) {
            r = r.substring(0, p) + "," + r.substring(p);
        }
        return r;
    }
    /**
     * Loads assets/flags/<code>.png, so code "de" reads "flags/de.png"; a missing file throws
     * IOException and the view shows the def_bar_code drawable instead.
     */
    public static void loadImageFromAssets(ImageView imageView, String code) {
        String fileName = "flags/" + code + ".png";
        try {
            AssetManager asset = context.getAssets();
            InputStream is = asset.open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            imageView.setImageResource(R.drawable.def_bar_code);
        }
    }

    /**
     * Looks up the string resource "country_" + code; when none exists the exception is swallowed
     * and the dash placeholder is returned.
     */
    public static String getCountryName(String code) {
        String name = "- - - - - -";
        try {

            int myString = context.getResources().getIdentifier("country_" + code, "string", context.getPackageName());
            name = context.getString(myString);

        } catch (Exception e){

        }
        return name;
    }

    /**
     * Shrinks the view's text size in 0.5-pixel steps until TextUtils.ellipsize returns the
     * unchanged text, which means it fits the view's width. For example, 12 that never fits tries
     * 12, 11.5, 11 and 10.5, then returns 10 without applying it to the view. The view's size is
     * changed as a side effect; any exception ends the search and returns the size reached so far.
     */
    public static float normalizeFontSize(TextView textView, float forFontSize) {
        /*
         * Размер подбираем в зависимости от textView
         * textView.getWidth - при создании Activity ноль
         */
        float result = forFontSize;
        final float textStep = 0.5f;
        final float minSize = 10;

        try {
            CharSequence text = textView.getText();
            int maxWidth = textView.getWidth();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
            CharSequence result1 = TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
            // ellipsize возвращает тот же объект, если текст помещается
            while (text != result1) {
                result  = result  - textStep;
                if (result <= minSize) {
                    result = minSize;
                    break;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
                result1 = TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END);

            }
        } catch (Exception ex) {

        }

        return result;
    }


    /**
     * Same search as above, but against a width given by the caller, so it can be used before
     * layout has given the view a width.
     */
    public static float normalizeFontSize(TextView textView, float forFontSize, int maxWidth) {
        /*
         * Размер подбираем в зависимости от textView
         * textView.getWidth - при создании Activity ноль
         */
        float result = forFontSize;
        final float textStep = 0.5f;
        final float minSize = 10;

        try {
            CharSequence text = textView.getText();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);

            CharSequence result1 = TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
            while (text != result1) {
                result  = result  - textStep;
                if (result <= minSize) {
                    result = minSize;
                    break;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
                result1 = TextUtils.ellipsize(text, textView.getPaint(), maxWidth, TextUtils.TruncateAt.END);

            }
        } catch (Exception ex) {

        }

        return result;
    }



    private String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }



    public static void overrideFonts(final View v) {


    }

    public static void overrideFonts(final View v, int koef) {


    }

    /**
     * Builds the global ImageLoader configuration: decoded images are cached at no more than
     * 480x800, three worker threads run below normal priority, and the disk cache holds up to 50
     * MB or 150 files.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);

        config.memoryCacheExtraOptions(480, 800);
        config.diskCacheExtraOptions(480, 800, null);
        config.threadPoolSize(3);

        config.threadPriority(Thread.NORM_PRIORITY - 3);
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.denyCacheImageMultipleSizesInMemory();
        // Memory cache is an LRU cache limited to 20 MB.
        config.memoryCache(new LruMemoryCache(20 * 1024 * 1024));
        config.memoryCacheSize(20 * 1024 * 1024);
        config.memoryCacheSizePercentage(13);
        config.diskCacheSize(50 * 1024 * 1024);

        config.diskCacheFileCount(150);
        config.imageDownloader(new BaseImageDownloader(context));
        DisplayImageOptions defaultOptions = DisplayImageOptions
                .createSimple();
        config.defaultDisplayImageOptions(defaultOptions);

        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config.build());
    }





    /**
     * Logs a "log" event with Category and Action parameters; needs onCreate to have set the
     * analytics instance first.
     */
    public static void sendTrackerInfo(String category, String action ) {

        // трэкинг сделан через firebase


        // трэкинг
        Bundle params = new Bundle();
        params.putString("Category", category);
        params.putString("Action", action);
        mFirebaseAnalytics.logEvent("log",  params);
    }

    /**
     * Same "log" event as the two-argument form, with an extra Label parameter.
     */
    public static void sendTrackerInfo(String category, String action, String label ) {

        // трэкинг
        Bundle params = new Bundle();
        params.putString("Category", category);
        params.putString("Action", action);
        params.putString("Label", label);
        mFirebaseAnalytics.logEvent("log",  params);

    }

    /**
     * Logs a separate "screen" event whose only parameter, ScreenName, carries the given value.
     */
    public static void sendScreenName(String category ) {

        // трэкинг
        Bundle params = new Bundle();
        params.putString("ScreenName", category);
        mFirebaseAnalytics.logEvent("screen",  params);

    }

}
