/*
 * Shows a fixed FAQ as an expandable list, where six question strings become the group headers and
 * each question's answer string becomes its single child. onCreate sets the layout and turns on a
 * translucent status bar on KitKat and later. It then runs initView before initData, because
 * initData hands the adapter to the list view that initView looks up.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.CommonProblemsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题页面
 */
public class CommonProblemsActivity extends SoldeNoBaseActivity {

    private TextView titleView;
    private ExpandableListView problemListView;
    private ImageButton backButton;

    private CommonProblemsAdapter adapter;
    private String[] problemTitles;
    /**
     * Maps each question title to its answers. It is keyed by the title text, so two questions
     * with identical text would leave only the later answer in the map.
     */
    private Map<String, List<String>> answersByProblem = new HashMap<>();

    /**
     * One list per question, each holding exactly one entry after initData.
     */
    private List<String> answersOne = new ArrayList<>();
    private List<String> answersTwo = new ArrayList<>();
    private List<String> answersThree = new ArrayList<>();
    private List<String> answersFour = new ArrayList<>();
    private List<String> answersFive = new ArrayList<>();
    private List<String> answersSix = new ArrayList<>();

    private void initData() {
        problemTitles = new String[]{
                getString(R.string.common_pro_one),
                getString(R.string.common_pro_two),
                getString(R.string.common_pro_three),
                getString(R.string.common_pro_four),
                getString(R.string.common_pro_five),
                getString(R.string.common_pro_six)};

        // Every ';' in an answer becomes a line break followed by eight spaces. An answer "a;b"
        // therefore displays as "a" with an indented "b" on the next line.
        String answerOne = getString(R.string.common_answer_one).replace(";", "\n        ");
        String answerTwo = getString(R.string.common_answer_two).replace(";", "\n        ");
        String answerThree = getString(R.string.common_answer_three).replace(";", "\n        ");
        String answerFour = getString(R.string.common_answer_four).replace(";", "\n        ");
        String answerFive = getString(R.string.common_answer_five).replace(";", "\n        ");
        String answerSix = getString(R.string.common_answer_six).replace(";", "\n        ");

        answersOne.add(answerOne);
        answersTwo.add(answerTwo);
        answersThree.add(answerThree);
        answersFour.add(answerFour);
        answersFive.add(answerFive);
        answersSix.add(answerSix);

        // The order of the title array decides which answer list belongs to which question.
        answersByProblem.put(problemTitles[0], answersOne);
        answersByProblem.put(problemTitles[1], answersTwo);
        answersByProblem.put(problemTitles[2], answersThree);
        answersByProblem.put(problemTitles[3], answersFour);
        answersByProblem.put(problemTitles[4], answersFive);
        answersByProblem.put(problemTitles[5], answersSix);

        adapter = new CommonProblemsAdapter(this, answersByProblem, problemTitles);
        // A null group indicator removes the list's default expand arrow.
        problemListView.setGroupIndicator(null);
        problemListView.setAdapter(adapter);
    }

    private void initView() {
        problemListView = $(R.id.common_problems);

        backButton = $(R.id.img_btn_back);
        titleView = $(R.id.tv_title);
        titleView.setText("常见问题");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without changing any other state.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problems);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        initData();
    }
}
