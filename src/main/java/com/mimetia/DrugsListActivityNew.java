/*
 * Shows pill search results for an image passed in the launching intent and lets the user narrow
 * them by color, shape and imprint. onCreate displays the image and uploads it through
 * getDrugInfoList. Later filter changes and bottom-of-grid scrolls go through
 * getDrugInfoListByDetails, and every response or failure comes back to runJSONResult, which tells
 * the requests apart by task id. Successful responses append to mDrugList, and showInfoResultData
 * then repaints the header and grid and records the server's paging cursor and filters. Clearing
 * mDrugList before a filter search makes it start from page "0", while scroll searches reuse the
 * stored cursor and keep appending.
 */
package com.mimetia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimetia.adapters.ColorListAdapter;
import com.mimetia.adapters.DrugsListAdapter;
import com.mimetia.adapters.ShapeListAdapter;
import com.mimetia.designs.AlignmentFlag;
import com.mimetia.designs.InfoDialog;
import com.mimetia.designs.MaterialDialog;
import com.mimetia.dto.ColorsList;
import com.mimetia.dto.DrugsList;
import com.mimetia.services.InputParams;
import com.mimetia.services.JSONActivity;
import com.mimetia.services.JSONTask;
import com.mimetia.services.UploadImageJSONTask;
import com.mimetia.utils.Configuration;
import com.mimetia.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback to its JSON tasks and as the grid's scroll listener, so results
 * and scrolling both come back to this activity.
 */
public class DrugsListActivityNew extends BaseActivity implements JSONActivity, OnScrollListener {

