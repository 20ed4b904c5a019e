/*
 * Lets the user create or edit one sales target: its start and end dates, an optional product, and
 * either a quantity or a direct amount. When a SalesTarget is passed in, the fragment runs in edit
 * mode and keeps a clone so that leaving without saving can copy the old values back. Amount and
 * quantity are typed on a NumberKeyboardFragment that calls doneNumberKeybaordEditing; a positive
 * amount locks quantity and product, while a product makes the amount equal to price times
 * quantity. Saving or deleting sends the target to DataManager, then re-reads the local targets
 * and hands the result to the target fragment's listener.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Receives number-pad results through NumberKeyboardListener and the toolbar's back item through
 * ToolBarItemClickListener.
 */
public class SalesTargetEditFragment extends FragmentBase implements
        NumberKeyboardFragment.NumberKeyboardListener,
        ActivityBase.ToolBarItemClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String ARGS_SALE_TARGET = "ARGS_SALE_TARGET";
    private static final String ARGS_EDIT_FLAG = "ARGS_EDIT_FLAG";

    public static final String TAG = "SalesTargetEditFragment";

    /**
     * Id of the date row that opened the picker, set in showDatePicker so that
     * datePickerSetListener knows which date to store.
     */
    private int mLayoutId;
    /**
     * True only when newInstance received a target; it picks which buttons are shown and marks the
     * screen as editing an existing record.
     */
    private Boolean editFlag;
    private SalesTarget mSalesTarget = null;
    /**
     * Snapshot taken in onCreate; onToolBarLeftItemClick copies its amount, dates, product id and
     * quantity back onto mSalesTarget when the user backs out.
     */
    private SalesTarget mSaveSalesTarget = null;
    /**
     * Product of the current target, used to recompute the amount as price times quantity; stays
     * null while no product is chosen.
     */
    private Product mProduct = null;

    /**
     * Set only when the target fragment implements the listener interface, so every call on it is
     * guarded by a null check.
     */
    private SalesTargetEditFragmentListener mListener;
    DatePickerDialogFragment datePickerDialogFragment;
    /**
     * Used to run the end-of-save work on the main looper, whatever thread the DataManager
     * callback arrives on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private NumberKeyboardFragment mNumberKeyboardFragment;
    //金額入力時は商品選択を無効にする
    private Boolean amountFlag;


    private View view = null;
    private EditText amountEditText;
    private EditText quantityEditText;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout endDateRelativeLayout;
    private RelativeLayout selectProductRelativeLayout;
    private RelativeLayout updateSalesTargetButton;
    private TextView startDateTextView;
    private TextView endDateTextView;
    private TextView selectedProductNameTextView;
    private TextView selectedProductCategoryTextView;
    private RelativeLayout editSaleTargetAmountRelativeLayout;
    private RelativeLayout editSalesTargetQuantityRelativeLayout;
    private ScrollView scrollView;
    private Button deleteButton;
    private Button updateButton;
    private LinearLayout deleteUpdateButtonLinearLayout;


    /**
     * Set after a product is picked so that the next focus change on the amount field does not
     * open the number pad; any other focus change clears it.
     */
    private boolean selectItemFlag = false;

    /**
     * Shared by the delete and update buttons of edit mode; both go through updateSalesTarget,
     * with true meaning a soft delete.
     */
    private OnSingleClickListener onClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == deleteButton) {
                updateSalesTarget(true);
            } else if (view == updateButton) {
                updateSalesTarget(false);
            }
        }
    };

    /**
     * The bound on T makes the caller pass a fragment that is also the listener, which onCreate
     * then picks up from getTargetFragment. With a null target no arguments are set, so onCreate
     * falls into create mode.
     */
    public static <T extends FragmentBase & SalesTargetEditFragmentListener> SalesTargetEditFragment newInstance(SalesTarget salesTarget, T targetFragment) {
        SalesTargetEditFragment fragment = new SalesTargetEditFragment();
        fragment.setTargetFragment(targetFragment, 0);

        if (salesTarget != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARGS_SALE_TARGET, salesTarget);
            args.putBoolean(ARGS_EDIT_FLAG, true);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            editFlag = getArguments().getBoolean(ARGS_EDIT_FLAG);
            // In edit mode the arguments always hold a target, because newInstance only writes
            // them when one was given.
            mSalesTarget = (SalesTarget) getArguments().getSerializable(ARGS_SALE_TARGET);
            //値を保留する
            mSaveSalesTarget = (SalesTarget) mSalesTarget.clone();
        } else {
            editFlag = false;
        }
        // A target fragment that does not implement the listener is ignored; save and cancel then
        // finish without notifying anyone.
        if (getTargetFragment() == null || !(getTargetFragment() instanceof SalesTargetEditFragment.SalesTargetEditFragmentListener))
            return;

        mListener = (SalesTargetEditFragment.SalesTargetEditFragmentListener) getTargetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Product selection stays open until InitLayout or a positive amount entry sets this flag
        // again.
        amountFlag = false;
        view = inflater.inflate(R.layout.fragment_sales_target_edit, container, false);

        startDateRelativeLayout = view.findViewById(R.id.relative_layout_edit_start_date);
        startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(v);
            }
        });
        endDateRelativeLayout = view.findViewById(R.id.relative_layout_edit_end_date);
        endDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker(v);
            }
        });
        startDateTextView = startDateRelativeLayout.findViewById(R.id.textview_sales_target_edit_start_date);
        endDateTextView = endDateRelativeLayout.findViewById(R.id.textview_sales_target_edit_end_date);

        selectProductRelativeLayout = view.findViewById(R.id.relative_layout_sales_target_select_product);

        //商品選択[START]
        selectProductRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once an amount has been typed directly, the target has no product, so the picker
                // is not opened.
                if (amountFlag) {
                    return;
                }
                // The picked product comes back in onActivityResult under the same request code.
                Intent intent = new Intent(SalesTargetEditFragment.this.getContext(), SubActivity.class);
                intent.putExtra("type", R.layout.fragment_product_category_list_view);
                intent.putExtra("FROM_CONDITION_DEALING", true);
                startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);

            }
        });
        //商品選択[END]

        selectedProductCategoryTextView = view.findViewById(R.id.textview_sales_target_edit_product_category_name);
        selectedProductNameTextView = view.findViewById(R.id.textview_sales_target_edit_product_name);
        editSaleTargetAmountRelativeLayout = view.findViewById(R.id.relative_layout_edit_sales_target_amount);
        amountEditText = view.findViewById(R.id.edittext_sales_target_edit_amount);
        // The tag holds the enum ordinal, which findRaw can map back to Amount or Quantity.
        amountEditText.setTag(EditTextInputType.Amount.ordinal());
        // TYPE_NULL keeps the system keyboard from opening; values are entered only through the
        // number pad.
        amountEditText.setInputType(InputType.TYPE_NULL);
        amountEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editTextClicked((EditText) v);
            }
        });
        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editText, boolean bool) {
                editTextFocusChange((EditText) editText);
            }
        });
        quantityEditText = view.findViewById(R.id.edittext_sales_target_edit_quantity);
        quantityEditText.setTag(EditTextInputType.Quantity.ordinal());
        quantityEditText.setInputType(InputType.TYPE_NULL);
        quantityEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideDefaultKeyboard((EditText) v);
                // Quantity is capped at 999 by the number pad, and no minimum is checked; the
                // amount field sets no cap.
                mNumberKeyboardFragment.setMaxValue(999);
                mNumberKeyboardFragment.setMaxSetFlag(true);
                mNumberKeyboardFragment.setMinSetFlag(false);
                mNumberKeyboardFragment.requestFocusEditText((EditText) v, true);
                // Posted so that the scroll runs after the number pad has been laid out and the
                // bottom of the scroll view is known.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                    }
                });
            }
        });
        quantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editText, boolean bool) {
                hideDefaultKeyboard((EditText) editText);
                if (editText == amountEditText && selectItemFlag) {
                    return;
                }
                selectItemFlag = false;
                if (editText.hasFocus() == true) {
                    mNumberKeyboardFragment.setMaxValue(999);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinSetFlag(false);
                    mNumberKeyboardFragment.hideNegativePlusView(true);
                    mNumberKeyboardFragment.requestFocusEditText((EditText) editText, true);

                }
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                    }
                });
            }
        });

        // Created after the listeners above are attached; they only read it when they fire, by
        // which point it is set.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(this.getActivity().getSupportFragmentManager(), this);

        updateSalesTargetButton = (RelativeLayout) view.findViewById(R.id.button_sales_target_edit_update);

        //編集ボタン
        updateSalesTargetButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                updateSalesTarget(false);
            }
        });

        editSalesTargetQuantityRelativeLayout = view.findViewById(R.id.relative_layout_edit_sales_target_quantity);
        editSaleTargetAmountRelativeLayout = view.findViewById(R.id.relative_layout_edit_sales_target_amount);

        if (editFlag) {
            editSaleTargetAmountRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
        }

        // Looking up the product when editing lets quantity edits recompute the amount from the
        // product price.
        if (mSalesTarget != null) {
            mProduct = getDataManager().getLocalDataManager().getProductWherePrimaryId(mSalesTarget.getProductId());
        }

        deleteUpdateButtonLinearLayout = view.findViewById(R.id.delete_update_button_linear_layout);
        deleteButton = view.findViewById(R.id.delete_button);
        updateButton = view.findViewById(R.id.update_button);

        deleteButton.setOnClickListener(onClickListener);
        updateButton.setOnClickListener(onClickListener);

        // Create mode shows the single add button; edit mode shows the delete and update pair
        // instead.
        if (!editFlag) {
            deleteUpdateButtonLinearLayout.setVisibility(View.GONE);
        } else {
            updateSalesTargetButton.setVisibility(View.GONE);
        }

        // Must be assigned before InitLayout and before any listener posts a scroll to it.
        scrollView = (ScrollView) view.findViewById(R.id.main_scroll_view);
        InitLayout();

        // The root view must be focusable and focused to receive key events; Back on key-up takes
        // the same path as the toolbar's back item.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onToolBarLeftItemClick();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked product is read only for this request code and the exact result code the
        // sub-activity returns on a selection.
        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE && resultCode == 30041) {
            Product product = (Product) data.getSerializableExtra("SELECT_PRODUCT_OBJECT_KEY");
            mProduct = product;
            if (mProduct != null) {
                mSalesTarget.setProductId(product.getId());

                selectItemFlag = true;
                // Amount becomes price times the shown quantity with commas stripped, e.g. price
                // 1200 and text "3" give 3600, shown by commaUnit with any fraction dropped by
                // intValue.
                BigDecimal qtdBigDecimal = new BigDecimal(quantityEditText.getText().toString().replaceAll(",", ""));
                BigDecimal bignum = mProduct.getPrice().multiply(qtdBigDecimal);
                amountEditText.setText(NumberUtils.commaUnit(Integer.valueOf(bignum.intValue())));
                mSalesTarget.setAmount(bignum);
                // With a product chosen, the amount is derived, so its row is grayed; reload then
                // redraws the views and InitLayout turns off direct amount entry.
                editSaleTargetAmountRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
                reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the product picker, so the views always
        // match mSalesTarget.
        reload();

    }


    private void hideDefaultKeyboard(EditText target) {
        // HIDE_NOT_ALWAYS asks the system to hide any soft keyboard still open for this window
        // before the number pad takes over.
        android.view.inputmethod.InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void editTextClicked(EditText target) {
        hideDefaultKeyboard(target);
        // Unlike the quantity field, the amount has no maximum or minimum on the number pad.
        mNumberKeyboardFragment.setMaxSetFlag(false);
        mNumberKeyboardFragment.setMinSetFlag(false);

        mNumberKeyboardFragment.requestFocusEditText(target, true);

        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }
        });
    }

    private void editTextFocusChange(EditText editText) {
        hideDefaultKeyboard((EditText) editText);
        // Skips the pad once right after a product pick, when the amount field is derived and
        // should not be edited.
        if (editText == amountEditText && selectItemFlag) {
            return;
        }
        selectItemFlag = false;
        if (editText.hasFocus() == true) {
            mNumberKeyboardFragment.setMaxSetFlag(false);
            mNumberKeyboardFragment.setMinSetFlag(false);
            mNumberKeyboardFragment.hideNegativePlusView(true);
            mNumberKeyboardFragment.requestFocusEditText((EditText) editText, true);

        }
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }
        });
    }

    private boolean isUpdateButtonEnabled() {
        // The button is disabled only when there is no target or its amount is not positive; e.g.
        // no product, quantity 0 and amount 5000 still leave it enabled.
        boolean valid = true;
        if (mSalesTarget == null) {
            valid = false;
        } else {
            if (mSalesTarget.getProductId().isEmpty() ||
                    mSalesTarget.getQuantity().intValue() <= 0 ||
                    mSalesTarget.getAmount().compareTo(new BigDecimal("0")) <= 0) {
                if (mSalesTarget.getAmount().compareTo(new BigDecimal("0")) <= 0) {
                    valid = false;
                }
            }
        }
        // Both the add button and the edit-mode update button follow the same result; only the add
        // button also changes its background.
        updateSalesTargetButton.setEnabled(valid);
        updateButton.setEnabled(valid);

        if (valid) {
            updateSalesTargetButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_light_red_button, null));
        } else {
            updateSalesTargetButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_heavy_gray_button, null));
        }
        return valid;
    }

    private void reload() {

        // A fresh target is made on first display in create mode, so invalidateViews and later
        // saves never see null.
        if (mSalesTarget == null) {
            this.mSalesTarget = SalesTarget.newSalesTarget();
        }

        invalidateViews();
    }

    private void invalidateViews() {
        // The views are filled only in the fetch callback; on failure, such as when no product is
        // set yet, the product fields show a placeholder in light text.
        getDataManager().fetchProduct(mSalesTarget.getProductId(), new DataManager.OnCompleteListener<Product>(this) {
            @Override
            public void onComplete(boolean success, Product product, Throwable throwable) {
                startDateTextView.setText(DateUtils.stringJapaneseFormat(DateUtils.jstTimeDate(mSalesTarget.getStartDate())));
                endDateTextView.setText(DateUtils.stringJapaneseFormat(DateUtils.jstTimeDate(mSalesTarget.getEndDate())));
                // Amount and quantity are shown as whole numbers with commas; any fraction in the
                // model is dropped by intValue.
                amountEditText.setText(NumberUtils.commaNonUnit(Integer.valueOf(mSalesTarget.getAmount().intValue())));
                quantityEditText.setText(NumberUtils.commaNonUnit(Integer.valueOf(mSalesTarget.getQuantity().intValue())));
                //商品の選択
                String productCategoryName = "";
                String productName = "指定なし";

                if (success) {
                    productCategoryName = product.getProductCategoryName();
                    productName = product.getName();
                    // When the category name equals the product name, the category line is hidden
                    // so the same text is not shown twice.
                    if (productCategoryName.equals(productName)) {
                        selectedProductCategoryTextView.setVisibility(View.INVISIBLE);
                    } else {
                        selectedProductCategoryTextView.setVisibility(View.VISIBLE);
                    }
                    selectedProductNameTextView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.black, null));
                } else {
                    selectedProductNameTextView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.common_text_color_light, null));

                }

                selectedProductCategoryTextView.setText(productCategoryName);
                selectedProductNameTextView.setText(productName);
                // Must come after the texts are set, because InitLayout decides which fields are
                // editable by reading the amount and quantity text.
                isUpdateButtonEnabled();
                //金額、数量入力の有効化を行う
                InitLayout();
            }
        });

    }


    private DatePickerDialogFragment.OnDatePickerSetListener datePickerSetListener = new DatePickerDialogFragment.OnDatePickerSetListener() {
        @Override
        public void onDateSet(Date date) {
            // The model keeps the start of the chosen day, and the label is written in the same
            // pattern that showDatePicker and updateSalesTarget parse back.
            Date startOfDayDate = DateUtils.startOfDay(date);
            switch (mLayoutId) {
                case R.id.relative_layout_edit_start_date:
                    mSalesTarget.setStartDate(startOfDayDate);
                    startDateTextView.setText(DateUtils.stringWithFormat(date, "yyyy年MM月dd日"));
                    break;
                case R.id.relative_layout_edit_end_date:
                    mSalesTarget.setEndDate(startOfDayDate);
                    endDateTextView.setText(DateUtils.stringWithFormat(date, "yyyy年MM月dd日"));
                default:
                    break;
            }
        }
    };

    private void showDatePicker(final View view) {
        // Remembered so the date set callback can tell whether the start or end date was picked.
        mLayoutId = view.getId();
        final DatePickerDialogFragment.DateType type = DatePickerDialogFragment.DateType.SELECT_DATE;
        Calendar dataCal;
        Date tmpDate;
        dataCal = Calendar.getInstance();
        tmpDate = new Date(System.currentTimeMillis());
        dataCal.setTime(tmpDate);

        switch (mLayoutId) {
            case R.id.relative_layout_edit_start_date:
                // The picker opens on the date now shown in the row, parsed from the same
                // "yyyy年MM月dd日" pattern the labels use.
                tmpDate = StringUtils.dateFromDateFormat(startDateTextView.getText().toString(), "yyyy年MM月dd日");
                type.setDate(tmpDate);
                break;
            case R.id.relative_layout_edit_end_date:
                tmpDate = StringUtils.dateFromDateFormat(endDateTextView.getText().toString(), "yyyy年MM月dd日");
                type.setDate(tmpDate);
                break;
            // Any other view opens the picker on the current time.
            default:
                type.setDate(dataCal.getTime());
                break;
        }

        datePickerDialogFragment = DatePickerDialogFragment.newInstance(type, datePickerSetListener);
        datePickerDialogFragment.show(getFragmentManager());
    }

    private void updateSalesTarget(final Boolean delete) {
        // The period check is skipped for deletes; for saves a start later than the end shows an
        // alert and nothing is sent.
        if (!delete && (mSalesTarget.getStartDate().compareTo(mSalesTarget.getEndDate()) > 0)) {
            showAlert("入力エラー", "期間の設定が不正です");
            return;
        }

        // The dates sent are taken from the labels, not the model, so each is the shown calendar
        // day at the start of that day before the UTC conversion below.
        Date start = StringUtils.dateFromDateFormat(startDateTextView.getText().toString(), "yyyy年MM月dd日");
        Date end = StringUtils.dateFromDateFormat(endDateTextView.getText().toString(), "yyyy年MM月dd日");
        //　開始日付日本からＵＴＣに変換する
        Date start0 = DateUtils.gmtDate(start);
        Date end0 = DateUtils.gmtDate(end);

        mSalesTarget.setStartDate(start0);
        mSalesTarget.setEndDate(end0);
        // The shown quantity is parsed with commas removed, e.g. "1,200" becomes 1200, and stored
        // as a whole number.
        mSalesTarget.setQuantity(new BigDecimal(Integer.valueOf(quantityEditText.getText().toString().replaceAll(",", "")).intValue()));

        // A delete is a soft delete: the target is still registered, carrying a UTC deletion time
        // and the delete flag.
        if (delete) {
            Date deleteAtDate = DateUtils.gmtDate(new Date());
            mSalesTarget.setSoftDeletedAt(deleteAtDate);
            mSalesTarget.setDelete(true);
        }

        this.showLoadingDialog();

        // The loading dialog opened above is hidden only in the innermost callback, after the
        // local list has been read.
        getDataManager().registerSalesTarget(mSalesTarget, new DataManager.OnCompleteListener<SalesTarget>(SalesTargetEditFragment.this) {
            @Override
            public void onComplete(final boolean success, SalesTarget salesTarget, Throwable throwable) {
                // The local row is removed only when a delete succeeded; a failed delete leaves it
                // in place.
                if (success && delete) {
                    getDataManager().getLocalDataManager().deleteByPrimaryId(SalesTarget.class, mSalesTarget.getId());

                }
                // The listener gets success only when both the register call and the local list
                // read succeed. The list is read whether or not the register succeeded.
                getDataManager().fetchLocalSalesTarget(new DataManager.OnCompleteListener<ArrayList<SalesTarget>>(SalesTargetEditFragment.this) {
                    @Override
                    public void onComplete(final boolean fetchSuccess, final ArrayList<SalesTarget> localSalesTarget, Throwable throwable) {
                        // Hiding the dialog and calling the listener are posted to the main looper
                        // because both touch the UI.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (mListener != null) {
                                    mListener.salesTargetEndEditing(success && fetchSuccess, localSalesTarget);
                                }
                            }
                        });
                    }
                });

            }
        });

    }

    /**
     * Picks which of amount and quantity can be edited. With a product, only quantity is editable.
     * Without one, a non-"0" amount text enables only the amount, else a non-"0" quantity enables
     * only the quantity, and both "0" enable both.
     */
    private void InitLayout() {
        boolean quantityflag = false;
        // This local shadows the field of the same name; the field is set only through
        // this.amountFlag at the end.
        boolean amountFlag = false;

        if (mSalesTarget == null || mSalesTarget.getProductId().isEmpty()) {
            if (!amountEditText.getText().toString().equals("0")) {
                amountFlag = true;
            } else {
                if (!quantityEditText.getText().toString().equals("0")) {
                    quantityflag = true;
                } else {
                    quantityflag = true;
                    amountFlag = true;
                }
            }
        } else {
            quantityflag = true;
        }
        activateAmountEditText(amountFlag);
        activateQuantityEditText(quantityflag);
        // An editable field gets the normal background and a locked one the light gray background.
        editSaleTargetAmountRelativeLayout.setBackground(amountFlag ? ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_view, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
        editSalesTargetQuantityRelativeLayout.setBackground(quantityflag ? ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_view, null) : ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
        amountEditText.refreshDrawableState();
        quantityEditText.refreshDrawableState();


        // A positive amount, zero quantity and no product mean the target was set by amount, so
        // the product row is grayed and the field flag blocks the picker.
        if (mSalesTarget != null && (mSalesTarget.getAmount().compareTo(new BigDecimal("0")) > 0 && (mSalesTarget.getQuantity().compareTo(new BigDecimal("0")) == 0) && mSalesTarget.getProductId().equals(""))) {

            selectedProductNameTextView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.heavy_gray, null));
            this.amountFlag = true;

        }

    }

    /**
     * All four properties are switched together so a disabled field can neither be tapped nor take
     * focus and open the number pad.
     */
    private void activateAmountEditText(boolean stute) {
        amountEditText.setEnabled(stute);
        amountEditText.setClickable(stute);
        amountEditText.setFocusable(stute);
        amountEditText.setFocusableInTouchMode(stute);
    }

    private void activateQuantityEditText(boolean stute) {
        quantityEditText.setEnabled(stute);
        quantityEditText.setClickable(stute);
        quantityEditText.setFocusable(stute);
        quantityEditText.setFocusableInTouchMode(stute);
    }

    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal result, boolean doneKeyPress) {
        // The text is updated on every keypad call; the model and the lock state change below only
        // as each case allows.
        sender.setText(NumberUtils.commaNonUnit(new BigDecimal(result.toString())));

        switch (sender.getId()) {
            // For the amount, lock state and model change only when the done key is pressed; other
            // presses just update the text.
            case R.id.edittext_sales_target_edit_amount:
                if (doneKeyPress) {
                    // A positive amount clears the quantity to "0", locks the quantity field and
                    // blocks product selection, so the target is set by amount alone.
                    if (result.compareTo(BigDecimal.ZERO) > 0) {
                        editSalesTargetQuantityRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
                        selectedProductNameTextView.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.heavy_gray, null));
                        // 金額入力の時、商品の選択はできない
                        quantityEditText.setText("0");
                        amountFlag = true;
                        EditTextTouchEnable(true, false);
                        mSalesTarget.setAmount(result);
                    } else {
                        // A zero amount reopens both fields and product selection and stores zero.
                        editSalesTargetQuantityRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_view, null));
                        selectedProductNameTextView.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.common_text_color_light, null));
                        amountFlag = false;
                        EditTextTouchEnable(true, true);
                        mSalesTarget.setAmount(BigDecimal.ZERO);
                    }
                }
                break;

            case R.id.edittext_sales_target_edit_quantity:
                // With a product, the amount follows every quantity change, e.g. price 800 and
                // quantity 5 give 4000; the text drops any fraction while the model keeps the
                // exact product.
                if (mProduct != null) {
                    String qtdBigDecimal = quantityEditText.getText().toString().replaceAll(",", "");
                    BigDecimal bigDecimal = NumberUtils.bigDecimal(qtdBigDecimal);
                    BigDecimal bigNumber = mProduct.getPrice().multiply(bigDecimal);
                    amountEditText.setText(NumberUtils.commaNonUnit(Integer.valueOf(bigNumber.intValue())));
                    mSalesTarget.setAmount(bigNumber);
                }
                // On done, a positive quantity locks the amount field; a zero quantity reopens it
                // only when no product is set, since a product keeps the amount derived.
                if (doneKeyPress) {
                    if (result.compareTo(BigDecimal.ZERO) > 0) {
                        editSaleTargetAmountRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_light_gray_view, null));
                        amountFlag = false;
                        EditTextTouchEnable(false, true);

                    } else {
                        if (mProduct == null) {
                            editSaleTargetAmountRelativeLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_edit_text_background_view, null));

                            amountFlag = false;
                            EditTextTouchEnable(true, true);
                        }
                    }
                }
                // Quantity is written to the model on every call, done or not.
                mSalesTarget.setQuantity(result);

                break;
        }

        // Only the done key closes the number pad and scrolls back to the top.
        if (doneKeyPress) {
            mNumberKeyboardFragment.dismiss();
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, scrollView.getTop());
                }
            });
        }

        // Runs after the model is updated so the button reflects the new amount.
        isUpdateButtonEnabled();
    }

    /**
     * Sets both fields at once; each flag drives enabled, clickable, focusable and
     * focusable-in-touch-mode together.
     */
    private void EditTextTouchEnable(Boolean AmountFlag, Boolean QuantiFlag) {
        amountEditText.setEnabled(AmountFlag);
        amountEditText.setClickable(AmountFlag);
        amountEditText.setFocusable(AmountFlag);
        amountEditText.setFocusableInTouchMode(AmountFlag);

        quantityEditText.setEnabled(QuantiFlag);
        quantityEditText.setClickable(QuantiFlag);
        quantityEditText.setFocusable(QuantiFlag);
        quantityEditText.setFocusableInTouchMode(QuantiFlag);
    }

    @Override
    public void onToolBarLeftItemClick() {

        // Only amount, both dates, product id and quantity are copied back; in create mode there
        // is no snapshot and nothing is restored.
        if (mSaveSalesTarget != null) {
            mSalesTarget.setAmount(mSaveSalesTarget.getAmount());
            mSalesTarget.setStartDate(mSaveSalesTarget.getStartDate());
            mSalesTarget.setEndDate(mSaveSalesTarget.getEndDate());
            mSalesTarget.setProductId(mSaveSalesTarget.getProductId());
            mSalesTarget.setQuantity(mSaveSalesTarget.getQuantity());
        }

        // Cancel reports failure with a null list, so the listener must handle a null
        // localSalesTarget.
        if (mListener != null) {
            mListener.salesTargetEndEditing(false, null);
        }
    }

    @Override
    public void onToolBarRightItemClick() {

    }

    @Override
    public void onToolBarTitleViewClick() {

    }

    /**
     * The title is a fixed string and ignores the activity argument.
     */
    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "目標追加";
    }

    /**
     * Called once per editing session end: after a save or delete with the combined result and the
     * local list, or on cancel with false and null.
     */
    public interface SalesTargetEditFragmentListener {
        void salesTargetEndEditing(boolean success, ArrayList<SalesTarget> localSalesTarget);
    }

    /**
     * Ordinals of these constants are stored as the tags of the two edit texts.
     */
    private enum EditTextInputType {
        Amount,
        Quantity;

        /**
         * Maps an ordinal back to its constant; e.g. 1 gives Quantity, and a value outside 0..1
         * throws ArrayIndexOutOfBoundsException.
         */
        public static EditTextInputType findRaw(final int raw) {
            return EditTextInputType.class.getEnumConstants()[raw];
        }
    }
}
