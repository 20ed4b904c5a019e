/*
 * Edits one Customer passed in through the fragment arguments and saves it or marks it deleted.
 * The segment button chooses which group of rows the adapter shows. Tapping a row opens a
 * PersonInfoEditFragment filled with the current value, and the result comes back through
 * onEndEditing, which validates it and writes it into mCustomer in place. The toolbar's left item
 * checks the required fields and then saves through DataManager.registerCustomer. The delete row
 * leads through one or two confirmation dialogs to deleteCustomer, which uses the same save call.
 * Every DataManager completion is posted to mainHandler before it touches dialogs or pops the
 * fragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerEditRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.SegmentButton;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;
import com.brilaria.IvyCosmetics4Android.result.ValidateIntroducerResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 顧客情報編集Fragment
 */
public class CustomerEditFragment extends FragmentBase
        implements RadioGroup.OnCheckedChangeListener,
        CustomerEditRecyclerViewAdapter.CustomerEditRecyclerViewAdapterListener,
        PersonInfoEditFragment.PersonInfoEditFragmentListener,
        ActivityBase.ToolBarItemClickListener,
        PopupAlertDialogFragment.PopupAlertDialogButtonClickListener,
        ActivityBase.OnBackStackChangedListener,
        PopupAlertDialogFragment.PopupAlertCheckBoxClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use these
     * same constants.
     */
    private static final String ARGUS_CUSTOMER = "ARGUS_CUSTOMER";
    private static final String ARGUS_REGISTER_IDS = "ARGUS_REGISTER_IDS";
    private static final String ARGUS_POSITION_CODES = "ARGUS_POSITION_CODES";
    private static final String ARGUS_CREATE_FLAG = "ARGUS_CREATE_FLAG";
    /**
     * Tags passed to PopupAlertDialogFragment and matched in onAlertButtonClick; the discard
     * dialog in onToolBarLeftItemClick passes a literal 0, which the first branch of
     * onAlertButtonClick checks.
     */
    private static final int TAG_BACK_BUTTON = 0;
    private static final int TAG_DELETE_BUTTON = 1;
    private static final int TAG_PAYABLE_DELETE_BUTTON = 2;

    private RecyclerView customerEditRecyclerView;
    private CustomerEditRecyclerViewAdapter mAdatpter;
    private SegmentButton segmentButtons;
    private Customer mCustomer;
    private ArrayList<String> mRegisterIds;
    private ArrayList<Customer.PositionCode> mPositionCodes;
    /**
     * Starts as Basic; onCreateView checks the segment whose id is this type's typeId, and
     * onCheckedChanged replaces it.
     */
    private CustomerEditRecyclerViewAdapter.EditType mCustomerEditType = CustomerEditRecyclerViewAdapter.EditType.Basic;
    /**
     * Row being edited. onItemClick sets it and onEndEditing reads it to validate and store the
     * returned value, so an edit result must follow an onItemClick.
     */
    private CustomerEditRecyclerViewAdapter.EditType.ItemViewHolderType mEditItemType;

    /**
     * Bound to the main looper so the UI work inside the DataManager callbacks runs on the main
     * thread, whatever thread the callback comes from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RelativeLayout mDeleteLayout;
    /**
     * Read in onCreate; when true the delete row is hidden for a new customer.
     */
    private Boolean mCreateFlag;

    /**
     * Packs all four values into the argument Bundle as Serializable; the framework keeps the
     * arguments when the fragment is recreated.
     */
    public static CustomerEditFragment newInstance(Customer customer,
                                                   ArrayList<String> registerIds,
                                                   ArrayList<Customer.PositionCode> positionCodes,
                                                   Boolean createFlag) {
        Bundle arg = new Bundle();
        arg.putSerializable(ARGUS_CUSTOMER, customer);
        arg.putSerializable(ARGUS_REGISTER_IDS, registerIds);
        arg.putSerializable(ARGUS_POSITION_CODES, positionCodes);
        arg.putSerializable(ARGUS_CREATE_FLAG, createFlag);
        CustomerEditFragment newInstance = new CustomerEditFragment();
        newInstance.setArguments(arg);
        return newInstance;
    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        // Always hides the right toolbar item. When the customer has a name, it hides the title
        // arrow and returns the name; otherwise it returns null.
        activityBase.showToolbarRightItem(false);
        if (!StringUtils.isEmpty(mCustomer.getName())) {
            activityBase.showToolbarTitleArrow(false);
            return mCustomer.getName();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomer = (Customer) getArguments().getSerializable(ARGUS_CUSTOMER);
        mRegisterIds = (ArrayList<String>) getArguments().getSerializable(ARGUS_REGISTER_IDS);
        mPositionCodes = (ArrayList<Customer.PositionCode>) getArguments().getSerializable(ARGUS_POSITION_CODES);
        // The adapter is given the same Customer instance that setInfo later changes in place.
        mAdatpter = new CustomerEditRecyclerViewAdapter(this, mCustomer, mCustomerEditType, mRegisterIds, mPositionCodes);
        mCreateFlag = (Boolean) getArguments().getBoolean(ARGUS_CREATE_FLAG);
        // Casts the host to SubActivity, so this fragment must be hosted by one.
        SubActivity activity = (SubActivity) getActivity();
        activity.setToolBarTitle(getToolBarTitle(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_edit, container, false);
        customerEditRecyclerView = (RecyclerView) view.findViewById(R.id.customer_edit_recycler_view);
        customerEditRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        customerEditRecyclerView.setAdapter(mAdatpter);
        segmentButtons = (SegmentButton) view.findViewById(R.id.customer_edit_segment_button);
        segmentButtons.setOnCheckedChangeListener(this);
        // Selects the segment for the starting edit type after the listener is registered.
        segmentButtons.check(mCustomerEditType.typeId);
        mDeleteLayout = (RelativeLayout) view.findViewById(R.id.delete_button_relative_layout);
        // The click listener below is still attached, but a GONE view cannot be tapped.
        if (mCreateFlag) // 新規顧客
            mDeleteLayout.setVisibility(View.GONE);
        mDeleteLayout.setOnClickListener(clickListener);

        // When the status is non-zero and the user has not ticked the "don't show next time" box,
        // a notice says the data is managed by the IM registration web system and only the memo
        // can be edited. The box's state comes back through onCheckChanging.
        if (mCustomer.getStatus() != 0 && !getDataManager().getLocalDataManager().getImCheckBoxValue()) {
            String imMsgTitle = "確認事項";
            String imAlertMsg = "このデータは\nIM登録WEBシステムで\n管理されています。\nメモのみ編集可能です。";
            PopupAlertDialogFragment newInstance = PopupAlertDialogFragment.newInstance(imMsgTitle,
                    imAlertMsg, "次回から表示しない", false, false, this);
            newInstance.show(getFragmentManager());
        }
        return view;

    }

    /**
     * Reacts only to the delete row, opening a confirmation tagged TAG_DELETE_BUTTON that
     * onAlertButtonClick handles.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mDeleteLayout) {
                PopupAlertDialogFragment.newInstance("削除確認", "この顧客を本当に削除しますか？", TAG_DELETE_BUTTON,
                        TAG_DELETE_BUTTON, CustomerEditFragment.this).show(getFragmentManager());
            }
        }
    };

    @Override
    public void onCheckChanging(boolean isChecked) {
        // Saves the checkbox state locally; onCreateView reads it to skip the IM notice next time.
        getDataManager().getLocalDataManager().setImCheckBoxValue(isChecked);
    }

    /**
     * RadioGroup.OnCheckedChangeListener interface
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked view id back to an EditType and switches the adapter's rows to it.
        mCustomerEditType = CustomerEditRecyclerViewAdapter.EditType.valueOf(checkedId);
        mAdatpter.setEditType(mCustomerEditType);
    }

    /**
     * CustomerEditRecyclerViewAdapter.CustomerEditRecyclerViewAdapterListener implements
     */
    @Override
    public void onItemClick(CustomerEditRecyclerViewAdapter.EditType editType,
                            CustomerEditRecyclerViewAdapter.EditType.ItemViewHolderType itemViewType) {
        // Saves the row for onEndEditing. It then picks the editor kind, its detail fields and its
        // starting value, and pushes the editor at the end.
        mEditItemType = itemViewType;
        // Default editor used when the row type matches no case below.
        PersonInfoEditFragment.EditItemViewType newType = PersonInfoEditFragment.EditItemViewType.Common;

        switch (itemViewType) {
            case 名前:
                newType = PersonInfoEditFragment.EditItemViewType.TwoFields;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.名前});
                newType.itemStringValue = (String) itemViewType.getInfo(mCustomer);
                break;
            case 名前フリガナ:
                newType = PersonInfoEditFragment.EditItemViewType.TwoFields;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.名前フリガナ});
                newType.itemStringValue = (String) itemViewType.getInfo(mCustomer);
                break;
            // A birthday equal to DateUtils.initDate() counts as unset, so the picker gets null
            // instead of that date.
            case 生年月日:
                newType = PersonInfoEditFragment.EditItemViewType.DatePicker;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.誕生日});
                // 初期値の日付は未設定として扱う
                if (mCustomer.getBirthday().compareTo(DateUtils.initDate()) != 0)
                    newType.itemDateValue = (mCustomer.getBirthday());
                else
                    newType.itemDateValue = null;
                break;
            case 登録日時:
                newType = PersonInfoEditFragment.EditItemViewType.DatePicker;
                // Reuses the birthday detail type for the registration date; unlike the birthday,
                // the stored date is passed on without an init-date check.
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.誕生日});
                newType.itemDateValue = (mCustomer.getRegisteredAt());
                break;
            case 住所:
                newType = PersonInfoEditFragment.EditItemViewType.Address;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.郵便番号,
                        PersonInfoEditFragment.EditItemViewType.DetailItemViewType.都道府県,
                        PersonInfoEditFragment.EditItemViewType.DetailItemViewType.市区町村,
                        PersonInfoEditFragment.EditItemViewType.DetailItemViewType.建物部屋});
                // Copies the two postal code halves, the prefecture and both address lines into
                // one PersonAddress for the four-field address editor.
                PersonAddress address = new PersonAddress();
                address.postcalCode_1 = mCustomer.getPrefixPostalCode();
                address.postcalCode_2 = mCustomer.getSubfixPostalCode();
                address.prefecture = mCustomer.getPrefecture();
                address.address_1 = mCustomer.getAddress1();
                address.address_2 = mCustomer.getAddress2();
                newType.itemAddressValue = (address);
                break;
            case 性別:
                newType = PersonInfoEditFragment.EditItemViewType.DropDown;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.性別});
                newType.itemStringValue = (String) itemViewType.getInfo(mCustomer);
                break;
            case 電話:
                //fall-through
            case 携帯:
                //fall-through
            case FAX:
                //fall-through
            case メール:
                //fall-through
            case 登録番号:
                //fall-through
            case メモ:
                //fall-through
            case 紹介者:
                // All seven row types listed above share a plain text field that starts with
                // getInfo's string.
                newType = PersonInfoEditFragment.EditItemViewType.Common;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.テキストフィールド});
                newType.itemStringValue = (String) itemViewType.getInfo(mCustomer);
                break;
            case 仕入先:
                newType = PersonInfoEditFragment.EditItemViewType.DropDown;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.仕入先});
                // The supplier choices are exactly the register ids given to newInstance, in the
                // same order.
                List<String> spinnerData = new ArrayList<String>();
                for (String registerId: mRegisterIds) {
                    spinnerData.add(registerId);
                }
                newType.setCustomSpinnerData(spinnerData);
                newType.itemStringValue = (String) itemViewType.getInfo(mCustomer);
                break;
            case ポジション:
                newType = PersonInfoEditFragment.EditItemViewType.DropDown;
                newType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.ポジション});
                // Lists the raw titles of the allowed position codes as the spinner choices.
                newType.setCustomSpinnerData(Customer.PositionCode.rawTitles(mPositionCodes));
                // An empty code starts the spinner at Guest if Guest is allowed, otherwise at
                // whatever getPositionCodeOfList finds for the empty code. A set code is shown
                // through positionOfCode's raw title.
                if (mCustomer.getMemberPositionCode().equals("")) {
                    Customer.PositionCode defaultPosition = mPositionCodes.contains(Customer.PositionCode.Guest) ?
                            Customer.PositionCode.Guest : Customer.PositionCode.getPositionCodeOfList(mCustomer.getMemberPositionCode(), mPositionCodes);
                    newType.itemStringValue = defaultPosition.getRawTitle();
                } else {
                    newType.itemStringValue = Customer.PositionCode.positionOfCode(mCustomer.getMemberPositionCode()).getRawTitle();
                }
                break;

        }
        // The row's title becomes the editor's title, and this fragment is its listener, so the
        // result arrives in onEndEditing.
        pushFragment(PersonInfoEditFragment.newInstance(itemViewType.title(), newType, this));
    }

    @Override
    public <T> void onEndEditing(T newValue, final PersonInfoEditFragment.ValidateCompletion completion, Fragment sender) {
        // The editor is popped at the end unless a case below clears this flag.
        boolean popFragment = true;
        String validated = mEditItemType.validateInput(newValue);
        // A non-null message means invalid input. It goes to the editor through the completion,
        // and the editor stays open with the customer unchanged.
        if (validated != null) {
            if(completion != null) {
                completion.validate(validated);
            }
            return;   // 入力エラー
        }

        switch (mEditItemType) {
            case 紹介者:
                // The introducer code is checked remotely before it is stored. The editor stays
                // open until the callback: on success the code is stored and the editor popped, on
                // failure the message is reported. A failure with a null error only hides the
                // loading dialog.
                showLoadingDialog();
                final String salesPersonCode = (String) newValue;
                getDataManager().validateIntroducer(salesPersonCode,
                        new DataManager.OnCompleteListener<ValidateIntroducerResult>(sender) {
                            @Override
                            public void onComplete(final boolean succeeded, final APIException error) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        if (!succeeded) {
                                            if (error != null) {
                                                int errorCode = error.errorCode;
                                                // For error codes -99999 and -1002 the server's
                                                // message is shown as it is; any other code shows
                                                // the fixed message that the introducer code does
                                                // not exist.
                                                String validateErrorMessage = (errorCode == -99999 || errorCode == -1002) ? error.getMessage() : "紹介者コードが存在しません。";
                                                if (completion != null) {
                                                    completion.validate(validateErrorMessage);
                                                }
                                            }
                                        } else {
                                            mEditItemType.setInfo(mCustomer, salesPersonCode);
                                            popFragment();
                                        }
                                    }
                                });
                            }
                        });
                popFragment = false; // いったん保留
                break;
            case 名前フリガナ:
                // The reading is stored first, and then the initial index is recomputed from the
                // katakana list, so the index follows the new reading.
                List<String> kataganaList = getDataManager().getLocalDataManager().getInitailKataganaList();
                mEditItemType.setInfo(mCustomer, newValue);
                mCustomer.setInitialIndex(kataganaList);
                break;
            case 仕入先:
                // Keeps only the first six characters of the chosen entry; for example "123456
                // Tokyo" stores "123456".
                String newRegisterId = ((String) newValue).substring(0, 6);
                mEditItemType.setInfo(mCustomer, newRegisterId);
                break;
            default:
                mEditItemType.setInfo(mCustomer, newValue);
                break;
        }
        if (popFragment) {
            popFragment();
        }
    }


    /**
     * ActivityBase.ToolBarItemClickListener interface
     */
    @Override
    public void onToolBarLeftItemClick() {
        // A non-zero status saves at once, skipping the required-field and validateAll checks
        // below.
        if (mCustomer.getStatus() != 0) {
            registerCustomer();
            return;
        } else {
            // Required: name, parent sales person code, advanced sales person code, and a sales
            // person code unless the customer is a guest.
            if (!StringUtils.isEmpty(mCustomer.getName()) && !StringUtils.isEmpty(mCustomer.getParentSalesPersonCode())
                    && (mCustomer.isGuest() || !StringUtils.isEmpty(mCustomer.getSalesPersonCode()))
                    && !StringUtils.isEmpty(mCustomer.getAdvancedSalesPersonCode())) {
                // validateAll gets the customer and an array holding only the introducer type. A
                // non-null result is shown as an input error and nothing is saved.
                String validateAll = CustomerEditRecyclerViewAdapter.EditType.ItemViewHolderType.validateAll(mCustomer,
                        new CustomerEditRecyclerViewAdapter.EditType.ItemViewHolderType[]{CustomerEditRecyclerViewAdapter.EditType.ItemViewHolderType.紹介者});
                if (validateAll != null) {
                    PopupAlertDialogFragment.newInstance("入力エラー", validateAll).show(getFragmentManager());
                } else {
                    // An empty position code is set before saving: Guest's code if Guest is
                    // allowed, otherwise the first allowed code's.
                    if (mCustomer.getMemberPositionCode().equals("")) {
                        if (mPositionCodes.contains(Customer.PositionCode.Guest)) {// 会員リストに非会員があるか
                            mCustomer.setMemberPositionCode(Customer.PositionCode.Guest.getCode());
                        } else {
                            mCustomer.setMemberPositionCode(mPositionCodes.get(0).getCode());
                        }
                    }
                    registerCustomer();
                }
            } else {
                // The list of required items leaves out the registration number for guests. The
                // dialog is tagged 0, so a positive answer pops the fragment without saving.
                String requiredMessage = mCustomer.isGuest() ? "名前、仕入先、紹介者" : "名前、仕入先、登録番号、紹介者";
                PopupAlertDialogFragment.newInstance("入力エラー", requiredMessage + "は必須項目です。\n" +
                        "現在の編集を破棄して戻りますか？", 0, this).show(getFragmentManager());
            }
        }
    }

    @Override
    public void onToolBarRightItemClick() {
    }

    @Override
    public void onToolBarTitleViewClick() {
    }

    /**
     * PopupAlertDialogFragment.PopupAlertDialogButtonClickListener interface
     */
    @Override
    public void onAlertButtonClick(int buttonIndex, int tag) {
        // Tag 0 is the discard dialog: positive leaves without saving.
        if (tag == 0) {
            if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                popFragment();
            }
        } else if (tag == TAG_DELETE_BUTTON) {
            if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                // A non-zero payable asks a second time. A positive payable such as 500 is named
                // an overpayment, and a negative one such as -500 an unpaid balance. Zero deletes
                // at once.
                if (mCustomer.getPayable().intValue() != 0) {
                    String msg = mCustomer.getPayable().intValue() > 0 ? "過入金" : "未入金残高";
                    PopupAlertDialogFragment.newInstance("削除確認", msg + "がある顧客です。\n" +
                            "本当に削除してよろしいですか？", TAG_PAYABLE_DELETE_BUTTON, TAG_DELETE_BUTTON, this).show(getFragmentManager());
                } else {
                    deleteCustomer();
                }
            }
        } else if (tag == TAG_PAYABLE_DELETE_BUTTON) {
            // Second confirmation after the payable warning; positive deletes.
            if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
                deleteCustomer();
            }
        }
    }


    /**
     * Saves mCustomer. The fragment is popped after the callback whether or not the save worked,
     * and a failure also shows an alert with the error's message.
     */
    void registerCustomer() {
        showLoadingDialog();
        getDataManager().registerCustomer(mCustomer, new DataManager.OnCompleteListener(this) {
            @Override
            public void onComplete(final boolean succeeded, Object result, final Throwable error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        hideLoadingDialog();
                        if (succeeded == false) {
                            showAlert("保存失敗", error.getMessage());
                        }
                        popFragment();
                    }
                });
            }
        });
    }

    public void deleteCustomer() {
        showLoadingDialog();

        // Deletion sets a timestamp and saves. A positive status sets the IM app deletion time,
        // while zero or negative sets the soft-deletion time.
        if (mCustomer.getStatus() > 0)
            mCustomer.setImAppDeletedAt(new Date());
        else
            mCustomer.setSoftDeletedAt(new Date());

        // Same save call as registerCustomer, with the deletion timestamp now set; it pops the
        // fragment whether or not the save worked.
        getDataManager().registerCustomer(mCustomer, new DataManager.OnCompleteListener(this) {
            @Override
            public void onComplete(final boolean succeeded, Object result, final Throwable error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        hideLoadingDialog();
                        if (succeeded == false) {
                            showAlert("削除失敗", error.getMessage());
                        }
                        popFragment();
                    }
                });
            }
        });
    }

    /**
     * Every back stack change reported to this listener also pops this fragment.
     */
    @Override
    public void onBackStockChanged(int backStackCount) {
        popFragment();
    }
}
