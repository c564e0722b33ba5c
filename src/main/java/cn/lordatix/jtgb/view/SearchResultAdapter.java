/*
 * Backs a search result list that is filled through SearchTask callbacks and lets each row add or
 * remove a favorite through FavoriteTask, whose progress it also receives. Local mode shows
 * exactly the results, while remote mode appends one footer row that shows a spinner during a
 * search. A result row shows an icon chosen by class and the result's name. In local mode its
 * second line is built from the stored location or journey, and in remote mode from the result's
 * HTML fragment. The row's favorite control takes its look from the stored favorite item.
 * onSearchFired and onSearchDone drive the isSearching flag, and a new key replaces the list while
 * a repeated key appends to it.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.FavoriteTask;
import cn.lordatix.jtgb.asynctask.SearchTask;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.facade.UserFacade;

import gira.domain.FavoriteItem;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.pojo.SearchResult;

import java.util.ArrayList;
import java.util.UUID;

public class SearchResultAdapter extends BaseAdapter implements SearchTask.SearchTaskListener, FavoriteTask.FavoriteTaskListener {
	/**
	 * Values for searchFrom; getCount and getView treat anything other than SEARCH_LOCAL as
	 * remote.
	 */
	public static final int SEARCH_LOCAL = 1;
	public static final int SEARCH_REMOTE = 2;
	
	private ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	private Context context;
	private int searchFrom;
	/**
	 * Key of the results currently held; it starts null, so the first onSearchDone always clears
	 * the list and stores its key.
	 */
	private String key = null;
	/**
	 * True from onSearchFired until onSearchDone; it decides whether the footer row shows its
	 * spinner.
	 */
	private boolean isSearching;
	
	public SearchResultAdapter(Context context, int searchFrom, GirandroidApplication app) {
		super();
		this.context = context;
		this.searchFrom = searchFrom;
		isSearching = false;
	}
	
	@Override
	public int getCount() {
		if(searchFrom == SEARCH_LOCAL) {
			return results.size();
		} else {
			// The footer sits at position results.size(), so 10 results give 11 rows.
			return results.size() + 1;
		}
		
	}

	@Override
	public Object getItem(int position) {
		// The footer position yields a plain Object, so callers must check the position before
		// casting to SearchResult.
		return position<results.size()?results.get(position):new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_list_item, null);
			AdapterViewHolder viewHolder = new AdapterViewHolder();
			viewHolder.rlSearchResult = (RelativeLayout)convertView.findViewById(R.id.rlSearchResult);
			viewHolder.ivSearchFrom = (ImageView)convertView.findViewById(R.id.ivSearchFrom);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.llFavorite = (LinearLayout)convertView.findViewById(R.id.llFavorite);
			viewHolder.llToFavorite = (LinearLayout)convertView.findViewById(R.id.llToFavourite);
			viewHolder.pbFavoriting = (ProgressBar)convertView.findViewById(R.id.pbFavoriting);
			viewHolder.ivFavorite = (ImageView)convertView.findViewById(R.id.ivFavorite);
			viewHolder.tvFavoritePrompt = (TextView)convertView.findViewById(R.id.tvFavoritePrompt);
			viewHolder.llMore = (LinearLayout)convertView.findViewById(R.id.llMore);
			viewHolder.moreCommentText = (TextView)convertView.findViewById(R.id.more_comment_textview);
			viewHolder.tvFragment = (TextView)convertView.findViewById(R.id.tvFragment);
			viewHolder.pbSearching = (ProgressBar)convertView.findViewById(R.id.pbSearching);
			convertView.setTag(viewHolder);
		}
		AdapterViewHolder viewHolder = (AdapterViewHolder) convertView.getTag();
		// Positions below results.size() are result rows; the only other position, the remote
		// footer, takes the else branch.
		if(position < results.size()) {
			final GirandroidApplication app = (GirandroidApplication)context.getApplicationContext();
			final UserFacade userFacade = (UserFacade)app.getGirandroidFactory("USER_FACTORY").getFacade();
			SearchResult result = (SearchResult)getItem(position);
			// Visibility is reset on each bind because a recycled view may last have been the
			// footer.
			viewHolder.rlSearchResult.setVisibility(View.VISIBLE);
			viewHolder.llMore.setVisibility(View.GONE);
			if(Location.class.getName().equals(result.get_class())) {
				viewHolder.ivSearchFrom.setImageResource(R.drawable.location_image);
			} else if(Journey.class.getName().equals(result.get_class())) {
				viewHolder.ivSearchFrom.setImageResource(R.drawable.journey_image);
			}
			viewHolder.tvName.setText(result.getName());
			if(searchFrom == SEARCH_LOCAL) {
				if(Location.class.getName().equals(result.get_class())) {
					LocationFacade locationFacade =  (LocationFacade)app.getGirandroidFactory("LOCATION_FACTORY").getFacade();
					Location location = locationFacade.getLocationById(result.getId());
					String fragment; 
					// The grade property is parsed and drawn as that many letters A, so 3 gives
					// AAA; a missing or non-numeric value throws NumberFormatException, which is
					// caught, and gradeInt stays 0.
					StringBuffer grade = new StringBuffer();
					int gradeInt = 0;
					try {
						gradeInt =Integer.valueOf(location.getProp("grade"));
						if (gradeInt > 0) {
							for(int i = 1; i <= gradeInt; i++) {
								grade.append("A");
							}
						}
					}catch(NumberFormatException ex) {
					}
					// With gradeInt 0 or less only the region name is shown; otherwise a space and
					// the letters follow it.
					fragment = gradeInt > 0 ? location.getProp("REGIONNAME") + " " + grade.toString() : location.getProp("REGIONNAME");
					viewHolder.tvFragment.setText(fragment);
				} else if(Journey.class.getName().equals(result.get_class())) {
					JourneyFacade journeyFacade = (JourneyFacade)app.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
					Journey journey = journeyFacade.getJourney(result.getId());
					// Joins the days label, the dayNum property and the unit string with no
					// separators.
					viewHolder.tvFragment.setText(context.getResources().getString(R.string.num_of_days) + journey.getProp("dayNum") +  
							context.getResources().getString(R.string.journey_length_unit));
				}
			} else {
				// Remote fragments are HTML and are rendered as styled text.
				viewHolder.tvFragment.setText(Html.fromHtml(result.getFragment()));
			}
			FavoriteItem favoriteItem = userFacade.getFavoriteOfClassNameAndId(result.get_class(), result.getId());
			if(favoriteItem != null) {
				// Client status 1 shows the removal icon and prompt; any other stored status hides
				// the control and shows the progress bar instead.
				if(favoriteItem.getClientStatus() == 1) {
					viewHolder.ivFavorite.setImageResource(R.drawable.search_favorite_2_2);
					viewHolder.tvFavoritePrompt.setText(context.getString(R.string.collect_remove_prompt));
					viewHolder.llToFavorite.setVisibility(View.VISIBLE);
					viewHolder.pbFavoriting.setVisibility(View.GONE);
				} else {
					viewHolder.llToFavorite.setVisibility(View.GONE);
					viewHolder.pbFavoriting.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.ivFavorite.setImageResource(R.drawable.search_favorite_1_1);
				viewHolder.tvFavoritePrompt.setText(context.getString(R.string.collect_create_prompt));
				viewHolder.llToFavorite.setVisibility(View.VISIBLE);
				viewHolder.pbFavoriting.setVisibility(View.GONE);
			}
			// The result is kept in the tag so the listener, set again on each bind, acts on the
			// row's current item and not the one the view was first built for.
			viewHolder.llToFavorite.setTag(result);
			viewHolder.llToFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchResult searchResult = (SearchResult)v.getTag();
					FavoriteItem favoriteItem = userFacade.getFavoriteOfClassNameAndId(
							searchResult.get_class(), searchResult.getId());
					// An existing favorite is set to status 5, saved, and sent with operation 3;
					// otherwise a new one with a random UUID, the result's class, id and name is
					// created at status 5 and sent with operation 1.
					if (favoriteItem != null) {
						favoriteItem.setClientStatus(5);
						userFacade.updateFavoriteItem(favoriteItem);
						FavoriteTask task = new FavoriteTask(context, favoriteItem);
						// The adapter's fire and done callbacks redraw the rows, so this row
						// rebinds with status 5 and shows its progress bar.
						task.addFavoriteTaskListener(SearchResultAdapter.this);
						task.execute(3);
					} else {
						favoriteItem = new FavoriteItem();
						favoriteItem.setUuid(UUID.randomUUID().toString());
						favoriteItem.set_class(searchResult.get_class());
						favoriteItem.setItemId(searchResult.getId());
						favoriteItem.setName(searchResult.getName());
						favoriteItem.setClientStatus(5);
						userFacade.createFavoriteItem(favoriteItem);
						FavoriteTask task = new FavoriteTask(context, favoriteItem);
						task.addFavoriteTaskListener(SearchResultAdapter.this);
						task.execute(1);
					}
				}
			});
		} else {
			// Footer row: the result block is hidden, and the spinner area shows only while a
			// search runs.
			viewHolder.rlSearchResult.setVisibility(View.GONE);
			if(isSearching) {
				viewHolder.llMore.setVisibility(View.VISIBLE);
				viewHolder.pbSearching.setVisibility(View.VISIBLE);
				viewHolder.moreCommentText.setVisibility(View.GONE);
			} else {
				viewHolder.llMore.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

    @Override
    public void onSearchDone(ArrayList<SearchResult> searchResult, String key, int from, int howMuch) {
        isSearching = false;
        // A different key starts a fresh list, while the same key appends, so two completions of
        // one key with 10 results each leave 20.
        if (!key.equals(this.key)) {
            this.key = key;
            results.clear();
        }
        results.addAll(searchResult);
        notifyDataSetChanged();
    }

    @Override
    public void onSearchFired(String key, int from, int howMuch) {
        isSearching = true;
        // Only remote mode has the footer whose spinner depends on isSearching, so only it redraws
        // here.
        if(searchFrom == SEARCH_REMOTE) {
            notifyDataSetChanged();
        }
    }

    /**
     * The stored key is kept, so a later completion with the same key appends to the emptied list.
     */
    public void reset() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onFavoriteFired(FavoriteItem item) {
        notifyDataSetChanged();
    }

    @Override
    public void onFavoriteDone(FavoriteItem item, int operation) {
        notifyDataSetChanged();
        // A toast appears only when the task returns an item: operation 1 shows the create message
        // and operation 3 the remove message.
        if(item != null) {
            if(operation == 1) {
                showToast(context.getString(R.string.collect_create_success_prompt));
            } else if(operation == 3) {
                showToast(context.getString(R.string.collect_remove_success_prompt));
            }
        }
    }


    protected void showToast(String message) {
        Toast toast=Toast.makeText(context, message, 3000);
        toast.show();
    }
	
	private static class AdapterViewHolder {
		public RelativeLayout rlSearchResult;
		public ImageView ivSearchFrom;
		public TextView tvName;
		public LinearLayout llFavorite;
		public LinearLayout llToFavorite;
		public ProgressBar pbFavoriting;
		public ImageView ivFavorite;
		public TextView tvFavoritePrompt;
		public LinearLayout llMore;
		public TextView moreCommentText;
		public TextView tvFragment;
		public ProgressBar pbSearching;
	}

}
