/*
 * Parses the "data" extra as a JSON array of ProductSearchResult and shows above the list the
 * search terms passed as separate extras. Tapping a product hands its id and bookable flag to
 * GetProductTask.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.GetProductTask;

import com.google.gson.Gson;

import gira.domain.pojo.ProductSearchResult;

import java.util.HashMap;

/**
 * 产品搜索结果（SearchProductTask 的 data）：名称、天数、价格与发布者；点一项由 GetProductTask 取产品详情。
 */
public class ProductSearchListAct extends Activity implements AdapterView.OnItemClickListener {

	private ProductSearchResult[] products;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_search_list);

		products = new Gson().fromJson(getIntent().getStringExtra("data"), ProductSearchResult[].class);
		// 查询条件: 分类、价格、时间、关键字、发布者中给出的那些
		StringBuilder condition = new StringBuilder();
		// Keys are read in this fixed order; for example, only category "A" and keyword "B" give
		// "A B" once the trailing space is trimmed.
		for (String key : new String[] { "category", "price", "time", "keyword", "publisher" }) {
			String value = getIntent().getStringExtra(key);
			if (value != null) {
				condition.append(value).append(' ');
			}
		}
		((TextView) findViewById(R.id.tvCondition)).setText(condition.toString().trim());

		ListView lvProducts = (ListView) findViewById(R.id.lvProducts);
		lvProducts.setAdapter(new ProductAdapter());
		lvProducts.setOnItemClickListener(this);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(products[position].getId()));
		// The id goes as a string inside a map, together with the product's bookable flag.
		new GetProductTask(this).execute(params, products[position].isCanBeBooked());
	}

	private class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products.length;
		}

		@Override
		public Object getItem(int position) {
			return products[position];
		}

		@Override
		public long getItemId(int position) {
			// The product id also serves as the row id passed to onItemClick.
			return products[position].getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated only once and then reused, and every field is set again below
			// so that a recycled row shows no stale data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.product_search_list_item, parent, false);
			}
			ProductSearchResult p = products[position];
			((TextView) convertView.findViewById(R.id.tvProductName)).setText(p.getName());
			((TextView) convertView.findViewById(R.id.tvProductPrice)).setText("￥" + p.getPrice());
			((TextView) convertView.findViewById(R.id.tvDesc)).setText(getString(R.string.product_search_desc, p.getDayNum(), p.getPublisher()));
			return convertView;
		}
	}
}
