/*
 * Shows a numeric keypad dialog at the bottom of the screen that edits the text of one EditText
 * and reports each change to a listener fragment as a BigDecimal. The caller creates it with
 * newInstance, which makes the listener the target fragment, then calls requestFocusEditText to
 * choose the EditText and show the dialog. onCreate reads the listener back from the target.
 * onCreateDialog fills the header display and the sign key from the EditText's current text. Each
 * key press in onClick rebuilds the text from the EditText, writes it back unless display is
 * manual, and sends it through distpatchDoneNumberKeyboardEditing, which clamps it with checkValue
 * before notifying.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;

import java.math.BigDecimal;

/**
 * 数値入力用キーボード
 */
public class NumberKeyboardFragment extends DialogFragment implements View.OnClickListener {

    /** 数値入力されたことを伝えるインターフェース */
    public interface NumberKeyboardListener {
        /**
         * isDoneKey is false for each key edit and true for the enter and back keys; editNumber is
         * BigDecimal.ZERO when the text is empty or only "-", otherwise the parsed value after
         * clamping.
         */
        void doneNumberKeybaordEditing(EditText focusEditText, BigDecimal editNumber, boolean isDoneKey);
    }

    /**
     * When this is null, dispatch neither notifies nor updates the header display.
     */
    private NumberKeyboardListener mKeyboardListener;
    /**
     * Used by the private show methods; show(FragmentManager) also replaces it with the manager it
     * is given.
     */
    private FragmentManager mFragmentManager;

    private EditText mFocusEditText; //フォーカスされてるEditText
    private boolean mDisplayManually; //false の場合入力ダイアログ表示中にフォーカスされたEditTextに数値を表示する

    private View mNegativePlusView; //マイナスプラス用
    private TextView mNegativePlusTextView;
    private TextView mShowNumberTextView;
    /**
     * True means the current number is negative, so the sign key offers "+" to remove the minus;
     * the sign key flips it and resetNegativePlusView clears it.
     */
    private boolean isPlusMark; //マイナス記号ではなくプラス記号であることを示す
    /**
     * Only read in onCreateDialog, so it must be set before the dialog is created to take effect.
     */
    private boolean mHideNegativePlusView;

    private boolean mSelectItemNum = false; //空入力時に0を表示する場合True
    private boolean mMaxSetFlag = false; //Max値設定する場合True
    private boolean mMinSetFlag = false; //Min値設定する場合True
    private int mMaxValue = 0;            //入力時の最大値 mMaxSetFlagがTrueの時有効になる。
    private int mMinValue = 0;            //入力時の最小値 mMinSetFlagがTrueの時有効になる

    /**
     * Counts digits only, with "-" and commas removed; for example "-123,456,789" already has nine
     * digits, so further digit keys leave it unchanged.
     */
    private final int mMaxLength = 9;

    public NumberKeyboardFragment() {
        super();
    }

