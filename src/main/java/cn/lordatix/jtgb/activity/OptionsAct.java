/*
 * Lets the user pick one entry from a string array passed in the "options" extra, starting from
 * the "selected" index. Row taps only move the selection and redraw the list. onConfirm returns
 * the chosen index as the "selected" result extra with RESULT_OK, and onCancel returns
 * RESULT_CANCELED with no data.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

public class OptionsAct extends Activity{

	private ListView lvOptions;
	private String[] options;
	/**
	 * Index of the highlighted row, 0 by default; an out-of-range value highlights no row and is
	 * returned unchanged by onConfirm.
	 */
	private int selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_activity);
		lvOptions = (ListView) findViewById(R.id.lvOptions);
		options = getIntent().getStringArrayExtra("options");
		selected = getIntent().getIntExtra("selected", 0);
		
		OptionAdapter adapter = new OptionAdapter();
		lvOptions.setAdapter(adapter);
		// The adapter is also the click listener, so it can change selected and refresh itself.
		lvOptions.setOnItemClickListener(adapter);
	}
	
	public void onConfirm(View view){
		Intent data = new Intent();
		data.putExtra("selected", selected);
		setResult(RESULT_OK, data);
		finish();
	}
	
	public void onCancel(View view){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private class OptionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			// A missing options extra gives an empty list rather than a null dereference.
			return options == null ? 0 : options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only once
			// per inflated row.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.options_list_item, null);
				AdapterViewHolder holder = new AdapterViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvOptionName);
				holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivOptionSelected);
				convertView.setTag(holder);
			}
			AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
			holder.tvName.setText(options[position]);
			
			// Both branches set the image because a recycled row may still show the mark of the
			// row it last displayed.
			if(position == selected){
				holder.ivSelected.setImageResource(R.drawable.bg_choose_2);
			} else {
				holder.ivSelected.setImageResource(R.drawable.bg_choose_1);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selected = position;
			// Redraws the visible rows so the old mark clears and the new one appears.
			notifyDataSetChanged();
		}
		
	}
	
	static class AdapterViewHolder{
		TextView tvName;
		ImageView ivSelected;
	}
}
