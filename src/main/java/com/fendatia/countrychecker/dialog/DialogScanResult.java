/*
 * Builds a dialog that reports one barcode or QR scan and fills three swipeable tabs: company
 * info, merchant offers and related items. Callers first construct it, which wires every view,
 * listener and the banner, and then call setNewCode for a fresh scan or setOldCode for a stored
 * one. Both reset to the first tab, fill the code summary, test the check digit of 8, 12 and 13
 * character codes and start Get_Code_Details_Task before showing the dialog. That task posts the
 * code to the backend, may also fetch and forward a page from GEPIR_GTIN_PAGE, fills the tabs on
 * the main thread, starts TaskGetRelateBlock for the product title and records the scan in
 * history. The fields scanCode, scanType, scanCountryIdent and info_details are shared state that
 * the email, search, copy and share handlers read later.
 */
package com.fendatia.countrychecker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;

import com.fendatia.countrychecker.ApiWork;
import com.fendatia.countrychecker.App;
import com.fendatia.countrychecker.MainActivity;
import com.fendatia.countrychecker.R;
import com.fendatia.countrychecker.base.AdapterMerchants;
import com.fendatia.countrychecker.base.AdapterRecent;
import com.fendatia.countrychecker.base.DataMerchant;
import com.fendatia.countrychecker.base.DataRecent;
import com.fendatia.countrychecker.fragments.RelatedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one Dialog; each setNewCode or setOldCode call overwrites the current code
 * fields and refills the same views.
 */
public class DialogScanResult
{
	Dialog			dialog;
	Context			context;

	ViewFlipper		mainViewFlipper;
	GestureDetector	gestureDetector;
	LinearLayout	ll_dialog_root;
	LinearLayout	ll_main;
	TextView		tv_info, tv_product_title;
	ImageView		img_product;
	LinearLayout	ll_product;
	ImageView		img_flag, img_valid;
	TextView		tv_more_discounts;
	TextView		tv_scan_echo;
	WebView			web_loading;
	ListView		lv_akcii;
	LinearLayout	ll_baner;
	AdapterRecent	adapterRecent;
	boolean			fromScaner	= false;

	/**
	 * Plain-text title, company and contact built in Get_Code_Details_Task.onPostExecute with '|'
	 * turned into line breaks; email and share append it to the summary, so it is "" before the
	 * first lookup finishes and afterwards holds the last finished lookup.
	 */
	String			info_details = "";

