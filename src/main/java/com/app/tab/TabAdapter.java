package com.app.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseProduct.R;
import com.app.clipboard.ClipboardUtil;
import com.app.model.AppConfig;
import com.app.model.protocol.ThemeConfig;
import com.app.presenter.ImageLoaderPresenter;
import com.app.util.UrlUtil;

import java.util.List;

/**
 * tab适配器
 */
public class TabAdapter extends BaseAdapter {
    /**
     * The list passed in is kept by reference, not copied.
     */
    List<ThemeConfig.Tab> tabs;//放入设置好用于显示的tab
    ImageLoaderPresenter imageLoader;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first tab is shown as selected.
     */
    private int selectedIndex;

    /**
     * True after construction and after setTabs, and turned off by the first real selection
     * change.
     */
    private boolean initialIcons = true;

    public TabAdapter(List<ThemeConfig.Tab> datas, Context context) {
        this.tabs = datas;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoaderPresenter(-1);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled views reuse the holder stored in their tag, so the lookups run only once per
        // view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tab_view, null);
            holder.icon = convertView.findViewById(R.id.tab_item_iamge);
            holder.title = convertView.findViewById(R.id.tab_item_text);
            holder.unreadCount = convertView.findViewById(R.id.tab_tv_unread_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(tabs.get(position).getName());
        //初次显示时先加载图标
        if (initialIcons) {
            if (position == 0)
                loadIcon(tabs.get(position).getNormalIcon(), holder.icon);
            else
                loadIcon(tabs.get(position).getSelectIcon(), holder.icon);
        }
        if (selectedIndex == position) {
            loadIcon(tabs.get(position).getSelectIcon(), holder.icon);
            // Colours must be strings that Color.parseColor accepts, such as #RRGGBB, or it throws
            // IllegalArgumentException.
            holder.title.setTextColor(Color.parseColor(tabs.get(position).getSelectColor()));
        } else {
            loadIcon(tabs.get(position).getNormalIcon(), holder.icon);
            holder.title.setTextColor(Color.parseColor(tabs.get(position).getNormalColor()));
        }

        // Only the last tab can show the badge, and only when AppConfig reports unread items.
        if (position == getCount() - 1 && AppConfig.getInstance().hasUnread()) {
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setTabs(List<ThemeConfig.Tab> tabs) {
        this.tabs = tabs;
        initialIcons = true;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Selecting the current index again does nothing and triggers no refresh.
        if (this.selectedIndex != selectedIndex) {
            initialIcons = false;
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView unreadCount;
    }

    private void loadIcon(String iconPath, ImageView imageView) {
        // keepOffline turns offline on for this and all later icon loads.
        if (AppConfig.getInstance().keepOffline) {
            AppConfig.getInstance().offline = true;
        }
        String path;
        // Only release builds read icons from the offline directory while offline. Other builds
        // use the configured path unchanged.
        if (AppConfig.getInstance().offline && AppConfig.getInstance().getAppInfo().isRelease()) {//判断离线测试,加载离线图片
            path = ClipboardUtil.toOfflinePath(iconPath, AppConfig.getInstance().getOfflineDir());
        } else {
            path = iconPath;
        }
        if (UrlUtil.resolveUrl(path).startsWith("file://")) {//直接加载地址
            String filePath = UrlUtil.resolveUrl(path).replace("file://", "");
            imageLoader.displayImage(filePath, imageView);
        } else {
            String imagePath = UrlUtil.resolveUrl(path).replace("image://", "");
            imageLoader.loadImage(imagePath, imageView, null);
        }
    }
}
