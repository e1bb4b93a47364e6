/*
 * Binds a list of friend-request entries to list rows, each showing an avatar, a display name, and
 * accept and reject buttons. The adapter holds the passed list by reference and changes it.
 * Clicking either button reports the choice through the plugin manager's friend-request callback,
 * removes that entry from the list and redraws the view. Rows reuse their child views through a
 * holder kept as the row's tag.
 */
package com.welrovio.friend_request;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welrovio.R;
import com.welrovio.SDKPluginManager;
import com.welrovio.util.CircleImageView;

import java.util.List;

public class RequestAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Activity mContext;
    private List<RequestEntity> mListData;

    public RequestAdapter(Activity context, List<RequestEntity> listData) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mListData = listData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mListData != null  && position >= 0 && position < getCount()) {
            return mListData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mListData != null  && position >= 0 && position < getCount()) {
            return mListData.get(position).getUserId();
        }
        // In range, the id is the request's user id, so position 0 holding user 42 gives 42.
        // Out-of-range positions fall back to the position itself.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder viewHolder;
        final RequestEntity entity = mListData.get(position);
        // A new row is inflated and its child views are looked up once. Recycled rows get them
        // back from the tag, which saves repeated findViewById calls.
        if (ret == null) {
            viewHolder = new ViewHolder();
            ret = mInflater.inflate(R.layout.sdk_wm_item_request_friend, parent, false);
            viewHolder.imvAvatar = (CircleImageView)ret.findViewById(R.id.sdkwm_image_avatar);
            viewHolder.tvDisplayName = (TextView)ret.findViewById(R.id.sdkwm_tv_displayname);
            viewHolder.btnAccept = (Button)ret.findViewById(R.id.sdkwm_btn_accept);
            viewHolder.btnReject = (Button)ret.findViewById(R.id.sdkwm_btn_reject);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)ret.getTag();
        }
        // Placeholder, error and fallback all use the default avatar, so a missing, failing or
        // null URL still shows an image.
        Glide.with(mContext)
                .load(entity.getAvatarUrl())
                .centerCrop()
                .placeholder(R.drawable.sdkwm_avatar_default)
                .error(R.drawable.sdkwm_avatar_default)
                .fallback(R.drawable.sdkwm_avatar_default)
                .into(viewHolder.imvAvatar)
        ;
        viewHolder.tvDisplayName.setText(entity.getUserDisplay());
        // Listeners are set again on every bind because a recycled row may have shown a different
        // entry before. The final entity captured here is the one the click acts on.
        viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Bạn đã đồng ý kết bạn với " + entity.getUserDisplay(), Toast.LENGTH_SHORT).show();
                    }
                });
                SDKPluginManager.instance().actionRequestFriend.onAcceptOne(entity.getUserDisplay(), entity.getUserId());
                // RequestEntity does not override equals, so this removes by reference the same
                // object shown in this row. notifyDataSetChanged then recounts and rebinds the
                // rows.
                mListData.remove(entity);
                RequestAdapter.this.notifyDataSetChanged();
            }
        });
        viewHolder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Bạn đã từ chối kết bạn với " + entity.getUserDisplay(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Same flow as accept: the reject callback gets the display name and user id
                // before the entry leaves the list.
                SDKPluginManager.instance().actionRequestFriend.onRejectOne(entity.getUserDisplay(), entity.getUserId());
                mListData.remove(entity);
                RequestAdapter.this.notifyDataSetChanged();
            }
        });
        return ret;
    }

    /**
     * Caches a row's child views so rebinding skips the lookups.
     */
    static class ViewHolder {
        CircleImageView imvAvatar;
        TextView tvDisplayName;
        Button btnAccept;
        Button btnReject;
    }
}
