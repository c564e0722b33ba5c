/*
 * Shows a location's details: header fields, the distance from the device's last known fix, and a
 * stack of introduction rows whose kinds come from the LocationIntro.json asset entry for the
 * place type. onActivityCreated takes the Location from the hosting LocationAct, loads that entry
 * and fills the header. It then uses IntroductionAdapter only to build rows, adding each one
 * straight into llIntro rather than binding the adapter to a list widget. The adapter keeps one
 * View per position, so later getView calls from resetFont and reverseExpand reach the rows on
 * screen. Line counts are measured after layout, and once the last row is measured every long row
 * is clamped to INIT_LINES with a toggle arrow.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.BaiduMapActivity;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.LocationPromotionAct;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder;
import cn.lordatix.jtgb.view.RankView;

import gira.domain.Location;
import gira.domain.pojo.EarthPoint;
import gira.domain.util.CalculateDistance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionFragment extends Fragment {



    /**
     * Set in onActivityCreated from the host activity; the row binders, the header and onMap all
     * read it.
     */
    private Location location;
    private EarthPoint myPoint;
    /**
     * Row descriptors for this place type, each an object with name, label and icon; stays null
     * when the asset or its key is missing, and then no rows are built.
     */
    private JSONArray arrayIntro;
    private static final int INIT_LINES = 3;
    /**
     * Positions currently clamped to INIT_LINES lines; reverseExpand adds a position when it
     * collapses that row and removes it when it opens the row fully.
     */
    private ArrayList<Integer> expandeds = new ArrayList<Integer>();
    /**
     * Measured line count of each row's first label, keyed by position; a row with no entry is
     * never collapsible.
     */
    private HashMap<Integer,Integer> lines = new HashMap<Integer,Integer>();

    private LinearLayout llIntro;
    private ImageView ivCgtj;
    private TextView tvCost;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvAddress;
    private TextView tvTelephone;
    private TextView tvDistance;
    private LinearLayout llRank;
    private TextView tvRecommendValue;
    private IntroductionAdapter adapter;
    /**
     * Pixel offset already applied to the row labels, kept so resetFont can apply only the change.
     */
    private int fontSizeOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_introduction, null);
        llIntro = (LinearLayout) view.findViewById(R.id.llIntro);
        tvCost = (TextView) view.findViewById(R.id.tvCost);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvTelephone = (TextView) view.findViewById(R.id.tvTelephone);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        llRank = (LinearLayout) view.findViewById(R.id.llRank);
        ivCgtj = (ImageView) view.findViewById(R.id.ivCgtj);
        tvRecommendValue = (TextView) view.findViewById(R.id.tvRecommendValue);
        // Read before any row is built, because getView adds this offset to each label once, when
        // it inflates the row.
        fontSizeOffset = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("gira_fontsize_offset", 0);
        view.findViewById(R.id.llGoNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMap(v);
            }
        });
        view.findViewById(R.id.rlIntro3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is a LocationAct; the comment screen itself is handled there.
                LocationAct act = (LocationAct)getActivity();
                act.onComments(v);
            }
        });
        return view;
    }
    /**
     * Applies only the difference between the stored and the current offset, since the labels
     * already carry the old one: going from 2 to 5 adds 3 px to each label. Does nothing until
     * onActivityCreated has created the adapter.
     */
    public void resetFont() {
        if (adapter != null) {
            int newFontSizeOffset = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("gira_fontsize_offset", 0);
            int offset = newFontSizeOffset - fontSizeOffset;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Returns the cached row, so the sizes change on the displayed views; the call
                // also re-binds that row's text.
                View view = adapter.getView(i, null, null);
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.tvLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvLabel1.getTextSize() + offset);
                holder.tvLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvLabel2.getTextSize() + offset);
            }
            fontSizeOffset = newFontSizeOffset;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a LocationAct, and location must be set before initIntroObject, which
        // keys the asset lookup on its place type.
        LocationAct act = (LocationAct) getActivity();
        location = act.getLocation();
        initIntroObject();
        if (location.getRecommendRank() > 0) {
            ivCgtj.setVisibility(View.VISIBLE);
        } else {
            ivCgtj.setVisibility(View.GONE);
        }
        if (arrayIntro != null) {
            initIntros();
            adapter = new IntroductionAdapter();
            // Each row is added even when hidden, so child order in llIntro matches adapter
            // positions; visibility comes from the flag getView has just set.
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, null);
                ViewHolder holder = (ViewHolder) view.getTag();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llIntro.addView(view, params);
                if (holder.visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initIntros() {
        setMyPoint();
        tvCost.setText(String.format("%.2f", location.getPrice()));
        tvName.setText(location.getName());
        tvDesc.setText(location.getPlace().getDescription());
        tvAddress.setText(location.getAddr());
        tvTelephone.setText(location.getProp("telephone"));
        tvTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = location.getProp("telephone");
                if (!TextUtils.isEmpty(tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            }
        });
        RankView rv = new RankView(getActivity());
        rv.setRank(location.getDianpingRank());
        llRank.addView(rv);
        tvRecommendValue.setText(location.getDianpingRank() + "");
        StringBuilder sbDistance = new StringBuilder();
        // A distance is shown only with a fix whose latitude and longitude are both non-zero and a
        // place that has a point; otherwise the field is left empty.
        if (myPoint != null && myPoint.getLatitude() != 0 && myPoint.getLongitude() != 0) {
            if (location.getPlace() != null && location.getPlace().getEarthPoint() != null) {
                double distance = CalculateDistance.calculate(myPoint, location.getPlace().getEarthPoint());
                // Values under 1000 are truncated and suffixed "m", e.g. 856.7 shows "856m";
                // larger ones are divided by 1000 and shown to one decimal, e.g. 2380 shows
                // "2.4km".
                if (distance < 1000) {
                    sbDistance.append((int)distance);
                    sbDistance.append("m");
                } else {
                    distance = distance / 1000;
                    sbDistance.append(String.format("%.1f", distance));
                    sbDistance.append("km");
                }
            }
        }
        tvDistance.setText(sbDistance.toString());
    }

    /**
     * Copies the application's last known fix into a new EarthPoint, or clears myPoint when there
     * is none, so an earlier point is never reused.
     */
    private void setMyPoint() {
        GirandroidApplication application = (GirandroidApplication) getActivity().getApplication();
        android.location.Location location = application.getLastKnownLocation();
        if (location != null) {
            myPoint =  new EarthPoint();
            myPoint.setAltitude(location.getAltitude());
            myPoint.setLatitude(location.getLatitude());
            myPoint.setLongitude(location.getLongitude());
        } else {
            myPoint = null;
        }
    }

    /**
     * The asset is one JSON object whose keys are place types as strings, e.g. type 3 reads key
     * "3". Any read or parse failure is printed and leaves arrayIntro unchanged, which is null on
     * first use; the stream is closed either way.
     */
    private void initIntroObject() {
        InputStream is = null;
        try {
            is = getActivity().getAssets().open("LocationIntro.json");
            if (is != null) {
                String jsonString = cn.lordatix.jtgb.util.TextUtils.stringFromStream(is);
                if (!android.text.TextUtils.isEmpty(jsonString)) {
                    JSONObject object = new JSONObject(jsonString);
                    arrayIntro = object.optJSONArray(String.valueOf(location.getPlace().getType()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The intent carries only the title; the location and markers are placed on the shared
     * LocationsOverlayBuilder singleton, which is cleared first so locations set by an earlier
     * screen are dropped.
     */
    public void onMap(View v) {
        LocationsOverlayBuilder builder = LocationsOverlayBuilder.singleton();
        builder.cleanup();

        ArrayList<Location> locations = new ArrayList<Location>();
        locations.add(location);
        builder.setLocations(locations);
        Drawable marker = getResources().getDrawable(R.drawable.location_selected);
        // A Drawable needs bounds before it can draw; here it takes its intrinsic size, and the
        // same marker serves as both default and other marker.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(),	marker.getIntrinsicHeight());
        builder.setDefaultMarker(marker);
        builder.setOtherMarker(marker);
        Intent intent = new Intent(getActivity(), BaiduMapActivity.class);
        intent.putExtra("title", location.getName());
        startActivity(intent);
    }

    /**
     * Row views are looked up once at inflation; visible is recomputed by each getView and read
     * once by onActivityCreated to hide rows with empty text.
     */
    static class ViewHolder {
        ImageView ivIcon;
        TextView tvLabel1;
        TextView tvLabel2;
        ImageView ivArrow;
        ImageView ivJump;
        boolean visible = true;
    }

    /**
     * Toggles a row only when its measured line count exceeds INIT_LINES; shorter or unmeasured
     * rows get no arrow. The first call for a row adds it to expandeds and clamps it, so the pass
     * after measurement leaves each long row collapsed with a down arrow, and a tap then opens it
     * fully with an up arrow.
     */
    private void reverseExpand(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getCount() > position) {
                    Integer line = lines.get(position);
                    final View view = adapter.getView(position, null, null);
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    if (line != null && line.intValue() > INIT_LINES) {
                        holder.ivArrow.setVisibility(View.VISIBLE);
                        if (expandeds.contains(position)) {
                            expandeds.remove(Integer.valueOf(position));
                            holder.tvLabel1.setMaxLines(Integer.MAX_VALUE);
                            holder.ivArrow.setImageResource(R.drawable.arrow_up);
                        } else {
                            expandeds.add(position);
                            holder.tvLabel1.setMaxLines(INIT_LINES);
                            holder.ivArrow.setImageResource(R.drawable.arrow_down);
                        }
                    }
                }
            }
        });
    }
    /**
     * Builds the rows placed in llIntro; convertView and parent are ignored and rows come from the
     * views cache.
     */
    private class IntroductionAdapter extends BaseAdapter {

        /**
         * Replaced in the constructor by a cutoff one day before construction; a discount counts
         * while its end time is after it, e.g. one that ended twelve hours ago still shows the
         * promotion row.
         */
        private long yesterday = System.currentTimeMillis();
        /**
         * One View per position, kept for the adapter's lifetime so repeated getView calls return
         * the displayed row.
         */
        private HashMap<Integer, View> views = new HashMap<Integer, View>();
        public IntroductionAdapter() {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            yesterday = cal.getTimeInMillis();
        }

        @Override
        public int getCount() {
            // A live discount adds a promotion row at position 0 and shifts the asset rows by one,
            // which getItem mirrors.
            return !TextUtils.isEmpty(location.getDiscountName()) && location.getDiscountEndTime() > yesterday  ? arrayIntro.length() + 1 : arrayIntro.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            if (!TextUtils.isEmpty(location.getDiscountName()) && location.getDiscountEndTime() > yesterday) {
                if (position == 0) {
                    // Built in code rather than read from the asset; icon names a drawable
                    // resource like the asset entries do.
                    object = new JSONObject();
                    try {
                        object.put("name", "promotion");
                        object.put("label", getString(R.string.promotion_intro));
                        object.put("icon", "zhe");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    object = arrayIntro.optJSONObject(position - 1);
                }
            } else {
                object = arrayIntro.optJSONObject(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = views.get(position);
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.li_location_intro, null);
                ViewHolder holder = new ViewHolder();
                holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                holder.tvLabel1 = (TextView) view.findViewById(R.id.tvLabel1);
                holder.tvLabel2 = (TextView) view.findViewById(R.id.tvLabel2);
                // The saved offset is added only here, at inflation; resetFont handles later
                // changes.
                holder.tvLabel1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvLabel1.getTextSize() + fontSizeOffset);
                holder.tvLabel2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.tvLabel2.getTextSize() + fontSizeOffset);
                holder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
                holder.ivJump = (ImageView) view.findViewById(R.id.ivJump);
                view.setTag(holder);
                views.put(position, view);
            }
            final ViewHolder holder = (ViewHolder) view.getTag();
            boolean wrapLine = true;
            JSONObject intro = (JSONObject) getItem(position);
            // The icon is looked up by drawable name; a name with no matching resource gives id 0.
            int drawableId = getActivity().getResources().getIdentifier(intro.optString("icon"), "drawable", getActivity().getPackageName());
            holder.ivIcon.setImageResource(drawableId);
            String name = intro.optString("name");
            String label = intro.optString("label");
            holder.ivJump.setVisibility(View.GONE);
            // Reset before the branches so each bind recomputes it; a row whose text turns out
            // empty is marked hidden.
            holder.visible = true;
            if ("promotion".equalsIgnoreCase(name)) {
                holder.tvLabel1.setText(new StringBuilder(label).append(location.getDiscountName()).toString());
                holder.tvLabel2.setText("");
                holder.ivJump.setVisibility(View.VISIBLE);
            } else if ("desc".equalsIgnoreCase(name)) {
                String text = location.getPlace().getDescription();
                if (text == null) {
                    text = "";
                }
                holder.tvLabel1.setText(new StringBuilder(label).append(text).toString());
                holder.tvLabel2.setText("");
                if (TextUtils.isEmpty(text)) {
                    holder.visible = false;
                }
                // For place type 3 the description row is never measured, so it never becomes
                // collapsible.
                if (location.getPlace().getType() == 3){
                    wrapLine = false;
                }
            } else if ("telephone".equalsIgnoreCase(name) || "restaurantTelephone".equalsIgnoreCase(name)) {
                // Phone rows show the number in the second label and are hidden without one;
                // tapping such a row dials it.
                String text = location.getProp(name);
                if (text == null) {
                    text = "";
                }
                holder.tvLabel1.setText(label);
                holder.tvLabel2.setText(text);
                if (TextUtils.isEmpty(text)) {
                    holder.visible = false;
                }
            } else if ("price".equalsIgnoreCase(name)) {
                // The price row is always visible and shows two decimals.
                holder.tvLabel1.setText(label);
                holder.tvLabel2.setText(String.format("%.2f", location.getPrice()));
            } else if ("addr".equalsIgnoreCase(name)) {
                String text = location.getAddr();
                if (text == null) {
                    text = "";
                }
                holder.tvLabel1.setText(new StringBuilder(label).append(text).toString());
                holder.tvLabel2.setText("");
                if (TextUtils.isEmpty(text)) {
                    holder.visible = false;
                }
            } else if ("tag".equalsIgnoreCase(name)) {
                String text = location.getTag();
                if (text == null) {
                    text = "";
                }
                holder.tvLabel1.setText(new StringBuilder(label).append(text).toString());
                holder.tvLabel2.setText("");
                if (TextUtils.isEmpty(text)) {
                    holder.visible = false;
                }
            } else {
                // Any other name is read as the location property of the same name.
                String text = location.getProp(name);
                if (text == null) {
                    text = "";
                }
                holder.tvLabel1.setText(new StringBuilder(label).append(text).toString());
                holder.tvLabel2.setText("");
                if (TextUtils.isEmpty(text)) {
                    holder.visible = false;
                }
                // For place type 2 the featuredCommodity row is never measured, so it never
                // becomes collapsible.
                if (location.getPlace().getType() == 2 && "featuredCommodity".equals(name)) {
                    wrapLine = false;
                }
            }
            // Measure the line count once laid out; after the last row, apply the collapse state to all rows
            if (!lines.containsKey(position) && wrapLine) {
                holder.tvLabel1.post(new Runnable() {
                    @Override
                    public void run() {
                        int line = holder.tvLabel1.getLineCount();
                        lines.put(position, line);
                        // The collapse pass starts only when the last position's measurement runs,
                        // and then toggles every row once.
                        if (position == adapter.getCount() - 1) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                reverseExpand(i);
                            }
                        }
                    }
                });
            }
            // Reassigned on each bind; the item is read through the adapter so the promotion
            // offset is respected.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject intro = (JSONObject) adapter.getItem(position);
                    if (intro != null) {
                        String name = intro.optString("name");
                        if ("telephone".equalsIgnoreCase(name) || "restaurantTelephone".equalsIgnoreCase(name)) {
                            String tel = location.getProp(name);
                            if (!TextUtils.isEmpty(tel)) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                startActivity(intent);
                            }
                        } else if ("promotion".equalsIgnoreCase(name)) {
                            Intent intent = new Intent(getActivity(), LocationPromotionAct.class);
                            intent.putExtra("location", location);
                            startActivity(intent);
                        } else {
                            // Rows other than phone and promotion toggle their collapse state on
                            // tap.
                            reverseExpand(position);
                        }
                    }
                }
            });
            return view;
        }

    }

}
