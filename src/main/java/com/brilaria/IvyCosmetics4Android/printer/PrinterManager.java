/*
 * Builds receipt and settlement-report printouts for a printer found through StarIO discovery, and
 * keeps the chosen printer in the "pref" SharedPreferences file. printReceipt and printReport
 * first check for a current member and a saved printer. They then fill the shared mCommandList
 * with byte chunks through AppendData, AppendNoCountRowData and AppendLineFeed, laying out columns
 * with bothSidesText and threeTabText. ExcutePtinter replays that list into a StarIO command
 * builder: it checks the printer and starts a fresh builder at the start of each batch, and sends
 * a batch whenever its counted rows reach PRINTER_ROW_MAX. Results go to the caller's
 * onCompleteListener, except that an encoding failure only prints a stack trace.
 */
package com.brilaria.IvyCosmetics4Android.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Print calls on one instance share mCommandList, builder, rowCount and mCurrentPrinter, so one
 * job must finish before the next starts on the same instance.
 */
public class PrinterManager {

    /**
     * Each constant's bytes() returns a newly allocated array, so results are compared with
     * Arrays.equals, as ExcutePtinter does for 印字改行; the default branch returning null is reached
     * by no declared constant.
     */
    public enum Command
    {
        印字領域設定, 国際文字, 右スペースの指定, 印字改行, コマンド初期化, 左揃え, 中央揃え, 右揃え;

        public byte[] bytes()
        {
            switch (this)
            {
                case 印字領域設定:
                    return new byte[] { 0x1D, 0x57, (byte)0x80, (byte)0x01 }; // 印字領域 image data
                case 国際文字:
                    return new byte[] { 0x1B, 0x52, 0x08 }; //国際文字指定 日本
                case 右スペースの指定:
                    return new byte[] {0x1B, 0x20, 0x01 }; //右スペースの指定
                case 印字改行:
                    return new byte[] { 0x0A }; //印字改行
                case コマンド初期化:
                    return new byte[] { 0x1B, 0x40 }; //コマンド初期化
                case 左揃え: //左揃え
                    return new byte[] { 0x1B, 0x1D, 0x61, 0x00 };
                case 中央揃え: //中央揃え
                    return new byte[] { 0x1B, 0x1D, 0x61, 0x01 };
                case 右揃え: //右揃え
                    return new byte[] { 0x1B, 0x1D, 0x61, 0x02 };
                default:
                    return null;
            }
        }

    }

    /**
     * getId yields 0, 1 and 2 for the three constants; printReceipt receives the mode as a plain
     * int and compares it with these ids, so an int matching none of them prints a ticket with no
     * title line.
     */
    public enum ReceiptMode
    {
        Check, //お買上げ伝票
        Reciept, //領収書
        Invoice; //請求書

        public int getId()
        {
            switch (this) {
                case Check:
                    return 0;
                case Reciept:
                    return 1;
                case Invoice:
                    return 2;
            }
            return -1;
        }
    }

    /**
     * Pairs a short title with an optional longer message; only NoPrinterSetting carries a
     * non-empty message. This class raises NoMember and NoPrinterSetting itself, and any other
     * value a listener receives is whatever Printer.checkAndSetup returned.
     */
    public enum PrinterManagerError
    {
        FailToOpenPort("プリンターの接続に失敗しました",""),
        FailToGetFirmwareInfomation("プリンターの接続情報の取得に失敗しました", ""),
        Offline("プリンターにエラーが発生しています", ""),
        CoverIsOpen("プリンターのカバーが開いています",""),
        OutOfPaper("印刷用紙がありません",""),
        InvalidCommand("無効なコマンドです",""),
        NoPrinterSetting("プリンターが設定されていません", "印刷を行うにはプリンターの設定を行う必要があります。\nスライドメニューの「プリンター設定」から接続設定を行ってください。"),
        NoMember("メンバー情報を取得出来ませんでした","");

        PrinterManagerError(String title, String message)
        {
            this.title = title;
            this.message = message;
        }

        private String title;
        private String message;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
    /**
     * Charset name used for every string added to the command list; if the runtime lacks it,
     * getBytes throws UnsupportedEncodingException, which both print methods catch and only log,
     * so the listener is not called.
     */
    private static final String CHARA_CODE_SJIS="SJIS";
    /**
     * Passed to StarIOPort.searchPrinter to restrict which ports discovery returns.
     */
    private static final String TARGET_TYPE = "BT:";
    /**
     * Row budget per batch: ExcutePtinter sends the current builder once rowCount reaches this
     * value and opens a new batch for the remaining commands.
     */
    private static final int PRINTER_ROW_MAX = 70;
    /**
     * Bytes per printed row used by ExcutePtinter to estimate rows; bothSidesText, threeTabText
     * (17 + 12) and the row check in ExcutePtinter also encode 29 directly, so a width change must
     * be made in all of them.
     */
    private static final int ROW_CHAR_NUM = 29;

    /**
     * Keys under which savePrinter stores the printer; getmCurrentPrinter treats the printer as
     * unset unless all three hold non-empty values.
     */
    public static final String PRINT_INFO_KEY_PORT_NAME = "printer_info_port_name";
    public static final String PRINT_INFO_KEY_MAC_ADDRESS = "printer_info_mac_address";
    public static final String PRINT_INFO_KEY_MODEL_NAME = "printer_info_model_name";


    /**
     * Recreated by InitBuilder at the start of every batch, so each send begins with the
     * initialization commands.
     */
    private ICommandBuilder builder;
    /**
     * Commands of the current job; created on first use and cleared when a later job starts.
     */
    private ArrayList<CommandData> mCommandList;
    /**
     * Rows counted since the current batch started; reset in InitBuilder and compared with
     * PRINTER_ROW_MAX after each append.
     */
    private int rowCount = 0;
    private Context mContext;
    private DataManager mDataManager;
    /**
     * Set from the saved preferences at the start of each print call and used by ExcutePtinter for
     * status checks and sending.
     */
    private Printer mCurrentPrinter;

