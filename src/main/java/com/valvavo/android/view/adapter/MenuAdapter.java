/*
 * Backs a navigation drawer list that switches between two row sets. Collapsed it shows
 * defaultItems; expanded it shows the first default item followed by menuItems. The first row is
 * the user header: when logged in it handles its own clicks, and onClick rebuilds menuList for the
 * other state and refreshes. getView inflates a new row for each call: nodes flagged visible
 * become the header at position 0 or a separator elsewhere, and other nodes become menu rows with
 * highlight, new badge and optional icon. setData must run before getView, because it sets the
 * activity and the header's fallback picture.
 */
package com.valvavo.android.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.CustomTypefaceSpan;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.image.glide.GlideRequestManager;
import com.valvavo.android.model.response.mainmenu.MenuNode;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Custom Adapter which is used to set the data to menu options
 */
public class MenuAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Rows shown now; onClick rebuilds it in place, and getView, isEnabled and getMenuItem read
     * it.
     */
    public ArrayList<MenuNode> menuList = new ArrayList<>();


    private ArrayList<MenuNode> defaultItems;
    private ArrayList<MenuNode> menuItems;

    private BaseActivity activity;

    /**
     * True while menuItems are listed; it also picks the header arrow.
     */
    private boolean expanded;

    /**
     * Key of the row to highlight, matched case-insensitively against each node's meta icon.
     */
    private String selectedKey;

    /**
     * Header fallback picture: a stock drawable when logged out, a letter tile when logged in with
     * a first name, and unset when that name is blank.
     */
    private Drawable defaultIcon;
    private GlideRequestManager requestManager;

    /**
     * Leaves every field unset; setData must still be called before the list is shown.
     */
    public MenuAdapter() {
    }

    public MenuAdapter(Context activity, ArrayList<MenuNode> defaultItems, ArrayList<MenuNode> menuItems) {
        requestManager = ImageLoader2.requestManager(activity);
        setData(activity, defaultItems, menuItems);
    }

    /**
     * Setting original list and as well as presently displaying list
     *
     * @param defaultItems menu items which will be present in drawer initially
     * @param items        menu options which will appear after clicking on the header
     */
    public void setData(Context mActivity, ArrayList<MenuNode> defaultItems, ArrayList<MenuNode> items) {
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        activity = ((BaseActivity) mActivity);
        this.defaultItems = defaultItems;
        // Appends to whatever menuList already holds, so a fresh adapter starts in the collapsed
        // state.
        menuList.addAll(this.defaultItems);
        this.menuItems = items;
        if (!AppHelper.isLoggedIn(activity)) {
            defaultIcon = mActivity.getResources().getDrawable(R.drawable.user_pic_def);
        } else {
            CustomFontTextView textView = new CustomFontTextView(activity);
            textView.setTextSize(30);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(activity.getResources().getColor(R.color.primary_orange));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            String name = AppHelper.getUserFirstName(activity);
            if (!StringHelper.isBlank(name)) {
                // The tile shows the upper-cased first letter, so a name starting with k gives K,
                // drawn at the drawer picture size.
                textView.setText(name.toUpperCase().substring(0, 1));
                int size = activity.getResources().getDimensionPixelOffset(R.dimen.drawer_user_profile_pic_height_width);
                defaultIcon = new BitmapDrawable(AppHelper.viewToBitmap(textView, size, size));
            }
        }
    }

    /**
     * Rows are left out of recycling, so convertView is never reused across rows; the count stays
     * one however the list expands.
     */
    @Override
    public int getViewTypeCount() {
        /* Number of views which we are going to inflate*/
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuNode task = menuList.get(position);
        // Only the logged-out header and rows whose node is not flagged visible are enabled;
        // separators and the logged-in header are not, so the logged-in header reacts only through
        // its own click listener.
        return (position == 0 && !AppHelper.isLoggedIn(activity)) || !task.isVisible();
    }

    @Override
    public int getCount() {
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    public Object getItem(int i) {
        return getMenuItem(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuNode menuNode = menuList.get(position);

        View headerLayout;
        if (menuNode != null) {
            if (menuNode.isVisible()) {
                // Header row: the name comes from the meta key, and the subtitle stays hidden in
                // both login states.
                if (position == 0) {
                    headerLayout = activity.getLayoutInflater().inflate(R.layout.row_header_slider_menu, null);
                    CustomFontTextView txtUserNameView = (CustomFontTextView) headerLayout.findViewById(R.id.userNameView);
                    txtUserNameView.setText(menuNode.getMeta().getKey());
                    TextView headerTxtView = (CustomFontTextView) headerLayout.findViewById(R.id.headerTxtView);
                    headerTxtView.setText(menuNode.getMeta().getName());

                    ImageView expandView = (ImageView) headerLayout.findViewById(R.id.profile_dropdown);
                    ImageView userPictureView = (ImageView) headerLayout.findViewById(R.id.user_picture_view);
                    // Only logged-in users can expand the list; logged out, the arrow keeps its
                    // space unseen and the header takes no clicks.
                    if (AppHelper.isLoggedIn(activity)) {
                        headerLayout.setClickable(true);
                        headerLayout.setOnClickListener(this);
                        expandView.setVisibility(View.GONE);
                        headerTxtView.setVisibility(View.GONE);
                    } else {
                        headerLayout.setClickable(false);
                        expandView.setVisibility(View.INVISIBLE);
                        headerTxtView.setVisibility(View.GONE);
                    }
                    AppHelper.loadUserImage(activity, userPictureView, defaultIcon);
                    // The arrow points up while menuItems are showing and down otherwise.
                    if (expanded) {
                        expandView.setImageResource(R.drawable.uparrow);
                    } else {
                        expandView.setImageResource(R.drawable.downarrow);
                    }
                } else {
                    headerLayout = activity.getLayoutInflater().inflate(R.layout.drawer_separator_with_pad, null);
                }
            } else {
                View menuLayout = activity.getLayoutInflater().inflate(R.layout.row_slide_menu_level, null);
                CustomFontTextView txtItemName = (CustomFontTextView) menuLayout.findViewById(R.id.txtItemName);
                txtItemName.setText(menuNode.getMeta().getKey());

                // A row matching selectedKey gets the expanded background, and its text is redrawn
                // with a custom typeface span over its whole length.
                if (menuNode.getMeta().getIcon().equalsIgnoreCase(selectedKey)) {

                    menuLayout.findViewById(R.id.row).setBackgroundResource(R.color.drawer_expended_menu_bg_color);

                    CustomFontTextView tIN = (CustomFontTextView) menuLayout.findViewById(R.id.txtItemName);
                    SpannableString text = new SpannableString(menuNode.getMeta().getKey());
                    text.setSpan(new CustomTypefaceSpan(2), 0, menuNode.getMeta().getKey().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tIN.setText(text);
                }
                //Initialize whether the data of the menu is new or not

                TextView txtNewView = (CustomFontTextView) menuLayout.findViewById(R.id.txtNew);
                // Badge state is stored per row under menu_ plus the trimmed icon key, e.g.
                // menu_offers; the node's own new flag is used when nothing is stored.
                boolean isMenuNew = AppPreferences.getInstance(activity).getBooleanOrDefault("menu_" + menuNode.getMeta().getIcon().trim(), menuNode.getMeta().isNew());
                if (isMenuNew) {
                    txtNewView.setVisibility(View.VISIBLE);
                } else {
                    txtNewView.setVisibility(View.GONE);
                }

                // The invite_and_earn row ignores the stored badge and follows the app's version
                // flag.
                if (!StringHelper.isBlank(menuNode.getMeta().getIcon()) && menuNode.getMeta().getIcon().equalsIgnoreCase("invite_and_earn")) {
                    txtNewView.setVisibility(AppHelper.isVersionFlagEnabled(activity) ? View.VISIBLE : View.GONE);
                }

                // Only depth 1 and depth 5 rows show an icon; all others hide the image.
                if (menuNode.getDepth() == 1 || menuNode.getDepth() == 5) {
                    menuLayout.findViewById(R.id.drawer_menu_image).setVisibility(View.VISIBLE);
                    if (!StringHelper.isBlank(menuNode.getMeta().getUrl())) {

                        // URLs holding the RESOLUTION marker are built for the image view's size
                        // and stored back on the node.
                        if (menuNode.getMeta().getUrl().contains("RESOLUTION")) {
                            String actualImageUrl = AppHelper.buildImageUrlForView(menuNode.getMeta().getUrl(), menuLayout.findViewById(R.id.drawer_menu_image), activity);
                            menuNode.getMeta().setUrl(actualImageUrl);
                        }
                        menuList.set(position, menuNode);
                        loadIcon(menuNode.getMeta().getUrl(), ((ImageView) menuLayout.findViewById(R.id.drawer_menu_image)));
                    }
                } else {
                    menuLayout.findViewById(R.id.drawer_menu_image).setVisibility(View.GONE);
                }
                headerLayout = menuLayout;
            }

        } else {
            // A null node reuses convertView as its row.
            headerLayout = convertView;
        }
        // Each row carries its node, so code holding the view can read it back.
        headerLayout.setTag(menuNode);
        return headerLayout;
    }

    public MenuNode getMenuItem(int position) {
        return menuList == null ? null : menuList.get(position);
    }

    public ArrayList<MenuNode> getMenuList() {
        return menuList;
    }

    /**
     * Refreshes the list so the row for the new key is highlighted.
     */
    public void setSelectedKey(String currentDeepLink) {
        this.selectedKey = currentDeepLink;
        notifyDataSetChanged();
    }

    private void loadIcon(String url, ImageView imageView) {
        // drawer_menu_def shows while the icon loads.
        ImageLoader2.load(requestManager, imageView, R.drawable.drawer_menu_def, url);
    }

    @Override
    public void onClick(View v) {
        // Rebuilds the list for the other state; the header stays on top because the expanded list
        // starts with the first default item.
        menuList.clear();
        if (!expanded) {
            menuList.add(defaultItems.get(0));
            menuList.addAll(menuItems);
            expanded = true;
        } else {
            menuList.addAll(defaultItems);
            expanded = false;
        }
        notifyDataSetChanged();
    }


}
