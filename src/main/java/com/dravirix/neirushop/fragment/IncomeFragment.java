/*
 * Shows the wallet page: the balance and a per-month income list from the v2 income summary, plus
 * a link to the full income list. Task 1 fetches the summary on a background thread.
 * notifyTaskCompleted then parses it on the Handler's thread and refills the adapter's backing
 * list.
 */
package com.dravirix.neirushop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.IncomeListActivity;
import com.dravirix.neirushop.adapter.ShopIncomeAdapter;
import com.dravirix.neirushop.api.model.ShopIncomeData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *钱包页面
 */
public class IncomeFragment extends BaseFragment {

    private static final String TAG = IncomeFragment.class.getSimpleName();

    private ListView lv_income_list;
    private TextView money_income;
    private TextView income_detail;
    private ExtJsonForm summary_data;
    private List<ShopIncomeData> list_income;
    private ShopIncomeAdapter income_adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The list and adapter are made once per fragment instance and outlive view re-creation.
        // The adapter is given this list, so the refills below change it in place.
        list_income = new ArrayList<>();
        income_adapter = new ShopIncomeAdapter(list_income,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_income,null);
        getTitleActionBar(view).setTitle("钱包");

        money_income = (TextView) view.findViewById(R.id.money_income);
        income_detail = (TextView) view.findViewById(R.id.income_detail);
        lv_income_list = (ListView) view.findViewById(R.id.lv_income_list);

        lv_income_list.setAdapter(income_adapter);

        income_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inetnt=new Intent(getActivity(),IncomeListActivity.class);
                startActivity(inetnt);
            }
        });

        // Each time the view is created the summary is fetched again, and its rows replace the
        // list's.
        startTask(1, R.string.loading);

        return view;

    }

    @Override
    protected int runTask(int taskId) {
        if (taskId == 1) {
            try {
                summary_data=NeiruApplication.shopService.getNewIncome_summary(getActivity());
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                // Returning -1 skips the parsing branch in notifyTaskCompleted, so summary_data is
                // only read after a call that returned.
                return -1;
            }
        } else
            return super.runTask(taskId);
    }

    @Override
    protected void notifyTaskCompleted(int taskId) {
        if (taskId == 1) {
            // When isSuccess is false, the balance and list keep their old contents and a busy
            // toast is shown.
            if (summary_data.isSuccess()) {
                try {
                    JSONObject jobject=new JSONObject(summary_data.getData());
                    // getString also returns a numeric summary as text, so 12.5 shows as 余额:￥12.5.
                    money_income.setText("余额:￥"+jobject.getString("summary"));
                    JSONArray jarray=jobject.getJSONArray("summary_month");
                    // Cleared before refilling so each fetch replaces the rows rather than
                    // appending. If parsing fails part way, the rows added so far stay.
                    list_income.clear();
                    ShopIncomeData data;
                    for(int i=0;i<jarray.length();i++){
                        Gson gson=new Gson();
                        // Each month object goes back to JSON text so Gson can map it onto
                        // ShopIncomeData.
                        data=gson.fromJson(jarray.getJSONObject(i).toString(),ShopIncomeData.class);
                        list_income.add(data);
                    }
                    income_adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                ToastUtil.showToast(getActivity(),"服务器繁忙");
            }


        }
        super.notifyTaskCompleted(taskId);
    }
}
