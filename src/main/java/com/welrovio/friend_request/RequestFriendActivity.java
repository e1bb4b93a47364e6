/*
 * Full-screen screen that lists pending friend requests. It reads a JSON array from the launching
 * intent, turns each element into a RequestEntity and hands the list to RequestAdapter, which
 * handles accept and reject for each row. The accept-all and reject-all buttons report through the
 * plugin manager's friend-request callback and then close the screen, as does the close button.
 */
package com.welrovio.friend_request;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welrovio.R;
import com.welrovio.SDKPluginManager;
import com.welrovio.util.SDKDebug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFriendActivity extends Activity {
    public static String INTENT_EXTRA_LIST_JSON = "INTENT_EXTRA_LIST_JSON";

    Button btnAcceptAll, btnRejectAll;
    ImageButton btnClose;
    ListView listView;

    RequestAdapter adapter;
    List<RequestEntity> listValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_wm_request_friend_activity);
        // Views must be looked up before setupAdapter runs, because it needs listView.
        initViewAndSetOnClick();
        listValue = new ArrayList<>();
        try {
            // Expects an extras bundle under "data" that holds the array as a string under
            // INTENT_EXTRA_LIST_JSON. Each element needs user_id, user_display and user_avatar.
            Bundle bundle = getIntent().getBundleExtra("data");
            String jsonString = bundle.getString(INTENT_EXTRA_LIST_JSON);
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long userId = jsonObject.getLong("user_id");
                String display = jsonObject.getString("user_display");
                String userAvatar = jsonObject.getString("user_avatar");
                RequestEntity entity = new RequestEntity(display, userId, userAvatar);
                listValue.add(entity);
                SDKDebug.warn("value converted = " + entity.toString());
            }
            // The adapter is set only if every element parses. With three elements where the third
            // lacks user_avatar, two entities are added, getString throws, and the list view gets
            // no adapter at all.
            setupAdapter();
        } catch (JSONException ex) {
            SDKDebug.error(Log.getStackTraceString(ex));
        }
    }

    private void initViewAndSetOnClick() {
        btnClose = (ImageButton)findViewById(R.id.sdkwm_btn_close);
        btnRejectAll = (Button)findViewById(R.id.sdkwm_btn_reject_all);
        btnAcceptAll = (Button)findViewById(R.id.sdkwm_btn_accept_all);
        listView = (ListView)findViewById(R.id.sdkwm_list_request);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAcceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RequestFriendActivity.this, "Bạn đã đồng ý tất cả lời mời", Toast.LENGTH_SHORT).show();
                // The bulk callbacks take no arguments and listValue is left as it is; the screen
                // closes right after.
                SDKPluginManager.instance().actionRequestFriend.onAcceptAll();
                finish();
            }
        });
        btnRejectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RequestFriendActivity.this, "Bạn đã từ chối tất cả lời mời", Toast.LENGTH_SHORT).show();
                SDKPluginManager.instance().actionRequestFriend.onRejectALl();
                finish();
            }
        });
    }

    /**
     * Passes listValue by reference, so row clicks in the adapter also remove entries from this
     * activity's list.
     */
    private void setupAdapter() {
        adapter = new RequestAdapter(this, listValue);
        listView.setAdapter(adapter);
    }
}
