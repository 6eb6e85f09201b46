/*
 * Shows the result of one scanned code: the code's country, type and checksum state in a top
 * panel, and three tabbed fragments for details, merchant prices and related items. The intent
 * extras seed the scanCode, scanType and scanCountryIdent fields, and setCode renders them. For
 * non-QR codes it also starts Get_Code_Details_Task, which posts the code to the app's API, fills
 * the fields title and html and the merchant list, and then pushes them into the tab fragments.
 * Fragments are found through the pager's tag scheme. When the server allows it and the hourly
 * quota in App is not used up, TaskParceGepir queries a SOAP registry and forwards the raw XML to
 * the API.
 */
package com.fendatia.countrychecker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendatia.countrychecker.base.DataMerchant;
import com.fendatia.countrychecker.fragments.InfoFragment;
import com.fendatia.countrychecker.fragments.PricesFragment;
import com.fendatia.countrychecker.fragments.RelatedFragment;
import com.fendatia.countrychecker.utils.MCrypt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ResultActivity extends AppCompatActivity {
	/**
	 * View references filled by initViews; setCode and chekValidCode need them, so initViews must
	 * run before readIntentData.
	 */
	ImageView img_flag, img_valid;
	WebView web_loading;
	TextView tv_scan_echo;
	LinearLayout ll_main;
	LinearLayout ll_baner;
	private AdView adView;
	FragmentPagerItemAdapter fragmentPagerItemAdapter;

	final String FRAGMENT_PRICE 	= "FRAGMENT_PRICE";
	/**
	 * Index of the currently selected pager tab; loadRecentBlock acts only when it is 2, the
	 * related tab.
	 */
	int lastTabIndex = 0;
	/**
	 * Extra text appended to the echo text in the email and share actions; set to a newline plus
	 * the product title once details load.
	 */
	String info_details = "";

	String scanCode = "";
	String scanType = "";
	String scanCountryIdent = "";

	/**
	 * Shared padding in pixels, computed when the activity object is constructed and reused for
	 * tabs, icons and layouts.
	 */
	final int padding = App.koefWidth(0.009);
	/**
	 * Product title returned by the details request; it is written to history and used as the
	 * query for the related tab.
	 */
	String title = "";

	/**
	 * Upper bound on registry requests per 24-hour window, checked in isICanParce.
	 */
	final int GEPIR_MAX = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result);
		//initial Tab

		initTabs();
		// Views must exist before readIntentData, because setCode writes to tv_scan_echo, img_flag
		// and img_valid.
		initViews();

		//и только потом загрузить Интент
		readIntentData();
		try{
			// Any failure while setting up the ad is ignored, so the result screen still shows
			// without a banner.
			configureAD();
		}catch (Exception ex){

		}

	}




	/**
	 * Builds the three fragment pages in a fixed order: info at 0, prices at 1, related at 2. The
	 * tag lookups elsewhere rely on these positions.
	 */
	private void initTabs() {
		//1. create Tabs FragmentItems
		fragmentPagerItemAdapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(),
				FragmentPagerItems.with(this)
						.add(getString(R.string.tab_info), InfoFragment.class)
						.add(getString(R.string.tab_products_price), PricesFragment.class)
						.add(getString(R.string.tab_recent), RelatedFragment.class)
						.create()
		);
		//2. Init ViewPager
		ViewPager viewPager = (ViewPager) findViewById(R.id.pagerView);
		viewPager.setAdapter(fragmentPagerItemAdapter);
		// Keeps all three pages alive, so findFragmentByTag for positions 0, 1 and 2 can find each
		// fragment even when it is not on screen.
		viewPager.setOffscreenPageLimit(3);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Records the tab before loadRecentBlock runs, since that method only starts the
				// related search when index 2 is current.
				lastTabIndex = position;
				loadRecentBlock();
			}
		});
		//3. Init SmartTabLayout
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.tab_layout);

		viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
				LayoutInflater inflater = LayoutInflater.from(container.getContext());
				Resources r = container.getContext().getResources();
				View tab = inflater.inflate(R.layout.custom_tab, container, false);
				TextView textView = (TextView)tab.findViewById(R.id.tv_tab);
				// Tab text size comes from App.koefHeight in raw pixels, so it follows the screen
				// size rather than the font scale.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.02));

				textView.setPadding(padding, padding, padding, padding);

				// Labels repeat the titles given to the adapter, keyed by the same positions.
				switch (position) {
					case 0:
						textView.setText(getString(R.string.tab_info));
						break;

					case 1:
						textView.setText(getString(R.string.tab_products_price));
						break;

					case 2:
						textView.setText(getString(R.string.tab_recent));
						break;

				}
				return tab;
			}
		});
		viewPagerTab.setViewPager(viewPager);
	}



	/**
	 * An absent oldCode extra defaults to true and is passed on to setCode and then into the
	 * history insert.
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			scanCode = intent.getStringExtra("scanCode");
			scanType = intent.getStringExtra("scanType");
			scanCountryIdent = intent.getStringExtra("scanCountryIdent");
			setCode(intent.getBooleanExtra("oldCode", true));
		}
	}

	/**
	 * Renders the scanned code and records it. For QRCODE the code text is HTML-escaped into the
	 * empty.html template stored in App.qrHtmlInfo and left out of the echo text. History is
	 * written at once because no details request follows. Other types show the code line, clear
	 * qrHtmlInfo, and leave the history insert to Get_Code_Details_Task.onPostExecute.
	 */
	public void setCode(boolean oldCode){
		// Only a fresh scan, where oldCode is false, is reported to the tracker.
		if(!oldCode) App.sendTrackerInfo("scanner", "set new code");
		img_valid.setVisibility(View.GONE);
		//get country name
		String countryName = App.getCountryName(scanCountryIdent);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.dialog_country)+": " + countryName);

		if(scanType.equals("QRCODE")){
			App.qrHtmlInfo = getHtmlCodeFromAssets().replace("##myText##", TextUtils.htmlEncode(scanCode));
		}else{
			sb.append("\n" + getString(R.string.dialog_code) + ": " + scanCode);
			App.qrHtmlInfo = "";
		}


		sb.append("\n" + getString(R.string.dialog_type) + ": " + scanType);

		// The echo text is set before the checksum check, because chekValidCode recolours the code
		// inside this text when it is invalid.
		tv_scan_echo.setText(sb);

		//check valid code
		int len = scanCode.length();
		// Only 8, 12 and 13 digit codes get a checksum icon; for other lengths img_valid stays
		// hidden from the line above.
		if(len == 12 || len == 13 || len == 8){

			chekValidCode(scanCode);
		}

		// An empty country identifier shows a generic barcode image instead of a flag from assets.
		if(scanCountryIdent.isEmpty()){
			img_flag.setVisibility(View.VISIBLE);
			img_flag.setImageResource(R.drawable.def_bar_code);
		}else{
			img_flag.setVisibility(View.VISIBLE);
			App.loadImageFromAssets(img_flag, scanCountryIdent);
		}


		if(scanType.equals("QRCODE")) {
			App.mDBConnector.history.insert(scanCountryIdent, scanCode, scanType, title, "", oldCode);
		}
		else{
			new Get_Code_Details_Task(oldCode).execute();
		}
	}

	private void loadWebInfoDetails(String strHtml){
		try{
			FragmentManager fm = getSupportFragmentManager();
			// "android:switcher:<pager id>:<position>" is the tag the fragment pager adapter gives
			// each page; the suffix 0 is the info tab. If the fragment is not found, the cast or call
			// throws, the exception is swallowed and the HTML is dropped.
			InfoFragment infoFragment = (InfoFragment)fm.findFragmentByTag("android:switcher:" + R.id.pagerView + ":0");
			infoFragment.loadWebInfoDetails(strHtml);

		}catch (Exception ex){}

	}

	/**
	 * Same rendering as the non-QR branch of setCode with oldCode false: it always shows the code
	 * line and always starts the details task, even for QRCODE.
	 */
	public void setNewCode2(){
		App.sendTrackerInfo("scanner", "set new code");
		img_valid.setVisibility(View.GONE);
		//get country name
		String countryName = App.getCountryName(scanCountryIdent);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.dialog_country)+": " + countryName);
		sb.append("\n" + getString(R.string.dialog_code) +": " + scanCode);
		sb.append("\n"+getString(R.string.dialog_type)+": "+scanType);

		tv_scan_echo.setText(sb);

		//check valid code
		int len = scanCode.length();
		if(len == 12 || len == 13 || len == 8){
			chekValidCode(scanCode);
		}

		if(scanCountryIdent.isEmpty()){
			img_flag.setVisibility(View.VISIBLE);
			img_flag.setImageResource(R.drawable.def_bar_code);
		}else{
			img_flag.setVisibility(View.VISIBLE);
			App.loadImageFromAssets(img_flag, scanCountryIdent);
		}

		new Get_Code_Details_Task(false).execute();
	}

	/**
	 * Displays and checks the passed code, type and country. The details task started first reads
	 * the activity fields scanCode, scanType and scanCountryIdent, not these arguments.
	 */
	public void setOldCode2(String code, String scanType1, String country){
		img_valid.setVisibility(View.GONE);
		new Get_Code_Details_Task(true).execute();

		//get country name
		String countryName = App.getCountryName(country);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.dialog_country)+": " + countryName);
		sb.append("\n"+getString(R.string.dialog_code)+": " + code);

		sb.append("\n"+getString(R.string.dialog_type)+": "+scanType1);

		tv_scan_echo.setText(sb);
		//check valid code
		int len = code.length();
		if(len == 12 || len == 13 || len == 8){
			chekValidCode(code);
		}
		img_flag.setVisibility(View.VISIBLE);
		if(country.isEmpty()){
			//set default code
			img_flag.setImageResource(R.drawable.def_bar_code);
		}else{
			App.loadImageFromAssets(img_flag, country);
		}

	}


	/**
	 * The banner container stays hidden until onAdLoaded fires, so no empty strip shows when no ad
	 * arrives; nothing is created when the banner is removed or the pro version is active.
	 */
	private void configureAD() {
		ll_baner = (LinearLayout) findViewById(R.id.ll_baner);
		ll_baner.setVisibility(View.GONE);
		if(!App.isRemoveBanner && ! App.isProVersion){
			//configure Banner
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					ll_baner.setVisibility(View.VISIBLE);
				}
			});
			ll_baner.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
	}




	/**
	 * Sizes and wires the top panel and footer; all dimensions come from App.koefWidth or
	 * App.koefHeight and the shared padding.
	 */
	private void initViews() {
		//init loading web view ====================================
		web_loading = (WebView)findViewById(R.id.web_loading);
		web_loading.setPadding(padding, padding, padding, padding);
		// The loading animation is a local asset page; the details task shows and hides this view
		// around each request.
		web_loading.loadUrl("file:///android_asset/loading/loading.html");

		ll_main = (LinearLayout)findViewById(R.id.ll_main);


		//top image
		final int top_img_size  = App.koefHeight(0.08);
		int[] rang = {R.id.img_close, R.id.img_email, R.id.img_inet, R.id.img_copy, R.id.img_share};
		// The five top icons are made square with side top_img_size and given the shared padding.
		for (int i = 0; i != rang.length; ++i) {
			ImageView imageView = (ImageView)findViewById(rang[i]);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			imageView.getLayoutParams().height = top_img_size;
			params.width  = top_img_size;
			imageView.setPadding(padding, padding, padding, padding);
		}

		//ll_scroll
		findViewById(R.id.ll_scroll).setPadding(padding, padding, padding, padding);
		findViewById(R.id.ll_btn_scan).setPadding(5*padding, padding, 5*padding, padding);
		findViewById(R.id.ll_scan_result).setPadding(0, padding, 0, 2*padding);

		//img_flag
		img_flag = (ImageView)findViewById(R.id.img_flag);
		img_flag.getLayoutParams().width = App.koefWidth(0.25);
		// Height is two thirds of the width, giving the flag a 3:2 box.
		img_flag.getLayoutParams().height = (int)(img_flag.getLayoutParams().width*0.666666667);

		//img_valid
		img_valid = (ImageView)findViewById(R.id.img_valid);
		img_valid.getLayoutParams().width = img_valid.getLayoutParams().height = App.koefWidth(0.06);
		img_valid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.sendTrackerInfo("click", "check_valid");
				// The tag is the Boolean set by chekValidCode; the icon is only visible after that
				// method sets both the tag and the image.
				boolean b = (boolean)v.getTag();
				if(b){
					App.makeToast(getString(R.string.kod_valid));
				}else{
					App.makeToast(getString(R.string.kod_not_valid));
				}
			}
		});

		//tv_scan_echo
		tv_scan_echo = (TextView)findViewById(R.id.tv_scan_echo);
		tv_scan_echo.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.025));
		tv_scan_echo.setPadding(padding, 0, 0, 0);
		//============================= end init top panel ===================================================

		//Footer =================================================================================
		Button btn_scan = (Button)findViewById(R.id.btn_scan);
		btn_scan.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.036));
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with an empty intent to the starting activity and closes this
				// screen.
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		});

		App.overrideFonts(ll_main);
		App.overrideFonts(findViewById(R.id.ll_tabs), App.koefHeight(0.026));
	}

	/**
	 * Fetches details for scanCode in the background and applies them on the UI thread. The
	 * constructor flag is passed unchanged as the final argument of the history insert.
	 * doInBackground returns one of the three status constants, and onPostExecute only fills the
	 * tabs for ALL_OK.
	 */
	private class Get_Code_Details_Task extends AsyncTask<String, Void, Integer>{
		ArrayList<DataMerchant> listMarchants;
		public boolean notApdateDate = false;
		final int ERROR_SERVER = 10;
		final int ALL_OK = 1;
		final int ERROR_INTERNET = 20;

		public Get_Code_Details_Task(boolean notApdateDate) {
			this.notApdateDate = notApdateDate;
		}

		@Override
		protected void onPreExecute() {
			web_loading.setVisibility(View.VISIBLE);
		}

		/**
		 * Set from info.isGepirEnabled in the response; onPostExecute uses it to decide whether to
		 * start TaskParceGepir.
		 */
		boolean isGepirEnabled = false;

		/**
		 * Info-tab HTML from the response, loaded into the info fragment on success.
		 */
		String html = "";

		@Override
		protected Integer doInBackground(String... params) {
			//Check internet
			if(!isOnline()) {
				return ERROR_INTERNET;
			}
			// The merchant list is created only after the online check; on ERROR_INTERNET it stays
			// null, and onPostExecute does not read it in that case.
			listMarchants = new ArrayList<DataMerchant>();
			String resultJSON = "";
			try{
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("code", scanCode);
				jsonRequest.put("locale", Locale.getDefault().getLanguage());

				//Add Security
				jsonRequest.put("package", getPackageName());
				jsonRequest.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
				MCrypt mCrypt = new MCrypt();
				// The secret is the hex form of MCrypt.encrypt applied to package name, version
				// code and scan code concatenated, so it changes with every code and build.
				String secret_key = getPackageName()+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + scanCode;
				String encrypted = MCrypt.bytesToHex( mCrypt.encrypt(secret_key));
				jsonRequest.put("secret", encrypted);
				//==============>>>

				resultJSON = ApiWork.getUrl2("POST", jsonRequest.toString(), "codeInfo");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				JSONObject json = new JSONObject(resultJSON);

				// An explicit result of "error" stops here; a response missing merchants or info
				// fails in the parse and also yields ERROR_SERVER.
				if(json.has("result") && "error".equals(json.getString("result"))) return ERROR_SERVER;

				JSONArray merchants = json.getJSONArray("merchants");
				for(int i = 0; i != merchants.length(); i++){
					JSONObject m = merchants.getJSONObject(i);
					String merchant = m.getString("merchant");
					String logo = m.getString("logo");
					String title = m.getString("title");
					String price = m.getString("price");
					int on_sale = m.getInt("sales");
					String link = m.getString("url");

					listMarchants.add(new DataMerchant(merchant, logo, title, price, on_sale, link));
				}


				JSONObject info = json.getJSONObject("info");
				// This assigns the activity's title field; the loop's local title is out of scope
				// here. Each info field is required, and a missing key turns the whole response
				// into ERROR_SERVER.
				title = info.getString("title");
				html = info.getString("html");
				App.showAdvertiseCount = info.getInt("showAdvertise");

				// Only the value 1 enables the registry lookup; any other number leaves it off.
				int enb = info.getInt("isGepirEnabled");
				if(enb == 1){
					isGepirEnabled = true;
				}
				return ALL_OK;
			}catch (Exception ex){
				ex.printStackTrace();
				return  ERROR_SERVER;
			}
		}

		/**
		 * A null active network makes the call throw, which the catch turns into offline.
		 */
		private boolean isOnline() {
			try{
				ConnectivityManager cm =
						(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo.isConnectedOrConnecting();
			}catch (Exception ex){
				return false;
			}
		}

		/**
		 * Posts only the code and locale, without the package or secret fields, and returns
		 * info.html or "" when any step fails.
		 */
		private String getOnlyHtml(String code) {
			String html = "";
			try{
				JSONObject jsonRequest = new JSONObject();
				jsonRequest.put("code", code);
				jsonRequest.put("locale", Locale.getDefault().getLanguage());
				String url = ApiWork.getUrl2("POST", "" + jsonRequest, "codeInfo");
				JSONObject json = new JSONObject(url);
				JSONObject info = json.getJSONObject("info");
				html = info.getString("html");
			}catch (Exception ex){}
			return html;
		}


		/**
		 * Downloads the registry page, joins its lines without separators, and stores the value
		 * attribute of the __VIEWSTATE field in App.__VIEWSTATE; it reads up to the first quote
		 * followed by a space.
		 */
		private void getVIEWSTATE() throws IOException {
			//load source by gepir.gs1.org
			String Base_GEPIR_URL = "http://gepir.gs1.org/v32/xx/gtin.aspx?Lang=en-US";

			URL url = new URL(Base_GEPIR_URL);
			URLConnection connection = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;
			String pageSource = "";

			while ((inputLine = in.readLine()) != null)
				pageSource += inputLine;
			in.close();

			String startValue = "id=\"__VIEWSTATE\" value=\"";
			// Moves start_pos past the marker to the first character of the value.
			int start_pos = pageSource.indexOf(startValue) + startValue.length();
			int end_pos = pageSource.indexOf("\" ", start_pos);
			String viewState = pageSource.substring(start_pos, end_pos);
			App.__VIEWSTATE = viewState;

		}

		/**
		 * Accepts a string that Double.parseDouble can read and whose length is 8, 12, 13 or 14;
		 * the length is counted on the raw string.
		 */
		private boolean isEanValidCode(String code){
			try{
				double d = Double.parseDouble(code);

			}catch(Exception ex){
				return false;
			}

			int len = code.length();
			if(len == 8 || len == 12 || len == 13 || len == 14)return true;
			else return false;
		}

		@Override
		protected void onPostExecute(Integer result) {
			web_loading.setVisibility(View.GONE);
			// History is written on every outcome, including offline and server errors; title may
			// then still be empty.
			App.mDBConnector.history.insert(scanCountryIdent, scanCode, scanType, title, "", notApdateDate);
			//send request to GEPIR
			if(isGepirEnabled && isICanParce()){
				new TaskParceGepir(scanCode).execute();
			}

			if(result == ALL_OK){
				try{
					FragmentManager fm = getSupportFragmentManager();
					// Position 1 in the pager tag is the prices tab; if the fragment cannot be
					// found, the exception is swallowed and the list is not shown.
					PricesFragment pricesFragment = (PricesFragment)fm.findFragmentByTag("android:switcher:" + R.id.pagerView + ":1");
					pricesFragment.setList(listMarchants);

				}catch(Exception ex){}
				// Starts the related search only if the related tab is already selected; otherwise
				// onPageSelected starts it later.
				if(!title.isEmpty()) loadRecentBlock();

				info_details = "\n";
				if(!title.isEmpty())info_details += "\n"+getString(R.string.title) + ":\n" + title;
				loadWebInfoDetails(html);

				// Only EAN13 scans report the merchant count to the tracker.
				if("EAN13".equals(scanType)) App.sendTrackerInfo("scanner", "get_details_ok", listMarchants.size()+"");
			}
		}

		private String getPageFromGepir(String scanCode) throws UnsupportedEncodingException, IllegalStateException, IOException {
			String responseString = "";

			return responseString;
		}

		private void sendGepirToServer(String scanCode, String page) throws UnsupportedEncodingException, IllegalStateException, IOException, JSONException {
		}

	}




	/**
	 * Queries the registry by SOAP for one code and forwards the raw response to the API endpoint
	 * "xml". Quota state in App is updated before the request, so a failed call still counts.
	 */
	private class TaskParceGepir extends AsyncTask<String, Void, Integer> {
        final int ALL_OK = 1;
        String myScanCode;

        public TaskParceGepir(String scanCode) {
            myScanCode = scanCode;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(String... params) {
            App.gepirCount++;
            // gepirTime is reset on every request, so the 24-hour window in isICanParce is
            // measured from the latest request, not the first.
            App.gepirTime = new Date().getTime();
            String xml = parceGepir(myScanCode);
            // A failed SOAP call leaves xml empty, and that empty string is still posted.
            sendXmlToServer(xml);
            return ALL_OK;
        }

        private void sendXmlToServer(String xml) {
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("xml", xml);
                jsonRequest.put("code", myScanCode);
                ApiWork.getUrl2("POST", jsonRequest + "", "xml");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //parce gepir-----------------------------------------------------------------------------

        String SOAP_ACTION = "http://www.gepir.org/GetPartyByGTIN";
        String METHOD_NAME = "GetPartyByGTIN";
        String NAMESPACE = "http://www.gepir.org/";
        String URL ="http://gepir.gs1.org/v31/router.asmx";

        /**
         * Builds the gepirRequestHeader element with a requesterGln child carrying the given value
         * and a cascade child fixed at "0".
         */
        private Element buildSOAPHeader(String requesterGlnValue) {
            Element rootHeader = new Element().createElement(NAMESPACE, "gepirRequestHeader");

            Element login = new Element().createElement(NAMESPACE, "requesterGln");
            login.addChild(Node.TEXT, requesterGlnValue);
            rootHeader.addChild(Node.ELEMENT, login);

            Element childHeader = new Element().createElement(NAMESPACE, "cascade");
            childHeader.addChild(Node.TEXT, "0");
            rootHeader.addChild(Node.ELEMENT, childHeader);

            return rootHeader;
        }

        private String parceGepir(String myScanCode) {
            String res = "";
            try {
				/* Create the SOAP request */
                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                soapObject.addProperty("version", "3.1.079");
                soapObject.addProperty("requestedGtin", myScanCode);
                soapObject.addProperty("language", "en");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.headerOut = new Element[1];
                // The scan code itself is passed as the requesterGln header value.
                envelope.headerOut[0] = buildSOAPHeader(myScanCode);
                // dotNet switches ksoap2 to the serialization style expected by ASP.NET services.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(soapObject);
                HttpTransportSE httpTransport = new HttpTransportSE(URL);
                // ksoap2 fills responseDump only when debug is true, and the raw dump is what gets
                // forwarded.
                httpTransport.debug = true;
                httpTransport.call(SOAP_ACTION, envelope);

                // Any exception from the call is swallowed, leaving res as "".
                res = httpTransport.responseDump;

            } catch (Exception exception) {
            }
            return res;
        }

        //-----------------------------------------------------------------------------------------
        @Override
        protected void onPostExecute(Integer result) {
        }
    }


	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
		}
	}


	public void onClickTopPanelImages(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
		int id = v.getId();
		switch (id) {
			case R.id.img_close:
				App.sendTrackerInfo("click", "TopPanelImages", "close");
				finish();
				break;
			case R.id.img_copy:
				App.sendTrackerInfo("click", "TopPanelImages", "copy");
				// Below API 11 only the legacy text clipboard exists; newer versions use ClipData.
				if (Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(scanCode);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("text label",scanCode);
					clipboard.setPrimaryClip(clip);
				}
				App.makeToast(getString(R.string.copy_to_clipboard));
				break;

			case R.id.img_email:
				App.sendTrackerInfo("click", "TopPanelImages", "email");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, tv_scan_echo.getText().toString()+info_details);
				// Intent.setData clears the type set above, so the intent is matched by its
				// mailto: scheme alone.
				emailIntent.setData(Uri.parse("mailto:"));

				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(emailIntent);
				break;
			case R.id.img_inet:
				try{
					App.sendTrackerInfo("click", "TopPanelImages", "google");
					String location = "http://www.google.com/search?q="+Uri.encode(scanCode);
					if(scanCode.contains("http")){
						int start = scanCode.indexOf("http");
						String link = scanCode.substring(start);
						location = link;
					}
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(location)));
				}catch (Exception ex){}
				break;
			case R.id.img_share:
				App.sendTrackerInfo("click", "TopPanelImages", "share");
				try{
					// Captures the current look of ll_main, including the flag and validity icon,
					// as the shared image.
					Bitmap bitmap = loadBitmapFromView(ll_main, ll_main.getWidth()/2, ll_main.getHeight()/2);
					String file_Path = saveBitmap(bitmap);
					// A failed save gives "", which the provider refuses; the catch then tells the user.
					Uri uri = FileProvider.getUriForFile(this, "com.fendatia.countrychecker.provider", new File(file_Path));
					//shere link
					String shereText = tv_scan_echo.getText().toString()+info_details;
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shereText);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_subject));
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_caption)));
				}catch(Exception ex){
					App.makeToast(ex.toString());
				}
				break;
		}
	}

	/**
	 * Turns on the drawing cache, copies it with createBitmap so the result stays valid after the
	 * cache is turned off again, and returns the copy.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		v.setDrawingCacheEnabled(true);
		Bitmap returnedBitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return returnedBitmap;
    }

	/**
	 * Writes to one fixed file under Pictures on external storage, deleting it first so each share
	 * replaces the previous image. It returns the path on success and "" on failure.
	 */
	protected String saveBitmap(Bitmap myBitmap) {
		String path = Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures/" + "screenshot.png";
		File imageFile = new File(path);

		imageFile.delete();

		try (FileOutputStream out = new FileOutputStream(imageFile)) {
			// choose PNG format
			myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			return path;
		} catch (Exception e) {
			return "";
		}
	}



	/**
	 * Computes the EAN-13 check digit. 12-digit codes get one leading zero and 8-digit codes five,
	 * so every code is checked as 13 digits. Example: 4006381333931 gives sum1 = 4+0+3+1+3+9 = 20
	 * and sum2 = 0+6+8+3+3+3 = 23. Then 20 + 3*23 = 89, its last digit is 9, and 10 - 9 = 1
	 * matches the final digit, so the code is valid.
	 */
	private void chekValidCode(String code) {
		try{
			boolean isValid = true;
			int len = code.length();
			String fullCode = code;
			if(len == 12) fullCode = "0" + code;
			if(len == 8) fullCode = "00000" + fullCode;
			//check otv checksum
			int sum1 = Integer.parseInt(fullCode.substring(0, 1))+
					Integer.parseInt(fullCode.substring(2, 3))+
					Integer.parseInt(fullCode.substring(4, 5))+
					Integer.parseInt(fullCode.substring(6, 7))+
					Integer.parseInt(fullCode.substring(8, 9))+
					Integer.parseInt(fullCode.substring(10,11));
			int sum2 = Integer.parseInt(fullCode.substring(1, 2))+
					Integer.parseInt(fullCode.substring(3, 4))+
					Integer.parseInt(fullCode.substring(5, 6))+
					Integer.parseInt(fullCode.substring(7, 8))+
					Integer.parseInt(fullCode.substring(9, 10))+
					Integer.parseInt(fullCode.substring(11,12));
			String sx = "" + (sum1+sum2*3);
			int chekSum =  Integer.parseInt(sx.substring(sx.length()-1));
			chekSum = 10-chekSum;
			// A last digit of 0 gives 10 - 0 = 10, which wraps to a check digit of 0.
			if(chekSum == 10) chekSum = 0;

			String sChdigit = fullCode.substring(fullCode.length()-1);
			int chdigit = Integer.parseInt(sChdigit);
			if(chdigit != chekSum){
				isValid = false;
			}

			// Reached only when every character parsed; a non-digit throws into the empty catch
			// and the icon stays hidden.
			img_valid.setVisibility(View.VISIBLE);
			img_valid.setTag(isValid);
			if(isValid) {
				img_valid.setImageResource(R.drawable.icon_valid);
			}
			else{
				img_valid.setImageResource(R.drawable.icon_alert);

				SpannableString str = new SpannableString(tv_scan_echo.getText().toString());
				// The position search looks for scanCode, not the code argument, inside the
				// lowercased echo text; the first match is coloured red.
				int pos = tv_scan_echo.getText().toString().toLowerCase().indexOf(scanCode);
				if (pos != -1) {
					str.setSpan(new ForegroundColorSpan(Color.parseColor("#df0505")), pos, pos + scanCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				tv_scan_echo.setText(str);
			}

		}catch (Exception ex){}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Returns true while fewer than GEPIR_MAX requests have been made since the window started.
	 * Whole hours since App.gepirTime are truncated: 23.9 hours counts as 23. At 24 or more the
	 * counter resets, for example 30 hours after the last request gives 0 and true. Five hours
	 * after the last request with a count of 15, it returns false.
	 */
	public boolean isICanParce() {
		long cTime = new Date().getTime();
		int butweenTimes = (int)((cTime - App.gepirTime)/3600000);
		if(butweenTimes >= 24){
			App.gepirCount = 0;
			butweenTimes = 0;
		}
		if(butweenTimes < 24 && App.gepirCount < GEPIR_MAX) return true;
		return false;
	}

	/**
	 * Gives the three tab labels, found by their ids, the tab selector background and vertical
	 * padding from App.koefHeight(0.01).
	 */
	protected void resetTabs() {
		int[] a = {R.id.tv_tab_info, R.id.tv_tab_products_price, R.id.tv_tab_recent};
		int myCoefHight = App.koefHeight(0.01);
		for (int i = 0; i < 3; i++){
			int c = a[i];
			TextView tv = (TextView) findViewById(c);
			tv.setBackgroundResource(R.drawable.selector_for_tabs);
			tv.findViewById(c).setPadding(0, myCoefHight, 0, myCoefHight);
		}
	}

	/**
	 * Asks the package manager for the given package name; NameNotFoundException means the package
	 * is not installed.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	/**
	 * Reads the asset empty.html as UTF-8 and joins its lines without newlines; if reading fails,
	 * it returns whatever was read before the failure.
	 */
	private String getHtmlCodeFromAssets(){
		StringBuilder buf=new StringBuilder();
		try{
			InputStream json = getAssets().open("empty.html");
			BufferedReader in=
					new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;

			while ((str=in.readLine()) != null) {
				buf.append(str);
			}

			in.close();
		}catch(Exception ex) {}
		return buf.toString();
	}


	/**
	 * Both triggers, a tab change and a finished details request, call this method. So the related
	 * search starts once the related tab is shown and a non-empty title is known, whichever of the
	 * two comes last.
	 */
	private void loadRecentBlock() {
		if(lastTabIndex == 2 && !title.isEmpty()){
			try{
				FragmentManager fm = getSupportFragmentManager();
				RelatedFragment relatedFragment = (RelatedFragment)fm.findFragmentByTag("android:switcher:" + R.id.pagerView + ":2");
				relatedFragment.startTask(title);
			}
			catch(Exception ex){}
		}
	}
}
