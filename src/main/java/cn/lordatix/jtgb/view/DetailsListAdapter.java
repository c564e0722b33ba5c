/*
 * Chooses its shape once in the constructor from the runtime type of subject. Journey, Day and
 * Item fill the parallel lists groups and children, while Location fills introduction and
 * mediaFileAdapter and ignores those lists. Every getter and view method branches on subject the
 * same way. The host list must register this object as both its group and its child click listener
 * for the opening of screens to work.
 */
package cn.lordatix.jtgb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.DetailsTab;
import cn.lordatix.jtgb.activity.ItemActivity;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MediaFacade;
import cn.lordatix.jtgb.util.TextUtils;

import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.GuideInfo;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.MediaFile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 详情列表：Journey 按天分组、子项为当天的项目；Day 按项目分组、子项为项目的景点；
 * Item 每个景点一组；Location 两组：介绍（导览词）与多媒体文件（MediaFileAdapter）。
 */
public class DetailsListAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private Context context;
	private Activity activity;
	private GiraObject subject;
	/**
	 * groups and children stay index-aligned: entry i of children holds the rows under group i.
	 */
	private ArrayList<GiraObject> groups = new ArrayList<GiraObject>();
	private ArrayList<ArrayList<GiraObject>> children = new ArrayList<ArrayList<GiraObject>>();

	// Location 用
	private String introduction;
	private MediaFileAdapter mediaFileAdapter;

	public DetailsListAdapter(Context context, Activity activity, GiraObject subject) {
		this.context = context;
		this.activity = activity;
		this.subject = subject;

		if (subject instanceof Journey) {
			for (Day day : ((Journey) subject).getDays()) {
				addGroup(day, day.getItems());
			}
		} else if (subject instanceof Day) {
			for (Item item : ((Day) subject).getItems()) {
				addGroup(item, item.getLocations());
			}
		} else if (subject instanceof Item) {
			if (((Item) subject).getLocations() != null) {
				for (Location location : ((Item) subject).getLocations()) {
					addGroup(location, null);
				}
			}
		} else if (subject instanceof Location) {
			initLocation((Location) subject);
		}
	}

	private void addGroup(GiraObject group, Collection<? extends GiraObject> items) {
		groups.add(group);
		// Null becomes an empty row list. The copy is an ArrayList, which onChildClick passes
		// whole as an intent extra.
		children.add(items == null ? new ArrayList<GiraObject>() : new ArrayList<GiraObject>(items));
	}

	private void initLocation(Location location) {
		GirandroidApplication app = (GirandroidApplication) context.getApplicationContext();
		JourneyFacade journeyFacade = (JourneyFacade) app.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
		MediaFacade mediaFacade = (MediaFacade) app.getGirandroidFactory(" MEDIA_FACTORY").getFacade();

		// The guide script, with its tags removed, wins over the place description. With neither,
		// introduction stays null.
		GuideInfo guideInfo = journeyFacade.getGuideInfoOfLocation(location);
		if (guideInfo != null && guideInfo.getScript() != null) {
			introduction = TextUtils.removeHtmlTag(guideInfo.getScript());
		} else if (location.getPlace() != null) {
			introduction = location.getPlace().getDescription();
		}

		// 点击已下载的图片时 MediaFileAdapter 把这些媒体文件交给 ImageGalleryActivity；路径表只需不为 null
		MediaFile[] mediaFiles = mediaFacade.findMediaFilesOfLocation(location);
		mediaFileAdapter = new MediaFileAdapter(context, activity, new ArrayList<String>(), location);
		// The third argument is true only when the location has status 4, the downloaded state.
		mediaFileAdapter.setMediaFiles(mediaFiles, null, location.getClientStatus() == 4);
	}

	@Override
	public int getGroupCount() {
		// A Location always has two groups: the introduction and the media files.
		return subject instanceof Location ? 2 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (subject instanceof Location) {
			// The introduction group holds exactly one row.
			return groupPosition == 0 ? 1 : mediaFileAdapter.getCount();
		}
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Location groups have no object, so getGroup returns null and getGroupView uses fixed
		// string resources for them.
		return subject instanceof Location ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (subject instanceof Location) {
			return groupPosition == 0 ? introduction : mediaFileAdapter.getItem(childPosition);
		}
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they change when rows change; hasStableIds reports false to
		// match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.details_group_item, null);
		}
		String name;
		if (subject instanceof Location) {
			name = context.getString(groupPosition == 0 ? R.string.details_introduction : R.string.details_mediafiles);
		} else {
			name = groups.get(groupPosition).getName();
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (subject instanceof Location && groupPosition == 1) {
			// 图片与音视频的行布局不同，不复用
			return mediaFileAdapter.getView(childPosition, null, parent);
		}
		// A recycled media row can arrive here, because every child reports the same view type.
		// Only a view that has tvText is a details child row that can be reused.
		if (convertView == null || convertView.findViewById(R.id.tvText) == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.details_child_item, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvText = (TextView) convertView.findViewById(R.id.tvText);
		if (subject instanceof Location) {
			tvName.setVisibility(View.GONE);
			tvText.setText(introduction);
		} else {
			GiraObject child = children.get(groupPosition).get(childPosition);
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(child.getName());
			// Location rows show their place description. Other rows, and locations without a
			// place, show their comments.
			tvText.setText(child instanceof Location && ((Location) child).getPlace() != null
					? ((Location) child).getPlace().getDescription() : child.getComments());
		}
		return convertView;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Item 的每组就是一个景点，点击即打开
		if (subject instanceof Item) {
			openLocation((Location) groups.get(groupPosition));
			// Returning true consumes the click, so the group does not toggle. Item groups have no
			// children anyway.
			return true;
		}
		// Other subjects keep the default expand and collapse.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (subject instanceof Location) {
			if (groupPosition == 1) {
				// Media rows hand the click to MediaFileAdapter with no parent view. The
				// introduction row ignores clicks.
				mediaFileAdapter.onItemClick(null, v, childPosition, id);
			}
		} else if (subject instanceof Journey) {
			// 打开当天的项目，左右滑动可切换同一天的其他项目
			Intent intent = new Intent(activity, ItemActivity.class);
			intent.putExtra("subjects", children.get(groupPosition));
			intent.putExtra("currentIndex", childPosition);
			// The result comes back to the activity under DetailsTab.GOTOITEACTIVITY.
			activity.startActivityForResult(intent, DetailsTab.GOTOITEACTIVITY);
		} else if (subject instanceof Day) {
			openLocation((Location) children.get(groupPosition).get(childPosition));
		}
		// Every child click is reported as handled, even when it does nothing.
		return true;
	}

	/**
	 * Wraps the location in a one-element list under the same "subjects" key that ItemActivity
	 * receives.
	 */
	private void openLocation(Location location) {
		ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
		subjects.add(location);
		Intent intent = new Intent(activity, LocationActivity.class);
		intent.putExtra("subjects", subjects);
		activity.startActivity(intent);
	}
}
