/*
 * Builds the side-drawer menu model from a cached JSON object and carries it between Android
 * components as a Parcelable. convertToObject hands the JSON to parseMenus, which walks the "item"
 * array of header-plus-entries arrays, picks the target list by the header's key, and turns the
 * entries into MenuNode objects through parseMenuList and parseMenuNode. While parsing, the
 * account_detail entry and its position are remembered, the signin entry's key is written to
 * AppConstants.loginScreenName, and an update node is inserted into the help_and_support list.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.valvavo.android.model.response.mainmenu;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.config.AppConstants;
import com.valvavo.android.util.InAppUpdateManager;
import com.valvavo.android.util.StringHelper;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Drawer implements Parcelable, SwitchStorage.ObjectConvertible {
	/**
	 * Filled from "pages" headers at depth 1. parseMenus appends to this list rather than
	 * replacing it, so converting the same JSON twice into one Drawer doubles its entries.
	 */
	private ArrayList<MenuNode> firstLevel = new ArrayList<>();
	private ArrayList<MenuNode> arrivalSalesBrands = new ArrayList<>();
	/**
	 * Assigned only by the Parcel constructor. parseMenus sends "share_feedback" headers to
	 * shareAndFeedBack instead.
	 */
	private ArrayList<MenuNode> shareFeedback = new ArrayList<>();
	private ArrayList<MenuNode> supportMenu = new ArrayList<>();
	/**
	 * Filled from "share_feedback" headers at depth 4, and appended to in the same way as
	 * firstLevel.
	 */
	private ArrayList<MenuNode> shareAndFeedBack = new ArrayList<>();
	private ArrayList<MenuNode> quickLinks = new ArrayList<>();
	/**
	 * The same MenuNode object that sits in whichever list held the account_detail entry. Which
	 * list that was is not recorded, only the position kept in accountDetailDrawerMenuIndex.
	 */
	private MenuNode accountDetailDrawerMenu;

	/**
	 * Position inside the list that held the account entry. It stays 0 when no such entry was
	 * parsed.
	 */
	private int accountDetailDrawerMenuIndex;



	public Drawer() {

	}

	/**
	 * Reads in the order firstLevel, arrivalSalesBrands, quickLinks, shareFeedback, supportMenu,
	 * shareAndFeedBack, the account entry and its index, matching writeToParcel.
	 */
	public Drawer(Parcel src) {

		// each list is preceded by 0 when present, 1 when missing
		if (src.readInt() == 0) {
			// Runs only on marker 0. On marker 1 the field keeps its initializer's empty list, so
			// a list written as null is read back as empty, not null.
			firstLevel = new ArrayList<>();
			src.readTypedList(firstLevel, MenuNode.CREATOR);
		}

		if (src.readInt() == 0) {
			arrivalSalesBrands = new ArrayList<>();
			src.readTypedList(arrivalSalesBrands, MenuNode.CREATOR);
		}

		if (src.readInt() == 0) {
			quickLinks = new ArrayList<>();
			src.readTypedList(quickLinks, MenuNode.CREATOR);
		}

		if (src.readInt() == 0) {
			shareFeedback = new ArrayList<>();
			src.readTypedList(shareFeedback, MenuNode.CREATOR);
		}
		// These two lists carry no marker. writeTypedList writes -1 for a null list and
		// createTypedArrayList turns that back into null, so unlike the first four they can come
		// back null.
		supportMenu = src.createTypedArrayList(MenuNode.CREATOR);
		shareAndFeedBack = src.createTypedArrayList(MenuNode.CREATOR);
		// writeParcelable stores the class name, so a class loader is needed to rebuild the node;
		// a null node round-trips as null.
		accountDetailDrawerMenu = src.readParcelable(MenuNode.class.getClassLoader());
		accountDetailDrawerMenuIndex = src.readInt();
	}

	/**
	 * With a null src, the default empty lists and index 0 remain. firstLevel is copied node by
	 * node through MenuNode's copy constructor, while the other lists and the account node are the
	 * same objects as in src, so editing them changes both Drawers. shareFeedback is not carried
	 * over.
	 */
	public Drawer(Drawer src) {
		if(src == null)
			return;
		for (int index = 0; index < src.getFirstleveMenu().size(); index++) {
			this.firstLevel.add(new MenuNode(src.getFirstleveMenu().get(index)));
		}
		this.arrivalSalesBrands = src.getArrivalSalesBrandsMenu();
		this.quickLinks = src.getQuickLinksMenu();
		this.supportMenu = src.getSupportMenu();
		this.shareAndFeedBack  = src.getShareAndFeedBackMenu();
		this.accountDetailDrawerMenu = src.getAccountDetailDrawerMenu();
		this.accountDetailDrawerMenuIndex = src.getAccountDetailDrawerMenuIndex();
	}

	public ArrayList<MenuNode> getSupportMenu() {
		return supportMenu;
	}

	public void setSupportMenu(ArrayList<MenuNode> supportMenu) {
		this.supportMenu = supportMenu;
	}

	public ArrayList<MenuNode> getShareAndFeedBackMenu() {
		return shareAndFeedBack;
	}

	public void setShareAndFeedBackMenu(ArrayList<MenuNode> shareAndFeedBack) {
		this.shareAndFeedBack = shareAndFeedBack;
	}

	public int getAccountDetailDrawerMenuIndex() {
		return accountDetailDrawerMenuIndex;
	}

	public void setAccountDetailDrawerMenuIndex(int accountDetailDrawerMenuIndex) {
		this.accountDetailDrawerMenuIndex = accountDetailDrawerMenuIndex;
	}

	public MenuNode getAccountDetailDrawerMenu() {
		return accountDetailDrawerMenu;
	}

	public void setAccountDetailDrawerMenu(MenuNode accountDetailDrawerMenu) {
		this.accountDetailDrawerMenu = accountDetailDrawerMenu;
	}

	public ArrayList<MenuNode> getFirstleveMenu() {
		return firstLevel;
	}

	public void setFirstleveMenu(ArrayList<MenuNode> firstLevel) {
		this.firstLevel = firstLevel;
	}

	public ArrayList<MenuNode> getArrivalSalesBrandsMenu() {
		return arrivalSalesBrands;
	}

	public void setArrivalSalesBrandsMenu(ArrayList<MenuNode> arrivalSalesBrands) {
		this.arrivalSalesBrands = arrivalSalesBrands;
	}

	public ArrayList<MenuNode> getQuickLinksMenu() {
		return quickLinks;
	}

	public void setQuickLinksMenu(ArrayList<MenuNode> quickLinks) {
		this.quickLinks = quickLinks;
	}

	public ArrayList<MenuNode> getShareFeedbackMenu() { return shareFeedback; }

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The first four lists are each written after a 0 marker, or only a 1 when null; the
	 * constructor reading a Parcel expects this exact order.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {

		if (firstLevel != null) {
			dest.writeInt(0);
			dest.writeTypedList(firstLevel);
		}
		else {
			dest.writeInt(1);
		}

		if (arrivalSalesBrands != null) {
			dest.writeInt(0);
			dest.writeTypedList(arrivalSalesBrands);
		}
		else {
			dest.writeInt(1);
		}

		if (quickLinks != null) {
			dest.writeInt(0);
			dest.writeTypedList(quickLinks);
		}
		else {
			dest.writeInt(1);
		}

		if (shareFeedback != null) {
			dest.writeInt(0);
			dest.writeTypedList(shareFeedback);
		}
		else{
			dest.writeInt(1);
		}
		dest.writeTypedList(supportMenu);
		dest.writeTypedList(shareAndFeedBack);
		dest.writeParcelable(accountDetailDrawerMenu, flags);
		dest.writeInt(accountDetailDrawerMenuIndex);
	}


	/**
	 * Builds a new Settings node on each call, and the node is not added to any list. Depth 4
	 * matches the depth parseMenuList gives to entries outside "pages" and "extra_menu_item".
	 */
	public MenuNode getSettingDrawerMenuItem() {
		MenuNode mainNode = new MenuNode();

		mainNode.getMeta().setIcon("Settings");
		mainNode.getMeta().setKey("Settings");
		mainNode.getMeta().setName("Settings");

		mainNode.setDepth(4);
		return mainNode;
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override public Drawer createFromParcel(Parcel in) {
			return new Drawer(in);
		}

		@Override public Drawer[] newArray(int size) {
			return new Drawer[size];
		}
	};

	/**
	 * New visible node keyed by the carousel name. Its depth stays at MenuNode's default of 1, and
	 * no other meta field is set.
	 */
	public MenuNode getHeaderSliderMenu(String carouselName) {
		MenuNode mainNode = new MenuNode();
		mainNode.getMeta().setKey(carouselName);
		mainNode.setVisible(true);
		return mainNode;
	}


	/**
	 * Adds to or replaces the lists already held without clearing them first; see parseMenus for
	 * which lists accumulate.
	 */
	@Override public void convertToObject(JSONObject cached) {
		parseMenus(cached);
	}

	private void parseMenus(JSONObject menuCached) {
		// A missing or non-array "item" leaves every list unchanged.
		JSONArray menus = menuCached.optJSONArray("item");
		if (menus != null) {
			for (int index = 0, max = menus.length(); index < max; index++) {
				JSONArray sub = menus.optJSONArray(index);
				// Elements that are not arrays, and empty arrays, are skipped. Element 0 is the
				// header whose "key" chooses the target list, and the remaining elements are the
				// menu entries.
				if (sub != null && sub.length() > 0) {
					JSONObject key = sub.optJSONObject(0);
					if ("extra_menu_item".equalsIgnoreCase(readKey(key))) {
						// Replaces the list, with entries at depth 1.
						setArrivalSalesBrandsMenu(parseMenuList(key,sub,1));

					}
					else if ("quicklink".equalsIgnoreCase(readKey(key))) {
						// Replaces the list, with entries at depth 4.
						setQuickLinksMenu(parseMenuList(key,sub,4));

					}
					else if ("share_feedback".equalsIgnoreCase(readKey(key))){
						// Appended to the current list; the setter then stores that same list
						// back.
						ArrayList<MenuNode> shareAndFeedBackMenu = getShareAndFeedBackMenu();
						shareAndFeedBackMenu.addAll(parseMenuList(key,sub,4));
						setShareAndFeedBackMenu(shareAndFeedBackMenu);
					}
					else if("pages".equalsIgnoreCase(readKey(key))){
						ArrayList<MenuNode> firstleveMenu = getFirstleveMenu();
						firstleveMenu.addAll(parseMenuList(key,sub,1));
						setFirstleveMenu(firstleveMenu);
					}
					else{


						// Any other header, help_and_support included, replaces supportMenu, so
						// with several such headers the last one wins. Example: a "pages" header
						// with 2 entries and a help_and_support header with a, b, c give
						// firstLevel two nodes at depth 1 and supportMenu a, b, the update node,
						// then c, all at depth 4.
						setSupportMenu(parseMenuList(key, sub, 4));
					}

				}



			}
		}
	}

	private String readKey(JSONObject key) {
		return key.optString("key");
	}

	/**
	 * Turns elements 1 to length-1 of menu into nodes at the given depth, skipping the header at
	 * 0. parent is that header and only decides whether the update node is inserted; the account
	 * entry and the sign-in key are recorded as each node is read.
	 */
	private ArrayList<MenuNode> parseMenuList(JSONObject parent, JSONArray menu, int depth) {
		ArrayList<MenuNode> menuList = new ArrayList<>();
		for (int index = 1, count = menu.length(); index < count; index++) {
			MenuNode node = parseMenuNode(menu.optJSONObject(index));
			node.setDepth(depth);
			menuList.add(node);
			// icon holds the entry's JSON "key" (see parseMenuNode). A later account_detail entry,
			// in this list or a later one, overwrites the earlier one together with its index.
			if(node.getMeta().getIcon().equalsIgnoreCase("account_detail")){
				setAccountDetailDrawerMenu(node);
				// the entry's position in menuList, counting an update node added before it.
				setAccountDetailDrawerMenuIndex(menuList.size()-1);
			}
			if(node.getMeta().getIcon().equalsIgnoreCase("signin")){
				// meta's key holds the entry's JSON "name". It is written to a static field in
				// AppConstants, so the last signin entry parsed wins.
				AppConstants.loginScreenName =node.getMeta().getKey();
			}


			// the update entry goes right after the second support item
			if("help_and_support".equalsIgnoreCase(readKey(parent)) &&  index ==2){
				// Index 2 is checked after that entry has been added, so a list with only one
				// entry gets no update node. is_new "1" makes MenuMeta.isNew return true for this
				// node.
				MenuNode mainNode = new MenuNode();
				mainNode.getMeta().setIcon("update");
				mainNode.getMeta().putAttribute("is_new", "1");
				mainNode.getMeta().setKey(InAppUpdateManager.getDrawerText());
				mainNode.setDepth(4);
				menuList.add(mainNode);
			}
		}
		return menuList;
	}

	/**
	 * JSON fields land in differently named meta fields: key goes to icon, name to key, url to
	 * name, and icon to url. Absent strings become "" through optString. Depth 4 here is
	 * overwritten by parseMenuList.
	 */
	private MenuNode parseMenuNode(JSONObject cached) {
		MenuNode node = new MenuNode();
		node.getMeta().setIcon(readKey(cached));

		node.getMeta().setKey(cached.optString("name"));
		node.getMeta().setName(cached.optString("url"));
		node.getMeta().setUrl(cached.optString("icon"));
		// "attribute" may be a single object or an array of objects. When it is absent or neither,
		// applyAttribute receives null and does nothing.
		if (cached.optJSONArray("attribute") == null) {
			applyAttribute(node.getMeta(), cached.optJSONObject("attribute"));
		}
		else {
			applyAttributes(node.getMeta(), cached.optJSONArray("attribute"));
		}
		node.setDepth(4);
		return node;
	}

	private void applyAttribute(MenuMeta meta, JSONObject attribute) {
		if (attribute != null) {
			String key = attribute.optString("k");
			String value = attribute.optString("v");
			// Both k and v must be non-blank according to StringHelper.isBlank. A repeated k
			// overwrites the earlier value.
			if (!StringHelper.isBlank(key) && !StringHelper.isBlank(value)) {
				meta.putAttribute(key, value);
			}
		}
	}

	private void applyAttributes(MenuMeta meta, JSONArray attributes) {
		if (attributes != null) {
			for (int index = 0, count = attributes.length(); index < count; index++) {
				// Elements that are not objects come through as null and are skipped.
				applyAttribute(meta, attributes.optJSONObject(index));
			}
		}
	}
}
