/*
 * Shows a checkable list of products and keeps each row's checked state in a boolean list that
 * runs parallel to the product list by position. init rebuilds that list by looking up each
 * product in the caller's checked list. For each match it copies the chosen size and money onto
 * the shown product. getView binds each row and tags its checkbox with the position and the
 * holder, so productCheckClick can update the tracker, the checked list and the row's visibility
 * in place. updateProducts and addAll clear the tracker before rerunning init, so both lists keep
 * the same length.
 */
package com.bellatro.tcrm.product.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.utils.ImageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ProductsChoiceAdapter extends BaseAdapter {

	private static final String TAG = ProductsChoiceAdapter.class.getSimpleName();
	
	private Context context;
	
	public View.OnClickListener productAddClick;
	
	private List<Product> mProducts = new ArrayList<Product>();
	private List<Product> mCheckedProducts = new ArrayList<Product>();
	
	/**
	 * Entry i is the checked state of mProducts entry i. getView and productCheckClick index it by
	 * position, so it must stay exactly as long as mProducts.
	 */
	private List<Boolean> mCheckTracker;
	
	private LayoutInflater mInflater;
	private DisplayImageOptions mDisplayOption;
    
	public ProductsChoiceAdapter(Context context, List<Product> products, List<Product> checkedProducts) {
		this.context = context;
		mProducts.addAll(products);
		// Kept by reference, not copied, so checking or unchecking a row adds to or removes from
		// the caller's own list.
		mCheckedProducts = checkedProducts;
		mCheckTracker = new ArrayList<Boolean>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.no_product);
        builder.showImageOnFail(R.drawable.no_product);
        mDisplayOption = builder.build();
        // Runs after mProducts is filled. Without it the tracker stays empty and the first getView
        // fails on get(position).
        init();
	}


    public void updateProducts(List<Product> products) {
        mProducts.clear();
        mProducts.addAll(products);
        // Cleared first because init only appends. Otherwise a reload would leave old entries at
        // the front and shift every position.
        mCheckTracker.clear();
        init();
        notifyDataSetChanged();
    }
    
    private void init(){
		int size = mProducts.size();
		for (int i = 0; i < size; i++) {
			// 已经选择过的产品，则进行填充尺寸和现场价数据
			Product checkedProduct = mProducts.get(i);
			// Matching uses Product.equals, so a new product object counts as checked if it equals
			// one in the checked list. Its size and money then come from that earlier entry.
			int index = mCheckedProducts.indexOf(checkedProduct);
			if (index != -1) {
				checkedProduct.setSize(mCheckedProducts.get(index).getSize());
				checkedProduct.setMoney(mCheckedProducts.get(index).getMoney());
				mCheckTracker.add(true);
			} else {
				mCheckTracker.add(false);
			}
		}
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
		// 初始化
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_choice_item, parent, false);
	        vh.productCheck = (CheckBox)convertView.findViewById(R.id.product_check);
	        vh.productThumb = (ImageView)convertView.findViewById(R.id.product_thumb);
	        vh.productName = (TextView)convertView.findViewById(R.id.product_name);
	        vh.productDesc = (TextView)convertView.findViewById(R.id.product_desc);
	        vh.productSize = (TextView)convertView.findViewById(R.id.product_size);
	        vh.productAdd = (ImageView)convertView.findViewById(R.id.product_add);
	        vh.productAddLayout = convertView.findViewById(R.id.product_add_layout);
	        convertView.setTag(vh);
        } else {
        	vh = (ViewHolder) convertView.getTag();
        }
		Product item = getItem(position);
		
		// 监听
		vh.productCheck.setOnClickListener(productCheckClick);
		// The add area uses whatever listener the owner stored in the public productAddClick
		// field. It finds the row through the position tag set below.
		vh.productAddLayout.setOnClickListener(productAddClick);
		
		// 更新
		// 产品名
		String productName = item.getName();
		vh.productName.setText(productName);
		// 产品描述
		String productDesc = item.getDesc();
		vh.productDesc.setText(productDesc);
		// 产品图片
		String url = item.getPicUrl();
		ImageManager.displayImage(null, url, vh.productThumb, this.mDisplayOption);
		
		// 是否被选择
		boolean isChecked = mCheckTracker.get(position);
		Log.d(TAG, "" + mCheckTracker.toString() + ", position:" + position);
		vh.productCheck.setChecked(isChecked);
		// Two keyed tags let the shared listener reach both the position and the row's holder.
		// Rows are recycled, so both tags are reset on every bind.
		vh.productCheck.setTag(R.id.tag_data, position);
		vh.productCheck.setTag(R.id.tag_view, vh);
		vh.productAddLayout.setTag(position);
		// 设置价格和尺寸
        if (isChecked) {
        	vh.productAddLayout.setVisibility(View.VISIBLE);
			// A size of 0 hides the count, while a size of 3, for example, shows "x3". An
			// unchecked row hides the add area but keeps its space.
			if (item.getSize() == 0) {
				vh.productSize.setVisibility(View.GONE);
			} else {
				vh.productSize.setVisibility(View.VISIBLE);
				vh.productSize.setText("x" + item.getSize());
			}
		} else {
			vh.productAddLayout.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	View.OnClickListener productCheckClick = new View.OnClickListener() {
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			int index = (Integer) cb.getTag(R.id.tag_data);
			ViewHolder vh = (ViewHolder) cb.getTag(R.id.tag_view);
			Product item = getItem(index);
			boolean isChecked = cb.isChecked();
			mCheckTracker.set(index, isChecked);
			if (isChecked) {
				mCheckedProducts.add(item);
				vh.productAddLayout.setVisibility(View.VISIBLE);
			} else {
        		// Unchecking resets size and money to 0 before removing the first equal entry, so
        		// checking the row again starts with no size shown.
        		item.setSize(0);
        		item.setMoney(0);
				mCheckedProducts.remove(item);
				vh.productSize.setVisibility(View.GONE);
				vh.productAddLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Empties the products and the tracker together, leaves the checked list as it is, and does
	 * not notify the list view.
	 */
	public void clear() {
		if (mProducts != null) {
			mProducts.clear();
		}

		if (mCheckTracker != null) {
			mCheckTracker.clear();
		}
	}


	/**
	 * Appends and then rebuilds the whole tracker from scratch. Unlike updateProducts it does not
	 * call notifyDataSetChanged, so the caller must.
	 */
	public void addAll(List<Product> list) {
		mProducts.addAll(list);
		mCheckTracker.clear();
		init();
	}
	
    protected class ViewHolder {
        CheckBox productCheck;
    	ImageView productThumb;
    	TextView productName;
    	TextView productDesc;
    	TextView productSize;
    	ImageView productAdd;
    	View productAddLayout;
    }
	
}
