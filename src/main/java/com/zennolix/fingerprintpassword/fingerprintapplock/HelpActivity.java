/*
 * Shows a fixed list of four help questions in which tapping a question expands its answer, with
 * one expanded at a time. onItemClick stores the tapped position and asks the adapter to redraw,
 * and getView shows the answer only for that position.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Questions and answers pair by index, and getCount uses only questionIds, so both arrays must
     * keep the same length and order.
     */
    private int questionIds[] = {R.string.q_forget_password,
            R.string.q_cannot_uninstall,
            R.string.q_not_work,
            R.string.q_ads};
    private int answerIds[] = {R.string.a_forget_password,
            R.string.a_cannot_uninstall,
            R.string.a_not_work,
            R.string.a_ads};
    private ListView listView;
    private QuestionAdapter adapter;
    /**
     * -1 means no answer is expanded; onItemClick sets it to the tapped row.
     */
    int selectedPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.help);
        listView = findViewById(R.id.listview);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // Redrawing every row collapses the previously open answer. Tapping the open row again
        // keeps it open, because nothing toggles it.
        adapter.notifyDataSetChanged();
    }

    class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position; no item objects or ids are used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView, so no visibility or
            // color carries over from a recycled row.
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_question, parent, false);
            TextView numTv = convertView.findViewById(R.id.tv_num);
            TextView qTv = convertView.findViewById(R.id.tv_q);
            TextView aTv = convertView.findViewById(R.id.tv_a);
            // Numbering is 1-based, so position 0 shows "1".
            numTv.setText(position + 1 + "");
            qTv.setText(questionIds[position]);
            aTv.setText(answerIds[position]);
            if (selectedPosition == position) {
                aTv.setVisibility(View.VISIBLE);
                // The expanded row's question switches to primary_dark; the other rows reset to
                // textPrimary.
                qTv.setTextColor(getResources().getColor(R.color.primary_dark));

            } else {
                qTv.setTextColor(getResources().getColor(R.color.textPrimary));
                aTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
