/*
 * Shows a dialog for picking products and quantities, then hands the picks to the target fragment
 * through the delegate interface. newInstance packs the layout id, mode flags and ids into the
 * arguments. onCreate reads them and loads one of three things from the local data manager: a
 * category's product list (multiple select), a category treated as a set, or a single product.
 * onCreateDialog inflates the layout and wires the views for that mode, and every quantity field
 * opens one shared NumberKeyboardFragment, whose callback writes either the single quantity or the
 * list slot at mChangePos. The button listener copies the chosen objects out of Realm and calls
 * one of the two didButtonTouchUpInside overloads, and showDialogView relies on the
 * FragmentManager that only newInstance stores.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.adapter.ProductsMultipleSelectAdapter;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductCategory;

import io.realm.Realm;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * 商品情報入力
 */
public class ProductInfoInputDialogFragment extends DialogFragment implements NumberKeyboardFragment.NumberKeyboardListener, ProductsMultipleSelectAdapter.ProductsMultipleSelectAdapterListener {
    /**
     * Tag used both by DialogFragment.show in showDialogView and by the fallback transaction in
     * show(String).
     */
    private static final String kProductInfoInputDialogFragmentName = "ProductInfoInputDialogFragment";
    private static final String kLayoutResourceKey = "kLayoutResourceKey";
    private static final String kIsSetProductKey = "kIsSetProductKey";
    private static final String kIsMultipleSelectKey = "kIsMultipleSelectKey";
    /**
     * The stored key strings differ from the constant names; reads and writes both go through
     * these constants, so the strings only need to be unique within the Bundle.
     */
    private static final String kProductCategoryId = "kProductCategoryRealmKey";
    private static final String kProductId = "kProductRealmKey";
    /**
     * ダイアログＦ
     */
    private FragmentBase mFragment;
    /**
     * アクティ
     */
    private FragmentActivity mActivity;
    /**
     * Assigned in onCreateDialog only when the target fragment implements the delegate interface,
     * otherwise it stays null; the single and set button path checks it before calling.
     */
    private ProductInfoInputDialogFragmentDelegate mDelegate;
    /**
     * Created once in onCreate and shared by every quantity field of the dialog; this class is its
     * listener, so results come back through doneNumberKeybaordEditing.
     */
    private NumberKeyboardFragment mNumberKeyboardFragment;
    private DataManager mDataManager;

    /**
     * Only one of this and mProductRealmObject is loaded per instance, depending on the mode flags
     * read in onCreate; the other stays null.
     */
    private ProductCategory mProductCategoryRealmObject;
    private Product mProductRealmObject;
    /**
     * Quantity returned in single and set mode; reset to ONE in each onCreateDialog and replaced
     * by each keyboard result.
     */
    private BigDecimal mSelectedProductQuantity; // Select Products Quantity.

    /**
     * レイヤアウトのレソースID
     */
    private int mResourceView;
    /**
     * Viewセット商品ブロック
     */
    private boolean mIsSetProduct;
    /**
     * Viewマルチ商品ブロック
     */
    private boolean mIsMultipleSelect;
    /**
     * Not kept in the arguments, so show and showDialogView depend on this instance having been
     * built by newInstance.
     */
    private FragmentManager mFragmentManager;
    private RecyclerView mProductsRecyclerView;
    private ProductsMultipleSelectAdapter mProductsMultipleSelectAdapter;