    public PrinterManager(Context context, DataManager dataManager)
    {
        mContext = context;
        mDataManager = dataManager;
    }

    /**
     * Discovers printers, then opens each one briefly to read its firmware information for the
     * model name. A StarIOPortException from discovery, opening or reading ends the whole loop, so
     * the list holds only printers handled before the failure, and is empty if discovery itself
     * fails.
     */
    public List<Printer> SearchPrinter()
    {
        List<Printer> result = new ArrayList<>();
        try {
            List<PortInfo> arrayDiscovery = StarIOPort.searchPrinter(TARGET_TYPE);
            for (PortInfo info: arrayDiscovery) {
                Printer printer = new Printer();
                // Opened with the settings string "Portable" and a timeout value of 10000; the
                // finally block releases the port even when reading firmware information throws.
                StarIOPort port = StarIOPort.getPort(info.getPortName(), "Portable", 10000);
                Map<String, String> hash;
                try {
                    hash = port.getFirmwareInformation();
                } finally {
                    StarIOPort.releasePort(port);
                }
                // The model name comes from the "ModelName" entry of the firmware map; if that key
                // is absent, init receives null.
                printer.init(info, hash.get("ModelName"));
                result.add(printer);
            }
        } catch (StarIOPortException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * later getmCurrentPrinter call sees the new values.
     */
    public void savePrinter(Printer printer)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PRINT_INFO_KEY_PORT_NAME, printer.getmPortName());
        editor.putString(PRINT_INFO_KEY_MAC_ADDRESS, printer.getmMacAddress());
        editor.putString(PRINT_INFO_KEY_MODEL_NAME, printer.getmModelName());
        editor.apply();
    }

    /**
     * Builds a new Printer from the saved values on every call instead of returning the
     * mCurrentPrinter field, and returns null when any of the three values is empty, as before the
     * first savePrinter call.
     */
    public Printer getmCurrentPrinter()
    {
        SharedPreferences prefs = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String portName = prefs.getString(PRINT_INFO_KEY_PORT_NAME,"");
        String macAddress = prefs.getString(PRINT_INFO_KEY_MAC_ADDRESS,"");
        String modelName = prefs.getString(PRINT_INFO_KEY_MODEL_NAME,"");

        Printer printer = null;

        if (!portName.equals("") && !macAddress.equals("") && !modelName.equals("")) {

            printer = new Printer();
            // The fourth PortInfo argument is an empty string because no value for it is stored.
            PortInfo portInfo = new PortInfo(portName, macAddress, modelName, "");
            printer.setPortInfo(portInfo);
        }
        return  printer;
    }

    /**
     * Starts a StarPRNT builder for one batch and zeroes the row counter; initialization is
     * appended before the print area, international character set and right-spacing commands so
     * those settings follow the reset.
     */
    private void InitBuilder()
    {
        rowCount = 0;
        builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarPRNT);
        builder.appendInitialization(ICommandBuilder.InitializationType.Command);
        builder.append(Command.印字領域設定.bytes());
        builder.appendInternational(ICommandBuilder.InternationalType.Japan);
        builder.append(Command.右スペースの指定.bytes());
    }

