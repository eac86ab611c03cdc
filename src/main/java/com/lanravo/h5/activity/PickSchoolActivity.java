/*
 * Lets the user pick a school from a list fetched at start-up, returning it to the caller as
 * schoolName and url extras with RESULT_OK. One POST request loads the list. The parsed entries
 * feed both the indexed list adapter and the search fragment, which is shown only while the search
 * box holds non-blank text. Back first closes an open search before leaving the screen.
 */
package com.lanravo.h5.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravo.drawapp.R;
import com.lanravo.h5.activity.adapter.SchoolPickerAdapter;
import com.lanravo.h5.activity.bean.SchoolPickerEntity;
import com.lanravo.h5.activity.fragments.SchoolPickerSearchFragment;
import com.lanravo.h5.util.HttpUtil;
import com.lanravo.h5.util.base.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

public class PickSchoolActivity extends FragmentActivity {

    private IndexableLayout ilContainer;
    private SearchView svSchool;

    private SchoolPickerSearchFragment searchFragment;

    private SchoolPickerAdapter adapter;
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_school);

        findViewById(R.id.ll_back).setOnClickListener(view -> finish());

        searchFragment = (SchoolPickerSearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        ilContainer = findViewById(R.id.il_container);
        svSchool = findViewById(R.id.sv_school);

        ilContainer.showAllLetter(false);
        ilContainer.setLayoutManager(new LinearLayoutManager(this));
        ilContainer.setCompareMode(IndexableLayout.MODE_FAST);
        adapter = new SchoolPickerAdapter(this);
        ilContainer.setAdapter(adapter);

        initData();
    }

    private void initData() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("获取学校信息中...");
        dialog.setCancelable(false);
        dialog.show();

        // The non-cancelable dialog stays up until either success or error cancels it.
        HttpUtil.doPostRequest(this, "http://school-list.example:8080/web/DoAction.action", "WKAdminFun", "schlist", "WKProduct", null, null, new HttpCallback() {
            @Override
            public void success(JsonObject returnData) {
                // Each element is an array [id, name, url]. Entries whose url is JSON null are
                // skipped, so ["7","A",null] never appears in the list.
                JsonArray data = returnData.get("list").getAsJsonArray();
                List<SchoolPickerEntity> datas = new ArrayList<>();
                for (JsonElement item : data) {
                    JsonArray itemArray = (JsonArray) item;
                    if (itemArray.get(2).isJsonNull()) {
                        continue;
                    }
                    String id = itemArray.get(0).getAsString();
                    String name = itemArray.get(1).getAsString();
                    String url = itemArray.get(2).getAsString();

                    SchoolPickerEntity entity =new SchoolPickerEntity();
                    entity.setId(id);
                    entity.setName(name);
                    entity.setUrl(url);
                    datas.add(entity);
                }
                // The adapter hands its search data to the search fragment through this callback,
                // so both views draw on the same entries.
                adapter.setDatas(datas, searchData -> {
                    searchFragment.bindData(searchData);
                });
                ilContainer.setOverlayStyle_Center();

                // Selecting an entry ends the screen with its name and url, which
                // PhoneLoginActivity's launcher then stores.
                adapter.setOnItemContentClickListener((v, originalPos, currentPos, entity) -> {
                    Intent intent = new Intent();
                    intent.putExtra("schoolName", entity.getName());
                    intent.putExtra("url", entity.getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                });
                // Hides the search fragment and starts listening to the search box only after the
                // list has loaded.
                initSearch();
                dialog.cancel();
            }

            @Override
            public void error(JsonObject errorData) {
                dialog.cancel();
                HttpUtil.showError(PickSchoolActivity.this, errorData);
            }
        });
    }

    private void initSearch() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(searchFragment)
                .commit();

        svSchool.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView default.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank or whitespace-only text hides the results, and anything else shows them.
                // The isHidden checks avoid redundant transactions, and the raw text is always
                // passed on to the fragment.
                if (newText.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(searchFragment)
                                .commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .hide(searchFragment)
                                .commit();
                    }
                }
                searchFragment.bindQueryString(newText);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When results are visible, back clears the query without submitting and hides them,
        // keeping the user on this screen.
        if (!searchFragment.isHidden()) {
            svSchool.setQuery(null, false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(searchFragment)
                    .commit();
             return;
        }
        super.onBackPressed();
    }
}