    /**
     * ボタン　決定する
     */
    private Button mAddProductButton;
    /**
     * ボタン
     */
    private Button mAddButton;
    /**
     * テキストビュー 種類
     */
    private TextView mProductCategoryTextView;
    /**
     * テキストビュー 商品
     */
    private TextView mProductTextView;
    /**
     * テキストビュー 価格
     */
    private TextView mProductPriceTextView;
    /**
     * テキストビュー コード
     */
    private TextView mProductCodeTextView;
    /**
     * アイメージビュー 商品表示
     */
    private ImageView mProductImageView;
    /**
     * テキストビュー 数量タイトル
     */
    private TextView mProductQuantityTitleTextView;
    /**
     * エイテックスト 数量
     */
    private EditText mQuantityEditText;
    /**
     * マルチ商品選択
     */
    private ArrayList<Product> mProducts;
    /**
     * Parallel to mProducts: index i holds the quantity for product i, starting at ZERO in
     * onCreate and updated at mChangePos by the keyboard callback.
     */
    private ArrayList<BigDecimal> mSelectedProductsQuantity; // Select Multi Delivery Products Quantity.
    /**
     * お会計データ追加 商品個数を減らす場合に変更した配列インデックス
     */
    private int mChangePos = 0;
    /**
     * マーナ ヌメリック保存読み込み
     */
    private boolean mIsPreviousMinus;
    /**
     * Bound to the main looper so the image callback's ImageView update runs on the UI thread,
     * whatever thread fetchProductImage reports on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The bound T extends Fragment & delegate lets the same object be both the target fragment and
     * the receiver of results; the product id is stored every time, even when null.
     */
    public static <T extends Fragment & ProductInfoInputDialogFragmentDelegate> ProductInfoInputDialogFragment newInstance(final T delegate, final FragmentManager _fragmentManager, final int resourceView, final boolean isSetProduct, final boolean isMultipleSelect, final String productCategoryId, final String productId ) {
        final Bundle arguments = new Bundle();
        arguments.putInt( kLayoutResourceKey, resourceView );
        arguments.putBoolean( kIsSetProductKey, isSetProduct );
        // The category id is stored only for a set with a non-null id, or for multiple select; for
        // example isSetProduct=false and isMultipleSelect=false leaves the key absent, and
        // getString then yields null.
        if ( ( isSetProduct && productCategoryId != null ) || isMultipleSelect ) {
            arguments.putString( kProductCategoryId, productCategoryId );
        }
        arguments.putString( kProductId, productId );
        arguments.putBoolean( kIsMultipleSelectKey, isMultipleSelect );

        final ProductInfoInputDialogFragment fragment = new ProductInfoInputDialogFragment();
        fragment.setArguments( arguments );
        // The target fragment is how onCreateDialog later finds mFragment and mDelegate.
        fragment.setTargetFragment( delegate , 0);
        // onCreateDialog later calls setCancelable(true), so the shown dialog ends up cancelable.
        fragment.setCancelable(false);
        // Each instance keeps the manager passed to its own newInstance call for showDialogView.
        fragment.mFragmentManager = _fragmentManager;
        return fragment;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Casts the activity's Application to this app's Application class; the DataManager it
        // returns serves every Realm lookup and the image fetch.
        mDataManager = ( ( Application ) this.getActivity().getApplication() ).getDataManager();
        mActivity = this.getActivity();
        mResourceView = getArguments().getInt( kLayoutResourceKey );
        mIsSetProduct = getArguments().getBoolean( kIsSetProductKey );
        mIsMultipleSelect = getArguments().getBoolean( kIsMultipleSelectKey );
        // Multiple select is checked first, so it wins when both flags are true; set mode comes
        // next, and otherwise a single product is loaded by id.
        if ( mIsMultipleSelect ) {
            final String productCategoryId = getArguments().getString( kProductCategoryId );
            final RealmResults< Product > productRealmResults = mDataManager.getLocalDataManager().getProductsWhereCategoryId( productCategoryId );
            mProducts = new ArrayList< Product >();
            mSelectedProductsQuantity = new ArrayList< BigDecimal >();
            // Copies the results into plain lists of equal length, so three products give
            // mProducts of size 3 and quantities [0, 0, 0].
            for ( final Product product : productRealmResults ) {
                mProducts.add( product );
                mSelectedProductsQuantity.add( BigDecimal.ZERO );
            }
        } else if ( mIsSetProduct ) {
            // レコードのID製品番号
            final String productCategoryId = getArguments().getString( kProductCategoryId );
            // 種類　RealmOBJECT
            mProductCategoryRealmObject = mDataManager.getLocalDataManager().getProductCategoryWherePrimaryId( productCategoryId );
        } else {
            // レコードのID製品番号
            final String productId = getArguments().getString( kProductId );
            // 商品　RealmOBJECT
            mProductRealmObject = mDataManager.getLocalDataManager().getProductWherePrimaryId( productId );
        }
        // Built with the activity's fragment manager rather than this dialog's child manager.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(getActivity().getSupportFragmentManager(), this);
        // Starts each instance with a positive sign for the zero-to-one rule in
        // doneNumberKeybaordEditing.
        mIsPreviousMinus = false;
    }

