/*
 * List adapter that copies the given products into its own list, so later changes to the caller's
 * list appear only after setList. Each row is inflated once, and its views are cached in a
 * ViewHolder stored in the row's tag. getView then fills the name, description, picture and
 * quantity from the product at that position.
 */
package com.bellatro.tcrm.product.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only product list: picture, name, description and the bought quantity (shown as "x3"
 * when it is not 0).
 */
public class ProductsAdapter extends BaseAdapter {

	private List<Product> mProducts = new ArrayList<Product>();
	private LayoutInflater mInflater;
	private DisplayImageOptions mDisplayOption;

	public ProductsAdapter(Context context, ArrayList<Product> products) {
		mProducts.addAll(products);
		mInflater = LayoutInflater.from(context);
		// All rows share these options: pictures are cached in memory and on disk, and an empty or
		// failed URL shows the no_product picture.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.showImageForEmptyUri(R.drawable.no_product);
		builder.showImageOnFail(R.drawable.no_product);
		mDisplayOption = builder.build();
	}

	/** 替换显示的产品 */
	public void setList(List<Product> products) {
		// Clearing before adding makes this a replacement, not an append; notifyDataSetChanged
		// then redraws the list.
		mProducts.clear();
		mProducts.addAll(products);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Product getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_item, parent, false);
			vh.productThumb = (ImageView) convertView.findViewById(R.id.product_thumb);
			vh.productName = (TextView) convertView.findViewById(R.id.product_name);
			vh.productDesc = (TextView) convertView.findViewById(R.id.product_desc);
			vh.productSize = (TextView) convertView.findViewById(R.id.product_size);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Product item = getItem(position);
		vh.productName.setText(item.getName());
		vh.productDesc.setText(item.getDesc());
		// If displayImage reports false, the no_product picture is set here instead.
		if (!ImageManager.displayImage(null, item.getPicUrl(), vh.productThumb, mDisplayOption)) {
			vh.productThumb.setImageResource(R.drawable.no_product);
		}
		// Rows are recycled, so visibility is set in both branches. A product with size 0 hides
		// the text, and size 3 shows "x3".
		if (item.getSize() == 0) {
			vh.productSize.setVisibility(View.GONE);
		} else {
			vh.productSize.setVisibility(View.VISIBLE);
			vh.productSize.setText("x" + item.getSize());
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView productThumb;
		TextView productName;
		TextView productDesc;
		TextView productSize;
	}
}
