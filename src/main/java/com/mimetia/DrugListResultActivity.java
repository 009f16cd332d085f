/*
 * Shows the results of a pill search by shape, color, imprint and image, fetched page by page from
 * a server endpoint, and lets the user change the criteria. onCreate reads the criteria from the
 * launching intent and calls getDrugInfoListByDetails, which posts them with the current page
 * marker through a JSONTask. The task's callback, runJSONResult, copies the server's echoed params
 * back into the criteria fields and page marker, appends the returned items to mDrugList, and
 * redraws the header and grid through showInfoResultData. The color, shape and imprint dialogs
 * clear the list, adapter and page marker before searching again, so results restart from the
 * first page. Scrolling to the end of the grid fetches the next page until the server returns an
 * empty page marker. A search and the exception report share one task field, so starting either
 * cancels whichever is still running.
 */
package com.mimetia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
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
import com.mimetia.utils.Configuration;
import com.mimetia.utils.ImageTarget;
import com.mimetia.utils.Utils;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugListResultActivity extends BaseActivity implements JSONActivity,
		OnScrollListener {

	/**
	 * The one request in flight. runJSONResult reads its error message, so it must be the task
	 * whose callback is running.
	 */
	private JSONTask editPillJsonTask;

	private TextView tvResult;

	/**
	 * The current search criteria (lines below). They start as intent extras, are overwritten by
	 * the server's echoed params and by the edit dialogs, and are sent with every search.
	 */
	private String drugImage;
	private String drugShape;
	private String drugColor;
	private String drugImprint;
	private String drugImprint2;
	/**
	 * Results accumulated across pages. Null marks a fresh search, and the next response recreates
	 * it empty.
	 */
	private ArrayList<DrugsList> mDrugList;

	private boolean isFirstServiceCall;
	/**
	 * Created on the first shape dialog and reused by later ones, so the shape passed on later
	 * openings does not reach it.
	 */
	private ShapeListAdapter mShapeAdapter;
	/**
	 * Set once the server returns an empty "start". It stops isScrollCompleted from requesting
	 * more pages.
	 */
	private boolean endScroll;
	/**
	 * Page marker sent with each search. "0" requests the first page, and each response's "start"
	 * replaces it.
	 */
	private String pageNumber = "0";
	private LinearLayout llMain;
	/**
	 * Image path echoed by the server. It is passed to the detail screen for every item tapped.
	 */
	private String serverImagePath;
	/**
	 * Null makes showInfoResultData build and attach a new adapter instead of updating this one.
	 */
	private DrugsListAdapter adapter;

	/**
	 * Scroll figures written by onScroll and read by isScrollCompleted when scrolling stops.
	 */
	private int mTotalCount;
	private int mVisibleCount;

	/**
	 * Index of the last visible grid item at the previous onScroll call.
	 */
	private int last_item;

	private int mFirstVisibleItem;
	private ImageView ivColor;
	private ImageView ivColor1;
	private Dialog colorDialog;
	private ImageView ivShape;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_list);
		toolbar = Utils.setToolbar(this, true);

		// The launching intent must carry extras. getExtras() returns null otherwise, and these
		// keys seed the first request.
		Bundle extras = getIntent().getExtras();
		drugImage = extras.getString("image_path");
		drugShape = extras.getString("shape");
		drugColor = extras.getString("color");
		drugImprint = extras.getString("side1");
		drugImprint2 = extras.getString("side2");

		llMain = (LinearLayout) findViewById(R.id.ll_drug_list);
		// Kept hidden until the first response, when showInfoResultData makes it visible.
		llMain.setVisibility(View.GONE);

		ImageView imgInfo = (ImageView) toolbar
				.findViewById(R.id.img_header_info);
		imgInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoDialog dialog = new InfoDialog();
				dialog.setAnchorView(v);
				dialog.setAligmentFlags(AlignmentFlag.ALIGN_ANCHOR_VIEW_RIGHT
						| AlignmentFlag.ALIGN_ANCHOR_VIEW_BOTTOM);
				dialog.show(getSupportFragmentManager(), null);
			}
		});

		ImageView imgDetail = (ImageView) findViewById(R.id.iv_drug_info_result);
		Target bitmapTarget = new ImageTarget(this, imgDetail);
		// Storing the target as the view's tag keeps a reference to it for as long as the view
		// exists.
		imgDetail.setTag(bitmapTarget);
		Utils.setUrlToImageView(this, drugImage, imgDetail,
				R.drawable.ic_noimage);

		tvResult = (TextView) findViewById(R.id.tv_info_result);
		TextView tvShapeLabel = (TextView) findViewById(R.id.tv_shape_label);
		tvShapeLabel.setTypeface(Utils.getChaparralProRegularTypeface(this));

		TextView tvColorLabel = (TextView) findViewById(R.id.tv_color_label);
		tvColorLabel.setTypeface(Utils.getChaparralProRegularTypeface(this));

		TextView tvImprintLabel = (TextView) findViewById(R.id.tv_imprint_label);
		tvImprintLabel.setTypeface(Utils.getChaparralProRegularTypeface(this));

		ivShape = (ImageView) findViewById(R.id.iv_list_shape);
		ivColor = (ImageView) findViewById(R.id.iv_list_color1);
		ivColor1 = (ImageView) findViewById(R.id.iv_list_color2);
		// The first search uses the intent criteria and page "0".
		getDrugInfoListByDetails();

	}

	/**
	 * Sends the current criteria fields and pageNumber; the reply arrives in runJSONResult as
	 * REST_DRUG_LIST_BY_DETAIL. Callers that start a new search null mDrugList and adapter and
	 * reset pageNumber first. Without that reset, the reply is appended as the next page.
	 */
	public void getDrugInfoListByDetails() {
		Utils.showProgressDialog(this, "Loading ...", false);
		// Cancelling the previous task keeps a single request running, so a quick second call
		// replaces the first.
		if (editPillJsonTask != null)
			editPillJsonTask.cancel(true);
		List<NameValuePair> param = InputParams.getDrugInfoListByDetailParam(
				drugImprint, drugImprint2, drugColor, drugShape, drugImage,
				pageNumber);
		editPillJsonTask = new JSONTask(Configuration.REST_DRUG_LIST_BY_DETAIL,
				Configuration.DRUG_LIST_BY_DETAILS, param, this, "POST");

		editPillJsonTask.execute();
	}

	@Override
	public void runJSONResult(int requestType, Object response) {
		// The progress dialog opened by either request is closed whether the response succeeded or
		// failed.
		if (progressDialog != null)
			progressDialog.dismiss();
		// A null response means the request failed, and a notice is shown; for a search its
		// listener retries the same request.
		if (response == null) {
			if (requestType == Configuration.REST_DRUG_LIST_BY_DETAIL)
				Utils.showDialog(this, 1, "Notice",
						editPillJsonTask.getErrorMessage(), dialogListener);
			else if (requestType == Configuration.REST_DRUG_EXCEPTION)
				Utils.showAlertDialog(this, "Notice", editPillJsonTask.getErrorMessage());

		} else {
			JSONObject mComPleteJsonObject = (JSONObject) response;

			if (requestType == Configuration.REST_DRUG_EXCEPTION) {
				try {
					// getBoolean throws if "status" is missing or not a boolean, which skips the
					// toast.
					mComPleteJsonObject.getBoolean("status");
					String message = mComPleteJsonObject.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (requestType == Configuration.REST_DRUG_LIST_BY_DETAIL) {
				try {
					// After a reset, the list starts empty; otherwise the new page is appended to
					// the items already shown.
					if (mDrugList == null)
						mDrugList = new ArrayList<DrugsList>();

					// "shape", "color" and "image" are required inside params: a missing key
					// throws into the catch below and shows the notice. "side1", "side2" and
					// "start" are optional.
					if (mComPleteJsonObject.has("params")) {
						JSONObject mPramsObject = mComPleteJsonObject
								.getJSONObject("params");
						drugShape = mPramsObject.getString("shape");
						drugColor = mPramsObject.getString("color");
						serverImagePath = mPramsObject.getString("image");
						if (mPramsObject.has("side1"))
							drugImprint = mPramsObject.getString("side1");
						if (mPramsObject.has("side2"))
							drugImprint2 = mPramsObject.getString("side2");
						// For example, "start" of "20" sets pageNumber to "20" and allows
						// scrolling, so the next scroll sends "20". A "start" of "" ends paging.
						// Without the key, both pageNumber and endScroll keep their values.
						if (mPramsObject.has("start")) {
							pageNumber = mPramsObject.getString("start");
							if (pageNumber.equalsIgnoreCase("")) {
								endScroll = true;
							} else {
								endScroll = false;
							}
						}
					}

					if (mComPleteJsonObject.has("data")) {
						JSONArray array = mComPleteJsonObject
								.getJSONArray("data");
						// Every key read per item is required, so one malformed item sends the
						// whole response to the notice dialog.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.getJSONObject(i);

							String drugId = jObject.getString("ID");
							String drugName = jObject.getString("brand_name");
							String drugStrength = jObject
									.getString("spl_strength");
							// These locals shadow the criteria fields, so item values never change
							// the search criteria.
							String drugColor = jObject
									.getString("splcolor_text");
							String drugShape = jObject
									.getString("splshape_text");
							String side1 = jObject.getString("side1");
							String side2 = jObject.getString("side2");
							String drugAuthor = jObject.getString("author");
							String drugImage = jObject.getString("splimage");
							boolean hasDrugImage = true;
							String drugGeneric = jObject
									.getString("generic_name");

							DrugsList gData;
							// Imprints are joined for display: side1 "AB" with side2 "12" gives
							// "AB, 12", and an empty side2 gives "AB".
							if (side2 == null || side2.equalsIgnoreCase(""))
								gData = new DrugsList(drugName, drugStrength,
										drugColor, drugShape, drugAuthor,
										hasDrugImage, drugImage, side1, drugId,
										drugGeneric);
							else
								gData = new DrugsList(drugName, drugStrength,
										drugColor, drugShape, drugAuthor,
										hasDrugImage, drugImage, side1 + ", "
												+ side2, drugId, drugGeneric);
							mDrugList.add(gData);

						}

					}
					// The whole accumulated list is redrawn, not just the new page.
					showInfoResultData(mDrugList);
				} catch (Exception e) {
					Utils.showAlertDialog(this, "Notice",
							"Unable to get drugs data right now.");
				}

			}

		}

	}

	OnClickListener dialogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries with the current fields, including the current pageNumber.
			getDrugInfoListByDetails();
		}
	};

	@SuppressLint("SetTextI18n")
	private void showInfoResultData(final ArrayList<DrugsList> mDrugList) {
		llMain.setVisibility(View.VISIBLE);
		tvResult.setVisibility(View.VISIBLE);
		tvResult.setTypeface(Utils.getChaparralProRegularTypeface(this));

		if (drugColor.contains(",")) {
			// The limit of -1 keeps a trailing empty piece, so "red," still yields colors[1] of
			// "". For "white,red", color1 is "white" and color2 is "red".
			String colors[] = drugColor.split(",", -1);
			String color1 = colors[0];
			String color2 = colors[1];
			if (color1.equalsIgnoreCase(color2)) {

				ivColor.setImageDrawable(Utils.getSelectedColors(this,
						color1.toLowerCase()));
			} else {
				ivColor.setImageDrawable(Utils.getSelectedColors(this,
						color1.toLowerCase()));
				// The second swatch is shown only when color2 matches a name in Utils.DRUG_COLOR,
				// ignoring case.
				for (int i = 0; i < Utils.DRUG_COLOR.length; i++) {

					String mColor = Utils.DRUG_COLOR[i];
					if (color2.toLowerCase().equalsIgnoreCase(mColor)) {
						ivColor1.setImageDrawable(Utils.getSelectedColors(this,
								color2.toLowerCase()));
						ivColor1.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			ivColor.setImageDrawable(Utils.getSelectedColors(this,
					drugColor.toLowerCase()));
			ivColor1.setVisibility(View.GONE);
		}

		LinearLayout llColor = (LinearLayout) findViewById(R.id.ll_list_color);
		llColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showColorsDialog(drugColor.toLowerCase());
			}
		});

		ivShape.setImageDrawable(Utils.getSelectedShape(this,
				drugShape.toLowerCase()));

		LinearLayout llShape = (LinearLayout) findViewById(R.id.ll_list_shape);
		llShape.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShapeDialog(drugShape.toLowerCase());
			}
		});

		final TextView tvImprint = (TextView) findViewById(R.id.tv_list_imprint);
		tvImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		// Both imprints give "A, B"; only side2 gives side2; otherwise side1 is shown, possibly
		// empty.
		if (!drugImprint.equals("") && !drugImprint2.equals(""))
			tvImprint.setText(drugImprint + ", " + drugImprint2);
		else if (!drugImprint2.equals(""))
			tvImprint.setText("" + drugImprint2);
		else
			tvImprint.setText("" + drugImprint);

		LinearLayout llImprint = (LinearLayout) findViewById(R.id.ll_list_imprint);
		llImprint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImprintDialog(drugImprint, tvImprint);
			}
		});
		TextView tvNoResult = (TextView) findViewById(R.id.tv_grid_no_result);
		GridView mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnScrollListener(this);
		// The count is the size of the accumulated list, so two pages of 20 items show "40 Results
		// Found."
		if (mDrugList.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
			tvNoResult.setVisibility(View.GONE);
			if (adapter == null) {
				tvResult.setText(mDrugList.size() + " Results Found.");
				adapter = new DrugsListAdapter(this, mDrugList);
				mGridView.setAdapter(adapter);
			} else {
				tvResult.setText(mDrugList.size() + " Results Found.");
				adapter.updateAdapter(mDrugList);
			}

			mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the item's id is sent; the image passed is the search image from the
					// server params, not the item's own.
					DrugsList mListDate = (DrugsList) parent.getAdapter()
							.getItem(position);

					Intent intent = new Intent(DrugListResultActivity.this,
							DrugDetailActivity.class);

					intent.putExtra("imageUri", serverImagePath);
					intent.putExtra("pillId", mListDate.getDrugId());
					intent.putExtra(Configuration.WHERE_FROM,
							Configuration.FROM_RESULT);
					startActivity(intent);

				}
			});

		} else {
			// With no results, the underlined text lets the user confirm sending the current
			// criteria for analysis.
			tvResult.setText("0 Results Found.");
			mGridView.setVisibility(View.GONE);
			tvNoResult.setVisibility(View.VISIBLE);

			String htmlString = "<u>"
					+ getResources().getString(R.string.txt_drug_info_no_result)
					+ "</u>";
			tvNoResult.setText(Html.fromHtml(htmlString));
			tvNoResult.setTypeface(Utils.getChaparralProRegularTypeface(this));

			tvNoResult.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final MaterialDialog dialog = new MaterialDialog(
							DrugListResultActivity.this, "Thank You!",
							"Your picture has been send for an analysis.");
					dialog.setAcceptButton("OK");
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The reply comes back to runJSONResult as REST_DRUG_EXCEPTION.
							postDrugException(drugImage, drugShape, drugColor,
									drugImprint);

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
		menu.findItem(R.id.action_info);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_info:
			Toast.makeText(getApplicationContext(), "Item 1 Selected",
					Toast.LENGTH_LONG).show();

			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Builds a new dialog on each opening, preselecting the current color string. On Done with one
	 * or more picks, it resets paging and searches with the first one or two picks; with none, it
	 * prompts and stays open.
	 */
	private void showColorsDialog(String mColor) {
		colorDialog = new Dialog(this);
		colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorDialog.setContentView(R.layout.dialog_drug_color);
		colorDialog.getWindow().setGravity(Gravity.CENTER);
		colorDialog.setCanceledOnTouchOutside(false);
		colorDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvColorsLabel = (TextView) colorDialog
				.findViewById(R.id.tv_color_label);
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(this));

		GridView mGrid = (GridView) colorDialog.findViewById(R.id.gvColor);
		final ColorListAdapter mAdapter = new ColorListAdapter(this,
				Utils.getColorList(DrugListResultActivity.this), mColor);
		mGrid.setAdapter(mAdapter);

		Button Btndone = (Button) colorDialog.findViewById(R.id.btn_color_done);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(this));
		Btndone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mAdapter != null) {
					ArrayList<String> mList = mAdapter.mSelectedList;
					if (mList.size() > 0) {
						// The reset makes the coming response start a new list and a new adapter
						// instead of appending.
						adapter = null;
						mDrugList = null;
						pageNumber = "0";

						if (mList.size() == 1) {
							String color1 = mList.get(0);
							drugColor = color1;
							ivColor.setImageDrawable(Utils
									.getSelectedColors(
											DrugListResultActivity.this,
											color1.toLowerCase()));
							ivColor1.setVisibility(View.GONE);
							getDrugInfoListByDetails();
						} else {
							String color1 = mList.get(0);
							String color2 = mList.get(1);
							// Picks "white" and "red" give "white,red", the comma form that
							// showInfoResultData splits.
							drugColor = color1 + "," + color2;
							getDrugInfoListByDetails();
							ivColor.setImageDrawable(Utils
									.getSelectedColors(
											DrugListResultActivity.this,
											color1.toLowerCase()));
							ivColor1.setImageDrawable(Utils
									.getSelectedColors(
											DrugListResultActivity.this,
											color2.toLowerCase()));
							ivColor1.setVisibility(View.VISIBLE);
						}
						colorDialog.dismiss();

					} else {
						checkCOlorList();
					}

				}
			}
		});

		colorDialog.show();
	}

	/**
	 * Only shows the prompt; the color dialog stays open for another try.
	 */
	private void checkCOlorList() {
		final MaterialDialog dialog = new MaterialDialog(this, getResources()
				.getString(R.string.app_name),
				"Please select at least one color.");
		dialog.setAcceptButton("OK");
		dialog.show();

	}

	/**
	 * Reports a search with no results, sending the device's ANDROID_ID with the given criteria.
	 * It shares editPillJsonTask, so it cancels any running search.
	 */
	private void postDrugException(final String imagePath, String drugShape,
			String drugColor, String imprint) {
		Utils.showProgressDialog(this, "Loading ...", false);
		String uniqueID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (editPillJsonTask != null)
			editPillJsonTask.cancel(true);
		List<NameValuePair> param = InputParams.getDrugExceptionParam(
				uniqueID, imagePath, drugColor, drugShape, imprint);
		editPillJsonTask = new JSONTask(Configuration.REST_DRUG_EXCEPTION,
				Configuration.DRUG_EXCEPTION, param, this, "POST");

		editPillJsonTask.execute();
	}

	/**
	 * Reuses the color dialog layout with a shape label. Tapping a shape sets drugShape at once;
	 * Done resets paging and searches with it.
	 */
	private void showShapeDialog(String mShape) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_drug_color);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvColorsLabel = (TextView) dialog
				.findViewById(R.id.tv_color_label);
		tvColorsLabel.setText("SELECT SHAPE");
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(this));

		GridView mGrid = (GridView) dialog.findViewById(R.id.gvColor);
		if (mShapeAdapter == null) {
			mShapeAdapter = new ShapeListAdapter(this,
					Utils.getShapesList(DrugListResultActivity.this), mShape);
			
		}
		mGrid.setAdapter(mShapeAdapter);
		
		mGrid.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				// Highlights the tapped cell and takes its name as the new shape before Done is
				// pressed.
				mShapeAdapter.updateAdapter(position);
				ColorsList mData = (ColorsList) parent.getAdapter().getItem(position);
				drugShape = mData.getcName();
				
			}
		});

		Button Btndone = (Button) dialog.findViewById(R.id.btn_color_done);
		Btndone.setVisibility(View.VISIBLE);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(this));
		Btndone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				adapter = null;
				mDrugList = null;
				pageNumber = "0";
				getDrugInfoListByDetails();

				// The icon is set from drugShape as picked. It is redrawn later from the server's
				// echoed shape when the response arrives.
				ivShape.setImageDrawable(Utils.getSelectedShape(
						DrugListResultActivity.this, drugShape));
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * The imprint parameter is not used; both fields are prefilled from the current imprint fields.
	 */
	private void showImprintDialog(String imprint, final TextView tvImprint) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_drug_imprint);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvColorsLabel = (TextView) dialog
				.findViewById(R.id.tv_color_label);
		tvColorsLabel.setTypeface(Utils.getChaparralProBoldTypeface(this));

		final EditText etImprint = (EditText) dialog
				.findViewById(R.id.et_imprint1);
		etImprint.setTypeface(Utils.getChaparralProRegularTypeface(this));
		etImprint.setText("" + drugImprint);

		final EditText etImprint2 = (EditText) dialog
				.findViewById(R.id.et_imprint2);
		etImprint2.setTypeface(Utils.getChaparralProRegularTypeface(this));
		etImprint2.setText("" + drugImprint2);

		Button Btndone = (Button) dialog.findViewById(R.id.btn_color_done);
		Btndone.setTypeface(Utils.getChaparralProBoldTypeface(this));
		Btndone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reset before the search so the reply replaces the list rather than extending it.
				adapter = null;
				mDrugList = null;
				pageNumber = "0";

				// Both imprints take the fields' text, and empty text is allowed.
				drugImprint = etImprint.getText().toString();
				drugImprint2 = etImprint2.getText().toString();

				getDrugInfoListByDetails();
				// This label joins with "," without a space. showInfoResultData rewrites it with
				// ", " when the response arrives.
				if (!drugImprint2.equals("") && !drugImprint.equals(""))
					tvImprint.setText(drugImprint + "," + drugImprint2);
				else if (!drugImprint2.equals(""))
					tvImprint.setText(drugImprint2);
				else
					tvImprint.setText(drugImprint);

				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Applies one or two colors like the color dialog's Done, but it leaves mDrugList, adapter and
	 * pageNumber as they are, so the reply is appended to the current results. An empty list does
	 * nothing.
	 */
	public void updateColorData(ArrayList<String> mColorList) {

		if (mColorList.size() > 0) {
			if (mColorList.size() == 1) {
				String color1 = mColorList.get(0);
				drugColor = color1;
				ivColor.setImageDrawable(Utils.getSelectedColors(this,
						color1.toLowerCase()));
				ivColor1.setVisibility(View.GONE);
				getDrugInfoListByDetails();
			} else {
				String color1 = mColorList.get(0);
				String color2 = mColorList.get(1);
				drugColor = color1 + "," + color2;
				ivColor.setImageDrawable(Utils.getSelectedColors(this,
						color1.toLowerCase()));
				ivColor1.setImageDrawable(Utils.getSelectedColors(this,
						color2.toLowerCase()));
				ivColor1.setVisibility(View.VISIBLE);
				getDrugInfoListByDetails();

			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The end-of-list check only runs once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			isScrollCompleted();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the grid's position so that isScrollCompleted can check it once scrolling stops.
		mTotalCount = totalItemCount;
		this.mVisibleCount = visibleItemCount;
		this.mFirstVisibleItem = firstVisibleItem;
		// Only logs, when the last visible index has dropped since the previous call.
		if (last_item > firstVisibleItem + visibleItemCount - 1) {
			System.out.println("List is scrolling downwards");
		}
		last_item = firstVisibleItem + visibleItemCount - 1;

	}

	// Loads the next page once the grid has been scrolled to its end.
	private void isScrollCompleted() {
		// The end is reached when the first visible index plus the visible count equals the total.
		// For example, 40 items with item 32 first and 8 visible gives 40, which fetches the page
		// named by pageNumber. This also fires when every item fits on screen.
		if (this.mTotalCount == this.mFirstVisibleItem + this.mVisibleCount
				&& !endScroll) {

			getDrugInfoListByDetails();
		}
	}
}
