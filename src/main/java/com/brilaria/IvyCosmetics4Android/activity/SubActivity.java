/*
 * Hosts one screen at a time in a toolbar-topped container, choosing which screen from an integer
 * passed in the launching intent and forwarding that intent's extras to it as fragment arguments.
 * The same integer stays in mFragmentId and later decides what the toolbar's left button does: end
 * the activity with a result code, ask before abandoning a payment, or defer to the hosted
 * fragment. Toolbar taps on the title and right-hand views go to whichever fragment the back stack
 * count selects, if it implements ToolBarItemClickListener. Fragments change the toolbar's icons,
 * title and visibility through the setter and show methods near the end.
 */
package com.brilaria.IvyCosmetics4Android.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.CustomerListViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.CustomerRegisterRecyclerViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.DateRangeConditionFragment;
import com.brilaria.IvyCosmetics4Android.fragment.DealingConditionMenuFragment;
import com.brilaria.IvyCosmetics4Android.fragment.DocumentListViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.OtherSettingFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PayPalPaymentWebViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PaypalAcknowledgmentFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PaypalPermissionWebViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PopupAlertDialogFragment;
import com.brilaria.IvyCosmetics4Android.fragment.PrinterSettingFragment;
import com.brilaria.IvyCosmetics4Android.fragment.ProductCategoryListViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.QRCodeImageViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.SaleEditFragment;
import com.brilaria.IvyCosmetics4Android.fragment.TargetListViewFragment;
import com.brilaria.IvyCosmetics4Android.fragment.UserInfoEditFragment;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;

import java.util.ArrayList;