    /**
     * Prints one ticket per receipt of the sale, all queued into a single command list and sent by
     * one ExcutePtinter call. receiptMode picks the title and, for Reciept, an extra blank block.
     * A non-empty original sale id switches the balance, total, deposit, cash and change lines to
     * their return-sale rules. A missing member or printer setting is reported to the listener
     * before anything is queued.
     */
    public void printReceipt(Sale sale, int receiptMode, final onCompleteListener listener)
    {
        Member currentMember  = mDataManager.getCurrentmember();
        // Read once before the checks; its emptiness is what every return-sale branch below tests.
        String originalSaleId = sale.getOriginalSaleId().toString();

        if (currentMember== null)
        {
            //TODO:メンバー情報を取得出来ない
            listener.onComplete(false, PrinterManagerError.NoMember);
            return;
        }


        mCurrentPrinter = getmCurrentPrinter();
        if (mCurrentPrinter == null)
        {
            //TODO: プリンター情報を取得出来ない
            listener.onComplete(false, PrinterManagerError.NoPrinterSetting);
            return;
        }



        try {


            // mCommandList is cleared at the top of the first pass, and ExcutePtinter runs once after
            // the loop.
            for (int r = 0;r<sale.getReceipts().size();r++) {
                //コマンドの作成
                if (mCommandList == null) {
                    mCommandList = new ArrayList<>();
                }
                else if (r == 0)
                {

                    mCommandList.clear();
                }

                AppendLineFeed(1);
                AppendNoCountRowData(Command.中央揃え.bytes());
                //伝票を選択
                if (receiptMode == ReceiptMode.Check.getId()) {
                    //TODO:お買上げ伝票ローカライズ対応
                    AppendData("お買上げ伝票".getBytes(CHARA_CODE_SJIS));
                } else if (receiptMode == ReceiptMode.Reciept.getId()) {
                    //TODO:領収書ローカライズ対応
                    AppendData("領収書".getBytes(CHARA_CODE_SJIS));
                } else if (receiptMode == ReceiptMode.Invoice.getId()) {
                    //TODO:請求書ローカライズ対応
                    AppendData("請求書".getBytes(CHARA_CODE_SJIS));
                }
                AppendLineFeed(1);


                AppendNoCountRowData(Command.右揃え.bytes());
                // A customer named exactly ゲスト prints only the suffix 様; any other name prints as
                // the name followed by 様.
                String customerName = sale.getCustomer().getName() + "様";
                if ( sale.getCustomer().getName().equals("ゲスト")) {
                    customerName = "様";
                }
                AppendData(customerName.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(2);


                AppendNoCountRowData(Command.左揃え.bytes());


                String saleDate = "契約日時:" + DateUtils.stringWithFormat(DateUtils.jstTimeDate(sale.getReceipts().get(r).getPublishedAt()), "yyyy年MM月dd日");
                AppendData(saleDate.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                // %08d zero-pads the number to eight digits, so 42 becomes 00000042, and %n puts a
                // line separator inside the same data chunk, which is why no AppendLineFeed comes
                // before the rule.
                String receiptNumber = "伝票No:"+String.format("%08d%n", sale.getReceipts().get(r).getNumber());
                AppendData(receiptNumber.getBytes(CHARA_CODE_SJIS));
                AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);


                for (SaleDetail saleDetail : sale.getSaleDetails()) {

                    // The category name is appended unless the code already contains it anywhere:
                    // code A12 with category B becomes "A12 B", while code AB12 stays unchanged
                    // because it contains B.
                    String productCode = saleDetail.getProductCode();
                    if (productCode.indexOf(saleDetail.getProductCategoryName()) == -1) {
                        productCode += " " + saleDetail.getProductCategoryName();
                    }

                    String productText = productCode + " " + saleDetail.getProductName();
                    AppendData(productText.getBytes(CHARA_CODE_SJIS));
                    AppendLineFeed(1);

                    // For taxation type 2 the line total is amount minus tax, so amount 1100 with
                    // tax 100 prints ¥1,000; every other type prints the amount unchanged. Unit
                    // price and quantity print the same way in both branches.
                    if (saleDetail.getProductTaxationType() == 2)
                    {
                        String texText = threeTabText("¥" + getCommaFormatString(saleDetail.getProductPrice().intValue()), saleDetail.getQuantity().toString() + "点", "¥" + getCommaFormatString(saleDetail.getAmount().intValue() - saleDetail.getTax().intValue()));
                        AppendData(texText.getBytes(CHARA_CODE_SJIS));
                    }
                    else
                    {
                        String texText = threeTabText("¥" + getCommaFormatString(saleDetail.getProductPrice().intValue()), saleDetail.getQuantity().toString() + "点", "¥" + getCommaFormatString(saleDetail.getAmount().intValue()));
                        AppendData(texText.getBytes(CHARA_CODE_SJIS));
                    }



                    AppendLineFeed(1);

                }


                AppendNoCountRowData(Command.左揃え.bytes());
                AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));

                String subtotalValue = threeTabText("小計", sale.getReceipts().get(r).getTotalQuantity()+ "点" , "¥" + getCommaFormatString(sale.getReceipts().get(r).getSubtotalAmount().intValue()));
                AppendData(subtotalValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);


                // maxDiscount ends as the lowest sale rate, in percent, among details whose
                // product is not found or has an empty valuation type, starting from 100. Rates
                // 0.8 and 0.655 give 80 and 65 (intValue truncates 65.5), so 65% is printed; if
                // every detail is skipped, 100% is printed.
                int maxDiscount = 100;
                for  (SaleDetail saleDetail : sale.getSaleDetails())
                {
                    Product product = mDataManager.getLocalDataManager().fetchProductById(saleDetail.getProductId());
                    // 評価区分を持つ商品は掛率の判定から除く
                    if (product != null && !product.getValuationType().equals(""))
                    {
                        continue;
                    }

                    if (maxDiscount > saleDetail.getSaleRate().multiply(BigDecimal.valueOf(100)).intValue())
                    {
                        maxDiscount = saleDetail.getSaleRate().multiply(BigDecimal.valueOf(100)).intValue();
                    }
                }


                //値引率
                String saleRateValue = bothSidesText("掛率", String.valueOf(maxDiscount) + "%");
                AppendData(saleRateValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);



                //値引後価格
                String discountAmountValue = bothSidesText("掛率適用価格", "¥" + getCommaFormatString(sale.getReceipts().get(r).getTotalDiscountAmount().intValue()));
                AppendData(discountAmountValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //10%対象
                String tax10percentValue = bothSidesText("10%対象", "¥" + getCommaFormatString(sale.getReceipts().get(r).getAmoutFor10Percent().intValue()));
                AppendData(tax10percentValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //8%対象
                String tax8perventValue = bothSidesText("8%対象", "¥" + getCommaFormatString(sale.getReceipts().get(r).getAmoutFor8Percent().intValue()));
                AppendData(tax8perventValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //軽減税率の注記
                AppendData("　注）＊印は軽減税率対象品目".getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                // These payment values are read once here and drive the deposit and cash branches
                // below.
                BigDecimal totalAmount = sale.getReceipts().get(r).getTotalAmount();
                BigDecimal cash = sale.getReceipts().get(r).getCashPayments();
                BigDecimal paypal = sale.getReceipts().get(r).getPaypalPayments();
                BigDecimal orico = sale.getReceipts().get(r).getOricoPayments();
                BigDecimal bankTransfer = sale.getReceipts().get(r).getBankTransferPayments();
                BigDecimal currentPayable = sale.getReceipts().get(r).getCurrentPayable();
                // deposit is total payments minus the three non-cash methods, each truncated to
                // int first: total payments 5000 with bankTransfer 2000 and the other two at zero
                // gives 3000.
                int deposit = sale.getReceipts().get(r).getTotalPayments().intValue() - paypal.intValue() - orico.intValue() - bankTransfer.intValue();


                
                //未入金残高
                if (currentPayable.intValue() < 0 && originalSaleId.length() != 0 && originalSaleId != null)
                {
                    // For a return sale with a negative current payable, both the
                    // outstanding-balance line and the total line print ¥0. Otherwise the balance
                    // is the payable negated, so a payable of -3000 prints ¥3,000, and the total
                    // is the receipt's total amount.
                    String currentPayableValue = bothSidesText("未入金残高", "¥" + 0);
                    AppendData(currentPayableValue.getBytes(CHARA_CODE_SJIS));
                }
                else
                {
                    String currentPayableValue = bothSidesText("未入金残高", "¥" + getCommaFormatString(sale.getReceipts().get(r).getCurrentPayable().negate().intValue()));
                    AppendData(currentPayableValue.getBytes(CHARA_CODE_SJIS));

                }
                AppendLineFeed(1);

                //合計
                if (currentPayable.intValue() < 0 && originalSaleId.length() != 0 && originalSaleId != null)
                {
                    String totalTextValue = bothSidesText("合計", "¥" + 0);
                    AppendData(totalTextValue.getBytes(CHARA_CODE_SJIS));
                }
                else
                {
                    String totalTextValue = bothSidesText("合計", "¥" + getCommaFormatString(sale.getReceipts().get(r).getTotalAmount().intValue()));
                    AppendData(totalTextValue.getBytes(CHARA_CODE_SJIS));
                }
                AppendLineFeed(1);

                //お預り
                if (originalSaleId.length() != 0 && originalSaleId != null) //返品時
                {
                    // For a return sale with a negative current payable, the deposit line shows
                    // the computed deposit, the same value a purchase shows.
                    if (currentPayable.intValue() < 0) //受取時
                    {
                        String depositText = bothSidesText("お預り", "¥" + getCommaFormatString(deposit));
                        AppendData(depositText.getBytes(CHARA_CODE_SJIS));
                    }
                    else //購入時
                    { //PayPal & Orico & 振込時
                        // When any one of the three non-cash methods alone equals the negated
                        // total, the deposit prints ¥0. Otherwise the larger of cash and total is
                        // printed: total -5000 with cash -3000 gives 5000 > 3000, so cash prints
                        // as ¥-3,000, while cash -6000 prints the total, ¥-5,000.
                        if (paypal.intValue() == totalAmount.negate().intValue() || orico.intValue() == totalAmount.negate().intValue() || bankTransfer.intValue() == totalAmount.negate().intValue())
                        {
                            String depositText = bothSidesText("お預り", "¥" + 0);
                            AppendData(depositText.getBytes(CHARA_CODE_SJIS));
                        }
                        else
                        {
                            //それ以外
                            if (totalAmount.negate().intValue() > cash.negate().intValue())
                            {
                                String depositText = bothSidesText("お預り", "¥" + getCommaFormatString( cash.intValue()));
                                AppendData(depositText.getBytes(CHARA_CODE_SJIS));
                            }
                            else
                            {
                                String depositText = bothSidesText("お預り", "¥"  + getCommaFormatString( totalAmount.intValue()));
                                AppendData(depositText.getBytes(CHARA_CODE_SJIS));
                            }
                        }
                    }
                }
                else //購入時
                {
                    String depositText = bothSidesText("お預り", "¥" + getCommaFormatString(deposit));
                    AppendData(depositText.getBytes(CHARA_CODE_SJIS));
                }
                AppendLineFeed(1);

                //現金
                if (originalSaleId.length() != 0 && originalSaleId != null) //返品時
                {
                    if (currentPayable.intValue() < 0) //受取時
                    { //PayPal時
                        // For a return with a negative current payable, cash shows ¥0 when paypal
                        // alone equals the negated payable. Otherwise cash is printed when the
                        // negated payable exceeds it, else the negated total: payable -2000 with
                        // cash 500 prints ¥500.
                        if (paypal.intValue() == currentPayable.negate().intValue())
                        {
                            String cashValue = threeTabText("", "現金", "¥" + 0);
                            AppendData(cashValue.getBytes(CHARA_CODE_SJIS));
                        }
                        else
                        {
                            //それ以外
                            if (currentPayable.negate().intValue() > cash.intValue())
                            {
                                String cashValue = threeTabText("", "現金", "¥" + getCommaFormatString(cash.intValue()));
                                AppendData(cashValue.getBytes(CHARA_CODE_SJIS));
                            }
                            else
                            {
                                String cashValue = threeTabText("", "現金", "¥" + getCommaFormatString(totalAmount.negate().intValue()));
                                AppendData(cashValue.getBytes(CHARA_CODE_SJIS));
                            }
                        }
                    }
                    else //支払い時
                    {
                        // For a return with a non-negative payable, the cash line follows the same
                        // larger-of rule as the deposit line, but only paypal, not all three
                        // methods, is tested for the ¥0 case.
                        if (paypal.intValue() == totalAmount.negate().intValue())
                        {
                            String cashValue = threeTabText("", "現金", "¥" + 0);
                            AppendData(cashValue.getBytes(CHARA_CODE_SJIS));
                        }
                        else
                        {
                            //それ以外
                            if (totalAmount.negate().intValue() > cash.negate().intValue())
                            {
                                String cashvalue = threeTabText("", "現金", "¥" + getCommaFormatString(cash.intValue()));
                                AppendData(cashvalue.getBytes(CHARA_CODE_SJIS));
                            }
                            else
                            {
                                String cashvalue = threeTabText("", "現金", "¥" + getCommaFormatString(totalAmount.intValue()));
                                AppendData(cashvalue.getBytes(CHARA_CODE_SJIS));
                            }
                        }
                    }
                }
                else
                {
                    String cashvalue = threeTabText("", "現金", "¥" + getCommaFormatString(sale.getReceipts().get(r).getCashPayments().intValue()));
                    AppendData(cashvalue.getBytes(CHARA_CODE_SJIS));
                }
                AppendLineFeed(1);

                //オリコ
                String oricoValue = threeTabText("", "オリコ", "¥" + getCommaFormatString(sale.getReceipts().get(r).getOricoPayments().intValue()));
                // These three method lines are printed on every ticket, zero amounts included.
                AppendData(oricoValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //PayPal
                String paypalValue = threeTabText("", "PayPal", "¥" + getCommaFormatString(sale.getReceipts().get(r).getPaypalPayments().intValue()));
                AppendData(paypalValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //振込
                String bankTransferValue = threeTabText("", "振込", "¥" + getCommaFormatString(sale.getReceipts().get(r).getBankTransferPayments().intValue()));
                AppendData(bankTransferValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //お釣り
                if (originalSaleId.length() != 0 && originalSaleId != null) //返品時
                {
                    // Return sales always print change as ¥0.
                    String change = bothSidesText("お釣り", "¥" + 0);
                    AppendData(change.getBytes(CHARA_CODE_SJIS));
                }
                else
                {
                    // For purchases a positive balance is printed under the outstanding-balance
                    // label instead of change, so balance 300 prints ¥300 there, while balance
                    // -200 prints change ¥200 and zero prints change ¥0.
                    if (sale.getReceipts().get(r).getBalance().intValue() > 0) //残高がある
                    {
                        String balance = bothSidesText("未入金残高", "¥" + getCommaFormatString(sale.getReceipts().get(r).getBalance().intValue()));
                        AppendData(balance.getBytes(CHARA_CODE_SJIS));
                    }
                    else //お釣り
                    {
                        String change = bothSidesText("お釣り", "¥" + getCommaFormatString(sale.getReceipts().get(r).getBalance().negate().intValue()));
                        AppendData(change.getBytes(CHARA_CODE_SJIS));
                    }
                }
                AppendLineFeed(2);
                AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(2);


                //領収書のみ下記を表示
                if (receiptMode == ReceiptMode.Reciept.getId()) //領収書
                {
                    // Only Reciept mode inserts these eight extra feeds and a second rule before
                    // the member block.
                    AppendLineFeed(8);
                    AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
                    AppendLineFeed(2);
                }

                //郵便番号
                String postalCodeValue = "";
                // A non-empty postal code is split after its third character, so 1234567 prints as
                // 123-4567; this branch expects at least three characters, and an empty code
                // prints an empty line.
                if (!currentMember.getPostalCode().equals("") ) {
                    postalCodeValue = currentMember.getPostalCode().substring(0, 3) + "-" + currentMember.getPostalCode().substring(3);
                }
                AppendData(postalCodeValue.getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //都道府県・市区町村
                String prefAddress = currentMember.getPrefecture()+ currentMember.getAddress1();

                // Prefecture and first address line share one printed line; the second address
                // line gets its own line only when non-empty, with its feed placed before it so no
                // blank line is added otherwise.
                AppendData(prefAddress.getBytes(CHARA_CODE_SJIS));

                //以下住所
                if (!currentMember.getAddress2().equals("")) {
                    AppendLineFeed(1);
                    AppendData(currentMember.getAddress2().getBytes(CHARA_CODE_SJIS));
                }

                AppendLineFeed(2);

                //氏名
                AppendData(currentMember.getName().getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //電話番号
                AppendData(currentMember.getPhoneNumber().getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //メールアドレス
                AppendData(currentMember.getEmail().getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                // Together with the feed above, this leaves four feeds after each ticket,
                // separating consecutive receipts of the sale within the single job.
                AppendLineFeed(3);

            }
            // Sends everything queued for all receipts in one call.
            ExcutePtinter(listener);
            return;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void printReport(ArrayList<Sale> sales, final onCompleteListener listener)
    {
        //売上からレポートを作成
        ArrayList<SaleDetail> saleDetails = new ArrayList<>();
        ArrayList<Receipt> recipts = new ArrayList<>();
        ArrayList<String> categories = new ArrayList<>();
        for (Sale sale: sales) {
            //レシートの集計
            for (Receipt r: sale.getReceipts()) {
                recipts.add(r);
            }
            //商品の集計
            for (SaleDetail saleDetail: sale.getSaleDetails()) {
                saleDetails.add(saleDetail);
                categories.add(saleDetail.getProductCategoryName());
            }
        }
        //Set に変換して重複削除
        Set <String> categoriesSet = new HashSet <>(categories);
        //カテゴリ名のリスト作成
        ArrayList <String> categoryList  = new ArrayList <>(categoriesSet);

        Member currentMember  = mDataManager.getCurrentmember();
        if (currentMember== null)
        {
            //TODO: メンバー情報を取得出来ない
            listener.onComplete(false, PrinterManagerError.NoMember);
            return;
        }


        mCurrentPrinter = getmCurrentPrinter();
        if (mCurrentPrinter == null)
        {
            //TODO: プリンター情報を取得出来ない
            listener.onComplete(false, PrinterManagerError.NoPrinterSetting);
            return;
        }


        try {


            if (mCommandList == null) {
                mCommandList = new ArrayList<>();
            }
            else
            {
                mCommandList.clear();
            }
            AppendLineFeed(1);
            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);


            AppendData(bothSidesText("精算レポート", "").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);

            AppendData(bothSidesText("精算日", DateUtils.today()).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);

            AppendData(bothSidesText("担当者名", currentMember.getName().toString()).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);

            AppendData(bothSidesText("電話番号", currentMember.getPhoneNumber().toString()).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);


            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(DateUtils.today().getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.左揃え.bytes());
            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);

            //カテゴリーの集計
            AppendData("カテゴリ".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            // categoryList was built from a HashSet, which keeps no order, so categories print
            // once each in no defined order.
            for (String category: categoryList) {


                //カテゴリ単位の数量商品値引き小計名
                int categoryQuantity = 0;
                int categoryAmount = 0;
                int categoryDiscountAmount = 0;
                int categoryPrice = 0;
                int categoryCost = 0;

                //商品の集計
                for (SaleDetail detail: saleDetails)
                {
                    if (detail.getProductCategoryName().equals(category)) {

                        categoryQuantity += detail.getQuantity().intValue();
                        categoryAmount += detail.getAmount().intValue();
                        categoryDiscountAmount += detail.getDiscountAmount().intValue();

                        // Unit price and unit cost are added once per detail, not multiplied by
                        // quantity, and are subtracted for details with zero or negative quantity.
                        // A detail with quantity 2, price 3000 and cost 1800 adds 3000 and 1800,
                        // so 商品値引 shows ¥1,200 for it alone; 小計値引 is amount minus discount amount,
                        // so 10000 and 8000 give ¥2,000.
                        if (detail.getQuantity().intValue() > 0) {
                            categoryPrice += detail.getProductPrice().intValue();
                            categoryCost += detail.getUnitCost().intValue();
                        } else {
                            categoryPrice -= detail.getProductPrice().intValue();
                            categoryCost -= detail.getUnitCost().intValue();
                        }

                    }
                }

                //カテゴリ
                AppendData((" " + category).getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //数量
                AppendData(bothSidesText("", String.valueOf(categoryQuantity) + "個").getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);

                //小計
                AppendNoCountRowData(Command.右揃え.bytes());
                // The right-alignment command brackets only this subtotal chunk, and left
                // alignment is restored before the feed so the following labels start at the left.
                AppendData(bothSidesText("","¥" + getCommaFormatString(categoryAmount)).getBytes(CHARA_CODE_SJIS));
                AppendNoCountRowData(Command.左揃え.bytes());
                AppendLineFeed(1);
                //小計値引
                AppendData(bothSidesText("  小計値引", "¥" + getCommaFormatString(categoryAmount - categoryDiscountAmount)).getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);
                //商品値引
                AppendData(bothSidesText("  商品値引", "¥" + getCommaFormatString(categoryPrice - categoryCost)).getBytes(CHARA_CODE_SJIS));
                AppendLineFeed(1);
            }


            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);


            int totalSales = 0;
            int totalNetSales = 0;
            int totalTax10 = 0;
            int totalTax8 = 0;
            for (Receipt r: recipts)
            {
                // totalSales adds each receipt's total discount amount plus its total tax, while
                // totalNetSales adds only the discount amount: a receipt with 10000 and tax 1000
                // contributes 11000 and 10000.
                totalSales = totalSales + r.getTotalDiscountAmount().intValue() + r.getTotalTax().intValue();
                totalNetSales += r.getTotalDiscountAmount().intValue();
                totalTax10 += r.getTax10percent().intValue();
                totalTax8 += r.getTax8percent().intValue();
            }

            //総売上
            AppendData(bothSidesText("総売上", "¥" + getCommaFormatString(totalSales)).getBytes(CHARA_CODE_SJIS));

            //純売上
            AppendData(bothSidesText("純売上", "¥" + getCommaFormatString(totalNetSales)).getBytes(CHARA_CODE_SJIS));
            //10%消費税総額
            AppendData(bothSidesText("10%消費税総額", "¥" + getCommaFormatString(totalTax10)).getBytes(CHARA_CODE_SJIS));

            //8%消費税総額
            AppendData(bothSidesText("8%消費税総額", "¥" + getCommaFormatString(totalTax8)).getBytes(CHARA_CODE_SJIS));


            //非課税
            AppendData(bothSidesText("非課税", "¥" + "0").getBytes(CHARA_CODE_SJIS));

            // The four totals and the 非課税 line above have no feeds between them; ExcutePtinter
            // still counts each as a separate row.
            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);





            //支払方法
            AppendNoCountRowData(Command.左揃え.bytes());
            AppendData("支払方法".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);


            //現金を取得
            AppendData(bothSidesText("　現金","").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            // Only the size of cashRecipts is printed, as the cash count.
            ArrayList<Receipt> cashRecipts = new ArrayList<>();
            int cashAmount = 0;


            for (Receipt r: recipts)
            {
                int cash = r.getCashPayments().intValue();
                // noCash sums all four payment methods, cash included, so a receipt enters the
                // cash tally when it has any cash or no payment of any kind.
                int noCash = r.getOricoPayments().intValue() + r.getCashPayments().intValue() + r.getPaypalPayments().intValue() + r.getBankTransferPayments().intValue();

                //現金の入金があるか、入金が全くない場合に集計する
                if (cash != 0 || noCash == 0)
                {
                    cashRecipts.add(r);

                    int changeAmount;
                    // The sale is looked up again by id to tell the paying side (empty original
                    // sale id) from the receiving side; on the receiving side the balance is added
                    // only when cash is below the receipt total.
                    Sale currentSale = mDataManager.getLocalDataManager().getSaleById(r.getSaleId());
                    //払う側の場合
                    if (currentSale.getOriginalSaleId().equals("")) {
                        //現金払い
                        if (cash >= r.getTotalAmount().intValue()) {
                            // Paying-side example: total 5000, cash 6000 and balance -1000 add
                            // 6000 + (-1000) = 5000 to cashAmount; when cash is below the total,
                            // no change is added.
                            changeAmount = r.getBalance().intValue(); //釣銭
                        } else {
                            changeAmount = 0;
                        }
                    } else {
                        //受け取り側
                        //現金受け取り
                        if (cash < r.getTotalAmount().intValue()) {
                            //一部の現金払い
                            changeAmount = r.getBalance().intValue();
                        } else {
                            //現金がないので釣銭なし
                            changeAmount = 0;
                        }

                    }
                    cashAmount += cash + changeAmount;
                }
            }

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData((String.valueOf(cashRecipts.size()) + "件").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(bothSidesText("", "¥" + getCommaFormatString(cashAmount)).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            AppendNoCountRowData(Command.左揃え.bytes());


            //オリコを取得
            AppendData(bothSidesText("　オリコ","").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            ArrayList<Receipt> oricoRecipts = new ArrayList<>();
            int oricoAmount = 0;

            for (Receipt r: recipts)
            {
                // A receipt paid with several methods is counted under each method it used, so the
                // method counts can add up to more than the number of receipts.
                if (r.getOricoPayments().intValue() != 0)
                {
                    oricoRecipts.add(r);
                    oricoAmount += r.getOricoPayments().intValue();
                }
            }

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData((String.valueOf(oricoRecipts.size()) + "件").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(bothSidesText("", "¥" + getCommaFormatString(oricoAmount)).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            AppendNoCountRowData(Command.左揃え.bytes());


            //PayPalを取得
            AppendData(bothSidesText("　PayPal","").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            
            ArrayList<Receipt> paypalRecipts = new ArrayList<>();
            int PayPalAmount = 0;

            for (Receipt r: recipts)
            {
                if (r.getPaypalPayments().intValue() != 0)
                {
                    paypalRecipts.add(r);
                    PayPalAmount += r.getPaypalPayments().intValue();
                }
            }

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData((String.valueOf( paypalRecipts.size()) + "件").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(bothSidesText("", "¥" + getCommaFormatString(PayPalAmount)).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            AppendNoCountRowData(Command.左揃え.bytes());


            //振込を取得
            AppendData(bothSidesText("　振込","").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            ArrayList<Receipt> bankRecipts = new ArrayList<>();
            int bankAmount = 0;

            for (Receipt r: recipts)
            {
                if (r.getBankTransferPayments().intValue() != 0)
                {
                    bankRecipts.add(r);
                    bankAmount += r.getBankTransferPayments().intValue();
                }
            }

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData((String.valueOf(bankRecipts.size()) + "件").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(bothSidesText("", "¥" + getCommaFormatString(bankAmount)).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            AppendNoCountRowData(Command.左揃え.bytes());


            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(2);


            //TODO:ポイントを取得
            int pointAmount = 0;
            AppendData(bothSidesText("　割引", "").getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData("0件".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);

            AppendNoCountRowData(Command.右揃え.bytes());
            AppendData(bothSidesText("", "¥" + String.valueOf(pointAmount)).getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(1);
            AppendNoCountRowData(Command.左揃え.bytes());



            // The count printed next covers every receipt of every sale passed in, whatever its
            // payment methods.
            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));


            //会計回数
            AppendData(bothSidesText("会計回数", String.valueOf(recipts.size()) + "件").getBytes(CHARA_CODE_SJIS));



            AppendData("-----------------------------".getBytes(CHARA_CODE_SJIS));
            AppendLineFeed(3);

            // Sends the whole report as one job.
            ExcutePtinter(listener);

            return;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays mCommandList in batches. A batch begins at the first command and again after each
     * send: the printer is checked, InitBuilder runs, and a line feed is added unless the first
     * command already is one. Counted commands add rows, and once the total reaches
     * PRINTER_ROW_MAX the batch is ended and sent. An empty list checks nothing, sends nothing and
     * still reports success.
     */
    private void ExcutePtinter(final onCompleteListener listener)
    {
        // プリンター実行
        boolean  isFirst = true;
        PrinterManagerError error;
        for (CommandData data : mCommandList) {

            if (isFirst) {

                // Only the first command of a batch checks the printer. An error ends the job and
                // is reported through listener, and earlier batches may already have been sent. A
                // job that ends without one reports success.
                error = mCurrentPrinter.checkAndSetup(); //プリンター状態チェック
                if (error != null)
                {

                    listener.onComplete(false, error);
                    return;
                }
                InitBuilder();

                //最初の単行のみ追加前に印字改行を追加
                if (!Arrays.equals(data.getData(),Command.印字改行.bytes()))
                {
                    builder.append(Command.印字改行.bytes());
                }
                isFirst = false;
            }

            byte[] byteData = data.getData();

            //プリンターの行数管理
            if (data.isCountRow())
            {
                // Rows are the byte length divided by 29, rounded up, with at least one: 0 bytes
                // give 1 row, 29 give 29/29 = 1, less 1 for the exact multiple, plus 1 = 1 row, 30
                // give 2 and 58 give 2. In Shift_JIS full-width characters take two bytes, which
                // matches the two columns lengthOfString gives them.
                int row = (int) byteData.length / ROW_CHAR_NUM;
                if (row > 0 && byteData.length % 29 == 0)
                {
                    row -= 1;
                }
                rowCount += row + 1;
                Log.d("PRINTLOG:row:",""+ (row + 1));
                Log.d("PRINTLOG:data",""+ data.getData());
            }
            builder.append(byteData);

            // The check runs after the chunk is appended, so a batch can pass 70 rows by the size
            // of its last chunk; the next command then opens a new batch with its own printer
            // check.
            if (rowCount >= PRINTER_ROW_MAX)
            { //XX行印字する毎にプリンターを開放する

                builder.endDocument();
                mCurrentPrinter.sendCommand(builder);
                isFirst = true;
            }

        }

        //プリンターを開放
        if (!isFirst)
        {
            // Sends the last partial batch; when the final command closed a batch exactly, isFirst
            // is already true and nothing is sent twice.
            builder.endDocument();
            mCurrentPrinter.sendCommand(builder);
        }
        listener.onComplete(true, null);
    }



    /**
     * Queues a chunk that ExcutePtinter counts as printed rows; used for text and for the extra
     * feeds of AppendLineFeed.
     */
    private void AppendData(byte[] data)
    {

        CommandData commandData = new CommandData();
        commandData.setData(data);
        commandData.setCountRow(true);
        mCommandList.add(commandData);
    }

    /**
     * Queues control bytes, such as alignment commands and the first feed of AppendLineFeed, that
     * add nothing to rowCount.
     */
    private void AppendNoCountRowData(byte[] data)
    {
        CommandData commandData =new CommandData();
        commandData.setData(data);
        commandData.setCountRow(false);
        mCommandList.add(commandData);
    }

    /**
     * Always queues one uncounted feed, then feedNumber - 1 counted ones: AppendLineFeed(3) adds
     * three feeds but two rows, and 0 or a negative number still yields one feed.
     */
    private void AppendLineFeed(int feedNumber)
    {
        NewLineCommand();
        if (feedNumber > 1)
        {
            for (int i = 1;i < feedNumber; i++ )
            {
                AppendData(Command.印字改行.bytes());
            }
        }
    }

    private void NewLineCommand()
    {
        AppendNoCountRowData(Command.印字改行.bytes());
    }

    /**
     * Replaces every ¥ with a backslash; bothSidesText and threeTabText apply it after measuring
     * widths, and both characters count as one column there, so the padding is unaffected.
     */
    public static String NsShiftJisStringEncodingReplace(String text)
    {
        String result = text.replace("¥", "\\");
        return result;
    }

    /**
     * Pads between two texts so the line fills 29 columns: 掛率 (4 columns) and 65% (3) leave 22
     * spaces. When the two already fill 29 or more, they are joined with no space. Only the right
     * text has ¥ replaced; the left is used as given.
     */
    public String bothSidesText(String leftSideText, String rightSideText)
    {
        int numberOfCharacters = 29;
        int rightTextLength = lengthOfString(leftSideText) + lengthOfString(rightSideText);
        String result = "";
        int numberOfSpace = numberOfCharacters - rightTextLength;
        if (numberOfSpace > 0)
        {
            String textWithSpace = prefixWIthSpaceLength(numberOfSpace, NsShiftJisStringEncodingReplace(rightSideText));
            result = leftSideText + textWithSpace;

        } else
        {
            result = leftSideText + NsShiftJisStringEncodingReplace(rightSideText);
        }

        return result;
    }

    /**
     * Lays out three fields on 29 columns: left and middle together fill 17 columns with the
     * middle right-aligned, then the right text is right-aligned in 12. For 小計, 3点 and ¥12,000, 4
     * + 3 = 7 leaves 10 spaces before 3点, and 7 columns leave 5 spaces before the amount, 29 in
     * all. A field that overflows gets no padding and pushes the rest right.
     */
    public String threeTabText(String leftSideText, String midleSideText, String rightSideText)
    {

        int pos1 = 17;
        int leftTextLength = lengthOfString(leftSideText) + lengthOfString(midleSideText);

        int pos2 = 12;
        int rightTextLength = lengthOfString(rightSideText);

        String numberOfText = "";

        int numberOfSpace = pos1 - leftTextLength;

        if (numberOfSpace > 0)
        {
            numberOfText = NsShiftJisStringEncodingReplace(leftSideText) + prefixWIthSpaceLength(numberOfSpace, NsShiftJisStringEncodingReplace(midleSideText));
        } else
        {
            numberOfText = NsShiftJisStringEncodingReplace(leftSideText) + NsShiftJisStringEncodingReplace(midleSideText);
        }
        numberOfSpace = pos2 - rightTextLength;
        if (numberOfSpace > 0)
        {
            numberOfText = numberOfText + prefixWIthSpaceLength(numberOfSpace, NsShiftJisStringEncodingReplace(rightSideText));
        } else
        {
            numberOfText = numberOfText + NsShiftJisStringEncodingReplace(rightSideText);
        }
        return numberOfText;
    }

    /**
     * Builds the padding from a %Ns format of an empty string, giving exactly numberOfSpace
     * spaces; both callers pass only counts above zero.
     */
    public String prefixWIthSpaceLength(int numberOfSpace, String rightSideText)
    {
        String text = String.format("%" + String.valueOf(numberOfSpace) + "s", "");
        return text.toString() + rightSideText;
    }


    /**
     * Sums characterLength over each char to get the display width in columns: ¥1,000 measures 6
     * and 小計 measures 4.
     */
    public int lengthOfString(String text)
    {
        int totalLength = 0;
        for (int count = 0; count < text.length(); count++)
        {
            totalLength += characterLength(String.valueOf(text.charAt(count)));

        }
        return totalLength;
    }

    /**
     * A character counts as one column when it is a space, ¥ or %, or when its default-charset
     * encoding has as many bytes as chars; otherwise it counts as two. The explicit ¥ case matters
     * because ¥ encodes to two bytes in UTF-8, Android's default charset.
     */
    public int characterLength(String text)
    {
        int result;
        int string_length = text.length();
        byte[] byte_length = text.getBytes();

        /* 半角文字の場合 */
        if (text.equals(" ") || text.equals("¥") || text.equals("%") || string_length == byte_length.length)
        {
            result = 1;

            /* 全角文字の場合 */
        } else
        {
            result = 2;
        }

        return result;
    }

    /**
     * Formats with %,d in the default locale, so 1234567 becomes 1,234,567 where that locale
     * groups with commas; negative values keep their minus sign after the ¥ that callers prepend,
     * as in ¥-3,000.
     */
    public String getCommaFormatString(int value)
    {
        return String.format("%,d", value);
    }

    /**
     * Called on the thread that started the print, with true and null on success or false and an
     * error; an UnsupportedEncodingException ends the job without any call.
     */
    public interface onCompleteListener
    {
        void onComplete(Boolean result, PrinterManagerError error);

    }
}
