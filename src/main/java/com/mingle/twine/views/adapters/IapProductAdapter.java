/*
 * Feeds a list of in-app credit packages to a list view. getView reuses or inflates a package row,
 * picks an artwork by row position, and fills in the credit count and price from the product at
 * that position.
 */
package com.mingle.twine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.IapProduct;

import java.util.ArrayList;

public class IapProductAdapter extends BaseAdapter {
    private ArrayList<IapProduct> products;
    private Context context;

    public IapProductAdapter(Context context, ArrayList<IapProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled row; a recycled row is simply
        // refilled below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_managed_product, parent, false);
        }

        ImageView imgCredit = (ImageView) convertView.findViewById(R.id.imgCredits);
        TextView tvPackageName = (TextView) convertView.findViewById(R.id.tvPackageName);
        TextView tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
        convertView.findViewById(R.id.btnGet);

        IapProduct iapProduct = getProduct(position);

        // The artwork follows the row position, not the product. Rows 0, 1 and 2 each get their
        // own image, and every row from 3 on shares the fourth.
        if (position == 0) {
            imgCredit.setImageResource(R.mipmap.tw_credits_package_1);
        }
        else if (position == 1) {
            imgCredit.setImageResource(R.mipmap.tw_credits_package_2);
        }
        else if (position == 2) {
            imgCredit.setImageResource(R.mipmap.tw_credits_package_3);
        }
        else if (position >= 3) {
            imgCredit.setImageResource(R.mipmap.tw_credits_package_4);
        }

        // The credit count gets a fixed English suffix, so 100 becomes "100 Credits".
        tvPackageName.setText(iapProduct.getCredits() + " Credits");
        tvPrice.setText(iapProduct.getPrice());

        return convertView;
    }

    public IapProduct getProduct(int position) {
        // Returns null for a null list or for a position at or past the end. A negative position
        // still reaches get and throws.
        return products != null && position < products.size() ? products.get(position) : null;
    }
}
