/*
 * Binds one customer row in the customer list. configurateCell fills the trade name, name and
 * position. Depending on the sort mode, it then shows either the birthday or the payable balance
 * with a coloured status badge, and it hides the row arrow in select mode.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.fragment.CustomerListViewFragment;
import com.brilaria.IvyCosmetics4Android.model.Customer;

import java.math.BigDecimal;

public class CustomerListItem extends RecyclerView.ViewHolder {

    /**
     * Used to resolve the colours and drawables for the balance badge.
     */
    private Context mContext;
    public TextView tradeNameTextView;
    public TextView customerNameTextView;
    public TextView customerPositionTextView;
    public TextView excessiveTextView;
    public TextView excessiveStatusTextView;
    public TextView birthDayTextView;
    public TextView imStatusTextView;
    public ImageView cellArrowImageView;

    public CustomerListItem(View itemView, Context context) {
        super(itemView);
        mContext = context;

        tradeNameTextView = (TextView) itemView.findViewById(R.id.textView_trade_name);
        customerNameTextView = (TextView) itemView.findViewById(R.id.customer_name_text_view);
        customerPositionTextView = (TextView) itemView.findViewById(R.id.customer_position_text_view);
        excessiveTextView = (TextView) itemView.findViewById(R.id.textView_excessive);
        excessiveStatusTextView =  itemView.findViewById(R.id.textView_excessive_status);
        birthDayTextView = itemView.findViewById(R.id.textView_birthday);
        imStatusTextView = (TextView) itemView.findViewById(R.id.textView_im_status);
        cellArrowImageView = itemView.findViewById(R.id.imageView_cell_arrow);
    }

    public void configurateCell(Customer customerObject, CustomerListViewFragment.ListMode viewMode, CustomerListViewFragment.SortMode sortMode) {
        String tradeName = customerObject.getTradeName();
        // An empty trade name hides its view with GONE, so the row leaves no blank line for it.
        boolean hide = StringUtils.isEmpty(tradeName);
        tradeNameTextView.setText(tradeName);
        tradeNameTextView.setVisibility(hide ? View.GONE : View.VISIBLE);
        customerNameTextView.setText(customerObject.getName());
        // The stored position code is mapped to a PositionCode constant, and that constant's raw
        // title is displayed.
        Customer.PositionCode positionObj = Customer.PositionCode.positionOfCode(customerObject.getMemberPositionCode());
        customerPositionTextView.setText(positionObj.getRawTitle());
        boolean isSelect = (viewMode == CustomerListViewFragment.ListMode.Select);
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift in
        // select mode.
        cellArrowImageView.setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
        boolean isBirthday = sortMode == CustomerListViewFragment.SortMode.Birthday;
        // Visibility is reset on every bind, so a recycled row whose balance views were hidden for
        // a zero balance shows them again for a nonzero one.
        excessiveTextView.setVisibility(isBirthday ? View.GONE : View.VISIBLE);
        excessiveStatusTextView.setVisibility(isBirthday ? View.GONE : View.VISIBLE);
        birthDayTextView.setVisibility(isBirthday ? View.VISIBLE : View.GONE);

        if (isBirthday) {
            // A birthday equal to DateUtils.initDate() counts as not set and shows the placeholder
            // text instead of a date.
            if (customerObject.getBirthday().compareTo(DateUtils.initDate()) != 0) {
                birthDayTextView.setText(DateUtils.jstJapaneseString(customerObject.getBirthday()));
            } else {
                birthDayTextView.setText("(誕生日未設定)");
            }

        } else {
            // A negative payable is shown as its absolute value in light red with a 未 badge on a
            // red circle. For example, -1500 is negated to 1500 before commaUnit formats it.
            if (customerObject.getPayable().compareTo(BigDecimal.ZERO) == -1) {
                String excessiveString = NumberUtils.commaUnit(customerObject.getPayable().negate());
                excessiveTextView.setText(excessiveString);
                excessiveTextView.setTextColor(ContextCompat.getColor(mContext, R.color.light_red_color));
                excessiveStatusTextView.setText("未");
                excessiveStatusTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.red_circle_background_view));
                excessiveStatusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

            } else if (customerObject.getPayable().compareTo(BigDecimal.ZERO) == 1) {
                // A positive payable is shown as is, in sea blue, with a 過 badge on a sea-blue
                // circle.
                String excessiveString = NumberUtils.commaUnit(customerObject.getPayable());
                excessiveTextView.setText(excessiveString);
                excessiveTextView.setTextColor(ContextCompat.getColor(mContext, R.color.common_sea_blue));
                excessiveStatusTextView.setText("過");
                excessiveStatusTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.sea_blue_circle_background_view));
                excessiveStatusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                // A zero payable hides both the amount and the badge.
                excessiveTextView.setVisibility(View.GONE);
                excessiveStatusTextView.setVisibility(View.GONE);
            }
        }
    }

}
