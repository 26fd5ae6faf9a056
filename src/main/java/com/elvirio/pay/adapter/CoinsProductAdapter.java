/*
 * Builds one cell per coin product. Each call inflates the coins_sale_item layout, styles it as a
 * recommended or an ordinary offer, and sets the price and discount text. It then picks a top icon
 * for the coin text from the list position and the product's flags. Products come from
 * GeneralAdapter through getItem(position), so a cell's look depends on both the product and where
 * it sits in the list.
 */
package com.elvirio.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.library.adapter.GeneralAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.pay.R;

public class CoinsProductAdapter extends GeneralAdapter<ProductOutInfo> {

    public CoinsProductAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.coins_sale_item, null);
        TextView coins_sale_item_discountPrice_tv = itemView.findViewById(R.id.coins_sale_item_discountPrice_tv);
        TextView discountPercentage_tv = itemView.findViewById(R.id.coins_sale_item_discountPercentage_tv);
        TextView discountPercentage1_tv = itemView.findViewById(R.id.coins_sale_item_discountPercentage1_tv);
        ProductOutInfo productOutInfo = getItem(position);
        TextView coins_sale_item_coins_tv = itemView.findViewById(R.id.coins_sale_item_coins_tv);
        // Recommended products show their percentage in discountPercentage_tv, and others show it
        // in discountPercentage1_tv. The unused badge is set INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        if (productOutInfo.isRecommendedFlag()) {
            coins_sale_item_coins_tv.setTextColor(Color.WHITE);
            discountPercentage_tv.setVisibility(View.VISIBLE);
            discountPercentage1_tv.setVisibility(View.INVISIBLE);
            // A free recommended product shows "FREE" in both the price circle and the badge
            // instead of a price.
            if (productOutInfo.isFreeFlag()) {
                coins_sale_item_discountPrice_tv.setText("FREE");
                discountPercentage_tv.setText("FREE");
            } else {
                coins_sale_item_discountPrice_tv.setText(productOutInfo.getDiscountPrice());
                discountPercentage_tv.setText(productOutInfo.getDiscountPercentage() + " OFF");
            }
            itemView.setBackgroundResource(R.drawable.sale_oval_bg_style);
            coins_sale_item_discountPrice_tv.setBackgroundResource(R.drawable.white_circle_bg_style);
            coins_sale_item_discountPrice_tv.setTextColor(Color.parseColor("#8539FF"));
        } else {
            discountPercentage1_tv.setVisibility(View.VISIBLE);
            discountPercentage_tv.setVisibility(View.INVISIBLE);
            coins_sale_item_coins_tv.setTextColor(Color.parseColor("#855CEF"));
            itemView.setBackgroundResource(R.drawable.f8f6fe_oval_bg_style);
            // When the percentage is empty, the badge keeps the layout's default text rather than
            // showing "SAVE " alone.
            if(!StringUtils.isEmpty(productOutInfo.getDiscountPercentage())){
                discountPercentage1_tv.setText("SAVE "+productOutInfo.getDiscountPercentage());
            }
            coins_sale_item_discountPrice_tv.setBackgroundResource(R.drawable.coins_sale_circle_bg_style);
            coins_sale_item_discountPrice_tv.setText(productOutInfo.getDiscountPrice());
            coins_sale_item_discountPrice_tv.setTextColor(Color.WHITE);

        }
        // Positions 0, 1, 2 and 4 each have their own image. Position 3 and every position from 5
        // up fall to the default, so position 3 gets getcoins_item_5.
        int iconRes=0;
        switch (position){
            case 0:
                iconRes=R.mipmap.getcoins_item_2;
                break;
            case 1:
                iconRes=R.mipmap.getcoins_item_1;
                break;
            case 2:
                iconRes=R.mipmap.getcoins_item_3;
                break;
            case 4:
                iconRes=R.mipmap.getcoins_item_4;
                break;
            default:
                iconRes=R.mipmap.getcoins_item_5;
                break;
        }
        // Later checks win: a free product replaces the position icon, and product type 2 replaces
        // both, so a free type-2 product shows the VIP icon.
        if (productOutInfo.isFreeFlag()){
            iconRes=R.mipmap.getcoins_item_free;
        }
        if (productOutInfo.getProductType() == 2 ) {
            iconRes = R.mipmap.getcoins_item_vip;
        }
        coins_sale_item_coins_tv.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        // Product ids starting with "sub" or "pro" show VIP plus coins, so 100 coins becomes
        // "VIP+100"; other ids show the bare number. getProductId must not return null here.
        if (productOutInfo.getProductId().startsWith("sub")||productOutInfo.getProductId().startsWith("pro")){
            coins_sale_item_coins_tv.setText("VIP+"+productOutInfo.getCoins());
        }else {
            coins_sale_item_coins_tv.setText(String.valueOf(productOutInfo.getCoins()));
        }


        return itemView;
    }
}