    /* ****************************************************************
     * 目的　ダイアログ表示
     * 戻り　ダイアログ
     * **************************************************************** */
    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState) {
        // ダイアログフラグメントとしての実装
        final Fragment fragment = this.getTargetFragment();
        // If the target is not a delegate, both fields stay null; the cast to FragmentBase assumes
        // the delegate is also a FragmentBase and throws ClassCastException otherwise.
        if ( fragment instanceof  ProductInfoInputDialogFragmentDelegate ) {
            mFragment = (FragmentBase) fragment;
            mDelegate = (ProductInfoInputDialogFragmentDelegate) fragment;
        }

        // Without this reset, a single or set confirmation made without touching the keyboard
        // would return a quantity left from an earlier dialog build instead of 1.
        mSelectedProductQuantity = BigDecimal.ONE; // Initially set 1 to quantity.

        // ダイアログＦ表示
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated without a parent because AlertDialog.Builder.setView attaches it later; the
        // layout must contain the view ids of the chosen mode.
        final View dialogView = inflater.inflate( mResourceView, null );
        dialogView.setFocusable( true );
        dialogView.setFocusableInTouchMode( true );
        if ( mIsMultipleSelect ) {
            // コントロー画面オプセブトコントロールのルール
            mProductsRecyclerView = (RecyclerView) dialogView.findViewById( R.id.products_recycler_view);
            mProductsRecyclerView.setLayoutManager( new LinearLayoutManager( this.getActivity() ) );
            // The adapter gets this as its listener, so taps on row fields come back through
            // onEditTextClick and onEditTextFocusChange with the row index.
            mProductsMultipleSelectAdapter = new ProductsMultipleSelectAdapter( mFragment, mProducts, this );
            mProductsRecyclerView.setAdapter( mProductsMultipleSelectAdapter );
            // 子供を表示決める選択商品
            mAddButton  = dialogView.findViewById( R.id.add_button );
            mAddButton.setOnClickListener( buttonClickListener );
            // A tap on the root view itself dismisses without calling the delegate, discarding the
            // entered quantities.
            dialogView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( final View view) {
                    dismiss();
                }
            } );
        } else {
            // イベントリスナーをボタンに設定
            mAddProductButton = dialogView.findViewById( R.id.add_product_button );
            mAddProductButton.setOnClickListener( buttonClickListener );
            // オプセブトコントロールルールと画面
            mProductCategoryTextView = dialogView.findViewById( R.id.product_category_name_textview );
            mProductTextView = dialogView.findViewById( R.id.product_name_textview );
            mProductPriceTextView = dialogView.findViewById( R.id.product_price_text_view );
            mProductCodeTextView = dialogView.findViewById( R.id.product_code_text_view );
            mProductImageView = dialogView.findViewById( R.id.product_image_view );
            mProductQuantityTitleTextView = dialogView.findViewById( R.id.product_quantity_title_text_view );
            // 個数入力窓
            mQuantityEditText = dialogView.findViewById( R.id.quantity_edit_text);
            // A tap hides the system soft keyboard, limits input to -100..100 and opens the number
            // keyboard on this field.
            mQuantityEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                    mNumberKeyboardFragment.setMaxValue(100);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinValue(-100);
                    mNumberKeyboardFragment.setMinSetFlag(true);
                    mNumberKeyboardFragment.setmSelectItemNum(true);
                    mNumberKeyboardFragment.requestFocusEditText( (EditText) view );
                }
            });
            // Gaining focus does the same as a tap, and also shows the negative/plus keys and uses
            // the two-argument requestFocusEditText; losing focus only hides the soft keyboard.
            mQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange( final View view, final boolean isFocus ) {
                    // ソフトキーボードを隠すコード
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                    if( isFocus ){
                        mNumberKeyboardFragment.setMaxValue( 100 );
                        mNumberKeyboardFragment.setMaxSetFlag(true);
                        mNumberKeyboardFragment.setMinValue( -100 );
                        mNumberKeyboardFragment.setMinSetFlag(true);
                        mNumberKeyboardFragment.setmSelectItemNum(true);
                        mNumberKeyboardFragment.hideNegativePlusView(false);
                        mNumberKeyboardFragment.requestFocusEditText( (EditText) view, true );
                    }
                }
            });
            // セットの商品である　切り替え決める
            if ( mIsSetProduct ) {
                // In set mode the name, code and quantity title are fixed labels, and the category
                // name is shown instead of a product's.
                mProductCategoryTextView.setText( mProductCategoryRealmObject.getName() );
                mProductTextView.setText( "シリーズセット" );
                mProductCodeTextView.setText( "" );
                mProductQuantityTitleTextView.setText( "数量（セット）" );
                // セット商品の合計価格を計算する
                BigDecimal totalPrice = BigDecimal.ZERO;
                for ( final Product product : mProductCategoryRealmObject.getProducts() ) {
                    totalPrice = totalPrice.add( product.getPrice() );
                }
                // セットの価格を表示する
                mProductPriceTextView.setText( NumberUtils.commaUnit( totalPrice ) );
            } else {
                //セット商品ではない場合 商品種類表示
                if (mProductRealmObject.getName().startsWith( mProductRealmObject.getProductCategoryName() ) || mProductRealmObject.getProductCategoryName().equals( "浸透美活液" ) ) {
                    mProductCategoryTextView.setText( "" );
                } else {
                    mProductCategoryTextView.setText( mProductRealmObject.getProductCategoryName() );
                }
                mProductTextView.setText( mProductRealmObject.getName() );
                mProductPriceTextView.setText( NumberUtils.commaUnit( mProductRealmObject.getPrice() ) );
                mProductCodeTextView.setText( "コードNo." + mProductRealmObject.getCode() );
                mProductQuantityTitleTextView.setText( "数量" );
            }
            // Images are keyed by the category id in set mode and by the product id otherwise.
            String id = mIsSetProduct ? mProductCategoryRealmObject.getId() : mProductRealmObject.getId();
            ((ActivityBase) getActivity()).getDataManager().fetchProductImage(id, new DataManager.OnCompleteListener<Bitmap>( this ) {
                @Override
                public void onComplete(final Bitmap result) {
                    mainHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            if ( result != null ) {
                                mProductImageView.setImageBitmap(result);
                            } else {
                                // A null bitmap falls back to the bundled no_image drawable, so
                                // the view never keeps an empty or stale image.
                                mProductImageView.setImageResource(R.drawable.no_image);
                            }
                            mProductImageView.invalidate();
                        }
                    } );
                }
            }, 0 );
        }

        // ダイアログ設定
        setCancelable( true );
        // The builder is created with the hosting activity as its context.
        final Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setView( dialogView );

        // ダイアログ作成
        final Dialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

        return dialog;
    }


    /**
     * ボタンのイベント
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick( final View view) {
            // 選択ボタン
            if( view == mAddProductButton ) {
                // Dismisses before building the result, and does so even when mDelegate is null.
                dismiss();
                // 選択の場合データ戻り
                if( view == mAddProductButton ) {
                    if( mDelegate != null ) {
                        final ArrayList<Product> objects = new ArrayList<Product>();
                        // Set mode returns every product of the category with one shared quantity,
                        // and isSetProduct=true tells the delegate the quantity counts sets.
                        if ( mIsSetProduct ) {
                            for ( Product productInSet : mProductCategoryRealmObject.getProducts() ) {
                                // Each product is copied with its own Realm instance closed in
                                // finally; copyFromRealm yields unmanaged objects the delegate can
                                // keep after the close.
                                Realm realm = mDataManager.getLocalDataManager().currentRealm();
                                try {
                                    objects.add( ( Product )realm.copyFromRealm( productInSet ) );
                                } finally {
                                    realm.close();
                                }
                            }
                        } else {
                            Realm realm = mDataManager.getLocalDataManager().currentRealm();
                            try {
                                objects.add((Product)realm.copyFromRealm(mProductRealmObject));
                            } finally {
                                realm.close();
                            }
                        }
                        mDelegate.didButtonTouchUpInside( objects, mSelectedProductQuantity, mIsSetProduct );
                    }
                }
            } else if ( view == mAddButton ) {
                // At least one non-zero quantity is required, so [0, 2, 0] passes while [0, 0, 0]
                // raises the alert.
                boolean zeroQuantity = true;
                for ( final BigDecimal quantity : mSelectedProductsQuantity ) {
                    if ( quantity.intValue() != 0 ) {
                        zeroQuantity = false;
                    }
                }
                if ( zeroQuantity ) {
                    // Returns without dismissing, so the user can keep editing; the alert goes
                    // through the child fragment manager.
                    AlertDialogFragment.newInstance("", "商品は1個以上選んでください。", null, 0).show( getChildFragmentManager() );
                    return;
                }
                dismiss();
                // 選択の場合データ戻り
                final ArrayList<Product> objects = new ArrayList<Product>();
                // Every product is copied, zero quantities included, so the delegate receives two
                // parallel lists in which index i of each matches.
                for ( Product product : mProducts ) {
                    Realm realm = mDataManager.getLocalDataManager().currentRealm();
                    try {
                        objects.add((Product) realm.copyFromRealm( product ));
                    } finally {
                        realm.close();
                    }
                }
                // Multiple select uses the overload without the isSetProduct flag.
                mDelegate.didButtonTouchUpInside( objects, mSelectedProductsQuantity );
            }
        }
    };

    /**
     * ダイアログ好きに見せる方法１
     */
    public void showDialogView() {
        try {
            // DialogFragment.show is tried first; any exception is printed and the private
            // show(String) retries with its own transaction.
            show(mFragmentManager, kProductInfoInputDialogFragmentName);
        } catch (Exception e) {
            e.printStackTrace();
            show( kProductInfoInputDialogFragmentName );
        }
    }

    /**
     * ダイアログ表示
     */
    private void show( final String sTag ) {
        // This private overload takes only a tag and uses mFragmentManager, unlike
        // DialogFragment.show(FragmentManager, String).
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add( this, sTag );
        // commitAllowingStateLoss does not throw when the manager has already saved its state,
        // which lets the fallback work where the first attempt threw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * マーナヌメリック　キーボード　コントロール
     */
    @Override
    public void doneNumberKeybaordEditing(final EditText editText, BigDecimal value, boolean isOperationClicked) {
        // 自演１本マーナキーまたはマーナキー
        if (isOperationClicked && !mIsMultipleSelect) {
            // 自演０変換ワン
            if ( value.intValue() == 0 ) {
                // 直前の符号に合わせて 1 または -1 にする
                if (!mIsPreviousMinus ) {
                    // In single or set mode a zero from an operation key becomes 1, or -1 when the
                    // last non-zero operation result was negative; for example -3 followed by 0
                    // gives -1.
                    value = new BigDecimal(BigInteger.ONE);
                } else {
                    value = new BigDecimal(BigInteger.ONE).negate();
                }
            }
            // 自演１本直後ニゲオートフ保存する
            if ( value.intValue() > 0 ) {
                // Remembers the sign of the latest non-zero operation result for the next zero
                // conversion; multiple select skips this bookkeeping.
                mIsPreviousMinus = false;
            } else if ( value.intValue() < 0 ) {
                mIsPreviousMinus = true;
            }
        }
        // The field shows only the integer part, so 2.7 is displayed as "2", while the stored
        // quantity below keeps the full BigDecimal.
        editText.setText(String.valueOf(value.intValue()));
        // 変化後　個数を渡す
        if (mIsMultipleSelect) {
            // Writes to the row recorded by the last onEditTextClick or onEditTextFocusChange, so
            // the result lands in that row's quantity slot.
            mSelectedProductsQuantity.set(mChangePos, value);
        } else {
            mSelectedProductQuantity = value;
        }
        // ファイナルステップ決定する場合画面閉じる
        if (isOperationClicked) {
            // Digit entries keep the keyboard open; it closes only when an operation key finishes
            // the edit.
            mNumberKeyboardFragment.dismiss();
        }
    }

    /**
     * お会計データのエイテックスタップ 商品個数を減らす場合
     * @param changePos テックスの個数を変更した配列インデックス
     */
    @Override
    public void onEditTextClick(int changePos, final EditText editText) {
        // Records the tapped row so the next keyboard result updates that product's quantity.
        mChangePos = changePos;
        // ソフトキーボードを隠すコード
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Same -100..100 range as the single-product quantity field.
        mNumberKeyboardFragment.setMaxValue(100);
        mNumberKeyboardFragment.setMaxSetFlag(true);
        mNumberKeyboardFragment.setMinValue(-100);
        mNumberKeyboardFragment.setMinSetFlag(true);
        mNumberKeyboardFragment.setmSelectItemNum(true);
        mNumberKeyboardFragment.requestFocusEditText(editText);
    }

    /**
     * お会計データのエイテックストタップ 商品個数を減らす場合
     * @param changePos テックスの個数を変更した配列インデックス
     * @param editText テックス
     * @param isFocus フォクス
     */
    @Override
    public void onEditTextFocusChange(int changePos, final EditText editText, boolean isFocus) {
        // The row index is updated whether focus is gained or lost; the keyboard opens only when
        // focus is gained.
        mChangePos = changePos;
        // ソフトキーボードを隠すコード
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if( isFocus ){
            mNumberKeyboardFragment.setMaxValue( 100 );
            mNumberKeyboardFragment.setMaxSetFlag(true);
            mNumberKeyboardFragment.setMinValue( -100 );
            mNumberKeyboardFragment.setMinSetFlag(true);
            mNumberKeyboardFragment.setmSelectItemNum(true);
            mNumberKeyboardFragment.hideNegativePlusView(false);
            mNumberKeyboardFragment.requestFocusEditText( editText, true );
        }
    }

    /**
     * 状況保存
     */
    @Override
    public void onSaveInstanceState( final Bundle outState ) {
    }

    /**
     * INNER CLASS
     *
     * ********************************************************************************************
     * データ受け取り。
     * ********************************************************************************************
     */
    public interface ProductInfoInputDialogFragmentDelegate {
        /**
         * 　汎用
         */
        void didButtonTouchUpInside(final ArrayList<Product> rarProducts, final BigDecimal quantity, final boolean isSetProduct );
        /**
         * マルチ選択
         */
        void didButtonTouchUpInside( final ArrayList<Product> rarProducts, final ArrayList<BigDecimal> quantities );
    }

}
