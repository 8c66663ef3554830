/*
 * Shows the device's contacts in a searchable list, lets the user tick contacts, and returns their
 * emails, phones and ids to the caller. Loader id 1 builds a contacts-provider query that is
 * either unfiltered or filtered by searchQuery, and the resulting cursor is handed to
 * ContactsAdapter. The adapter draws each row, highlights the matched text and keeps an alphabet
 * index for fast scroll. Taps toggle ids in selectedContactIds, and only contacts with at least
 * one email or phone can be ticked. The ask-friends button expands the ids into email and phone
 * lists through per-contact provider queries and finishes with RESULT_OK, while cancel goes
 * through onBackPressed.
 */
package com.valvavo.android.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.model.response.ApiResponse;
import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.image.ImageLoader2;
import com.valvavo.android.utils.AppUtils;
import com.valvavo.android.view.widget.CircleImageView;
import com.valvavo.android.view.widget.ImageSearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseContactsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    private ListView contactsListView;
    private ContactsAdapter contactsAdapter;
    private boolean hideSearch = false;
    private boolean queryChanged;
    private String searchQuery;
    private int loaderState = 0;
    private int imageSize;
    private View cancelButton;
    private View askFriendsButton;

    /**
     * Holds contact _ID strings read from cursor column 0. The row binder checks membership here,
     * so ticks survive view recycling and re-queries. The email and phone lists are rebuilt on
     * every getter call.
     */
    private ArrayList<String> selectedContactIds = new ArrayList<>();
    private ArrayList<String> selectedEmails = new ArrayList<>();
    private ArrayList<String> selectedPhones = new ArrayList<>();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader data is always cast to Cursor; this only holds because onCreateLoader builds
        // cursor loaders alone.
        onContactsLoaded(loader, (Cursor) data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask_recommendation);
        initToolbar();
        // Restores the filter saved under "query"; onCreateOptionsMenu later re-applies it to the
        // search view.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("query");
            loaderState = 0;
        }

        initViews();
        // Runs after initViews, so every new instance starts with nothing ticked, even after a
        // restore.
        resetSelections();
    }

    private void initViews() {
        imageSize = AppUtils.getImageSize(this);
        contactsAdapter = new ContactsAdapter(this);

        askFriendsButton = findViewById(R.id.dialog_btn_ask_friends);
        cancelButton = findViewById(R.id.dialog_btn_cancel);
        askFriendsButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contactsListView = (ListView) findViewById(R.id.contactsList);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnItemClickListener(this);
        if (loaderState == 0) {
            // Id 1 is the only id that onCreateLoader, onContactsLoaded and onLoaderReset act on.
            getSupportLoaderManager().initLoader(1, null, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_list_menu, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setToolbarTitle(getResources().getString(R.string.select_contacts_title));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        setToolbarSubtitle(null);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);

        if (hideSearch) {
            menuItem.setVisible(false);
        }

        setupSearchMenuItem(R.id.menu_search, menu, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Empty text becomes null, so "" and null both mean no filter. If the query is
                // unchanged, it returns early without reloading, e.g. text "" while searchQuery is
                // null, or "an" while searchQuery is "an".
                if (TextUtils.isEmpty(query)) {
                    query = null;
                }
                if (searchQuery == null && query == null
                        || (searchQuery != null && searchQuery.equals(query))) {
                    return true;
                }

                searchQuery = query;
                queryChanged = true;
                // Reloads id 1; onCreateLoader reads searchQuery, so the new filter takes effect.
                getSupportLoaderManager().restartLoader(1, null, ChooseContactsActivity.this);
                return true;
            }
        }, this, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search view clears the filter and reloads the full list.
                searchQuery = null;
                getSupportLoaderManager().restartLoader(1, null, ChooseContactsActivity.this);
                return true;
            }
        }, false);

        if (!StringUtils.isEmpty(searchQuery)) {
            menuItem.expandActionView();
            ImageSearchView searchActionView = (ImageSearchView) menuItem.getActionView();
            String query = searchQuery;
            // searchQuery is blanked first so the listener's equality check sees a change. For
            // example, "" differs from "an", so the call below reloads with "an" instead of
            // returning early.
            searchQuery = "";
            searchActionView.setQuery(query, true);
            searchActionView.getOnQueryTextListener().onQueryTextChange(query);
        }


        return true;
    }

    /**
     * Rebuilds the list from scratch on each call by querying the provider per ticked id. Each
     * joined result is split back on its separator, e.g. "111\n222" becomes two entries. A contact with no
     * phone adds nothing.
     */
    public ArrayList<String> getSelectedPhones() {
        selectedPhones = new ArrayList<>();
        if (selectedContactIds != null && selectedContactIds.size() > 0) {
            for (int i = 0; i < selectedContactIds.size(); i++) {
                String phones = getPhonesForContact(Integer.parseInt(selectedContactIds.get(i)));
                if (!StringUtils.isEmpty(phones)) {
                    if (phones.contains("\n")) {
                        String[] phones1 = phones.split("\n");
                        for (String phone : phones1) {
                            selectedPhones.add(phone);
                        }
                    } else {
                        selectedPhones.add(phones);
                    }
                }
            }
        }

        return selectedPhones;
    }

    private void resetSelections() {
        selectedContactIds = new ArrayList<>();
        selectedEmails = new ArrayList<>();
        selectedPhones = new ArrayList<>();
    }

    /**
     * Same steps as getSelectedPhones, but using getEmailsForContact.
     */
    public ArrayList<String> getSelectedEmails() {
        selectedEmails = new ArrayList<>();
        if (selectedContactIds != null && selectedContactIds.size() > 0) {
            for (int i = 0; i < selectedContactIds.size(); i++) {
                String emails = getEmailsForContact(Integer.parseInt(selectedContactIds.get(i)));
                if (!StringUtils.isEmpty(emails)) {
                    if (emails.contains(",")) {
                        String[] emails1 = emails.split(",");
                        for (String email : emails1) {
                            selectedEmails.add(email);
                        }
                    } else {
                        selectedEmails.add(emails);
                    }
                }
            }
        }

        return selectedEmails;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the contact id from column 0 at the tapped position. Both lookups run before
        // deciding whether a tick is allowed.
        final Cursor cursor = contactsAdapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            final String emails = getEmailsForContact(Integer.parseInt(cursor.getString(0)));
            final String phones = getPhonesForContact(Integer.parseInt(cursor.getString(0)));
            // A contact with neither email nor phone gets a toast and stays unticked.
            if (StringUtils.isEmpty(emails) && StringUtils.isEmpty(phones)) {
                AppUtils.showToast(ChooseContactsActivity.this, getString(R.string.no_contact_info));
            } else {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_friend);
                // The row checkbox state decides the toggle. remove(Object) drops the id by string
                // equality.
                if (checkBox.isChecked()) {
                    selectedContactIds.remove(cursor.getString(0));
                    checkBox.setChecked(false);
                } else {
                    selectedContactIds.add(cursor.getString(0));
                    checkBox.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // State is written only when a filter is active; otherwise a restored instance starts
        // unfiltered.
        if (!TextUtils.isEmpty(searchQuery)) {
            bundle.putString("query", searchQuery);
            bundle.putInt("SELECTED_ITEM", contactsListView.getCheckedItemPosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        switch (i) {
            case 1:
                Uri u;
                // With no filter, the plain contacts URI is used. Otherwise the encoded query is
                // appended as a path segment, e.g. "an" turns the filter URI into .../filter/an.
                if (searchQuery == null) {
                    u = ContactsQuery.contentUri;
                } else {
                    u = Uri.withAppendedPath(ContactsQuery.filterUri, Uri.encode(searchQuery));
                }
                // Selection, projection and sort come from ContactsQuery. Any id other than 1
                // returns null.
                loader = new CursorLoader(this, u, ContactsQuery.projection, ContactsQuery.selection,
                        null, ContactsQuery.sortOrder);
                break;
        }
        return loader;
    }

    public void onContactsLoaded(Loader<Cursor> cursorl, Cursor cursor) {
        switch (cursorl.getId()) {
            case 1:
                // The button bar is made visible only once the first result arrives.
                findViewById(R.id.ask_recommendation_buttons).setVisibility(View.VISIBLE);
                contactsAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader cursorl) {
        switch (cursorl.getId()) {
            case 1:
                // Passing null also clears the alphabet indexer's cursor through the adapter's swapCursor
                // override.
                contactsAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * Wires the search action view of a menu item: its query listener, its expand and collapse
     * listener, and whether it shows a submit button.
     */
    private void setupSearchMenuItem(int itemId, Menu menu, SearchView.OnQueryTextListener queryListener,
                                     Context context, MenuItemCompat.OnActionExpandListener expandListener,
                                     boolean submitEnabled) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        MenuItemCompat.setOnActionExpandListener(item, expandListener);
        if (item.getActionView() instanceof SearchView) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setSubmitButtonEnabled(submitEnabled);
            searchView.setOnQueryTextListener(queryListener);
        }
    }

    @Override
    public void onApiResponse(ApiResponse apiResponse) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_cancel:
                // Cancel goes through onBackPressed, which also sets RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.dialog_btn_ask_friends:
                ArrayList<String> phones = getSelectedPhones();
                ArrayList<String> emails = getSelectedEmails();

                // The toast appears only when no ticked contact yields any phone or email.
                if (AppUtils.isEmpty((List) phones) && AppUtils.isEmpty((List) emails)) {
                    AppUtils.showToast(ChooseContactsActivity.this, "Please select contacts to continue");
                } else {
                    Intent intent = new Intent();
                    // The caller reads the results under the extras "email", "phone" and "ids".
                    intent.putStringArrayListExtra("email", emails);
                    intent.putStringArrayListExtra("phone", phones);
                    intent.putStringArrayListExtra("ids", selectedContactIds);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }

    /**
     * The selection drops contacts with an empty display name and those outside visible groups; on
     * Honeycomb and above the primary-name and sort-key columns are used. Column order matters to
     * the adapter: 0 is the id, 2 the name, 3 the thumbnail URI (a second _ID before Honeycomb),
     * and 4 the sort key that feeds the alphabet index.
     */
    public interface ContactsQuery {
        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

        Uri filterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;

        @SuppressLint("InlinedApi")
        String selection =
                (AppUtils.isHoneycombOrAbove() ?
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME) +
                        "<>''" + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

        @SuppressLint("InlinedApi")
        String sortOrder =
                AppUtils.isHoneycombOrAbove() ?
                        ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;

        @SuppressLint("InlinedApi")
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                AppUtils.isHoneycombOrAbove() ?
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME,
                AppUtils.isHoneycombOrAbove() ?
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID,
                sortOrder,
        };

    }

    /**
     * Queries the Email rows whose contact id matches, and joins their DATA1 values with commas.
     * Returns "" when there are none.
     */
    private String getEmailsForContact(int contactId) {
        String emails = "";
        Cursor emailCursor = null;
        String[] emailProjection = {Email.DATA1, Email.DATA2};
        emailCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailProjection,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null);

        if (emailCursor.moveToFirst()) {

            int emailIdx = emailCursor.getColumnIndex(Email.DATA1);
            while (!emailCursor.isAfterLast()) {
                // The first value starts the string and later values are appended after a comma,
                // so there is never a leading comma.
                if (StringUtils.isEmpty(emails)) {
                    emails = emailCursor.getString(emailIdx);
                } else {
                    emails = emails + "," + emailCursor.getString(emailIdx);
                }
                emailCursor.moveToNext();
            }
        }
        // The cursor is closed before returning, so callers only ever receive the joined string.
        emailCursor.close();
        return emails;
    }

    /**
     * Same shape as getEmailsForContact, over Phone rows, but joined with newlines since a number
     * may itself hold a comma. For example, numbers "111" and "222" give "111\n222", and no numbers give "".
     */
    private String getPhonesForContact(int contactId) {
        Cursor phoneCursor = null;
        String[] phoneProjection = {Phone.DATA1, Phone.DATA2};
        phoneCursor = getContentResolver().query(
                Phone.CONTENT_URI, phoneProjection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{String.valueOf(contactId)}, null);

        String phones = "";
        if (phoneCursor.moveToFirst()) {
            int phoneIdx = phoneCursor.getColumnIndex(Phone.DATA1);
            while (!phoneCursor.isAfterLast()) {
                if (StringUtils.isEmpty(phones)) {
                    phones = phoneCursor.getString(phoneIdx);
                } else {
                    phones = phones + "\n" + phoneCursor.getString(phoneIdx);
                }
                phoneCursor.moveToNext();
            }
        }
        phoneCursor.close();
        return phones;
    }

    /**
     * Binds contact rows and serves section data from an AlphabetIndexer that follows whichever
     * cursor the adapter currently holds.
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {

        private LayoutInflater inflater;
        private AlphabetIndexer alphabetIndexer;
        private TextAppearanceSpan highlightSpan;

        public ContactsAdapter(Context context) {
            super(context, null, 0);
            inflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);

            // column 4 of the projection is the sort order column
            alphabetIndexer = new AlphabetIndexer(null, 4, alphabet);
            highlightSpan = new TextAppearanceSpan(ChooseContactsActivity.this, R.style.search_text_blue);
        }

        /**
         * Matching is case-insensitive in the default locale and returns -1 when there is no
         * filter or no match. For example, name "Anand" with query "na" gives 1.
         */
        private int findQueryIndex(String name) {
            return TextUtils.isEmpty(searchQuery) ? -1 : name.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflates a row and caches its three child views in a ViewHolder tag, so binding
            // skips repeated view lookups.
            View v = inflater.inflate(R.layout.row_friend_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.friend_title);
            holder.image = (CircleImageView) v.findViewById(R.id.friend_image);
            holder.checkBox = (CheckBox) v.findViewById(R.id.check_friend);
            v.setTag(holder);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            // Values are read by projection position: 0 is the id, 3 the thumbnail and 2 the name.
            final String id = cursor.getString(0);
            final String imageUrl = cursor.getString(3);
            final String name = cursor.getString(2);
            int index = findQueryIndex(name);
            if (index == -1) {
                holder.title.setText(name);
            } else {
                SpannableString highlightedName = new SpannableString(name);
                // The span covers the matched text, e.g. "Anand" with "na" highlights positions 1
                // to 3.
                highlightedName.setSpan(highlightSpan, index, index + searchQuery.length(), 0);
                holder.title.setText(highlightedName);
            }

            // The checkbox state comes from selectedContactIds, so a recycled row never shows
            // another contact's tick.
            if (selectedContactIds.contains(id)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            loadThumbnail(imageUrl, holder.image);

            if (contactsListView != null) {
                // Fast scroll is switched on at each bind once the list exists, which lets the
                // section index be used.
                contactsListView.setFastScrollEnabled(true);
            }
        }

        private void loadThumbnail(String s, ImageView thumbnailView) {
            ImageLoader2.load(ImageLoader2.requestManager(thumbnailView), s, thumbnailView, ImageLoader2.createOptions(R.drawable.user_pic_def));
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // The indexer is pointed at the new cursor before the superclass takes it, keeping
            // section lookups in step with the rows.
            alphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        @Override
        public int getCount() {
            // Reports 0 rows whenever getCursor() yields null.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public Object[] getSections() {
            return alphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // With no cursor, every section maps to position 0 rather than querying the indexer.
            if (getCursor() == null) {
                return 0;
            }
            return alphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() == null) {
                return 0;
            }
            return alphabetIndexer.getSectionForPosition(position);
        }

        private class ViewHolder {
            TextView title;
            CircleImageView image;
            CheckBox checkBox;
        }
    }
}
