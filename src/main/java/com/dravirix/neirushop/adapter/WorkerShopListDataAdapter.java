/*
 * Lists the workers of a shop, one row each with avatar, name, order count and a rating of up to
 * five hearts. The list passed to the constructor is kept by reference, so later changes to the
 * caller's list are what the adapter reports. getView fills each row from its WorkersOfShopData:
 * it resets the avatar to a default and calls showStar, and Universal Image Loader then fetches
 * the avatar image.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.WorkersOfShopData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkerShopListDataAdapter extends BaseAdapter {
    private Context context;

    /**
     * The list must not be null, because getCount and getItem call it directly.
     */
    public WorkerShopListDataAdapter(
            List<WorkersOfShopData> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    /**
     * Same object the caller passed; the adapter never copies or changes it.
     */
    private List<WorkersOfShopData> list;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Level must be empty or an integer string; any other text throws NumberFormatException. For 1
     * to 5, that many hearts from the left are set to full, e.g. "3" fills hearts 1 to 3. Zero,
     * values above 5 and negatives leave all empty. Every heart is emptied first, so a recycled
     * row does not keep full hearts from a higher level.
     */
    private void showStar(String level, ViewHolder holder) {
        holder.image_evaluation1.setBackgroundResource(0);
        holder.image_evaluation2.setBackgroundResource(0);
        holder.image_evaluation3.setBackgroundResource(0);
        holder.image_evaluation4.setBackgroundResource(0);
        holder.image_evaluation5.setBackgroundResource(0);
        // A null or empty level skips parsing and leaves all five hearts empty.
        if (!TextUtils.isEmpty(level)) {
            int levelStar = Integer.parseInt(level);
            if (levelStar == 0) {

            } else if (levelStar == 1) {
                holder.image_evaluation1
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
            } else if (levelStar == 2) {
                holder.image_evaluation1
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation2
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
            } else if (levelStar == 3) {
                holder.image_evaluation1
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation2
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation3
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
            } else if (levelStar == 4) {
                holder.image_evaluation1
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation2
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation3
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation4
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
            } else if (levelStar == 5) {
                holder.image_evaluation1
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation2
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation3
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation4
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
                holder.image_evaluation5
                        .setBackgroundResource(R.drawable.evaluate_heart_full);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once, when a row is first inflated; recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_worker_manager, null);
            holder.imageview_worker_avatar_itemmanager = (ImageView) convertView
                    .findViewById(R.id.imageview_worker_avatar_itemmanager);
            holder.textview_workername_itemmanager = (TextView) convertView
                    .findViewById(R.id.textview_workername_itemmanager);
            holder.textview_order_number = (TextView) convertView
                    .findViewById(R.id.textview_order_number);

            // The five heart views are stored in order, and showStar fills them starting from
            // image_evaluation1, so their order in the layout decides which hearts light up first.
            holder.image_evaluation1 = (ImageView) convertView
                    .findViewById(R.id.image_evaluation1);
            holder.image_evaluation2 = (ImageView) convertView
                    .findViewById(R.id.image_evaluation2);
            holder.image_evaluation3 = (ImageView) convertView
                    .findViewById(R.id.image_evaluation3);
            holder.image_evaluation4 = (ImageView) convertView
                    .findViewById(R.id.image_evaluation4);
            holder.image_evaluation5 = (ImageView) convertView
                    .findViewById(R.id.image_evaluation5);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkersOfShopData data = list.get(position);
        // The default avatar is set first, so a recycled row does not keep the previous worker's
        // picture while the new one loads.
        holder.imageview_worker_avatar_itemmanager
                .setImageResource(R.drawable.icon_default_avatar);
        holder.imageview_worker_avatar_itemmanager.setTag(data
                .getWorker_avatar());
        // The count is appended to the label, e.g. a count of 12 shows "订单数：12".
        holder.textview_order_number.setText("订单数：" + data.getOrder_count());
        showStar(data.getLevel(), holder);
        // The library's singleton must have been initialized with a configuration before this
        // runs, or it throws. The loaded image replaces the default avatar once it arrives.
        ImageLoader.getInstance().displayImage(data.getWorker_avatar(),
                holder.imageview_worker_avatar_itemmanager);
        // Prefixing "" makes a null name show as the text "null" instead of reaching setText as
        // null.
        holder.textview_workername_itemmanager.setText(""
                + data.getWorker_name());
        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag; showStar fills the five hearts.
     */
    class ViewHolder {
        ImageView imageview_worker_avatar_itemmanager;
        TextView textview_workername_itemmanager;
        TextView textview_order_number;
        ImageView image_evaluation1;
        ImageView image_evaluation2;
        ImageView image_evaluation3;
        ImageView image_evaluation4;
        ImageView image_evaluation5;
    }
}