public class SubActivity extends ActivityBase implements
        PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    /**
     * Intent extra keys that callers of this activity use; onCreate reads them and copies the
     * values into fragment arguments under the fragment-side key names.
     */
    public static final String FRAGMENT = "fragment";
    public static final String VIEW_RES_ID = "type";
    public final static String FROM_CONDITION_DEALING = "FROM_CONDITION_DEALING";
    public static final String FROM_DATE = "FROM_DATE";
    public static final String TO_DATE = "TO_DATE";
    public static final String CUSTOMER_OBJECT = "CUSTOMER_OBJECT";
    public static final String PRODUCT_OBJECT = "PRODUCT_OBJECT";
    public static final String PAYPAL_URI = "PAYPAL_URI";
    public static final String PAYPAL_WEBVIEW_SENDER = "PAYPAL_WEBVIEW_SENDER";
    public static final int SUB_MAIN_REQUEST_CODE = 30000;


    private TextView mToolBarTitleTextView;
    private ImageView mTitleIconImageVIew;
    private ImageView mToolBarLogoImageView;
    private ImageView mLeftButtonImageView;
    private ImageView mRightButtonImageView;
    private TextView mKeepDeactiveTextView;
    private TextView mSelectMultipleProductsTextView;


    /**
     * Holds the layout or menu-item resource id read from the intent; onCreate switches on it
     * once, and the left toolbar listener switches on it at every tap, so changing it later
     * changes back-button behaviour.
     */
    private int mFragmentId = 0;
    /**
     * Request code passed with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_drawer_item);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Viewを取得
        mToolBarTitleTextView = (TextView)findViewById(R.id.toolbar_title);
        mLeftButtonImageView = (ImageView)findViewById(R.id.left_button_image_view);
        mTitleIconImageVIew = (ImageView)findViewById(R.id.toolbar_title_icon);
        mToolBarLogoImageView = (ImageView)findViewById(R.id.toolbar_logo);
        mRightButtonImageView = (ImageView)findViewById(R.id.right_button_image_view);
        mKeepDeactiveTextView = (TextView)findViewById(R.id.keep_deactive_text_view);
        mSelectMultipleProductsTextView = (TextView)findViewById(R.id.select_mulptiple_products_text_view);


        //Viewの状態を設定
        mLeftButtonImageView.setVisibility(View.VISIBLE);
        mTitleIconImageVIew.setVisibility(View.GONE);
        mRightButtonImageView.setVisibility(View.GONE);
        mKeepDeactiveTextView.setVisibility(View.GONE);
        mSelectMultipleProductsTextView.setVisibility(View.GONE);


        // ToolBarアイテムのタップ処理を登録
        mLeftButtonImageView.setOnClickListener(toolbarLeftItemClickListener);
        mToolBarTitleTextView.setOnClickListener(toolbarTitleViewItemClickListener);
        mRightButtonImageView.setOnClickListener(toolbarRightItemClickListener);
        // All three right-hand views share one listener, so a tap on either text view is handled
        // exactly like a tap on the right icon.
        mKeepDeactiveTextView.setOnClickListener(toolbarRightItemClickListener);
        mSelectMultipleProductsTextView.setOnClickListener(toolbarRightItemClickListener);


        // The one Bundle is filled only by the cases that need arguments; cases that create a
        // fragment through newInstance or a bare constructor never attach it.
        FragmentBase fragment = null;
        Bundle arguments = new Bundle();

        //レイアウトを決定し,Fragmentを刺す
        mFragmentId = getIntent().getIntExtra(VIEW_RES_ID,0);
        switch (mFragmentId) {
            case R.layout.fragment_document_list_view:

                fragment = new DocumentListViewFragment();

                break;
            case R.layout.fragment_date_range_condition:

                fragment = new DateRangeConditionFragment();
                // The dates are forwarded as Serializable under the fragment's own key names; an
                // absent extra is stored as null rather than omitted.
                arguments.putSerializable("ARGS_FROM_DATE",getIntent().getSerializableExtra(FROM_DATE));
                arguments.putSerializable("ARGS_TO_DATE",getIntent().getSerializableExtra(TO_DATE));
                fragment.setArguments(arguments);

                break;
            case R.layout.fragment_product_category_list_view:

                fragment = new ProductCategoryListViewFragment();
                arguments.putBoolean("ARGS_FROM_CONDITION_DEALING",getIntent().getBooleanExtra(FROM_CONDITION_DEALING, false));
                fragment.setArguments(arguments);

                break;
            case R.layout.fragment_sale_edit:

                fragment = new SaleEditFragment();
                // When opened here the sale editor always receives ARG_IS_KEEP set to true.
                arguments.putBoolean("ARG_IS_KEEP", true);
                fragment.setArguments(arguments);
                break;

            case R.layout.fragment_dealing_condition_menu:

                fragment = new DealingConditionMenuFragment();

                //fragmentにFragment内で使う引数の値群を渡す
                arguments.putSerializable("ARGS_FRAGMENT",getIntent().getSerializableExtra(FRAGMENT));
                arguments.putSerializable("ARGS_FROM_DATE",getIntent().getSerializableExtra(FROM_DATE));
                arguments.putSerializable("ARGS_TO_DATE",getIntent().getSerializableExtra(TO_DATE));
                arguments.putSerializable("ARGS_CUSTOMER_OBJECT",getIntent().getSerializableExtra(CUSTOMER_OBJECT));
                arguments.putSerializable("ARGS_PRODUCT_OBJECT",getIntent().getSerializableExtra(PRODUCT_OBJECT));

                fragment.setArguments(arguments);

                break;


            // The same customer list fragment serves two entries: this one opens it in Select mode
            // and passes the condition-dealing flag, while the next case opens it in Edit mode
            // without that flag.
            case R.id.drawer_menu_item_customers:

                fragment = new CustomerListViewFragment();


                arguments.putSerializable("ARGUS_CUSTOMER_PICKER_VIEW_MODE", CustomerListViewFragment.ListMode.Select);
                arguments.putBoolean("ARGS_FROM_CONDITION_DEALING",getIntent().getBooleanExtra(FROM_CONDITION_DEALING, false));
                fragment.setArguments(arguments);

                break;
            case R.id.customer_list_drawer_item:

                fragment = new CustomerListViewFragment();

                arguments.putSerializable("ARGUS_CUSTOMER_PICKER_VIEW_MODE", CustomerListViewFragment.ListMode.Edit);
                fragment.setArguments(arguments);

                break;
            // Both menu ids fall through to the same target list, which is created with no
            // arguments.
            case R.id.drawer_menu_item_targets:
            case R.id.sale_targets_drawer_item:

                fragment = new TargetListViewFragment();


                break;
            case R.id.im_register_drawer_item:

                fragment = QRCodeImageViewFragment.newInstance();

                break;

            case R.layout.fragment_register_customer_recycler_view:



                fragment = new CustomerRegisterRecyclerViewFragment();

                break;
            case R.id.account_info_drawer_item:



                fragment = UserInfoEditFragment.newInstance();

                break;

            case R.id.other_setting_drawer_item:



                fragment = OtherSettingFragment.newInstance();

                break;


            case R.id.printer_setting_drawer_item:



                fragment = PrinterSettingFragment.newInstance();

                break;

            case R.layout.fragment_paypal_permission_webview:



                fragment = new PaypalPermissionWebViewFragment();

                arguments.putSerializable("ARGUS_PAYPAL_PERMISSION_URI", getIntent().getSerializableExtra(PAYPAL_URI));
                arguments.putSerializable("ARGUS_SENDER", getIntent().getSerializableExtra(PAYPAL_WEBVIEW_SENDER));
                fragment.setArguments(arguments);

                break;
            case R.layout.fragment_paypal_acknowledgment_view:


                fragment = new PaypalAcknowledgmentFragment();



                // Every payment value is read from the intent and re-stored under the identical
                // key, so the argument names the acknowledgment fragment reads are exactly the
                // extra names the caller sets.
                String payPalPaymentUrl = getIntent().getStringExtra("ARGUS_PAYMENT_URL");
                String payPalPaymentType = getIntent().getStringExtra("ARGUS_PAYMENT_TYPE");
                String payPalId = getIntent().getStringExtra("ARGUS_PAYMENT_ID");
                Sale payPalPaymentSale = (Sale)getIntent().getSerializableExtra("ARGUS_PAYMENT_SALE");
                Receipt payPalPaymentReceipt = (Receipt)getIntent().getSerializableExtra("ARGUS_PAYMENT_RECEIPT");
                ArrayList<Receipt> payPalPaymentReceiptArray = (ArrayList<Receipt>)getIntent().getSerializableExtra("ARGUS_PAYMENT_RECEIPT_ARRAY");
                // The sale detail list is read as a raw ArrayList, so no element type is checked
                // when it is cast.
                ArrayList payPalPaymentSaleDetailArray = (ArrayList)getIntent().getSerializableExtra("ARGUS_PAYMENT_SALE_DETAIL_ARRAY");
                String payPalMessage = getIntent().getStringExtra("ARGUS_PAYMENT_MESSAGE");

                arguments.putString("ARGUS_PAYMENT_URL", payPalPaymentUrl);
                arguments.putString("ARGUS_PAYMENT_TYPE", payPalPaymentType);
                arguments.putString("ARGUS_PAYMENT_ID", payPalId);
                arguments.putSerializable("ARGUS_PAYMENT_SALE", payPalPaymentSale);
                arguments.putSerializable("ARGUS_PAYMENT_RECEIPT", payPalPaymentReceipt);
                arguments.putSerializable("ARGUS_PAYMENT_RECEIPT_ARRAY", payPalPaymentReceiptArray);
                arguments.putSerializable("ARGUS_PAYMENT_SALE_DETAIL_ARRAY", payPalPaymentSaleDetailArray);
                arguments.putString("ARGUS_PAYMENT_MESSAGE", payPalMessage);


                fragment.setArguments(arguments);

                break;
            case R.layout.fragment_paypal_payment_webview:


                fragment = new PayPalPaymentWebViewFragment();

                arguments.putString("ARGUS_PAYMENT_URL", getIntent().getStringExtra("ARGUS_PAYMENT_URL"));

                fragment.setArguments(arguments);

                break;

        }
        // The title comes from the new fragment before the transaction runs; setToolbarTitle only
        // changes the text, leaving the title and logo visibility as onCreate set them.
        setToolbarTitle(fragment.getToolBarTitle(this));


        // replace is committed without addToBackStack, so this first fragment adds no back stack
        // entry and the toolbar listeners see a count of 0 until a fragment pushes another.
        getSupportFragmentManager().beginTransaction().replace(R.id.sub_activity_content, fragment).commit();

    }



    /**
     * The left button behaves by screen: the confirmation view and the acknowledgment view end the
     * activity with fixed result codes, and every other screen goes by the back stack depth.
     */
    private View.OnClickListener toolbarLeftItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mFragmentId) {
                // mFragmentId holds this value only after paypalFinishListener has run; the tap
                // then returns result code 9000 to the caller and closes the activity.
                case R.layout.fragment_paypal_confirmation_view:

                    setResult(9000);
                    finish();

                    break;
                case R.layout.fragment_paypal_acknowledgment_view:

                    // Leaving the acknowledgment screen needs confirmation: only the positive
                    // button sets result 9001 and finishes, and any other button takes no action
                    // here.
                    PopupAlertDialogFragment.newInstance("PayPal決済中断", "決済処理を中断します。\n本当によろしいですか?", "中断する",
                            new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                @Override
                                public void onAlertButtonClick(int which, int type) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            setResult(9001);
                                            finish();
                                        }
                                    }
                                }
                            }).show(getSupportFragmentManager());
                    break;
                default:

                    // Depth decides the target: with 1 entry the fragment at index 0 is asked, and
                    // with 2 entries the index is 2 - 2, also 0. With no entries the activity
                    // finishes, and with 3 or more neither branch runs, so the tap does nothing.
                    int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

                    if (backStackEntryCount > 0) {
                        if (backStackEntryCount == 1) {

                            FragmentBase targetFragment = (FragmentBase)getSupportFragmentManager().getFragments().get(backStackEntryCount - 1);

                            // A fragment that implements ToolBarItemClickListener takes over the
                            // left tap entirely; otherwise the shared popFragment from the base
                            // activity handles it.
                            if (targetFragment instanceof ToolBarItemClickListener) {
                                ((ToolBarItemClickListener) targetFragment).onToolBarLeftItemClick();
                            } else {
                                popFragment(getSupportFragmentManager());

                            }
                        } else if (backStackEntryCount == 2) {
                            FragmentBase targetFragment = (FragmentBase)getSupportFragmentManager().getFragments().get(backStackEntryCount - 2);
                            if (targetFragment instanceof ToolBarItemClickListener) {
                                ((ToolBarItemClickListener) targetFragment).onToolBarLeftItemClick();
                            } else {
                                popFragment(getSupportFragmentManager());
                            }
                        }
                    } else {
                        finish();
                    }
            }
        }
    };

    private View.OnClickListener toolbarTitleViewItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment list is indexed by the count itself, so with an empty back stack this
            // picks index 0, the fragment placed in onCreate; a fragment that does not implement
            // the listener ignores the tap.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();


            FragmentBase targetFragment = (FragmentBase)getSupportFragmentManager().getFragments().get(backStackEntryCount);
            if(targetFragment instanceof ToolBarItemClickListener) {
                ((ToolBarItemClickListener) targetFragment).onToolBarTitleViewClick();
            }
        }
    };

    private View.OnClickListener toolbarRightItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count is lowered by one when positive to reach the top entry, for example 2
            // entries give index 1, while an empty stack stays at index 0.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if(backStackEntryCount > 0)
            {
                backStackEntryCount -=1;
            }
            FragmentBase targetFragment = (FragmentBase)getSupportFragmentManager().getFragments().get(backStackEntryCount);
            if(targetFragment instanceof ToolBarItemClickListener) {
                ((ToolBarItemClickListener) targetFragment).onToolBarRightItemClick();
            } else {
                // デフォルトの動作
                popFragment(getSupportFragmentManager());

            }
        }
    };

    /**
     * Required by PopupAlertDialogButtonClickListener; the dialog this class shows passes its own
     * anonymous listener, so its buttons are handled there and not here.
     */
    @Override
    public void onAlertButtonClick(int which,int type) {

    }


    /**
     * Asks for the Bluetooth permission only while it is not yet granted; once granted, calling
     * this again does nothing.
     */
    public void checkPermission(){

        if(ContextCompat.checkSelfPermission(this,android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED){
            requestLocationPermission();
        }
    }

    private void requestLocationPermission(){

        // Either branch requests the same single permission under REQUEST_PERMISSION, so the
        // answer always arrives in onRequestPermissionsResult with that code.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.BLUETOOTH)){
            String[] permissions = new String[1];
            permissions[0] = android.Manifest.permission.BLUETOOTH;
            ActivityCompat.requestPermissions(this,permissions,REQUEST_PERMISSION);
        }else {
            String[] permissions = new String[1];
            permissions[0] = android.Manifest.permission.BLUETOOTH;
            ActivityCompat.requestPermissions(this,permissions,REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
        // Results for other request codes are ignored; the grant is judged from the first entry
        // only, and an empty result array counts as not granted.
        if(requestCode == REQUEST_PERMISSION){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            }
            else{
                //バーミッションが許可されなかった
            }
        }
    }

    /**
     * Switches the stored screen id so that the next left toolbar tap takes the confirmation
     * branch and ends the activity with result 9000 instead of using the back stack logic.
     */
    public void paypalFinishListener(){
        mFragmentId = R.layout.fragment_paypal_confirmation_view;
    }




    /**
     * Sets only the text, unlike setToolBarTitle below, which also shows the title view and hides
     * the logo.
     */
    public void setToolbarTitle(String title){

        mToolBarTitleTextView.setText(title);

    }

    @Override
    public void setToolBarLeftItem(Drawable drawable) {
        // Only the image changes; whether the left button is visible is controlled separately by
        // showToolbarLeftItem.
        mLeftButtonImageView.setImageDrawable(drawable);

    }

    @Override
    public void setToolBarRightItem(Drawable drawable) {
        // Changing the image does not show the view, because the right icon starts hidden;
        // showToolbarRightItem(true) must also be called.
        mRightButtonImageView.setImageDrawable(drawable);
    }

    @Override
    public void setToolBarTitle(String title) {
        // A null title swaps the text for the logo; a non-null title, even an empty string, shows
        // the text view and hides the logo.
        if (title != null) {
            mToolBarTitleTextView.setText(title);
            mToolBarTitleTextView.setVisibility(View.VISIBLE);
            mToolBarLogoImageView.setVisibility(View.GONE);
        } else {
            showToolbarLogo();
        }
    }

    @Override
    public void showToolbarLogo() {
        // The title arrow icon is hidden along with the title, so a later title needs
        // showToolbarTitleArrow(true) again if the arrow is wanted.
        mToolBarTitleTextView.setVisibility(View.GONE);
        mTitleIconImageVIew.setVisibility(View.GONE);
        mToolBarLogoImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToolbarRightItem(boolean show) {
        // Each call also hides the select-multiple text, so a fragment that wants that text shown
        // must call showToolBarSelectMultipleProductsText(true) after this.
        mRightButtonImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        showToolBarSelectMultipleProductsText(false);
    }

    @Override
    public void showToolbarTitleArrow(boolean show) {
        // Controls the icon next to the title; showToolbarLogo hides it again regardless of this
        // setting.
        mTitleIconImageVIew.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    public void showToolbarRightTextView(boolean show) {
        // Controls the keep-deactive text view, which sends its taps to the right-item listener
        // like the right icon.
        mKeepDeactiveTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showToolbarLeftItem(boolean show) {
        // Hiding this view removes the only view wired to the left listener, so the
        // screen-specific back handling above cannot be reached from the toolbar while it is
        // hidden.
        mLeftButtonImageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showToolBarSelectMultipleProductsText(boolean show) {
        // Visibility only; taps on this text go to the right-item listener, and
        // showToolbarRightItem hides it on every call.
        mSelectMultipleProductsTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
