/*
 * Shows an editor for one field of a person's record as a list, and hands the entered value to a
 * target fragment when Save is tapped. The caller configures an EditItemViewType constant with its
 * row types, current values and optional spinner data, then passes it to newInstance. Enum
 * constants are single shared objects, so that state, plus the title written in onCreate, is what
 * the adapter, its row holders and the Save handler all read and write. The adapter uses each
 * row's position as its view type, so EditItemViewType.createViewHolder can pick a layout and
 * holder from detailItemViewTypes[position]. On Save, the value for the current mode goes to the
 * listener with a callback that can show an error popup; Cancel calls popFragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.listitem.PersonEditBaseListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonEditCommonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonEditDatePickerListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonEditDropDownListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonEditTwoFieldsListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonPostalListItem;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PersonInfoEditFragment extends FragmentBase {

    /**
     * Bundle keys for the title and the edit mode; newInstance writes both and onCreate reads
     * them.
     */
    private static final String ARGS_TITLE = "ARGS_TITLE";
    private static final String ARGS_EDIT_ITEM_VIEW_TYPE = "ARGS_EDIT_ITEM_VIEW_TYPE";

    private Button saveButton;
    private Button cancelButton;
    private RecyclerView recyclerView;
    private PersonInfoEditListAdapter mAdapter;

    /**
     * Copied from the arguments in onCreate; mEditItemViewType is the same enum constant the
     * caller configured, so changes made through it are visible to the caller too.
     */
    private String mTitle;
    private EditItemViewType mEditItemViewType;

    /**
     * Taken from the target fragment in onCreate; it stays null when none was set, and then Save
     * does nothing.
     */
    private PersonInfoEditFragmentListener mListener;

    /**
     * Receives the edited value, where T is a String, Date or PersonAddress depending on the mode;
     * validate lets the receiver report a rejected value back to this screen.
     */
    public interface PersonInfoEditFragmentListener {
        <T> void onEndEditing(T inputValue, ValidateCompletion validate, Fragment fragment);
    }

    /**
     * Handed to the listener with every save; each call shows an alert dialog with a fixed title
     * and the given message on the hosting activity, so it must run while the fragment is
     * attached.
     */
    private PersonInfoEditFragment.ValidateCompletion validateCompletion = new PersonInfoEditFragment.ValidateCompletion() {
        @Override
        public void validate(String errorMessage) {
            PopupAlertDialogFragment fragment = PopupAlertDialogFragment.newInstance("エラー", errorMessage);
            fragment.show(getActivity().getSupportFragmentManager());
        }
    };

    public interface ValidateCompletion {
        void validate(String errorMessage);
    }

    /**
     * The bound on T makes the listener both a FragmentBase and a PersonInfoEditFragmentListener,
     * so the cast in onCreate succeeds. Configure the edit type before this call, because Java
     * serializes an enum by its name only, so its fields do not travel in the Bundle.
     */
    public static <T extends FragmentBase & PersonInfoEditFragmentListener> PersonInfoEditFragment newInstance(String title, EditItemViewType editItemViewType, T listener) {

        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putSerializable(ARGS_EDIT_ITEM_VIEW_TYPE, editItemViewType);

        PersonInfoEditFragment fragment = new PersonInfoEditFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(listener, 0);
        return fragment;
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        // Falls back to an empty title when the fragment was built without arguments.
        return getArguments() != null ? getArguments().getString(ARGS_TITLE) : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        mTitle = getArguments().getString(ARGS_TITLE);
        mEditItemViewType = (EditItemViewType) getArguments().getSerializable(ARGS_EDIT_ITEM_VIEW_TYPE);
        // Writes the title onto the shared constant; the Save handler compares it with 名前's title,
        // and the Common rows receive it when created.
        mEditItemViewType.itemTitle = mTitle;

        if (getTargetFragment() != null) {
            mListener = (PersonInfoEditFragmentListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_register_editor, container, false);

        recyclerView = view.findViewById(R.id.customerRegisterEditorRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the same constant, so the rows and the Save handler share one set of
        // values.
        mAdapter = new PersonInfoEditListAdapter(getActivity(), mEditItemViewType);
        recyclerView.setAdapter(mAdapter);
        saveButton = view.findViewById(R.id.customerRegisterEditorSaveButton);
        cancelButton = view.findViewById(R.id.customerRegisterEditorCancelButton);
        // Both buttons use one listener, which tells them apart by object identity.
        saveButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        return view;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Save with no listener does nothing; Cancel never notifies the listener.
            if (view == saveButton && mListener != null){
                switch (mEditItemViewType){
                    case Common:
                    case TwoFields:
                    case DropDown:
                        // For the 名前 item, the saved string is rebuilt from the two temporary
                        // parts after each goes through StringUtils.removeSpace. For example,
                        // parts "A" and "B" give "A B".
                        if (EditItemViewType.DetailItemViewType.名前.title().equals(mEditItemViewType.itemTitle)) {

                            final String tmpString1 = (mEditItemViewType.tmpStringValue1 != null && !mEditItemViewType.tmpStringValue1.equals(""))
                                    ? StringUtils.removeSpace(mEditItemViewType.tmpStringValue1) : "";
                            final String tmpString2 = (mEditItemViewType.tmpStringValue2 != null && !mEditItemViewType.tmpStringValue2.equals(""))
                                    ? StringUtils.removeSpace(mEditItemViewType.tmpStringValue2) : "";

                            // Both parts are required: if either part is null or empty, the whole
                            // value becomes "".
                            mEditItemViewType.itemStringValue =
                                    (tmpString1.equals("") || tmpString2.equals("")) ? "" : tmpString1 + " " + tmpString2;
                        }
                        // The other string modes send whatever itemStringValue currently holds on
                        // the constant.
                        mListener.onEndEditing(mEditItemViewType.itemStringValue, validateCompletion, PersonInfoEditFragment.this);
                        break;
                    case DatePicker:
                        mListener.onEndEditing(mEditItemViewType.itemDateValue, validateCompletion, PersonInfoEditFragment.this);
                        break;
                    case Address:
                        mListener.onEndEditing(mEditItemViewType.itemAddressValue, validateCompletion, PersonInfoEditFragment.this);
                        break;
                }
            } else if (view == cancelButton) {
                popFragment();
            }
        }
    };

    /**
     * Adapter whose rows are all described by one EditItemViewType; it keeps no list of its own
     * and reads counts, holders and values from that constant.
     */
    static class PersonInfoEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private LayoutInflater mInflater;
        private EditItemViewType mEditItemViewType;

        public PersonInfoEditListAdapter(final Context context, final EditItemViewType editItemViewType) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mEditItemViewType = editItemViewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType here is a row position; see getItemViewType.
            return mEditItemViewType.createViewHolder(mInflater, parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PersonEditBaseListItem listItem = (PersonEditBaseListItem) holder;
            // Gives the holder the shared constant, the same object whose fields the Save handler
            // reads.
            listItem.mEditItemViewType = mEditItemViewType;
            // Read before the switch, so detailItemViewTypes must have an entry for every bound
            // position.
            final EditItemViewType.DetailItemViewType detailItemViewType = mEditItemViewType.detailItemViewTypes[position];

            switch (mEditItemViewType) {
                case Common:
                case TwoFields:
                case DropDown:
                    // In these modes every row shows the same title and string value.
                    listItem.setTitle(mEditItemViewType.itemTitle);
                    // An ArrayIndexOutOfBoundsException from setInputValue is caught and printed,
                    // so binding carries on.
                    try {
                        listItem.setInputValue(mEditItemViewType.itemStringValue);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                case DatePicker:
                    listItem.setTitle(mEditItemViewType.itemTitle);
                    listItem.setInputValue(mEditItemViewType.itemDateValue);
                    break;
                case Address:
                    // Address rows take their label from the detail type, and each gets one part
                    // of itemAddressValue. The 郵便番号 row gets the whole PersonAddress, and the
                    // other three dereference it, so it must be non-null.
                    listItem.setTitle(detailItemViewType.title());
                    switch (detailItemViewType) {
                        case 郵便番号:
                            listItem.setInputValue(mEditItemViewType.itemAddressValue);
                            break;
                        case 建物部屋:
                            listItem.setInputValue(mEditItemViewType.itemAddressValue.address_2);
                            break;
                        case 都道府県:
                            listItem.setInputValue(mEditItemViewType.itemAddressValue.prefecture);
                            break;
                        case 市区町村:
                            listItem.setInputValue(mEditItemViewType.itemAddressValue.address_1);
                            break;
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when no detail types have been set.
            return mEditItemViewType.detailItemViewTypes != null ? mEditItemViewType.getItemCount() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets a view type equal to the position. For example, with {郵便番号, 都道府県,
            // 市区町村, 建物部屋}, position 1 is created as a 都道府県 drop-down.
            return position;
        }
    }

    /**
     * Edit modes that also carry the state of an edit. Each constant exists once per process, so
     * these fields are global, and whatever one screen stores in them stays until it is
     * overwritten.
     */
    public enum EditItemViewType {
        Common,
        Address,
        DropDown,
        TwoFields,
        DatePicker;

        /**
         * One entry per row, indexed by position and so also by view type.
         */
        public DetailItemViewType[] detailItemViewTypes;

        /**
         * When set, it replaces the built-in options of every drop-down row.
         */
        private List<String> customSpinnerData;

        public String itemTitle;
        public String itemStringValue;
        public Date itemDateValue;
        public PersonAddress itemAddressValue;

        /**
         * Parts of a two-part value, joined into itemStringValue on Save for the 名前 item.
         */
        public String tmpStringValue1;
        public String tmpStringValue2;

        /**
         * Clears customSpinnerData, so setCustomSpinnerData must be called after this, not before.
         */
        public void setDetailItemViewType(final DetailItemViewType[] detailItemViewTypes) {
            this.detailItemViewTypes = detailItemViewTypes;
            customSpinnerData = null;
        }

        public void setCustomSpinnerData(final List<String> customSpinnerData) {
            this.customSpinnerData = customSpinnerData;
        }

        public RecyclerView.ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent, final int viewType) {

            // viewType is the row position, so it must be a valid index into detailItemViewTypes.
            final DetailItemViewType detailItemViewType = detailItemViewTypes[viewType];

            switch (this) {
                case Common:
                    View commonView = inflater.inflate(R.layout.list_item_register_customer_common, parent, false);
                    return new PersonEditCommonListItem(commonView, detailItemViewType, itemTitle);
                case TwoFields:
                    View twoFieldsView = inflater.inflate(R.layout.list_item_register_customer_two_fields, parent, false);
                    return new PersonEditTwoFieldsListItem(twoFieldsView, detailItemViewType);
                case DropDown:
                    final DetailItemViewType dropDownDetailItemViewType = detailItemViewTypes[viewType];
                    View dropDownView = inflater.inflate(R.layout.list_item_register_customer_drop_down, parent, false);
                    // Options come from getDropDownItemList, so custom spinner data overrides the
                    // detail type's own list.
                    return new PersonEditDropDownListItem(dropDownView, getDropDownItemList(parent.getContext(), dropDownDetailItemViewType));
                case DatePicker:
                    View dateView = inflater.inflate(R.layout.list_item_register_customer_date_picker, parent, false);
                    return new PersonEditDatePickerListItem(dateView);
                case Address:
                    // Address rows choose their layout by detail type; 市区町村 and 建物部屋 share the
                    // plain text row.
                    switch (detailItemViewType) {
                        case 郵便番号:
                            View postalView = inflater.inflate(R.layout.list_item_register_customer_postal, parent, false);
                            return new PersonPostalListItem(postalView);
                        case 都道府県:
                            View prefectureView = inflater.inflate(R.layout.list_item_register_customer_drop_down, parent, false);
                            return new PersonEditDropDownListItem(prefectureView, getDropDownItemList(parent.getContext(), detailItemViewType));
                        case 市区町村:
                        case 建物部屋:
                            View cityView = inflater.inflate(R.layout.list_item_register_customer_common, parent, false);
                            return new PersonEditCommonListItem(cityView, detailItemViewType, itemTitle);
                    }
            }

            // Reached only for an Address row whose detail type is none of the four handled above.
            return null;
        }

        public int getItemCount() {
            // Throws NullPointerException if detail types were never set; the adapter checks for
            // null before calling.
            return detailItemViewTypes.length;
        }

        public List<String> getDropDownItemList(final Context context, final DetailItemViewType detailItemViewType) {

            // Custom data takes precedence for any detail type, 都道府県 included.
            if (customSpinnerData != null) {
                return customSpinnerData;
            }

            // Detail types without a case below get this empty list.
            List<String> listData = new ArrayList<>();

            switch (detailItemViewType) {
                case ポジション:
                    // A fixed subset of six position codes, in this order.
                    listData = Customer.PositionCode.rawTitles(new Customer.PositionCode[]{
                            Customer.PositionCode.Sale,
                            Customer.PositionCode.リーダー美容指導,
                            Customer.PositionCode.美容指導,
                            Customer.PositionCode.メンズ,
                            Customer.PositionCode.Office,
                            Customer.PositionCode.BM,
                    });
                    break;

                case 性別:
                    listData = Customer.PositionCode.Sex.getStringArray();
                    break;

                case 都道府県:
                    // Prefectures come from a string-array resource, copied into a modifiable
                    // ArrayList because Arrays.asList alone is fixed-size.
                    final String[] prefectures = context.getResources().getStringArray(R.array.prefecture);
                    listData = new ArrayList<>(Arrays.asList(prefectures));
                    break;
            }
            return listData;
        }

        /**
         * Row kinds shown by the editor; their declaration order matters because findRaw maps an
         * int to a constant by ordinal.
         */
        public enum DetailItemViewType {

            テキストフィールド,
            郵便番号,
            都道府県,
            市区町村,
            建物部屋,
            性別,
            ポジション,
            仕入先,
            紹介者,
            誕生日,
            登録日時,

            名前,
            名前フリガナ;

            public static DetailItemViewType findRaw(final int raw) {
                // Indexes values(), so raw is the ordinal: 0 gives テキストフィールド and 2 gives 都道府県. A
                // value outside 0..12 throws ArrayIndexOutOfBoundsException.
                return DetailItemViewType.values()[raw];
            }

            public String title() {
                // Defaults to the constant's name, since toString is not overridden; only three
                // types get a different display label.
                String title = toString();
                switch (this) {
                    case 郵便番号:
                        title = "〒番号";
                        break;
                    case 建物部屋:
                        title = "番地/建物";
                        break;
                    case 名前フリガナ:
                        title = "名前(フリガナ)";
                        break;
                }
                return title;
            }
        }
    }
}