    /**
     * The bound on T makes the listener both a Fragment and a NumberKeyboardListener, which is
     * what lets onCreate cast the target fragment to the interface.
     */
    public static <T extends Fragment & NumberKeyboardListener> NumberKeyboardFragment newInstance(
            FragmentManager fragmentManager, T listener) {
        NumberKeyboardFragment fragment = new NumberKeyboardFragment();
        fragment.setTargetFragment(listener, 0);
        fragment.mFragmentManager = fragmentManager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getTargetFragment() != null) {
            // For fragments created through newInstance the target fragment implements the
            // interface, so the cast succeeds.
            mKeyboardListener = (NumberKeyboardListener) getTargetFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog has built the window; it replaces the width set there with the
        // display width and anchors the dialog at the bottom.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels; //画面いっぱいに
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; //大きさはViewの大きさに
        layoutParams.gravity = android.view.Gravity.BOTTOM; //画面下配置
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;

        // 独自テーマを適用するのではなく、テーマを指定して生成する
        dialog = new Dialog(getActivity(), R.style.NumberKeyboardBackground);
        // Back never cancels the dialog, because the key listener below consumes it.
        dialog.setCancelable(true);

        //UI
        Window window =  dialog.getWindow();
        // requestFeature has to be called before setContentView, which comes later in this method.
        window.requestFeature(Window.FEATURE_NO_TITLE); // タイトルを非表示

        // 画面幅に合わせる
        int width = ( (Application) getActivity().getApplication() )
                .getWidthPixels();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        window.setAttributes(layoutParams);

        dialog.setContentView(R.layout.fragment_number_keyboard); //キーボードレイアウト

        mNegativePlusView = dialog.findViewById(R.id.number_key_negative_plus);
        mNegativePlusTextView = mNegativePlusView.findViewById(R.id.textView_number_key_negative_plus);
        // Reads the flag that hideNegativePlusView must set before the dialog is created.
        mNegativePlusView.setVisibility(mHideNegativePlusView ? View.INVISIBLE : View.VISIBLE);

        mShowNumberTextView = dialog.findViewById(R.id.show_number_text_view); //ダイアログ上部のEdit数字表示

        //整数値表示に対応
        String focusText = mFocusEditText != null ? mFocusEditText.getText().toString() : "";
        try {
            // mFocusEditText is set by requestFocusEditText before showing; when the fragment is
            // recreated it may be null and empty text is used instead.
            // Commas are stripped before parsing, e.g. "1,234" becomes 1234 and is shown as
            // "1,234". Text that does not parse, such as "-" or "", is shown as it is.
            BigDecimal value = new BigDecimal(focusText.replace(",",""));
            mShowNumberTextView.setText(NumberUtils.commaNonUnit(value));
        } catch (Exception e) {
            mShowNumberTextView.setText(focusText);
        }

        //マイナス記号か否か確認
        if(focusText.contains("-")) { //マイナス値だったらプラス記号
            isPlusMark = true;
            mNegativePlusTextView.setText("+");
        } else {
            isPlusMark = false;
            mNegativePlusTextView.setText("-");
        }

        //キーボードのリスナー登録
        dialog.findViewById(R.id.number_key_00).setOnClickListener(this); //00
        dialog.findViewById(R.id.number_key_0).setOnClickListener(this); //0
        dialog.findViewById(R.id.number_key_1).setOnClickListener(this); //1
        dialog.findViewById(R.id.number_key_2).setOnClickListener(this); //2
        dialog.findViewById(R.id.number_key_3).setOnClickListener(this); //3
        dialog.findViewById(R.id.number_key_4).setOnClickListener(this); //4
        dialog.findViewById(R.id.number_key_5).setOnClickListener(this); //5
        dialog.findViewById(R.id.number_key_6).setOnClickListener(this); //6
        dialog.findViewById(R.id.number_key_7).setOnClickListener(this); //7
        dialog.findViewById(R.id.number_key_8).setOnClickListener(this); //8
        dialog.findViewById(R.id.number_key_9).setOnClickListener(this); //9 

        dialog.findViewById(R.id.number_key_back_space).setOnClickListener(this); //BackSpaceボタン
        dialog.findViewById(R.id.number_key_c).setOnClickListener(this); //Cボタン
        dialog.findViewById(R.id.number_key_negative_plus).setOnClickListener(this); //マイナスプラスボタン
        dialog.findViewById(R.id.number_key_enter).setOnClickListener(this); //確定ボタン

        //ダイアログの上の部分、押してもクリックを受け取るだけ
        dialog.findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //何もしない
            }
        });

        //onKeyListenerを登録
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the up event of one press dispatches.
                // Returning true keeps the back key from cancelling the dialog.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // 戻るキーで現在の値を確定として渡す
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        // Sends the EditText's current text as the final value; dispatch strips
                        // commas before parsing it.
                        distpatchDoneNumberKeyboardEditing(mFocusEditText.getText().toString(), true);
                    }
                    // backキーを消費する
                    return true;
                }
                // 以降のイベントを処理する場合
                return false;
            }
        });
        return dialog;
    }

    /**
     * マイナスボタンを非表示にするか否かのセッターです
     *
     * @param state true:非表示にする
     */
    public void hideNegativePlusView(boolean state) {
        mHideNegativePlusView = state;
    }

    /**
     * ボタンを押した時にそれに対応する処理と、表示を切り替えるリスナー
     *
     * @param view 押されたView
     */
    @Override
    public void onClick(View view) {
        // Keys do nothing until requestFocusEditText has set a target EditText.
        if(mFocusEditText == null) {
            return;
        }

        // For example "-1,234" becomes "-1234" here, and digitText "1234" gives numberLength 4.
        String numberText = mFocusEditText.getText().toString();
        String showNumberText;
        numberText = numberText.replaceAll(",","");
        String digitText = numberText.replaceAll("-",""); //数の長さ判定に使う
        int numberLength = 0;
        if(digitText != null && digitText.length() > 0) {
            numberLength = digitText.length();
        }

        switch (view.getId()) {
            case R.id.number_key_0: //0～9処理
            case R.id.number_key_1:
            case R.id.number_key_2:
            case R.id.number_key_3:
            case R.id.number_key_4:
            case R.id.number_key_5:
            case R.id.number_key_6:
            case R.id.number_key_7:
            case R.id.number_key_8:
            case R.id.number_key_9:
                String pushValue = (String) view.getTag();
                if(numberLength < mMaxLength) { //最大桁数未満だったら
                    showNumberText = numberText + pushValue;
                } else {
                    showNumberText = numberText;
                }
                break;

            case R.id.number_key_00:
                try {
                    // Empty text gives "0"; with eight digits only one zero is added to stay
                    // within nine, so "12345678" becomes "123456780".
                    if(numberText != null && numberText.length() > 0) {
                        String pushValue00 = (String)view.getTag();
                        if( numberLength == mMaxLength ) { //桁数超えはさせない
                            showNumberText = numberText;
                        } else if( numberLength == mMaxLength-1 ) { //残り1桁
                            showNumberText = numberText + "0"; //1つだけにする
                        } else {
                            showNumberText = numberText + pushValue00;
                        }
                    } else {
                        showNumberText = "0";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    resetNegativePlusView();
                    showNumberText = "";
                }
                break;

            case R.id.number_key_back_space: //BackSpaceボタン
                if(!StringUtils.isEmpty(numberText)) {
                    // Removes the last character: "5" becomes "", which resets the sign and shows
                    // "0", while "-5" becomes "-", which is kept and left unformatted below.
                    showNumberText = numberText.substring(0, numberText.length() - 1);
                    if(StringUtils.isEmpty(showNumberText)) {
                        resetNegativePlusView();
                        showNumberText = "0";
                    }
                } else {
                    showNumberText = numberText;
                }
                break;

            case R.id.number_key_c: //Cボタン
                resetNegativePlusView();
                showNumberText = "0";
                break;

            case R.id.number_key_negative_plus: //マイナスプラスボタン
                if(!isPlusMark) { //マイナスボタンを押す
                    // This also prefixes "0", giving "-0"; the step below turns that into "0"
                    // while negative mode stays on, so a later "5" yields "05", which becomes "5"
                    // and then "-5".
                    showNumberText = "-" + numberText;
                } else { //プラスボタンを押す
                    if(numberText.startsWith("-")) {
                        // replace removes every "-" in the text, not just the leading one.
                        showNumberText = numberText.replace("-", "");
                    } else {
                        showNumberText = numberText;
                    }
                }
                isPlusMark = !isPlusMark;
                mNegativePlusTextView.setText(isPlusMark ? "+" : "-");
                break;

            case R.id.number_key_enter: //確定ボタン
                // Enter passes the comma-free text with isDone true and returns without changing
                // the EditText.
                distpatchDoneNumberKeyboardEditing(numberText, true);
                return;

            default:
                showNumberText = "";
                break;
        }

        // The nine-digit cap keeps the text within int range; the text is then grouped through
        // NumberUtils.commaNonUnit, so "1234" is shown as "1,234".
        if(!StringUtils.isEmpty(showNumberText) && !showNumberText.equals("-")) {
            try {
                Integer.valueOf(showNumberText); //カンマ付けるためチェック
                if(!showNumberText.equals("-0")) { //マイナス0以外の場合
                    showNumberText = NumberUtils.commaNonUnit(Integer.valueOf(showNumberText)); //カンマ付け
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // For example, with negative mode on after "0" became "-0" and then "0", pressing 5
        // produces "5", which becomes "-5" here.
        if(isPlusMark && showNumberText.length() == 1
                && !showNumberText.equals("-") && !showNumberText.equals("0")) { // マイナス入力中の1桁の数には"-"を付ける(例 "5"⇒"-5")
            showNumberText = "-" + showNumberText;
        } else if(isPlusMark && showNumberText.equals("-0")) { // 0の場合 (例 "-0"⇒"0")
            showNumberText = showNumberText.replace("-", "");
        }

        // In manual mode the EditText is left as it is, and the next key press still builds on
        // whatever text the EditText holds.
        if(!mDisplayManually) {
            mFocusEditText.setText(showNumberText); //フォーカスしてるEditTextに数値を渡す //0とマイナスのときはそのまま保持
        }

        //キーボードの数値からの随時の更新時はfalseを渡しておく
        distpatchDoneNumberKeyboardEditing(showNumberText, false);
    }

    private void resetNegativePlusView() {
        isPlusMark = false;
        mNegativePlusTextView.setText("-");
    }

    /**
     * キーボードからの数値をロジック側に渡す関数
     */
    private void distpatchDoneNumberKeyboardEditing(String showNumberText, boolean isDone) {
        //ロジックが持つリスナーに伝える
        if(mKeyboardListener != null) {
            // Commas are removed before parsing; an empty string or a lone "-" is reported as
            // zero.
            String concatValue = showNumberText.replaceAll(",","");
            if(StringUtils.isEmpty(concatValue) ||  concatValue.equals("-")) {
                //選択用（ドロップダウン、テンキー）
                if(mSelectItemNum) {
                    mShowNumberTextView.setText("0");
                }else{
                    mShowNumberTextView.setText(showNumberText); //数字の表示の変更
                }
                mKeyboardListener.doneNumberKeybaordEditing(mFocusEditText, BigDecimal.ZERO, isDone); //値が無い場合は0を渡す
            } else {
                // Only the header and the listener get the clamped value; the EditText keeps the
                // unclamped text that onClick wrote, so with max 100, typing "150" leaves "150" in
                // the field and shows "100" in the header.
                BigDecimal value = new BigDecimal(concatValue);

                //MAX設定値を超えていたら、MAX値で上書き
                //MIN設定値を下回っていたら、MIN値で上書き
                value = this.checkValue(value);


                mShowNumberTextView.setText(NumberUtils.commaNonUnit(value)); //數字の表示の変更
                mKeyboardListener.doneNumberKeybaordEditing(mFocusEditText, value, isDone);
            }
        }
    }

    /**
     * MinSetFlag、MaxSetFlagを使ってvalueをチェックします
     *
     * @param value セットするかチェッくしたい値
     *
     * @return 値（Max以下Min以上に補正済み）
     */
    private BigDecimal checkValue(BigDecimal value) {
        // The comparison uses intValue, which drops any fraction; with max 100, 250 becomes 100.
        // The max is applied before the min, so when min is greater than max the result is the
        // min.
        if(mMaxSetFlag) {
            if(mMaxValue < value.intValue()){
                value = BigDecimal.valueOf(mMaxValue);
            }
        }

        if(mMinSetFlag) {
            if(mMinValue > value.intValue()) {
                value = BigDecimal.valueOf(mMinValue);
            }
        }
        return value;
    }

    /**
     * キーボードのフォーカスを新しいEditTextに変え、キーボードを表示する
     *
     * @param newFocusEditText 新しいフォーカスするEditText
     * @param displayManually false：自動でEditTextに表示する trueその他の方法で表示する
     */
    public void requestFocusEditText(final EditText newFocusEditText, boolean displayManually) {
        // TYPE_NULL stops the system soft keyboard from taking input for this field, so only this
        // keypad edits it.
        newFocusEditText.setInputType(InputType.TYPE_NULL);
        mDisplayManually = displayManually;
        //新しいEditTextにフォーカスを向けるとき
        if(mFocusEditText != newFocusEditText) {
            mFocusEditText = newFocusEditText;
            if(!isShowing()) {
                show(mFragmentManager);
            }
        } else { //同一EditTextを連打しているとき
            if (!isShowing()) {
                show(mFragmentManager);
            }
        }
    }

    /**
     * キーボードのフォーカスを新しいEditTextに変え、キーボードを表示する
     * EditTextへの自動表示を行う
     *
     * @param aFocusEditText 新しいフォーカスするEditText
     */
    public void requestFocusEditText(final EditText aFocusEditText) {
        this.requestFocusEditText(aFocusEditText, false);
    }

    /**
     * dialogが現在表示されているかチェック
     *
     * @return dialogが現在表示されている(true)、されていない(false)
     */
    public boolean isShowing() {
        // Returns false before the dialog has been created.
        return getDialog() != null ? getDialog().isShowing() : false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    /**
     * If the standard show throws, for example after the state has been saved, it falls back to
     * adding the fragment in a transaction committed with commitAllowingStateLoss.
     */
    private void show(FragmentManager manager) {
        try {
            mFragmentManager = manager;
            show(manager, this.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
            show(this.getClass().getName());
        }
    }

    private void show(String tag) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * When true, an empty or "-" entry shows "0" in the header instead of the raw text.
     */
    public void setmSelectItemNum(boolean mSelectItemNum) {
        this.mSelectItemNum = mSelectItemNum;
    }

    /**
     * Has no effect unless setMaxSetFlag(true) is called; checkValue compares it with the integer
     * part of the value.
     */
    public void setMaxValue(int maxValue) {
        this.mMaxValue = maxValue;
    }

    /**
     * Has no effect unless setMinSetFlag(true) is called; it is applied after the max clamp.
     */
    public void setMinValue(int minValue) {
        this.mMinValue = minValue;
    }

    public void setMinSetFlag(boolean minSetFlag) {
        this.mMinSetFlag = minSetFlag;
    }

    public void setMaxSetFlag(boolean maxSetFlag) {
        this.mMaxSetFlag = maxSetFlag;
    }
}
