/*
 * Shows one pill's details, fetched by its id, and lets the user share them by email or SMS.
 * onCreate reads the pill id and the origin from the intent extras and posts a detail request
 * through JSONTask. runJSONResult takes the reply, parses the first data entry and hands the
 * fields to setData. setData fills the views, wires the share controls and, unless the screen was
 * opened from history, posts a create-history request. The share button toggles a circular-reveal
 * panel through the shared hidden flag, and that panel's email and SMS items send text built by
 * setResults plus store links read from shared preferences.
 */
package com.mimetia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimetia.designs.AlignmentFlag;
import com.mimetia.designs.InfoDialog;
import com.mimetia.services.InputParams;
import com.mimetia.services.JSONActivity;
import com.mimetia.services.JSONTask;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.ImageTarget;
import com.mimetia.utils.Utils;
import com.squareup.picasso.Target;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file DrugDetailActivity.java
 * 
 * @brief This activity is used to show details of a drugs(Pills). Details are Name,
 * generic name, imprint, strength, color and shape.
 * 
 */
public class DrugDetailActivity extends BaseActivity implements
		JSONActivity {
	/**
	 * Origin screen from the intent extras; setData compares it with FROM_HISTORY to decide
	 * whether a history record is posted, so it must be non-null by then.
	 */
	private String WHERE_FROM;
	/**
	 * Share panel holding the email and SMS items; it is assigned in setData, before the share
	 * button that uses it gets its listener.
	 */
	private FrameLayout mRevealView;
	/**
	 * True while the share panel is hidden; shareView sets it to false when it starts a reveal and
	 * back to true only when a hide animation ends.
	 */
	private boolean hidden = true;
	/**
	 * Kept so a new request can cancel the previous one and so a failure can read its error
	 * message.
	 */
	private JSONTask drugDetailTask;
	private JSONTask drugHistoryTask;
	/**
	 * Pill id from the intent; dialogListener reuses it to repeat the detail request.
	 */
	private String pillId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_detail);
		toolbar = Utils.setToolbar(this, false);
		// The extras bundle must be present, since both keys are read from it without a null
		// check.
		Bundle bundle = getIntent().getExtras();
		WHERE_FROM = bundle.getString(Configuration.WHERE_FROM);
		pillId = bundle.getString("pillId");
		// The toolbar info icon opens an InfoDialog anchored to the icon and aligned to its right
		// and bottom edges.
		ImageView imgInfo = (ImageView) toolbar
				.findViewById(R.id.img_header_info);
		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialog dialog = new InfoDialog();
				dialog.setAnchorView(v);
				dialog.setAligmentFlags(AlignmentFlag.ALIGN_ANCHOR_VIEW_RIGHT
						| AlignmentFlag.ALIGN_ANCHOR_VIEW_BOTTOM);
				dialog.show(getSupportFragmentManager(), null);
			}
		});
		// The main layout stays hidden until this request succeeds and setData makes it visible.
		getPillDetailsByPillId(pillId);

	}

	/**
	 * This method is for service calling.
	 * @param pillId
	 */
	private void getPillDetailsByPillId(String pillId) {
		// The dialog shown here is dismissed in runJSONResult for the detail code, on both success
		// and failure.
		Utils.showProgressDialog(this, "Loading ...", false);
		// Any detail request still running is cancelled, so a retry leaves only one task whose
		// result is handled.
		if (drugDetailTask != null) {
			drugDetailTask.cancel(true);
		}
		List<NameValuePair> param = InputParams.getPillDetailByPillId(pillId);
		drugDetailTask = new JSONTask(Configuration.REST_DRUG_DETAIL,
				Configuration.DRUG_DETAIL, param, this, "POST");
		drugDetailTask.execute();
	}

	/**
	 * @param drugName
	 *            : This paramter is name of drug or Brand of drug.
	 * @param drugAuthour
	 *            : This parameter is a author or labeler of drug.
	 * @param drugStrength
	 *            : This parameter is a strength of drug.
	 * @param drugImageUrl
	 *            : This parameter is an image path of drug.
	 * @param pillId 
	 * 						: Id of drug.
	 * @param generic
	 * 					: Generic name of drug.
	 * @param drugShape
	 * 					: Shape of drug.
	 * @param drugColor
	 * 					: Color of drug.
	 * @param side1
	 * 					: Side1 of pill.
	 * @param side2 
	 *  				: Side2 of pill.
	 */
	private void setData(final String drugName, final String drugAuthour,
			final String drugStrength, String drugImageUrl,
			final String pillId, final String generic, final String drugShape, final String drugColor, String side1, String side2) {
		// The main layout is revealed only here, so it appears only after a reply has been parsed
		// without error.
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		rl_main.setVisibility(View.VISIBLE);
		ImageView imgDetail = (ImageView) findViewById(R.id.iv_drug_detail);
		int screenWidth = Utils.getDeviceWidth(this);
		// These 100 by 100 params are always replaced, because the two branches below cover every
		// width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams(100, 100));
		// Narrow screens get a fixed 240 height; wider ones keep a 4:3 box, e.g. width 720 gives
		// 720 * 240 / 320 = 540. At exactly 320 both branches give 240.
		if (screenWidth <= 320) {
			layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					screenWidth, 240));
		} else if (screenWidth > 320) {
			layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					screenWidth, ((screenWidth * 240) / 320)));
		}
		imgDetail.setLayoutParams(layoutParams);
		Target target = new ImageTarget(this, imgDetail);
		// The Target is stored as the view's tag so that a strong reference to it lasts as long as
		// the view does.
		imgDetail.setTag(target);
		// Only spaces are percent-encoded; e.g. "a b.jpg" becomes "a%20b.jpg", and other
		// characters pass through unchanged.
		String url = drugImageUrl.replace(" ", "%20");
		Utils.setUrlToImageView(this, url, imgDetail,
				R.drawable.ic_detail_placeholder);
		TextView tvLableName = (TextView) findViewById(R.id.tv_drug_detail_label_name);
		tvLableName.setTypeface(Utils.getChaparralProRegularTypeface(this));
		TextView tvName = (TextView) findViewById(R.id.tv_drug_detail_name);
		tvName.setTypeface(Utils.getChaparralProRegularTypeface(this));
		tvName.setText(drugName);

		TextView tvLableGeneric = (TextView) findViewById(R.id.tv_drug_detail_label_generic);
		tvLableGeneric.setTypeface(Utils.getChaparralProRegularTypeface(this));
		TextView tvGeneric = (TextView) findViewById(R.id.tv_drug_detail_generic);
		tvGeneric.setTypeface(Utils.getChaparralProRegularTypeface(this));
		tvGeneric.setText(generic);
		
		final String imprint;
		// The two sides are joined with a comma when side2 has text; e.g. side1 "A" and side2 "12"
		// give "A, 12", while a null or empty side2 gives just "A".
		if(side2 != null && !side2.equalsIgnoreCase(""))
		  imprint = side1 + ", "+ side2;
		else
			imprint = side1;
		TextView tvLableImprint = (TextView) findViewById(R.id.tv_drug_detail_label_imprint);
		tvLableImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		TextView tvImprint = (TextView) findViewById(R.id.tv_drug_detail_imprint);
		tvImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		tvImprint.setText(""+imprint);

		TextView tvLableStrength = (TextView) findViewById(R.id.tv_drug_detail_label_strength);
		tvLableStrength.setTypeface(Utils.getChaparralProRegularTypeface(this));
		TextView tvStrenght = (TextView) findViewById(R.id.tv_drug_detail_strength);
		tvStrenght.setTypeface(Utils.getChaparralProRegularTypeface(this));
		tvStrenght.setText(drugStrength);

		TextView tv_drug_detail_label_color = (TextView) findViewById(R.id.tv_drug_detail_label_color);
		tv_drug_detail_label_color.setTypeface(Utils
				.getChaparralProRegularTypeface(this));
		TextView tv_drug_detail_color = (TextView) findViewById(R.id.tv_drug_detail_color);
		tv_drug_detail_color.setTypeface(Utils
				.getChaparralProRegularTypeface(this));
		tv_drug_detail_color.setText(""+drugColor);
		
		TextView tv_drug_detail_label_shape = (TextView) findViewById(R.id.tv_drug_detail_label_shape);
		tv_drug_detail_label_shape.setTypeface(Utils
				.getChaparralProRegularTypeface(this));
		
		TextView tv_drug_detail_shape = (TextView) findViewById(R.id.tv_drug_detail_shape);
		tv_drug_detail_shape.setTypeface(Utils
				.getChaparralProRegularTypeface(this));
		tv_drug_detail_shape.setText(""+drugShape);

		Button btnSubmit = (Button) findViewById(R.id.btn_send_results);
		btnSubmit.setTypeface(Utils.getChaparralProBoldTypeface(this));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareView();
			}
		});
		// The reveal panel must be looked up before any share control is tapped, since shareView
		// reads its bounds.
		mRevealView = (FrameLayout) findViewById(R.id.reveal_items);
		LinearLayout llEmail = (LinearLayout) findViewById(R.id.ll_email);
		llEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At this point the panel is open, so this call plays the hide animation before
				// the email text is built and sent.
				shareView();
				String results = setResults(drugName, drugStrength,
						imprint, drugAuthour, drugShape, drugColor, generic);
				emailResults(results);
			}
		});
		LinearLayout llSms = (LinearLayout) findViewById(R.id.ll_sms);
		llSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with email, the panel is closed first, then the same text is built and handed
				// to the SMS screen.
				shareView();
				String results = setResults(drugName, drugStrength,
						imprint, drugAuthour, drugShape, drugColor, generic);
				smsResults(results);
			}
		});

		// Opening from history skips the post, so viewing a past pill does not add it to history
		// again. A null WHERE_FROM would throw here.
		if (!WHERE_FROM.equalsIgnoreCase(Configuration.FROM_HISTORY)) {
			createDrugHistory(pillId, drugName, drugImageUrl, imprint,
					drugShape, drugColor);
		}
	}

	/**
	 * This method is for service calling.
	 * @param pillId
	 * @param pillName
	 * @param imagePath
	 * 				imagePath Url
	 * @param imprint
	 * 				side1 and side2
	 * @param shape
	 * 				shape of drug.
	 * @param color
	 * 	color of drug.
				
	 */
	private void createDrugHistory(String pillId, String pillName,
			String imagePath, String imprint, String shape, String color) {
		// Cancelling the earlier history task keeps at most one history post in flight for this
		// screen.
		if (drugHistoryTask != null) {
			drugHistoryTask.cancel(true);
		}
		List<NameValuePair> param = InputParams.getCreatDrugHistoryParam(pillId, pillName,
				imagePath, imprint, shape, color);
		drugHistoryTask = new JSONTask(Configuration.REST_DRUG_CREATE_HISTORY,
				Configuration.DRUG_CREATE_HISTORY, param, this, "POST");
		drugHistoryTask.execute();
	}

	

	@Override
	public Context getAppContext() {
		return null;
	}


	/*
	 * Handles the results of the drug detail and create history service calls.
	 */
	@Override
	public void runJSONResult(int code, Object result) {
		// A null result means the call failed. Only a failed detail call is reported, after its
		// progress dialog is dismissed, and that dialog's listener retries the same pillId; a
		// failed history call passes silently.
		if (result == null) {
			if (code == Configuration.REST_DRUG_DETAIL) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Utils.showDialog(this, 0, "Notice",
						drugDetailTask.getErrorMessage(), dialogListener);
			}
		}else if (code == Configuration.REST_DRUG_CREATE_HISTORY) {
			if(result !=null){
				JSONObject mComPleteJsonObject = (JSONObject) result;
				try {
					mComPleteJsonObject.getBoolean("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if (code == Configuration.REST_DRUG_DETAIL) {
			if (progressDialog != null)
				progressDialog.dismiss();
			if (result != null) {
				JSONObject object = (JSONObject) result;
				try {
					// Only the first element of "data" is shown. An empty array or any missing key
					// throws JSONException, which is logged and noticed; the main layout stays hidden.
					JSONArray arrayJson = object.getJSONArray("data");
					JSONObject mComPleteJsonObject = arrayJson.getJSONObject(0);
					// The reply's "ID" is what setData receives and later sends to
					// createDrugHistory, rather than the pillId field.
					String drugId = mComPleteJsonObject.getString("ID");
					String drugName = mComPleteJsonObject
							.getString("brand_name");
					String drugStrength = mComPleteJsonObject
							.getString("spl_strength");
					String side1 = mComPleteJsonObject.getString("side1");
					String side2 = mComPleteJsonObject.getString("side2");
					String drugAuthor = mComPleteJsonObject.getString("author");
					String drugImage = mComPleteJsonObject.getString("splimage");
					String drugGeneric = mComPleteJsonObject
							.getString("generic_name");
					String drugColor = mComPleteJsonObject
							.getString("splcolor_text");
					String drugSharpe = mComPleteJsonObject
							.getString("splshape_text");
					setData(drugName, drugAuthor, drugStrength, drugImage,
							drugId, drugGeneric, drugSharpe, drugColor, side1, side2);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Utils.showAlertDialog(this, "Notice", "Unable to get drugs data right now.");
				}
			}
		}
	}

	/**
	 * Toggles the share panel with a circular reveal whose radius is the panel's larger side.
	 * Below Lollipop the support library animator plays forward to show and its reverse to hide;
	 * from Lollipop on, the platform animator grows from 0 to the radius to show and shrinks from
	 * the radius to 0 to hide. In both paths the panel is set invisible only in the end listener,
	 * so it stays on screen while shrinking.
	 */
	private void shareView() {
		int cx = (mRevealView.getLeft() + mRevealView.getRight());
		int cy = mRevealView.getBottom();
		int radius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SupportAnimator animator = ViewAnimationUtils
					.createCircularReveal(mRevealView, cx, cy, 0, radius);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(800);

			SupportAnimator animator_reverse = animator.reverse();

			// Showing sets the panel visible before starting, otherwise the reveal would run on an
			// unseen view.
			if (hidden) {
				mRevealView.setVisibility(View.VISIBLE);
				animator.start();
				hidden = false;
			} else {
				animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						mRevealView.setVisibility(View.INVISIBLE);
						hidden = true;
					}

					@Override
					public void onAnimationCancel() {
					}

					@Override
					public void onAnimationRepeat() {
					}
				});
				animator_reverse.start();
			}
		} else {
			if (hidden) {
				Animator anim = android.view.ViewAnimationUtils.createCircularReveal(
						mRevealView, cx, cy, 0, radius);
				mRevealView.setVisibility(View.VISIBLE);
				anim.start();
				hidden = false;
			} else {
				Animator anim = android.view.ViewAnimationUtils.createCircularReveal(
						mRevealView, cx, cy, radius, 0);
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mRevealView.setVisibility(View.INVISIBLE);
						hidden = true;
					}
				});
				anim.start();
			}
		}
	}
	/**
	 * Passed to the failure dialog; repeats the detail request for the same pill id, which also
	 * shows the progress dialog again.
	 */
	View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	getPillDetailsByPillId(pillId);
        }
    };
	/**
	 * Sends the shared text by email with store links appended: a header line, then the iPhone and
	 * Android entries, each read from shared preferences. It looks for a Gmail handler among the
	 * activities that accept the send intent and targets it directly; otherwise it opens a
	 * chooser. If anything in the try block throws, a chooser with an empty body is shown.
	 */
	private void emailResults(String content) {
		String header = "\n\n"+Utils.getSharedPrefStringData(
				DrugDetailActivity.this, Configuration.HEADER_PREFERNCE);
		String iPhoneUrl = "\n\niPhone: "+Utils.getSharedPrefStringData(
				DrugDetailActivity.this,
				Configuration.IOS_URL_PREFERNCE);
		String androidUrl = "\n Android:"+Utils.getSharedPrefStringData(
				DrugDetailActivity.this,
				Configuration.ANDROID_URL_PREFERNCE);
		String storeLinks = header + iPhoneUrl + androidUrl;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		Uri data = Uri.parse("mailto:");
		emailIntent.setData(data);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,Configuration.EMAIL_SUBJECT);
		emailIntent.putExtra(Intent.EXTRA_TEXT, content + storeLinks);


		try {
			List<ResolveInfo> matches = getPackageManager().queryIntentActivities(
					emailIntent, 0);
			ResolveInfo best = null;
			// Prefer the Gmail app when it is installed
			for (final ResolveInfo info : matches)
				if (info.activityInfo.packageName.endsWith(".gm")
						|| info.activityInfo.name.toLowerCase().contains("gmail"))
					best = info;
			if (best != null) {
				emailIntent.setClassName(best.activityInfo.packageName,
						best.activityInfo.name);
				startActivity(emailIntent);
			}
			else{
				// No Gmail handler was found, so a plain send intent is offered through a chooser
				// with the same subject and body.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, Configuration.EMAIL_SUBJECT);
				i.putExtra(android.content.Intent.EXTRA_TEXT, content + storeLinks);
				startActivity(Intent.createChooser(i, "email:"));
			}
		} catch (Exception e) {
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, Configuration.EMAIL_SUBJECT);
			i.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(i, "email:"));
		}
	}

	/**
	 * Sends the shared text to an SMS screen, with EMAIL_SUBJECT as the first line and the same
	 * store links as emailResults after the details. If starting the SMS activity throws, a
	 * generic send chooser is shown with only the detail text.
	 */
	private void smsResults(String content) {
		String header = "\n\n"+Utils.getSharedPrefStringData(
				DrugDetailActivity.this, Configuration.HEADER_PREFERNCE);
		String iPhoneUrl = "\n\niPhone: "+ Utils.getSharedPrefStringData(
				DrugDetailActivity.this,
				Configuration.IOS_URL_PREFERNCE);
		String androidUrl = "\n Android:"+Utils.getSharedPrefStringData(
				DrugDetailActivity.this,
				Configuration.ANDROID_URL_PREFERNCE);
		String storeLinks = header + iPhoneUrl + androidUrl;
		String msgBody = Configuration.EMAIL_SUBJECT + "\n"+ content + storeLinks;
		try {
			// After 100 ms the soft keyboard is toggled off on a Timer thread, while the SMS
			// screen is already opening; the timer then ends its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m != null) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					timer.cancel();
				}
			}, 100);
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			// The SMS body is passed in the "sms_body" extra, which this intent type reads.
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", msgBody);
			startActivity(smsIntent);

		} catch (Exception e) {
			// Fallback when no activity handles the SMS intent, for example an
			// ActivityNotFoundException from startActivity.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/html");
			share.putExtra(Intent.EXTRA_SUBJECT, "subject");
			share.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(share, "sms:"));
		}

	}
	/**
	 * @param drugName
	 *            : This paramter is name of drug or Brand of drug.
	 * @param drugStrength
	 *            : This parameter is a strength of drug.
	 * @param drugImprint
	 * 					: Imprint of pill.
	 * @param drugAuthour
	 *            : This parameter is a author or labeler of drug.
	 * @param shape
	 * 					: Shape of drug.
	 * @param color
	 * 					: Color of drug.
	 * @param generic
	 * 					: Generic name of drug.
	 * @return the drug details as text for sharing.
	 */
	private String setResults(String drugName,String drugStrength,String drugImprint,String drugAuthour,String shape,String color,String generic){
		// Builds the text as labelled lines in a fixed order (Brand, Generic, Imprint, Strength,
		// Color, Shape). Each line starts with a newline, so the result begins with one, and
		// fields with blank values are left out.
		String results = "";
		String brand = concatinateContent("Brand", drugName);
		String genericName = concatinateContent("Generic", generic);
		String imprint = concatinateContent("Imprint", drugImprint);
		String drugStrn = concatinateContent("Strength", drugStrength);
		String drugColor1 = concatinateContent("Color", color);
		String drugShape = concatinateContent("Shape", shape);

		results = brand + genericName + imprint + drugStrn + drugColor1
				+ drugShape;
		return results;

	}
	/**
	 * Returns "\n" + label + " : " + val, or an empty string when val is blank after trimming;
	 * e.g. ("Shape", "round") gives "\nShape : round" and ("Shape", "  ") gives "". val must not
	 * be null, since trim is called on it.
	 */
	private String concatinateContent(String label, String val) {
		String str = "";
		if (!val.trim().equals(""))
			str = "\n" + label + " : " + val;
		return str;
	}
}
