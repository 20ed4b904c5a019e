/*
 * Shows a list of condition strings, each row holding a text view and a delete icon whose tap
 * hands that row's string to a registered listener. Rows reuse recycled views through a ViewHolder
 * stored in the view's tag.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;

import java.util.List;

/**
 * 条件一覧のListView用Adapter
 */
public class DealingConditionListAdapter extends ArrayAdapter<String> {
    private LayoutInflater layoutInflater;

    /**
     * The layout id passed to the constructor and inflated for every new row. It must contain
     * condition_text_view and delete_image_view.
     */
    private int resource;

    public interface DealingConditionDeleteButtonListener {
        public void onButtonClick(String conditions);
    }
    private DealingConditionDeleteButtonListener listener;
    /**
     * Must be called before any delete icon is tapped, because the click handler calls the
     * listener without a null check.
     */
    public void setListener(DealingConditionDeleteButtonListener listener) {
        this.listener = listener;
    }

    public DealingConditionListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row inflates and looks up its views; a recycled convertView already carries
        // its ViewHolder in the tag set below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.conditon = (TextView) convertView.findViewById(R.id.condition_text_view);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String condition = getItem(position);

        // Text and click handler are both reassigned on every call, because a recycled row still
        // holds the previous item's values. The handler captures this row's string, so a tap
        // reports the condition shown rather than an index.
        holder.conditon.setText(condition);
        // 削除ボタンタップで対象の条件をリスナーへ通知
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(condition);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView conditon;
        ImageView deleteButton;
    }
}