	/**
	 * Created on the first non-empty result and then refilled through updateAdapter, so the grid
	 * keeps a single adapter.
	 */
	private DrugsListAdapter adapter;
	/**
	 * Only drugImprint starts as an empty string. drugColor and drugShape stay null until the
	 * first response's params are shown, and drugImage holds the URI string from the intent that
	 * gets uploaded.
	 */
	private String drugColor, drugShape, drugImage, drugImprint = "";
	private TextView tvResult;
	/**
	 * Kept so that a repeated upload can cancel the one still running.
	 */
	private UploadImageJSONTask uploadImage;
	/**
	 * Records which kind of request ran last, so dialogListener retries the same kind.
	 */
	private boolean isFirstServiceCall;
	private LinearLayout llMain;
	/**
	 * Shared by filter searches and exception reports, so starting either one cancels whichever is
	 * still running.
	 */
	private JSONTask editPillJsonTask;
	private ImageView ivShape, ivColor, ivColor1;
	private Dialog colorDialog;
	/**
	 * Image path echoed back in the response params. It is sent with later searches, passed to the
	 * detail screen and used in exception reports.
	 */
	private String imagePath;
	/**
	 * Paging cursor taken from the last response's "start" value; it is empty before any response.
	 */
	private String pageNumber = "";
	private int last_item;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_list);
		toolbar = Utils.setToolbar(this, true);

		Bundle mBundle = getIntent().getExtras();
		drugImage = mBundle.getString("imageUri");
		Uri uri1 = Uri.parse(drugImage);
		mBundle.getString("imageUri2");
		mBundle.getBoolean("editData");

		llMain = (LinearLayout) findViewById(R.id.ll_drug_list);
		llMain.setVisibility(View.GONE);

		ImageView imgInfo = (ImageView) toolbar.findViewById(R.id.img_header_info);
		imgInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialog dialog = new InfoDialog();
				dialog.setAnchorView(v);
				dialog.setAligmentFlags(AlignmentFlag.ALIGN_ANCHOR_VIEW_RIGHT | AlignmentFlag.ALIGN_ANCHOR_VIEW_BOTTOM);
				dialog.show(getSupportFragmentManager(), null);
			}
		});

		// get the image
		ImageView imgDetail = (ImageView) findViewById(R.id.iv_drug_info_result);
		Bitmap bmp;
		// Decodes the image through the content resolver, and try-with-resources closes the
		// stream. If opening fails, the view loads the URI itself; clearing it first makes the
		// view reload even when it already held that URI.
		try (InputStream in = getContentResolver().openInputStream(uri1)) {
			bmp = BitmapFactory.decodeStream(in);
			imgDetail.setImageBitmap(bmp);
		} catch (IOException e) {
			imgDetail.setImageURI(null);
			imgDetail.setImageURI(uri1);
		}

		tvResult = (TextView) findViewById(R.id.tv_info_result);

		// set heder fonts
		TextView tvShapeLabel = (TextView) findViewById(R.id.tv_shape_label);
		tvShapeLabel.setTypeface(Utils.getChaparralProRegularTypeface(DrugsListActivityNew.this));
		TextView tvColorLabel = (TextView) findViewById(R.id.tv_color_label);
		tvColorLabel.setTypeface(Utils.getChaparralProRegularTypeface(DrugsListActivityNew.this));
		TextView tvImprintLabel = (TextView) findViewById(R.id.tv_imprint_label);
		tvImprintLabel.setTypeface(Utils.getChaparralProRegularTypeface(DrugsListActivityNew.this));

		ivShape = (ImageView) findViewById(R.id.iv_list_shape);
		ivColor = (ImageView) findViewById(R.id.iv_list_color1);
		ivColor1 = (ImageView) findViewById(R.id.iv_list_color2);
		// Started after ivShape, ivColor and ivColor1 are assigned, because showInfoResultData
		// draws into them when the result arrives.
		getDrugInfoList();
	}

	/**
	 * This method use for get Drug info list by drugImage index param
	 */
	private void getDrugInfoList() {
		// Marks the upload as the last request, so a failure notice retries the upload.
		isFirstServiceCall = true;
		Utils.showProgressDialog(this, "Loading ...", false);
		if (uploadImage != null) {
			uploadImage.cancel(true);
		}
		List<NameValuePair> param = InputParams.getDrugInfoListParam(drugImage);
		// Task id REST_DRUG_LIST routes the result to the upload branch of runJSONResult, which
		// reads the image path from the "img" param.
		uploadImage = new UploadImageJSONTask(DrugsListActivityNew.this, Configuration.REST_DRUG_LIST, Configuration.DRUG_LIST, param, this, "post");
		uploadImage.execute(drugImage);
	}

	/**
	 * This method use for get Drug info list by Imprint,color,shape param
	 * 
	 * @param name the imprint
	 * @param color the color
	 * @param shape the shape
	 */
	public void getDrugInfoListByDetails(String name, String color, String shape) {
		isFirstServiceCall = false;
		Utils.showProgressDialog(this, "Loading ...", false);
		if (editPillJsonTask != null) {
			editPillJsonTask.cancel(true);
		}
		// A filter change has just cleared mDrugList, so its search starts from the first page.
		String page = mDrugList == null ? "0" : pageNumber;
		List<NameValuePair> param = InputParams.getDrugInfoListByDetailParam(name, "", color, shape, imagePath, page);
		// REST_DRUG_LIST_BY_DETAIL routes the result to the branch that reads the "image" param
		// and appends the items to mDrugList.
		editPillJsonTask = new JSONTask(Configuration.REST_DRUG_LIST_BY_DETAIL, Configuration.DRUG_LIST_BY_DETAILS, param, this, "POST");
		editPillJsonTask.execute();
	}

	/**
	 * Shared retry handler for both failure notices. It reads isFirstServiceCall and the filter
	 * fields when tapped, not when created, so it repeats the most recent request with the current
	 * filters.
	 */
	View.OnClickListener dialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isFirstServiceCall) {
				getDrugInfoList();
			} else {
				getDrugInfoListByDetails(drugImprint, drugColor, drugShape);
			}
		}
	};

	@Override
	public void runJSONResult(int taskId, Object json) {
		// The loading dialog is dismissed before any branch runs, so the notice or list that
		// follows is not covered by it.
		if (progressDialog != null)
			progressDialog.dismiss();
		// A null result means the task failed, and a notice is shown. The upload's and search's
		// notices are wired to dialogListener, which repeats the upload when isFirstServiceCall is
		// true, else the filter search.
		if (json == null) {
			if (taskId == Configuration.REST_DRUG_LIST) {
				Utils.showDialog(this, 0, "Notice", uploadImage.getErrorMessage(), dialogListener);
			} else if (taskId == Configuration.REST_DRUG_LIST_BY_DETAIL) {
				Utils.showDialog(this, 1, "Notice", editPillJsonTask.getErrorMessage(), dialogListener);
			} else if (taskId == Configuration.REST_DRUG_EXCEPTION) {
				// A failed exception report gets a plain alert with no retry. It reads
				// editPillJsonTask because postDrugException stores its task there.
				Utils.showAlertDialog(this, "Notice", editPillJsonTask.getErrorMessage());
			}
		} else {
			JSONObject mComPleteJsonObject = (JSONObject) json;

			if (taskId == Configuration.REST_DRUG_EXCEPTION) {
				try {
					// getBoolean throws when "status" is absent, which skips the toast; otherwise
					// only the message is shown, whatever the status.
					mComPleteJsonObject.getBoolean("status");
					String message = mComPleteJsonObject.getString("message");
					Toast.makeText(DrugsListActivityNew.this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (taskId == Configuration.REST_DRUG_LIST_BY_DETAIL) {
				try {
					// Appends to the current list. Callers that change a filter null it first, so
					// a new search starts empty while a next-page search adds to the pages already
					// shown.
					if (mDrugList == null)
						mDrugList = new ArrayList<DrugsList>();

					String mShape = "", mColor = "";
					// Without params, shape and color fall back to empty strings, and imagePath
					// and pageNumber keep their old values.
					if (mComPleteJsonObject.has("params")) {
						JSONObject mPramsObject = mComPleteJsonObject.getJSONObject("params");
						mShape = mPramsObject.getString("shape");
						mColor = mPramsObject.getString("color");
						imagePath = mPramsObject.getString("image");
						pageNumber = mPramsObject.getString("start");
					}

					if (mComPleteJsonObject.has("data")) {
						JSONArray mJsonArray = mComPleteJsonObject.getJSONArray("data");
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject jObject = mJsonArray.getJSONObject(i);

							// getString and getBoolean throw on any missing field. That drops into
							// the catch below and shows the generic alert, while items added
							// before the failing one stay in mDrugList.
							String id = jObject.getString("ID");
							String drugName = jObject.getString("medicine_name");
							String strength = jObject.getString("spl_strength");
							String color = jObject.getString("splcolor_text");
							String shape = jObject.getString("splshape_text");
							String imprint = jObject.getString("splimprint");
							String author = jObject.getString("author");
							String url = jObject.getString("splimage");
							String generic = jObject.getString("rxstring");
							boolean has_image = jObject.getBoolean("has_image");

							DrugsList gData = new DrugsList(drugName, strength, color, shape, author, has_image, url, imprint, id, generic);
							mDrugList.add(gData);
						}
					}

					// Passes the whole accumulated list, so the count shown covers every page
					// loaded so far; two pages of 20 items show "40 Results Found."
					showInfoResultData(mDrugList, mShape, mColor);

				} catch (Exception e) {
					Utils.showAlertDialog(DrugsListActivityNew.this, "Notice", "Unable to get drugs data right now.");
				}
			} else {
				// Reached by REST_DRUG_LIST, the upload's id. Parsing matches the branch above
				// except that the path is read from "img".
				try {
					if (mDrugList == null)
						mDrugList = new ArrayList<DrugsList>();

					String mShape = "", mColor = "";
					if (mComPleteJsonObject.has("params")) {
						JSONObject mPramsObject = mComPleteJsonObject.getJSONObject("params");
						mShape = mPramsObject.getString("shape");
						mColor = mPramsObject.getString("color");
						imagePath = mPramsObject.getString("img");
						pageNumber = mPramsObject.getString("start");
					}

					if (mComPleteJsonObject.has("data")) {
						JSONArray mJsonArray = mComPleteJsonObject.getJSONArray("data");
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject jObject = mJsonArray.getJSONObject(i);

							String id = jObject.getString("ID");
							String drugName = jObject.getString("medicine_name");
							String strength = jObject.getString("spl_strength");
							String color = jObject.getString("splcolor_text");
							String shape = jObject.getString("splshape_text");
							String imprint = jObject.getString("splimprint");
							String author = jObject.getString("author");
							String url = jObject.getString("splimage");
							String generic = jObject.getString("rxstring");
							boolean has_image = jObject.getBoolean("has_image");

							DrugsList gData = new DrugsList(drugName, strength, color, shape, author, has_image, url, imprint, id, generic);
							mDrugList.add(gData);
						}
					}

					showInfoResultData(mDrugList, mShape, mColor);

				} catch (Exception e) {
					Utils.showAlertDialog(DrugsListActivityNew.this, "Notice", "Unable to get drugs data right now.");
				}
			}
		}
	}

	/**
	 * A null value tells the next filter search to start at page "0". Otherwise the list holds
	 * every result loaded since the upload or the last filter change.
	 */
	ArrayList<DrugsList> mDrugList;

	/**
	 * This method use for show selected drug list data
	 */
	@SuppressLint("SetTextI18n")
	private void showInfoResultData(ArrayList<DrugsList> mData, String mShape, String mColor) {
		llMain.setVisibility(View.VISIBLE);
		tvResult.setVisibility(View.VISIBLE);
		tvResult.setTypeface(Utils.getChaparralProRegularTypeface(this));

		// set color
		drugColor = mColor;
		// A comma means two colors. split with limit -1 keeps a trailing empty part, so "white,"
		// still gives two entries; only the first two parts are used. For example, "white,WHITE"
		// shows one swatch, and "white,blue" shows white in ivColor.
		if (mColor.contains(",")) {
			String[] temp = mColor.split(",", -1);
			String color1 = temp[0];
			String color2 = temp[1];
			if (color1.equalsIgnoreCase(color2)) {
				ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
			} else {
				ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
				// The second swatch is shown only when color2 matches a name in Utils.DRUG_COLOR,
				// compared ignoring case.
				for (int i = 0; i < Utils.DRUG_COLOR.length; i++) {

					String knownColor = Utils.DRUG_COLOR[i];
					if (color2.toLowerCase().equalsIgnoreCase(knownColor)) {
						ivColor1.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color2.toLowerCase()));
						ivColor1.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, drugColor.toLowerCase()));
			ivColor1.setVisibility(View.GONE);
		}

		LinearLayout llColor = (LinearLayout) findViewById(R.id.ll_list_color);
		// These listeners are set again on each result. They read drugColor and drugShape when
		// tapped, so they follow later changes to those fields.
		llColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorsDialog(drugColor.toLowerCase());
			}
		});

		// set shape
		drugShape = mShape;
		ivShape.setImageDrawable(Utils.getSelectedShape(DrugsListActivityNew.this, drugShape.toLowerCase()));
		LinearLayout llShape = (LinearLayout) findViewById(R.id.ll_list_shape);
		llShape.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShapeDialog(drugShape.toLowerCase());
			}
		});

		// set imprint
		final TextView tvImprint = (TextView) findViewById(R.id.tv_list_imprint);
		tvImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		LinearLayout llImprint = (LinearLayout) findViewById(R.id.ll_list_imprint);
		llImprint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImprintDialog(drugImprint, tvImprint);
			}
		});
		tvImprint.setText("" + drugImprint);

		TextView tvNoResult = (TextView) findViewById(R.id.tv_grid_no_result);
		GridView mGridView = (GridView) findViewById(R.id.gridView);

		// Registered on every result; onScroll and onScrollStateChanged in this activity drive the
		// paging.
		mGridView.setOnScrollListener(this);

		// mData is the accumulated list, so it is non-empty whenever any page so far returned
		// items; an empty list hides the grid and offers to report the image instead.
		if (mData.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
			tvNoResult.setVisibility(View.GONE);
			// An empty pageNumber means the server has no further pages. The flag stops
			// isScrollCompleted from asking again until a search has more pages.
			endScroll = pageNumber.equalsIgnoreCase("");
			if (adapter == null) {
				tvResult.setText(mData.size() + " Results Found.");
				adapter = new DrugsListAdapter(DrugsListActivityNew.this, mData);
				mGridView.setAdapter(adapter);
			} else {
				tvResult.setText(mData.size() + " Results Found.");
				adapter.updateAdapter(mData);
			}

			mGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> mParent, View mView, int mPosition, long mId) {
					// The item is looked up in the adapter at tap time, so it reflects any pages
					// appended since the listener was set.
					DrugsList mListDate = (DrugsList) mParent.getAdapter().getItem(mPosition);

					Intent mIntent = new Intent(DrugsListActivityNew.this, DrugDetailActivity.class);
					mIntent.putExtra("drugName", mListDate.getDrugName());
					mIntent.putExtra("drugStrenght", mListDate.getDrugStrength());
					mIntent.putExtra("drugAuthor", mListDate.getDrugAuthor());
					mIntent.putExtra("drugImageUrl", mListDate.getImageUrl());
					mIntent.putExtra("drugImprint", mListDate.getDrugImprint());
					// Sends imagePath from the latest response, not the URI from the intent.
					mIntent.putExtra("imageUri", imagePath);
					mIntent.putExtra("pillId", mListDate.getDrugId());
					mIntent.putExtra(Configuration.WHERE_FROM, Configuration.FROM_RESULT);

					DrugsListActivityNew.this.startActivity(mIntent);
				}
			});
		} else {
			tvResult.setText("0 Results Found.");
			mGridView.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.VISIBLE);
			// Wraps the no-result text in an underline tag and renders it with Html.fromHtml, so
			// it looks like a link.
			String mResultString = "<u>" + getResources().getString(R.string.txt_drug_info_no_result) + "</u>";
			tvNoResult.setText(Html.fromHtml(mResultString));
			tvNoResult.setTypeface(Utils.getChaparralProRegularTypeface(DrugsListActivityNew.this));
			// The report is sent only when the thank-you dialog's accept button is pressed, and it
			// goes with an empty email.
			tvNoResult.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					final MaterialDialog dialog = new MaterialDialog(DrugsListActivityNew.this, "Thank You!", "Your picture has been send for an analysis.");
					dialog.setAcceptButton("OK");
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							postDrugException(imagePath, drugShape, drugColor, "");
						}
					});
					dialog.show();
				}
			});
		}
	}

	@Override
	public Context getAppContext() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be displayed.
		menu.findItem(R.id.action_info);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// Only action_info is handled here; other items fall through to the superclass.
		case R.id.action_info:
			Toast.makeText(getApplicationContext(), "Item 1 Selected", Toast.LENGTH_LONG).show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showColorsDialog(String mColor) {
		// The adapter receives the current color string so it can mark the colors already chosen.
		// Touches outside the dialog do not close it.
		colorDialog = new Dialog(this);
		colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorDialog.setContentView(R.layout.dialog_drug_color);
		colorDialog.getWindow().setGravity(Gravity.CENTER);
		colorDialog.setCanceledOnTouchOutside(false);
		colorDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tvColorsLabel = (TextView) colorDialog.findViewById(R.id.tv_color_label);
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));

		GridView mGrid = (GridView) colorDialog.findViewById(R.id.gvColor);
		final ColorListAdapter mAdapter = new ColorListAdapter(this, Utils.getColorList(this), mColor);
		mGrid.setAdapter(mAdapter);

		Button Btndone = (Button) colorDialog.findViewById(R.id.btn_color_done);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));
		Btndone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter != null) {
					final ArrayList<String> mList = mAdapter.mSelectedList;
					// Clearing mDrugList makes the search start at page "0" and replace the shown
					// list. Only the first two selections are used, joined as "first,second", the
					// form that showInfoResultData splits.
					if (mList.size() > 0) {
						mDrugList = null;
						if (mList.size() == 1) {

							String color1 = mList.get(0);
							drugColor = color1;

							ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
							ivColor1.setVisibility(View.GONE);

							getDrugInfoListByDetails(drugImprint, drugColor, drugShape);

						} else {
							String color1 = mList.get(0);
							String color2 = mList.get(1);
							drugColor = color1 + "," + color2;

							getDrugInfoListByDetails(drugImprint, drugColor, drugShape);

							ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
							ivColor1.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color2.toLowerCase()));
							ivColor1.setVisibility(View.VISIBLE);
						}
						colorDialog.dismiss();
					} else {
						// With nothing selected, the dialog stays open and a prompt is shown.
						checkCOlorList();
					}
				}
			}
		});
		colorDialog.show();
	}

	private void checkCOlorList() {
		MaterialDialog dialog = new MaterialDialog(this, getResources().getString(R.string.app_name), "Please select at least one color.");
		dialog.setAcceptButton("OK");
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		dialog.show();
	}

	private void postDrugException(String imagePath, String drugShape, String drugColor, String email) {
		Utils.showProgressDialog(this, "Loading ...", false);
		// The ANDROID_ID setting identifies the device in the report.
		String device_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		if (editPillJsonTask != null)
			editPillJsonTask.cancel(true);
		List<NameValuePair> params = InputParams.getDrugExceptionParam(device_id, imagePath, drugColor, drugShape, email);
		editPillJsonTask = new JSONTask(Configuration.REST_DRUG_EXCEPTION, Configuration.DRUG_EXCEPTION, params, this, "POST");
		editPillJsonTask.execute();
	}

	private void showShapeDialog(String mShape) {
		// Reuses the color dialog layout with a new heading. The Done button is hidden because
		// tapping a shape applies it at once.
		final Dialog mShapeDialog = new Dialog(this);
		mShapeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShapeDialog.setContentView(R.layout.dialog_drug_color);
		mShapeDialog.getWindow().setGravity(Gravity.CENTER);
		mShapeDialog.setCanceledOnTouchOutside(false);
		mShapeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mShapeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tvColorsLabel = (TextView) mShapeDialog.findViewById(R.id.tv_color_label);
		tvColorsLabel.setText("SELECT SHAPE");
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));
		GridView mGrid = (GridView) mShapeDialog.findViewById(R.id.gvColor);

		final ShapeListAdapter mShapeAdapter = new ShapeListAdapter(this, Utils.getShapesList(this), mShape);
		mGrid.setAdapter(mShapeAdapter);

		mGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> mParent, View mView, int mPosition, long mId) {

				// Clearing mDrugList restarts paging at page "0" for the new shape.
				mDrugList = null;
				mShapeAdapter.updateAdapter(mPosition);
				ColorsList mData = (ColorsList) mParent.getAdapter().getItem(mPosition);
				// Shape items use the ColorsList type, and the item's name is sent as the shape
				// filter.
				drugShape = mData.getcName();

				getDrugInfoListByDetails(drugImprint, drugColor, drugShape);
				ivShape.setImageDrawable(Utils.getSelectedShape(DrugsListActivityNew.this, drugShape));

				mShapeDialog.dismiss();
			}
		});

		Button Btndone = (Button) mShapeDialog.findViewById(R.id.btn_color_done);
		Btndone.setVisibility(View.GONE);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));
		Btndone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mShapeDialog.show();
	}

	private void showImprintDialog(String imprint, final TextView tvImprint) {
		final Dialog mImprintDialog = new Dialog(this);
		mImprintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mImprintDialog.setContentView(R.layout.dialog_drug_imprint);
		mImprintDialog.getWindow().setGravity(Gravity.CENTER);
		mImprintDialog.setCanceledOnTouchOutside(false);
		mImprintDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mImprintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tvColorsLabel = (TextView) mImprintDialog.findViewById(R.id.tv_color_label);
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));

		final EditText etImprint = (EditText) mImprintDialog.findViewById(R.id.et_imprint1);
		etImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		// Prefilled from drugImprint, so the box shows the imprint filter last applied.
		etImprint.setText("" + drugImprint);

		Button Btndone = (Button) mImprintDialog.findViewById(R.id.btn_color_done);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(DrugsListActivityNew.this));
		Btndone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing mDrugList restarts paging. Whatever is typed, including an empty entry,
				// becomes the imprint filter.
				mDrugList = null;
				drugImprint = etImprint.getText().toString();
				getDrugInfoListByDetails(drugImprint, drugColor, drugShape);

				tvImprint.setText(drugImprint);
				mImprintDialog.dismiss();
			}
		});

		mImprintDialog.show();
	}

	/**
	 * Applies a color list the same way as the color dialog's Done handler, but an empty list
	 * changes nothing and shows no prompt. Beyond two entries, only the first two are used.
	 */
	public void updateColorData(ArrayList<String> mColorList) {

		if (mColorList.size() > 0) {
			mDrugList = null;
			if (mColorList.size() == 1) {
				String color1 = mColorList.get(0);
				drugColor = color1;
				ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
				ivColor1.setVisibility(View.GONE);

				getDrugInfoListByDetails(drugImprint, drugColor, drugShape);
			} else {
				String color1 = mColorList.get(0);
				String color2 = mColorList.get(1);
				drugColor = color1 + "," + color2;

				ivColor.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color1.toLowerCase()));
				ivColor1.setImageDrawable(Utils.getSelectedColors(DrugsListActivityNew.this, color2.toLowerCase()));
				ivColor1.setVisibility(View.VISIBLE);
				getDrugInfoListByDetails(drugImprint, drugColor, drugShape);
			}
		}
	}

	/**
	 * Becomes true once a response returns an empty cursor. It is recomputed only when a result
	 * has items.
	 */
	private boolean endScroll;
	/**
	 * Latest values from onScroll, read by isScrollCompleted once scrolling stops.
	 */
	private int mFirstVisibleItem, mVisibleCount, mTotalCount;

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Checks only when scrolling comes to rest, so each stop at the bottom asks for at most
		// one page.
		if (scrollState == SCROLL_STATE_IDLE) {
			isScrollCompleted();
		}
		
		
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
		mTotalCount = totalCount;
		mVisibleCount = visibleCount;
		mFirstVisibleItem = firstVisible;

		// last_item holds the index of the last visible cell from the previous onScroll call, so a
		// larger stored value than the current one means the visible window moved back toward the
		// start. For example, 10 visible cells from index 20 give 29; a previous value of 35 logs.
		if (last_item > (firstVisible + visibleCount - 1)) {
			System.out.println("List is scrolling downwards");
		}
		last_item = firstVisible + visibleCount - 1;
	}

	private void isScrollCompleted() {
		// The grid is at its end when the first visible index plus the visible count equals the
		// total; with 40 cells, 10 visible from index 30 gives 40. The search keeps mDrugList, so
		// it sends pageNumber and appends the next page.
		if (mTotalCount == (mFirstVisibleItem + mVisibleCount)) {

				// endScroll is set in showInfoResultData: true when the response carried an empty
				// "start" value, so idle scroll events at the bottom stop requesting further pages.
				if (!endScroll) {
					// Also sets isFirstServiceCall to false, so after the upload's first page,
					// retries repeat the filter search. A request still in flight is cancelled and
					// replaced inside getDrugInfoListByDetails.
					getDrugInfoListByDetails(drugImprint, drugColor, drugShape);
				}
		}
	}
}
