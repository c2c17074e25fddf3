/*
 * Shows a screen for editing one product's quantity and amount. The caller opens it for a result
 * with the list position, current size and current money. On confirm it checks both fields and
 * returns the same three extras with RESULT_OK. The position is passed back unchanged so the
 * caller can find the row it edited.
 */
package com.bellatro.tcrm.product.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.utils.NumberUtils;
import com.bellatro.tcrm.utils.ToastUtil;

/**
 * @describe 产品数量编辑界面
 * 
 */
public class ProductSizeEditActivity extends BaseActivity {

    /**
     * These keys are used both for the launch extras and for the result extras.
     */
    public static final String PRODUCTPOSITION = "product_position";
    public static final String PRODUCTSIZE = "product_size";

    
    public static final String PRODUCT_MONEY = "product_money";

    private EditText editSize;
    private EditText mEtMoney;

    private int productSize;
    private int productPosition;
    private double mProductMoney;

    public static void actionStartForResult(BaseActivity activity, int requestCode, int position, int size,  double money) {
        Intent intent = new Intent(activity, ProductSizeEditActivity.class);
        intent.putExtra(PRODUCTPOSITION, position);
        intent.putExtra(PRODUCTSIZE, size);
        intent.putExtra(PRODUCT_MONEY, money);
        activity.startSlideActivityResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_edit_size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        productPosition = getIntent().getIntExtra(PRODUCTPOSITION, 0);
        productSize = getIntent().getIntExtra(PRODUCTSIZE, 0);
        mProductMoney = getIntent().getDoubleExtra(PRODUCT_MONEY, 0);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        setHeaderTitle(R.string.product_size);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.confirm);

        editSize = (EditText) findViewById(R.id.edit_size);
        mEtMoney = (EditText) findViewById(R.id.edit_money);
        
        NumberUtils.setTowDecimal(mEtMoney);

        // A size of 0 leaves the field empty instead of showing "0".
        if (productSize != 0)
            editSize.setText(productSize + "");
        
        // Only positive amounts are prefilled. Zero or negative leaves the field blank.
        if(mProductMoney > 0)
            mEtMoney.setText(NumberUtils.removeEndZeroAndDot(mProductMoney));

        // Waits 500 ms, then puts the caret at the end of the size text and shows the soft
        // keyboard on that field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editSize.setSelection(editSize.getText().length());
                getHelper().showSoftInputs(editSize);
            }
        }, 500);

    }

    @Override
    protected void onHeaderRightClick() {
        String num = editSize.getText().toString();
       
        int size = 0;
        // An empty size field is returned as 0.
        if (!TextUtils.isEmpty(num)) {
            // Input longer than 6 characters is rejected. Up to 6 digits, at most 999999, always
            // fits in an int for parseInt.
            if (num.length() > 6) {
                ToastUtil.makeText(ProductSizeEditActivity.this, "请输入整数，最多为6位数字");
                return;
            }
            size = Integer.parseInt(num);
        }
        
        String moneyStr = mEtMoney.getText().toString();
        double money = 0d;
        if(!TextUtils.isEmpty(moneyStr)){
        	money = Double.parseDouble(moneyStr);
        	// The cast truncates toward zero, and a value beyond int range becomes 2147483647.
        	// Either way an entry such as 1234567890.5 gives a 10-digit integer part and is
        	// rejected.
        	int temp = (int)money;
        	if(temp != 0){
        		if(String.valueOf(temp).length()>9){
        			ToastUtil.makeText(this, "整数位最多为9位数字");
        			return ;
        		}
        	}
        }
        
        // A fresh Intent carries the result. Position is echoed back and size and money are the
        // parsed values.
        Intent intent = new Intent();
        intent.putExtra(PRODUCTPOSITION, productPosition);
        intent.putExtra(PRODUCTSIZE, size);
        intent.putExtra(PRODUCT_MONEY, money);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen pauses so it does not stay open over the previous
        // screen.
        getHelper().hideSoftInput(editSize);
        super.onPause();
    }

}
