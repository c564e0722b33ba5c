/*
 * Shows a location's discount promotion: its title, a start-to-end date range, and an HTML body in
 * a WebView whose zoom follows a stored font offset, with footer actions for favoriting, comments
 * and a font-size picker. onCreate binds the views and reads the Location from the intent extra
 * "location". onResume hides the font panel, reloads the favorite state from the UserFacade and
 * calls render, so content is drawn on each resume rather than in onCreate. Font choice is shared
 * through the default SharedPreferences key "gira_fontsize_offset": setFont writes it, and render
 * and showFontControl read it. Favorite toggling persists an item with client status 5 and runs a
 * FavoriteTask whose listener callbacks redraw the footer.
 */
package cn.lordatix.jtgb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.FavoriteTask;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.util.NetworkUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import gira.domain.FavoriteItem;
import gira.domain.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class LocationPromotionAct extends FragmentActivity implements
		FavoriteTask.FavoriteTaskListener, OnClickListener {

	private TextView tvPromotionTitle;
	private TextView tvSendDate;
	private WebView webView;
	private TextView tvFavorite;
	private ProgressBar pbFavoriting;
	private TextView tvComments;
	private TextView tvShare;

	private Location location;
	private UserFacade userFacade;
	/**
	 * Base WebView scale captured once in onCreate; render multiplies it by the font factor to get
	 * the initial scale.
	 */
	private float scale;

	private ImageView ivXlarge;
	private ImageView ivLarge;
	private ImageView ivNormal;
	private ImageView ivSmall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GirandroidApplication application = (GirandroidApplication) getApplication();
		// Facade taken from the application's "USER_FACTORY" factory; every favorite lookup,
		// create and update in this activity goes through it.
		userFacade = (UserFacade) application.getGirandroidFactory("USER_FACTORY").getFacade();

		setContentView(R.layout.act_location_promotion);
		webView = (WebView)findViewById(R.id.wv);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		tvPromotionTitle = (TextView) findViewById(R.id.tvPromotionTitle);
		tvSendDate = (TextView) findViewById(R.id.tvSendDate);
		Intent intent = getIntent();
		// If the extra is absent this is null, and render then draws nothing.
		location = (Location) intent.getSerializableExtra("location");

		// Read before any content is loaded, so each render computes its zoom from this same base
		// value.
		scale = webView.getScale();

		tvFavorite = (TextView)findViewById(R.id.tvFavorite);
		ivXlarge = (ImageView)findViewById(R.id.ivXlargeFont);
		ivLarge = (ImageView)findViewById(R.id.ivLargeFont);
		ivNormal = (ImageView)findViewById(R.id.ivNormalFont);
		ivSmall = (ImageView)findViewById(R.id.ivSmallFont);

		tvFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavorite(v);
			}
		});


		pbFavoriting = (ProgressBar)findViewById(R.id.pbFavoriting);

		tvComments = (TextView)findViewById(R.id.tvComments);
		tvComments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onComments(v);
			}
		});
		tvShare = (TextView)findViewById(R.id.tvShare);
		tvShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShare(v);
				
			}
		});
		
		// These four rows go to this activity's onClick, which maps them to font indices 3
		// (xlarge) down to 0 (small).
		findViewById(R.id.rlXlargeFont).setOnClickListener(this);
		findViewById(R.id.rlLargeFont).setOnClickListener(this);
		findViewById(R.id.rlNormalFont).setOnClickListener(this);
		findViewById(R.id.rlSmallFont).setOnClickListener(this);
	}
	
	/**
	 * Sets the initial zoom as a percentage of the base scale, growing 8 points per offset step.
	 * For example, with scale 1.5 and offset 2 it gets (int)(1.5 * 116) = 174. The date line joins
	 * start and end, formatted yyyy-MM-dd, with "至". The HTML is loaded as UTF-8 with a null base
	 * URL.
	 */
	public void render() {
		if (location != null) {
			tvPromotionTitle.setText(location.getDiscountName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			int offset = PreferenceManager.getDefaultSharedPreferences(this).getInt("gira_fontsize_offset", 0);
			webView.setInitialScale((int)(scale * (100 + offset*8)));
			tvSendDate.setText(sdf.format(new Date(location.getDiscountStartTime())) + "至" + sdf.format(new Date(location.getDiscountEndTime())));
			webView.loadDataWithBaseURL(null, location.getDiscountHtml(), "text/html", "utf-8", null);
		}
	}

	public void onBack(View v) {
		finish();
	}
	
	public void onSettings(View v) {
		Intent intent = new Intent(this, SettingsAct.class);
		startActivity(intent);
	}

	public void onLocation(View v) {
		Intent intent = new Intent(this, LocationAct.class);
		intent.putExtra("location", location);
		startActivity(intent);
	}
	
	/**
	 * Toggles the favorite. If an item already exists for this location's class name and id, it
	 * runs command 3, which onFavoriteDone reports as a removal. Otherwise it builds a new item
	 * with a random UUID and runs command 1, reported as a creation. Both paths store client
	 * status 5 first; resetLocationFavorite shows the progress bar for any status other than 1.
	 */
	public void onFavorite(View view) {
		FavoriteItem favoriteItem = userFacade.getFavoriteOfClassNameAndId(location.getClass().getName(), location.getId());
		if (favoriteItem != null) {
			favoriteItem.setClientStatus(5);
			userFacade.updateFavoriteItem(favoriteItem);
			FavoriteTask favoriteTask = new FavoriteTask(this, favoriteItem);
			favoriteTask.addFavoriteTaskListener(this);
			favoriteTask.execute(Integer.valueOf(3));
		} else {
			FavoriteItem favorite = new FavoriteItem();
			favorite.setUuid(UUID.randomUUID().toString());
			favorite.set_class(location.getClass().getName());
			favorite.setItemId(location.getId());
			favorite.setName(location.getName());
			favorite.setClientStatus(5);
			// create favorite item
			userFacade.createFavoriteItem(favorite);
			FavoriteTask favoriteTask = new FavoriteTask(this, favorite);
			favoriteTask.addFavoriteTaskListener(this);
			favoriteTask.execute(Integer.valueOf(1));
		}
	}
	
	public void onComments(View view) {
		// A network type of -1 is taken as no connection; only the dialog is shown and no screen
		// opens.
		if (NetworkUtil.getNetworkType(this) == -1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.networks_not_available);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		}else {
			Intent intent = new Intent(this, LocationCommentShowActivity.class);
			intent.putExtra("locationid", location.getId());
			intent.putExtra("locationName", location.getName());
			startActivity(intent);
		}
			
	}
	
	
	/**
	 * Toggles the font panel: it shows the panel when it is GONE and hides it otherwise.
	 */
	public void onFont(View v) {
		if (findViewById(R.id.llFont).getVisibility() == View.GONE) {
			showFontControl(true);
		} else {
			showFontControl(false);
		}
	}
	
	/**
	 * When showing, it compares the stored offset with each FONT_OFFSETS entry. Indices 0 to 3 map
	 * to the small, normal, large and xlarge icons. The matching index gets its _2 image and the
	 * others their _1 image. If no entry matches, all four get _1, and indices above 3 have no
	 * icon.
	 */
	public void showFontControl(boolean show) {
		if (show) {
			findViewById(R.id.llFont).setVisibility(View.VISIBLE);
			int offset = PreferenceManager.getDefaultSharedPreferences(this).getInt("gira_fontsize_offset", 0);
			for (int i = 0;i<SettingsAct.FONT_OFFSETS.length;i++){
				if (offset == SettingsAct.FONT_OFFSETS[i]) {
					switch (i) {
					case 0:
						ivSmall.setImageResource(R.drawable.ziti_small_2);
						break;
					case 1:
						ivNormal.setImageResource(R.drawable.ziti_normal_2);
						break;
					case 2:
						ivLarge.setImageResource(R.drawable.ziti_large_2);
						break;
					case 3:
						ivXlarge.setImageResource(R.drawable.ziti_xlarge_2);
						break;
					}
				}else{
					switch (i) {
					case 0:
						ivSmall.setImageResource(R.drawable.ziti_small_1);
						break;
					case 1:
						ivNormal.setImageResource(R.drawable.ziti_normal_1);
						break;
					case 2:
						ivLarge.setImageResource(R.drawable.ziti_large_1);
						break;
					case 3:
						ivXlarge.setImageResource(R.drawable.ziti_xlarge_1);
						break;
					}
				}
			}
			
			
		} else {
			findViewById(R.id.llFont).setVisibility(View.GONE);
		}
	}
	
	public void onShare(View view) {
		
	}
	
	/**
	 * Draws one of three footer states. Null means not favorited and shows the create prompt.
	 * Status 1 means favorited and shows the remove prompt. Any other status, such as 5 while a
	 * task runs, hides the label and shows the progress bar. setBounds is needed because
	 * setCompoundDrawables draws with the bounds as given.
	 */
	private void resetLocationFavorite(FavoriteItem favoriteItem) {
		if (favoriteItem != null) {
			if (favoriteItem.getClientStatus() == 1) {
				Drawable drawable = getResources().getDrawable(R.drawable.footer_favorited);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				tvFavorite.setCompoundDrawables(null, drawable, null, null);
				tvFavorite.setText(R.string.collect_remove_prompt);
				tvFavorite.setVisibility(View.VISIBLE);
				pbFavoriting.setVisibility(View.GONE);
			} else {
				tvFavorite.setVisibility(View.GONE);
				pbFavoriting.setVisibility(View.VISIBLE);
			}
		} else {
			tvFavorite.setVisibility(View.VISIBLE);
			pbFavoriting.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.footer_favorite);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tvFavorite.setCompoundDrawables(null, drawable, null, null);
			tvFavorite.setText(R.string.collect_create_prompt);
		}
	}
	
	@Override
	public void onFavoriteFired(FavoriteItem favoriteItem) {
		if (favoriteItem != null) {
			resetLocationFavorite(favoriteItem);
		}
	}

	@Override
	public void onFavoriteDone(FavoriteItem favoriteItem, int command) {
		if (favoriteItem != null) {
			switch (command) {
			case 1:
				Toast.makeText(this, getString(R.string.collect_create_success_prompt), Toast.LENGTH_SHORT).show();
				resetLocationFavorite(favoriteItem);
				break;
			case 3:
				Toast.makeText(this, getString(R.string.collect_remove_success_prompt), Toast.LENGTH_SHORT).show();
				resetLocationFavorite(null);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlXlargeFont:
			setFont(3);
			break;
		case R.id.rlLargeFont:
			setFont(2);
			break;
		case R.id.rlNormalFont:
			setFont(1);
			break;
		case R.id.rlSmallFont:
			setFont(0);
			break;
		}
		
	}
	
	/**
	 * Finds the current index by matching the stored offset against FONT_OFFSETS; with no match it
	 * stays 0. So tapping small then writes nothing. For example, with the stored offset at index
	 * 2, tapping normal (1) commits FONT_OFFSETS[1] and re-renders. The panel is hidden in either
	 * case.
	 */
	public void setFont(int index) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int offset = preferences.getInt("gira_fontsize_offset", 0);
		int currentIndex = 0;
		for (int i=0;i<SettingsAct.FONT_OFFSETS.length;i++) {
			if (offset == SettingsAct.FONT_OFFSETS[i]) {
				currentIndex = i;
				break;
			}
		}
		if (currentIndex!=index){
			Editor editor =preferences.edit();
			editor.putInt("gira_fontsize_offset", SettingsAct.FONT_OFFSETS[index]);
			editor.commit();
			// Runs after commit, so render reads the newly stored offset.
			render();
		}
		showFontControl(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showFontControl(false);
		MobclickAgent.onResume(this);
		FavoriteItem favorite = userFacade.getFavoriteOfClassNameAndId(location.getClass().getName(), location.getId());
		resetLocationFavorite(favorite);
		render();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
