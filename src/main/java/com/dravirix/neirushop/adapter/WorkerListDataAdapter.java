/*
 * Backs a worker-picking list: each row shows one entry of workerlist_total with its name, its
 * avatar and a check mark when its worker_id is a key in map_worker. Both collections are public
 * fields that callers fill and change, and getView reads them every time a row is drawn, so
 * changing map_worker and then redrawing the list updates the marks. Drawing a row also writes
 * that item's status field.
 */
package com.dravirix.neirushop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.WorkerListData;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.WorkerUtil;
import com.dravirix.neirushop.widget.AvatarImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkerListDataAdapter extends BaseAdapter{
    //员工列表
    public List<WorkerListData> workerlist_total;
    //已选中的员工，以 worker_id 为键
    public Map<String, WorkerListData> map_worker = new HashMap<String, WorkerListData>();
    private Context context;
    /**
     * One loader shared by every row this adapter draws.
     */
    private LoadImageTask loadImageTask = new LoadImageTask();

    public WorkerListDataAdapter(Context context) {
        this.context = context;
    }

    public List<WorkerListData> getlist() {

        return workerlist_total;
    }

    public int getCount() {
        // An unset list counts as empty, so the list view asks for no rows and getView can read
        // workerlist_total without its own null check.
        return workerlist_total == null ? 0 : workerlist_total.size();
    }

    public Object getItem(int position) {
        return workerlist_total == null ? null : workerlist_total.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        viewholder mholder;
        if (convertView == null) {
            mholder = new viewholder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_worker_listview, null);

            mholder.value = (TextView) convertView.findViewById(R.id.value);
            mholder.worker_avatar = (AvatarImageView) convertView
                    .findViewById(R.id.worker_avatar);
            mholder.imageview_ischosed_worker = (ImageView) convertView
                    .findViewById(R.id.imageview_ischosed_worker);

            // The holder rides on the row view as its tag, so a recycled row skips the
            // findViewById lookups.
            convertView.setTag(mholder);
        } else {
            mholder = (viewholder) convertView.getTag();
        }

        WorkerListData data = workerlist_total.get(position);
        mholder.value.setText(data.getWorker_name());

        // Rows with no avatar URL start no load and show the default avatar, so a recycled view
        // does not keep another worker's picture.
        if (!WorkerUtil.isNullOrEmpty(data.getWorker_avatar()))
            loadImageTask.loadDrawable(data.getWorker_avatar(),
                    mholder.worker_avatar, null);
        else
            mholder.worker_avatar.setImageResource(R.drawable.icon_default_avatar);


        // Status is rewritten from the selection on every draw: with key "7" in map_worker, the
        // row whose worker_id is "7" gets the mark and status "OK", and every other row gets
        // "DELETED". Items never drawn keep whatever status they had.
        if (map_worker.containsKey(data.getWorker_id())) {
            mholder.imageview_ischosed_worker.setVisibility(View.VISIBLE);
            data.status = "OK";
        } else {
            // INVISIBLE, not GONE, keeps the mark's space, so the row layout does not shift when
            // the mark is toggled.
            mholder.imageview_ischosed_worker.setVisibility(View.INVISIBLE);
            data.status = "DELETED";
        }
        return convertView;
    }

    class viewholder {
        public TextView value;
        public AvatarImageView worker_avatar;
        private ImageView imageview_ischosed_worker;
    }
}
