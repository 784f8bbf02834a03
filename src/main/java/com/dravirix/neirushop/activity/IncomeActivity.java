/*
 * Shows the shop's income summary, fetched by a background task when the screen opens, and opens
 * IncomeListActivity when the detail text is tapped. runTask calls the shop service and turns any
 * exception into task id -1. notifyTaskCompleted then writes the "summary" field of the response
 * data into money_income, or shows the server's message as a toast.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeActivity extends BaseActivity {
    
    private TextView money_income,income_detail;
    private ListView lv_income_list;
    private ExtJsonForm summary_data;

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                IncomeActivity.this.finish();
                
            }
        });
        getTitleActionBar().setTitle("收入管理");

        money_income=(TextView) findViewById(R.id.money_income);
        income_detail=(TextView) findViewById(R.id.income_detail);
        lv_income_list=(ListView) findViewById(R.id.lv_income_list);
        
        // The detail list is a separate screen; this screen passes it no extras.
        income_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent inetnt = new Intent(IncomeActivity.this,IncomeListActivity.class);
                startActivity(inetnt);
                
            }
        });
        
        startTask(1, R.string.loading);

        
    }
    /**
     * Task 1 stores the response in summary_data for notifyTaskCompleted; any other id is handled
     * by BaseActivity.
     */
    @Override
    protected int runTask(int taskId) {

        if (taskId == 1) {
            try {

                summary_data = NeiruApplication.shopService.getNewIncome_summary(this);
                taskId = 1;
            } catch (Exception e) {
                e.printStackTrace();
                // -1 matches no branch in notifyTaskCompleted, so a failed call changes nothing on
                // screen apart from what BaseActivity does.
                taskId = -1;
            }
        } else {
            taskId = super.runTask(taskId);
        }

        return taskId;
    }
    
    @Override
    protected void notifyTaskCompleted(int taskId) {
        if (taskId == 1) {
            // If the data is not JSON or lacks "summary", the trace is only printed and
            // money_income keeps its previous text.
            if (summary_data.isSuccess()) {
                try {                

                    JSONObject object = new JSONObject(summary_data.getData());
                    money_income.setText(object.getString("summary"));
                    
                   
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showMyToast(this, summary_data.getMsg());
            }
        }
        super.notifyTaskCompleted(taskId);
    }

}