	/**
	 * Image loader options for the product picture: no_photo shows while loading, for an empty
	 * address and on failure, and loaded images are kept in memory.
	 */
	final DisplayImageOptions	options	= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_photo)
			.showImageForEmptyUri(R.drawable.no_photo).showImageOnFail(R.drawable.no_photo).cacheInMemory(true).build();

	/**
	 * Told onConfirm(true) when the scan button is pressed; may be null, which the button handler
	 * checks.
	 */
	MainActivity.ConfirmCallback	callBack;
	/**
	 * Index of the tab shown last (0 info, 1 prices, 2 related); switchTabs compares the new index
	 * with it to pick the slide direction.
	 */
	int				lastTabIndex = 0;

	/**
	 * Current code, its type label and its country ident; set by setNewCode or setOldCode and read
	 * by the click handlers and both background tasks.
	 */
	String			scanCode, scanType, scanCountryIdent;

	/**
	 * Used both to read the page state in getVIEWSTATE and as the address the GTIN form is posted
	 * to.
	 */
	static final String	GEPIR_GTIN_PAGE	= "http://gepir.gs1.org/v32/xx/gtin.aspx?Lang=en-US";

	/**
	 * The activity is kept as the context and later cast back to Activity for the list adapters.
	 * All sizes come from App.koefWidth and App.koefHeight as pixel values, and every listener is
	 * attached once here, so later calls only change data and visibility. The dialog can be
	 * cancelled by back or by touching outside it.
	 */
	public DialogScanResult(Activity _context, MainActivity.ConfirmCallback _callBack)
	{
		callBack = _callBack;
		context = _context;
		dialog = new Dialog(context);
		// No title bar and a transparent window background leave only the layout's own background
		// visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_result);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		mainViewFlipper = (ViewFlipper) dialog.findViewById(R.id.mainViewFlipper);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// The detector turns horizontal flings on the flipper into tab switches; see
		// MyGestureDetector.
		mainViewFlipper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Give the Gesture Detector a
				// chance to look at the event
				// first
				return !gestureDetector.onTouchEvent(event);
			}
		});

		ll_dialog_root = (LinearLayout) dialog.findViewById(R.id.ll_dialog_root);
		ll_main = (LinearLayout) dialog.findViewById(R.id.ll_main);

		tv_info = (TextView) dialog.findViewById(R.id.tv_info);
		// These sizes are pixel values from App.koefHeight, so they are set with COMPLEX_UNIT_PX
		// and not scaled again by the system font setting.
		tv_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.029));
		// ScrollingMovementMethod lets the info text scroll inside its own box when it is longer
		// than the view.
		tv_info.setMovementMethod(new ScrollingMovementMethod());

		tv_product_title = (TextView) dialog.findViewById(R.id.tv_product_title);
		tv_product_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.03));

		img_product = (ImageView) dialog.findViewById(R.id.img_product);
		// The product image is square, both sides from the same width factor.
		img_product.getLayoutParams().width = img_product.getLayoutParams().height = App.koefWidth(0.17);

		ll_product = (LinearLayout) dialog.findViewById(R.id.ll_product);
		ll_product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				App.sendTrackerInfo("click", "product_title");

				// The tag holds the product link stored by Get_Code_Details_Task; onPreExecute
				// resets it to null, so toString throws, url stays "" and nothing opens.
				String url = "";
				try
				{
					url = v.getTag().toString();
				}
				catch (Exception ex)
				{
				}
				try
				{
					// startActivity failures, such as no app able to open the link, are caught, so
					// a bad link does nothing.
					if (!url.isEmpty())
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						context.startActivity(i);
					}
				}
				catch (Exception ex)
				{
				}
			}
		});

		OnClickListener imageClickListener = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Every icon plays the click animation before its action, close included.
				final Animation animation = AnimationUtils.loadAnimation(context, R.anim.image_click);
				v.startAnimation(animation);

				switch (v.getId())
				{
					case R.id.img_email:
						// A mailto: data target sends this to mail apps; the body is the code
						// summary followed by info_details.
						Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
						mailIntent.setType("text/plain");
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
						mailIntent.putExtra(Intent.EXTRA_TEXT, tv_scan_echo.getText().toString() + info_details);
						mailIntent.setData(Uri.parse("mailto:"));
						mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mailIntent);
						break;

					case R.id.img_inet:
						// By default the code is searched on the web; Uri.encode escapes spaces
						// and symbols in it.
						String url = "http://www.google.com/search?q=" + Uri.encode(scanCode);
						try
						{
							// A code containing "http", such as a scanned QR link, opens from the
							// first "http" to its end instead, so any text before the link is
							// dropped.
							if (scanCode.contains("http"))
							{
								int index = scanCode.indexOf("http");
								url = scanCode.substring(index);
							}
						}
						catch (Exception ex)
						{
						}
						Intent iInet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(iInet);
						break;

					case R.id.img_share:
						try
						{
							// The current drawing of ll_main is captured as a bitmap, written to a
							// fixed file by saveBitmap and exposed through the FileProvider
							// authority so the receiving app can read it.
							Bitmap shareBitap = loadBitmapFromView(ll_main, ll_main.getWidth() / 2, ll_main.getHeight() / 2);
							// A failed save gives "", which the provider refuses; the catch then tells the user.
							Uri imageUri = FileProvider.getUriForFile(context, "com.fendatia.countrychecker.provider", new File(saveBitmap(shareBitap)));
							String extraText = tv_scan_echo.getText().toString() + info_details;

							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
							shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
							shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
							context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_caption)));
						}
						catch (Exception ex)
						{
							App.makeToast(ex.toString());
						}
						break;

					case R.id.img_copy:
						// Below API 11 only the older text ClipboardManager exists; from 11 on,
						// the code is stored as a plain-text ClipData.
						if (Build.VERSION.SDK_INT < 11)
						{
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(scanCode);
						}
						else
						{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("text label", scanCode);
							clipboard.setPrimaryClip(clip);
						}

						App.makeToast(context.getString(R.string.copy_to_clipboard));

						break;

					case R.id.img_close:
						dialog.dismiss();
						break;

				}
			}
		};
		// One padding unit is reused below for every margin; the scan button row gets five units
		// at its sides.
		int padding = App.koefWidth(0.008);
		ll_dialog_root.getLayoutParams().width = App.koefWidth(0.9);
		int imgS = App.koefHeight(0.09);
		int[] resIm = new int[]
		{
				R.id.img_close, R.id.img_email, R.id.img_inet, R.id.img_copy, R.id.img_share
		};
		// Each of the five action icons shares imageClickListener, which switches on the view id,
		// and gets the same square size and padding.
		for (int r : resIm)
		{
			ImageView im = (ImageView) dialog.findViewById(r);
			im.setOnClickListener(imageClickListener);
			ViewGroup.LayoutParams lp = im.getLayoutParams();
			im.getLayoutParams().height = imgS;
			lp.width = imgS;
			im.setPadding(padding, padding, padding, padding);
		}

		dialog.findViewById(R.id.ll_scroll).setPadding(padding, padding, padding, padding);
		dialog.findViewById(R.id.ll_btn_scan).setPadding(padding * 5, padding, padding * 5, padding);

		ll_main.setPadding(0, padding, 0, 0);
		dialog.findViewById(R.id.ll_scan_result).setPadding(0, padding, 0, padding * 2);

		img_flag = (ImageView) dialog.findViewById(R.id.img_flag);
		img_flag.getLayoutParams().width = App.koefWidth(0.24);
		// The flag keeps a 3:2 ratio: a width of 240 px gives a height of (int)(240 * 2.0 / 3.0) =
		// 160 px.
		img_flag.getLayoutParams().height = (int) (img_flag.getLayoutParams().width * 2.0 / 3.0);

		img_valid = (ImageView) dialog.findViewById(R.id.img_valid);
		img_valid.getLayoutParams().width = img_valid.getLayoutParams().height = App.koefWidth(0.06);
		img_valid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				App.sendTrackerInfo("click", "check_valid");
				// The tag is the Boolean set by chekValidCode; the icon is only visible, and so
				// only clickable, after that method has set it.
				Boolean status = (Boolean) v.getTag();
				if (status)
					App.makeToast(context.getString(R.string.kod_valid));
				else
					App.makeToast(context.getString(R.string.kod_not_valid));
			}
		});

		tv_more_discounts = (TextView) dialog.findViewById(R.id.tv_more_discounts);
		tv_more_discounts.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.03));
		tv_more_discounts.setPadding(padding, padding * 2, padding, padding);

		tv_more_discounts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				App.sendTrackerInfo("click", "go_to_discount");
				// Package of a separate app: if it is installed it is launched, otherwise the user
				// is told and its store page opens through a market: URI.
				String anotherApp = "com.gbsoftware.discounts";

				if (appInstalledOrNot(anotherApp))
				{
					Intent i = context.getPackageManager().getLaunchIntentForPackage(anotherApp);
					context.startActivity(i);
				}
				else
				{
					App.makeToast(context.getString(R.string.discounts_not_instaled));

					Intent do_go_google_play = new Intent(Intent.ACTION_VIEW);
					do_go_google_play.setData(Uri.parse("market://details?id=" + anotherApp));

					do_go_google_play.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					do_go_google_play.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(do_go_google_play);
				}
			}
		});

		tv_scan_echo = (TextView) dialog.findViewById(R.id.tv_scan_echo);
		tv_scan_echo.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.024));
		tv_scan_echo.setPadding(padding, 0, 0, 0);

		web_loading = (WebView) dialog.findViewById(R.id.web_loading);
		// The loading animation is a bundled HTML asset loaded once; the details task only toggles
		// its visibility.
		web_loading.loadUrl("file:///android_asset/loading/company_new.html");
		web_loading.setPadding(padding, padding, padding, padding * 2);

		lv_akcii = (ListView) dialog.findViewById(R.id.lv_akcii);
		lv_akcii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					App.sendTrackerInfo("click", "item", "merchant");

					// Items are DataMerchant rows from AdapterMerchants; a null or bad url makes
					// parse or startActivity throw and the tap does nothing.
					DataMerchant itm = (DataMerchant) parent.getAdapter().getItem(position);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(itm.url));
					context.startActivity(i);
				}
				catch (Exception ex)
				{
				}
			}
		});

		ListView lv_recent = (ListView) dialog.findViewById(R.id.lv_recent);
		// One adapter lives as long as the dialog: TaskGetRelateBlock refills it and
		// Get_Code_Details_Task clears it before each lookup.
		adapterRecent = new AdapterRecent((Activity) context);
		lv_recent.setAdapter(adapterRecent);

		lv_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					App.sendTrackerInfo("click", "item", "recent");

					DataRecent itm = (DataRecent) parent.getAdapter().getItem(position);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(itm.link));
					context.startActivity(i);
				}
				catch (Exception ex)
				{
				}
			}
		});

		Button btn_scan = (Button) dialog.findViewById(R.id.btn_scan);
		btn_scan.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.koefHeight(0.035));
		btn_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The callback runs before dismiss, so the caller hears of the request while the
				// dialog is still showing.
				if (callBack != null) callBack.onConfirm(true);
				dialog.dismiss();
			}
		});

		// Tab indexes match the flipper children: 0 info, 1 prices, 2 related.
		OnClickListener tabsClickListener = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.tv_tab_info:
						switchTabs(0);
						App.sendTrackerInfo("click", "tab", "info");
						break;
					case R.id.tv_tab_products_price:
						switchTabs(1);
						App.sendTrackerInfo("click", "tab", "price");
						break;
					case R.id.tv_tab_recent:
						switchTabs(2);
						App.sendTrackerInfo("click", "tab", "recent");
						break;
				}
			}
		};

		dialog.findViewById(R.id.tv_tab_info).setOnClickListener(tabsClickListener);
		dialog.findViewById(R.id.tv_tab_products_price).setOnClickListener(tabsClickListener);
		dialog.findViewById(R.id.tv_tab_recent).setOnClickListener(tabsClickListener);
		// The three empty placeholders start hidden; Get_Code_Details_Task shows the one for info,
		// prices or related when that tab ends up empty.
		dialog.findViewById(R.id.tv_nothing1).setVisibility(View.GONE);
		dialog.findViewById(R.id.tv_nothing2).setVisibility(View.GONE);
		dialog.findViewById(R.id.tv_nothing3).setVisibility(View.GONE);
		// Fonts are overridden for the whole dialog first, then the tab row gets its own size.
		App.overrideFonts(ll_dialog_root);
		App.overrideFonts(dialog.findViewById(R.id.ll_tabs), App.koefHeight(0.026));
		// lastTabIndex is still 0, so this shows the info tab without animation and marks its tab
		// active.
		switchTabs(0);

		// Must run after the root width is set above, since the banner size is derived from it.
		configureAD();
	}

	/**
	 * Puts every tab back on the inactive selector background; switchTabs and switchTabsSetFirst
	 * call it before marking one tab active.
	 */
	protected void resetTabs()
	{
		int[] buttonsId_tabs = new int[]
		{
				R.id.tv_tab_info, R.id.tv_tab_products_price, R.id.tv_tab_recent
		};
		TextView btn;
		int p = App.koefHeight(0.01);
		for (int i : buttonsId_tabs)
		{
			btn = (TextView) dialog.findViewById(i);
			btn.setBackgroundResource(R.drawable.selector_for_tabs);
			// Padding is set again after the background because a new background drawable can
			// replace the view's padding.
			btn.findViewById(i).setPadding(0, p, 0, p);
		}
	}

	/**
	 * Adds a banner sized to the dialog width unless App.isRemoveBanner is set, in which case the
	 * banner row is hidden.
	 */
	private void configureAD()
	{
		ll_baner = (LinearLayout) dialog.findViewById(R.id.ll_baner);

		if (!App.isRemoveBanner)
		{
			adView = new AdView(context);
			// The root width in pixels is turned into dp and the height keeps a 300:50 ratio; for
			// example 900 px at 480 dpi is 300 dp wide and 50 dp high.
			int wight = (int) (convertPixelsToDp(ll_dialog_root.getLayoutParams().width, context));
			int heght = 50 * wight / 300;
			AdSize adSize = new AdSize(wight, heght);
			adView.setAdSize(adSize);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			// The banner row is made visible only once an ad has loaded.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded()
				{
					ll_baner.setVisibility(View.VISIBLE);
				}
			});

			ll_baner.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else
			ll_baner.setVisibility(View.GONE);
	}

	/**
	 * Writes the bitmap as PNG to a fixed file under external storage, replacing any earlier one,
	 * and returns its path, or "" when opening or writing fails.
	 */
	protected String saveBitmap(Bitmap bitmap)
	{

		final String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures/screenshot.png";
		File imageFile = new File(path);
		imageFile.delete();
		try (FileOutputStream outputStream = new FileOutputStream(imageFile))
		{
			// PNG is lossless, so Bitmap.compress does not use this quality value.
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
			outputStream.flush();

			return path;
		}
		catch (Exception e)
		{
			return "";
		}

	}

	/**
	 * Shows an earlier result: type and country ident are taken as given instead of derived, and
	 * the details task runs with notApdateDate set, which onPostExecute passes on to the history
	 * insert.
	 */
	public void setOldCode(String _scanCode, String _scanType, String _scanCountryIdent)
	{
		switchTabsSetFirst();

		img_valid.setVisibility(View.GONE);

		scanCode = _scanCode;
		scanType = _scanType;
		scanCountryIdent = _scanCountryIdent;
		Get_Code_Details_Task getCodeDetails = new Get_Code_Details_Task();
		getCodeDetails.notApdateDate = true;
		getCodeDetails.execute();

		String countryName = App.getCountryName(scanCountryIdent);
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.dialog_country) + ": " + countryName);
		sb.append("\n" + context.getString(R.string.dialog_code) + ": " + scanCode);
		sb.append("\n" + context.getString(R.string.dialog_type) + ": " + scanType);
		tv_scan_echo.setText(sb);

		// Only lengths 8, 12 and 13 get a check digit test; other codes leave img_valid hidden.
		int scanLen = _scanCode.length();
		if (scanLen == 12 || scanLen == 13 || scanLen == 8) chekValidCode(scanCode);

		img_flag.setVisibility(View.VISIBLE);
		// An empty country ident shows the default barcode picture instead of a flag.
		if (scanCountryIdent.isEmpty()) img_flag.setImageResource(R.drawable.def_bar_code);
		else App.loadImageFromAssets(img_flag, scanCountryIdent);

		dialog.show();
	}

	/**
	 * Derives scanType and scanCountryIdent from a fresh code and its format id, then fills the
	 * summary and starts the lookup. Format 0 means unknown; for lengths other than 8, 12 and 13
	 * it stays 0 and falls to the code_type_none label.
	 */
	public void setNewCode(String _scanCode, int format, boolean _fromScaner)
	{
		App.sendTrackerInfo("scanner", "set new code");
		switchTabsSetFirst();

		scanCode = _scanCode;
		scanType = "";
		scanCountryIdent = "";
		fromScaner = _fromScaner;

		img_valid.setVisibility(View.GONE);

		int scanLen = scanCode.length();

		// unknown format: guess it from the code length
		if (format == 0)
		{
			switch (scanLen)
			{
				case 8:
					format = 8;
					break;
				case 12:
					format = 12;
					break;
				case 13:
					// A 13-character code starting with 978 or 979 gets format 14, which the
					// switch below still labels EAN13; the length of 13 means the three-character
					// prefix always exists.
					String codePrefics_new = scanCode.substring(0, 3);
					if (codePrefics_new.equals("978") || codePrefics_new.equals("979"))
						format = 14;
					else format = 13;
					break;
			}
		}

		// scanner symbology ids
		switch (format)
		{
			case 64:
				scanType = "QRCODE";
				break;
			case 8:
				scanType = "EAN8";
				break;
			case 9:
				scanType = "UPCE";
				break;
			case 10:
				scanType = "ISBN10";
				break;
			case 12:
				scanType = "UPCA";
				break;
			case 13:
				scanType = "EAN13";
				break;
			case 14:
				scanType = "EAN13";
				break;
			case 25:
				scanType = "I25";
				break;
			case 34:
				scanType = "DATABAR";
				break;
			case 35:
				scanType = "DATABAR_EXP";
				break;
			case 1:
				scanType = "PARTIAL";
				break;
			case 57:
				scanType = "PDF417";
				break;
			case 128:
				scanType = "CODE128";
				break;
			case 93:
				scanType = "CODE93";
				break;
			case 39:
				scanType = "CODE39";
				break;
			case 38:
				scanType = "CODABAR";
				break;
			default:
				scanType = context.getString(R.string.code_type_none);
		}

		// For these three lengths the first three characters are read as a number and mapped to a
		// country ident; 1234567890128 gives prefix 123, and a non-numeric prefix becomes 0.
		if (scanLen == 12 || scanLen == 13 || scanLen == 8)
		{
			String codePrefix = "0";
			try
			{
				codePrefix = scanCode.substring(0, 3);
			}
			catch (Exception e)
			{
			}

			int i;
			try
			{
				i = Integer.parseInt(codePrefix);
			}
			catch (Exception e)
			{
				i = 0;
			}

			scanCountryIdent = MainActivity.get_EAN_country_ident(i);
		}

		// The summary lists country, code and type; it must be set before chekValidCode, which may
		// color the code red inside this text.
		String countryName = App.getCountryName(scanCountryIdent);
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.dialog_country) + ": " + countryName);
		sb.append("\n" + context.getString(R.string.dialog_code) + ": " + scanCode);
		sb.append("\n" + context.getString(R.string.dialog_type) + ": " + scanType);
		tv_scan_echo.setText(sb);

		if (scanLen == 12 || scanLen == 13 || scanLen == 8) chekValidCode(scanCode);

		if (scanCountryIdent.isEmpty())
		{
			img_flag.setVisibility(View.VISIBLE);
			img_flag.setImageResource(R.drawable.def_bar_code);
		}
		else
		{
			img_flag.setVisibility(View.VISIBLE);
			App.loadImageFromAssets(img_flag, scanCountryIdent);
		}

		// The lookup starts after the summary and flag are set; its results fill the tabs later on
		// the main thread.
		new Get_Code_Details_Task().execute();

		dialog.show();
	}

	/**
	 * Banner created by configureAD; it stays null when banners are removed.
	 */
	private AdView			adView;

	/**
	 * Tests the last digit of an 8, 12 or 13 digit code with the EAN weighting, shows the result
	 * icon and stores the outcome as its tag. A 12-digit code gets one leading zero and an 8-digit
	 * code five, so every code is 13 characters with the check digit last.
	 */
	private void chekValidCode(String _code)
	{
		int dlina = _code.length();

		if (dlina == 12) _code = "0" + _code;

		if (dlina == 8) _code = "00000" + _code;

		boolean isValid = true;

		try
		{
			// Digits at even positions 0 to 10 weigh 1 and odd positions 1 to 11 weigh 3. For
			// 1234567890128: sum1 = 1+3+5+7+9+1 = 26, sum2 = 2+4+6+8+0+2 = 22, total 26 + 66 = 92.
			int sum1 = Integer.parseInt(_code.substring(0, 1)) + Integer.parseInt(_code.substring(2, 3)) + Integer.parseInt(_code.substring(4, 5))
					+ Integer.parseInt(_code.substring(6, 7)) + Integer.parseInt(_code.substring(8, 9)) + Integer.parseInt(_code.substring(10, 11));

			int sum2 = Integer.parseInt(_code.substring(1, 2)) + Integer.parseInt(_code.substring(3, 4)) + Integer.parseInt(_code.substring(5, 6))
					+ Integer.parseInt(_code.substring(7, 8)) + Integer.parseInt(_code.substring(9, 10)) + Integer.parseInt(_code.substring(11, 12));

			String summ = "" + (sum1 + sum2 * 3);

			// The last decimal digit of the total, 2 in the example, becomes 10 - 2 = 8, or stays
			// 0 when it is 0; the code is valid when this equals its final digit, here 8.
			int lastI = Integer.parseInt(summ.substring(summ.length() - 1));

			int chdigit = Integer.parseInt(_code.substring(_code.length() - 1));
			if (lastI != 0) lastI = 10 - lastI;

			if (chdigit != lastI) isValid = false;
		}
		catch (NumberFormatException ex)
		{
			// not a numeric code, no check digit to verify
			return;
		}

		// Reached only when every digit parsed; the tag is read back by the click listener of
		// img_valid.
		img_valid.setVisibility(View.VISIBLE);
		img_valid.setTag(isValid);

		if (isValid) img_valid.setImageResource(R.drawable.icon_valid);
		else
		{
			img_valid.setImageResource(R.drawable.icon_alert);
			try
			{
				// On a failed check the code inside the summary turns red; indexOf searches the
				// lower-cased text, and the text stays plain when the code is not found.
				Spannable spanText = new SpannableString(tv_scan_echo.getText().toString());
				int in = tv_scan_echo.getText().toString().toLowerCase().indexOf(scanCode);
				if (in != -1) spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#df0505")), in, in + scanCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_scan_echo.setText(spanText);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Fetches product info, merchants and company details for scanCode, and fills the tabs in
	 * onPostExecute. Every failure (no response, "error" result, missing key) returns
	 * ERROR_SERVER. Fields parsed before the failure are still shown.
	 */
	private class Get_Code_Details_Task extends AsyncTask<String, Void, Integer>
	{
		/**
		 * onPostExecute fills the views for either result; only ALL_OK sends the details tracking
		 * event.
		 */
		final int			ERROR_SERVER		= 10;
		final int			ALL_OK				= 1;
		/**
		 * Filled in doInBackground and read in onPostExecute, after the background step has
		 * finished.
		 */
		ArrayList<DataMerchant>	listMarchants;
		/**
		 * These default to "" so onPostExecute can test isEmpty on whatever was parsed before a
		 * failure.
		 */
		String				company				= "";
		String				contact				= "";
		String				title				= "";
		String				link				= "";
		String				image				= "";
		/**
		 * Set by setOldCode before execute and passed to the history insert as its last argument.
		 */
		public boolean		notApdateDate		= false;

		@Override
		protected void onPreExecute()
		{
			// The loading page replaces the tabs until onPostExecute swaps them back.
			web_loading.setVisibility(View.VISIBLE);
			mainViewFlipper.setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_nothing1).setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_nothing2).setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_nothing3).setVisibility(View.GONE);
			// Clears related items and the product link from a previous code before the new lookup.
			adapterRecent.clearList();
			ll_product.setTag(null);
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			String result = "";
			listMarchants = new ArrayList<DataMerchant>();
			try
			{
				JSONObject json = new JSONObject();
				// The request body holds the code and the device language code, such as "en".
				json.put("code", scanCode);
				json.put("locale", Locale.getDefault().getLanguage());

				// If the request throws, result stays "" and the JSONObject parse below fails,
				// which returns ERROR_SERVER.
				result = ApiWork.getUrl2("POST", "" + json, "codeInfo");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				JSONObject jsonResponse = new JSONObject(result);

				// A response whose result is "error" stops here, so nothing from it is shown.
				if (jsonResponse.has("result") && "error".equals(jsonResponse.getString("result"))) return ERROR_SERVER;

				// A missing "merchants" or "info" object, or a missing key in any row, throws and
				// ends parsing with ERROR_SERVER; rows added before that are kept.
				JSONArray jArr = jsonResponse.getJSONArray("merchants");
				for (int i = 0; i < jArr.length(); ++i)
				{
					JSONObject row = jArr.getJSONObject(i);

					DataMerchant data = new DataMerchant(row.getString("merchant"), row.getString("logo"), row.getString("title"),
							row.getString("price"), row.getInt("sales"), row.getString("url"));
					listMarchants.add(data);
				}

				JSONObject infoRow = jsonResponse.getJSONObject("info");
				title = infoRow.getString("title");
				// The product link is stored on ll_product as its tag for the click handler.
				ll_product.setTag(infoRow.getString("link"));
				image = infoRow.getString("image");

				// Company and contact come from the backend when the company is non-empty;
				// otherwise, when isGepirEnabled is 1 and the code passes isEanValidCode, the GTIN
				// page is fetched and forwarded to the backend. That branch does not change what
				// this lookup shows.
				if (infoRow != null && !infoRow.getString("company").isEmpty())
				{
					company = infoRow.getString("company");
					contact = infoRow.getString("contact");
				}
				else
				{
					if (infoRow.getInt("isGepirEnabled") == 1)
					{

						if (isEanValidCode(scanCode))
						{
							// The page state is kept in App.__VIEWSTATE, shared by later tasks,
							// and fetched again only while it is empty.
							if (App.__VIEWSTATE.isEmpty()) getVIEWSTATE();
							String pageGepir = getPageFromGepir(scanCode);
							sendGepirToServer(pageGepir, scanCode);
						}
					}
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return ERROR_SERVER;
			}
			return ALL_OK;
		}

		/**
		 * Downloads the GEPIR_GTIN_PAGE form and stores the value of its __VIEWSTATE input in
		 * App.__VIEWSTATE. Lines are joined without separators, and the value runs from just after
		 * the value=" marker to the next quote followed by a space.
		 */
		private void getVIEWSTATE() throws IOException
		{
			URL url = new URL(GEPIR_GTIN_PAGE);
			URLConnection urlConnection = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String page = "";
			String inputLine;

			while ((inputLine = in.readLine()) != null)
			{
				page += inputLine;
			}
			in.close();

			String findStart = "id=\"__VIEWSTATE\" value=\"";
			int startIndex = page.indexOf(findStart) + findStart.length();
			int endIndex = page.indexOf("\" ", startIndex);
			App.__VIEWSTATE = page.substring(startIndex, endIndex);
		}

		/**
		 * Accepts a code that Double.parseDouble reads as a number and whose length is 8, 12, 13
		 * or 14.
		 */
		private boolean isEanValidCode(String _code)
		{
			try
			{
				Double.parseDouble(_code);
			}
			catch (Exception e)
			{
				return false;
			}
			int len = _code.length();
			return len == 8 || len == 12 || len == 13 || len == 14;
		}

		/**
		 * Posts the GTIN form, with the page state that getVIEWSTATE read, and returns the party
		 * page. A refused state makes getInputStream throw.
		 */
		private String getPageFromGepir(String _scanCode) throws UnsupportedEncodingException, IllegalStateException, IOException
		{
			// Both form fields are URL-encoded as UTF-8 for the request body.
			String form = "__VIEWSTATE=" + URLEncoder.encode(App.__VIEWSTATE, "UTF-8") + "&gtin=" + URLEncoder.encode(_scanCode, "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(GEPIR_GTIN_PAGE).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(form.getBytes("UTF-8"));
			os.close();

			StringBuilder page = new StringBuilder();
			// Unlike getVIEWSTATE, this keeps a newline after each line of the page.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;)
				page.append(line).append('\n');
			in.close();
			return page.toString();
		}

		/**
		 * Hands the party page to the backend's "gepir" method, which keeps the party as the
		 * code's company from then on.
		 */
		private void sendGepirToServer(final String page, final String _code) throws UnsupportedEncodingException, IllegalStateException, IOException,
				JSONException
		{
			// Errors here are printed and not rethrown, so a failed forward does not make the
			// lookup return ERROR_SERVER; the backend's reply is not used.
			try
			{
				JSONObject json = new JSONObject();
				json.put("page", page);
				json.put("code", _code);
				ApiWork.getUrl2("POST", "" + json, "gepir");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Integer error)
		{
			// Runs on the main thread and fills all three tabs from whatever doInBackground
			// parsed, even after ERROR_SERVER.
			web_loading.setVisibility(View.GONE);
			mainViewFlipper.setVisibility(View.VISIBLE);

			// Related items are looked up by the product title; with no title the related tab
			// shows its empty placeholder.
			if (!title.isEmpty())
			{
				new TaskGetRelateBlock().execute(title);
			}
			else dialog.findViewById(R.id.tv_nothing3).setVisibility(View.VISIBLE);

			String price = "";
			// The first merchant's price is the one stored in history; an empty list shows the
			// prices placeholder and stores "".
			if (listMarchants.size() > 0) price = listMarchants.get(0).price;
			else dialog.findViewById(R.id.tv_nothing2).setVisibility(View.VISIBLE);

			if (!image.isEmpty())
			{
				img_product.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(image, img_product, options);
			}
			else img_product.setVisibility(View.GONE);

			AdapterMerchants adapter = new AdapterMerchants((Activity) context, listMarchants);
			lv_akcii.setAdapter(adapter);

			// The plain text for email and share uses line breaks for '|', while the HTML in
			// tv_info uses <br>, so it must be built before company and contact are rewritten
			// below; company "A|B" gives "A\nB" here and "A<br>B" there.
			info_details = "\n";
			if (!title.isEmpty()) info_details += "\n" + context.getString(R.string.title) + ":\n" + title;
			if (!company.isEmpty()) info_details += "\n" + context.getString(R.string.company) + ":\n" + company.replace("|", "\n");
			if (!contact.isEmpty()) info_details += "\n" + context.getString(R.string.contact) + ":\n" + contact.replace("|", "\n");

			company = company.replace("|", "<br>");
			contact = contact.replace("|", "<br>");

			tv_product_title.setText(title);
			String info_summ = "";
			if (!company.isEmpty()) info_summ += "<b style='text-transform: uppercase'>" + context.getString(R.string.company) + ":</b><br>" + company + "<br>";
			if (!contact.isEmpty()) info_summ += "<b style='text-transform: uppercase'>" + context.getString(R.string.contact) + ":</b><br>" + contact
					+ "<br>";
			tv_info.setText(Html.fromHtml(info_summ));

			// The info placeholder shows only when there is no company, contact, image or title.
			if (!info_summ.isEmpty() || !image.isEmpty() || !title.isEmpty())
				dialog.findViewById(R.id.tv_nothing1).setVisibility(View.GONE);
			else dialog.findViewById(R.id.tv_nothing1).setVisibility(View.VISIBLE);

			// Only successful lookups are tracked; for EAN13 the label counts results, so company
			// info plus 3 merchants gives "4", and every other type is labelled "QR".
			if (error == ALL_OK)
			{
				if (!"EAN13".equals(scanType))
				{
					App.sendTrackerInfo("scanner", "get_details_ok", "QR");
				}
				else
				{
					int count_data = (info_summ.isEmpty()) ? 0 : 1;
					count_data += listMarchants.size();
					App.sendTrackerInfo("scanner", "get_details_ok", "" + count_data);
				}
			}

			// The scan goes into history on both outcomes, with an empty title and price when
			// nothing was found.
			App.mDBConnector.history.insert(scanCountryIdent, scanCode, scanType, title, price, notApdateDate);
		}
	}

	/**
	 * Copies the view's drawing cache into a new bitmap; the copy is needed because turning the
	 * cache off afterwards drops the cached bitmap.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height)
	{
		v.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);

		return b;
	}

	/**
	 * Divides by the density relative to 160 dpi; 450 px at 240 dpi gives 450 / 1.5 = 300 dp.
	 */
	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Hides the banner row once App.isRemoveBanner has become true; otherwise it does nothing.
	 */
	public void removeBaner()
	{
		if (App.isRemoveBanner) ll_baner.setVisibility(View.GONE);
	}

	/**
	 * Turns horizontal flings on the flipper into tab changes that wrap around the three tabs.
	 */
	class MyGestureDetector extends SimpleOnGestureListener
	{
		private static final int	SWIPE_MAX_OFF_PATH			= 250;
		private static final int	SWIPE_MIN_DISTANCE			= 120;
		private static final int	SWIPE_THRESHOLD_VELOCITY	= 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A fling that drifts more than 250 px vertically is ignored.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

			// Index of the last tab; with three tabs the indexes run from 0 to 2.
			int count_childs = 2;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// Next tab, wrapping from 2 back to 0; a swipe needs over 120 px of travel and
				// over 200 px/s of horizontal speed.
				int displayedChild = mainViewFlipper.getDisplayedChild() + 1;
				if (displayedChild > count_childs) displayedChild = 0;
				switchTabs(displayedChild);
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// Previous tab, wrapping from 0 to 2.
				int displayedChild = mainViewFlipper.getDisplayedChild() - 1;
				if (displayedChild < 0) displayedChild = count_childs;
				switchTabs(displayedChild);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		private Animation inFromLeftAnimation()
		{
			return AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		}

		private Animation outToLeftAnimation()
		{
			return AnimationUtils.loadAnimation(context, R.anim.out_to_left);
		}

		private Animation inFromRightAnimation()
		{
			return AnimationUtils.loadAnimation(context, R.anim.in_from_right);
		}

		private Animation outToRightAnimation()
		{
			return AnimationUtils.loadAnimation(context, R.anim.out_to_right);
		}
	}

	/**
	 * Shows the given flipper child, sliding in from the right for a higher index, from the left
	 * for a lower one and without animation for the same one, then records it in lastTabIndex and
	 * marks its tab active. A wrap from 2 to 0 counts as a lower index, so it slides in from the
	 * left.
	 */
	private void switchTabs(final int displayedChild)
	{
		if (displayedChild > lastTabIndex)
		{
			mainViewFlipper.setInAnimation(context, R.anim.in_from_right);
			mainViewFlipper.setOutAnimation(context, R.anim.out_to_left);
		}
		else if (displayedChild == lastTabIndex)
		{
			mainViewFlipper.setInAnimation(null);
			mainViewFlipper.setOutAnimation(null);
		}
		else
		{
			mainViewFlipper.setInAnimation(context, R.anim.in_from_left);
			mainViewFlipper.setOutAnimation(context, R.anim.out_to_right);
		}

		mainViewFlipper.setDisplayedChild(displayedChild);

		lastTabIndex = displayedChild;

		resetTabs();

		int resId = R.id.tv_tab_info;
		switch (mainViewFlipper.getDisplayedChild())
		{
			case 0:
				resId = R.id.tv_tab_info;
				break;
			case 1:
				resId = R.id.tv_tab_products_price;
				break;
			case 2:
				resId = R.id.tv_tab_recent;
				break;
		}
		// The active background goes on after resetTabs, and its padding is set again for the same
		// reason as there.
		dialog.findViewById(resId).setBackgroundResource(R.drawable.bg_tabs_active);
		dialog.findViewById(resId).setPadding(0, App.koefHeight(0.01), 0, App.koefHeight(0.01));
	}

	/**
	 * Jumps to the info tab without animation and resets lastTabIndex, so each new result opens on
	 * the first tab and the next switch animates from index 0.
	 */
	private void switchTabsSetFirst()
	{
		mainViewFlipper.setInAnimation(null);
		mainViewFlipper.setOutAnimation(null);

		mainViewFlipper.setDisplayedChild(0);
		lastTabIndex = 0;

		resetTabs();

		int resId = R.id.tv_tab_info;
		switch (mainViewFlipper.getDisplayedChild())
		{
			case 0:
				resId = R.id.tv_tab_info;
				break;
			case 1:
				resId = R.id.tv_tab_products_price;
				break;
			case 2:
				resId = R.id.tv_tab_recent;
				break;
		}
		dialog.findViewById(resId).setBackgroundResource(R.drawable.bg_tabs_active);
		dialog.findViewById(resId).setPadding(0, App.koefHeight(0.01), 0, App.koefHeight(0.01));
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
	 * false.
	 */
	private boolean appInstalledOrNot(String uri)
	{
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Loads related items for the title passed as its only parameter through
	 * RelatedFragment.loadRelated and puts them in adapterRecent; the discounts link is hidden
	 * while it runs.
	 */
	private class TaskGetRelateBlock extends AsyncTask<String, Void, Integer>
	{
		final int				ERROR_SERVER		= 10;
		final int				ALL_OK				= 1;
		ProgressBar				progressBarRecent;
		ArrayList<DataRecent>	listRecents;

		@Override
		protected void onPreExecute()
		{
			progressBarRecent = (ProgressBar) dialog.findViewById(R.id.progressBarRecent);
			progressBarRecent.setVisibility(View.VISIBLE);
			tv_more_discounts.setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			listRecents = new ArrayList<DataRecent>();
			try
			{
				RelatedFragment.loadRelated(params[0], listRecents);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return ERROR_SERVER;
			}
			return ALL_OK;
		}

		@Override
		protected void onPostExecute(Integer error)
		{
			progressBarRecent.setVisibility(View.GONE);
			tv_more_discounts.setVisibility(View.VISIBLE);

			// On error the adapter is left untouched and no placeholder is shown.
			if (error == ALL_OK)
			{
				adapterRecent.updateData(listRecents);

				if (adapterRecent.getCount() == 0) dialog.findViewById(R.id.tv_nothing3).setVisibility(View.VISIBLE);
			}
		}
	}

}
