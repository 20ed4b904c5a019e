/*
 * Builds PayPal payment requests from a Customer, sends them through DataManager and reports each
 * outcome to a listener supplied by the caller. Payment creation goes through tryRequest. It
 * invokes a DataManager method by reflection and, after a failure, may repeat the call directly or
 * first log in again with the stored credentials. Retrieve, execute and refund each call
 * DataManager once. Creation reports the payment id and retrieval reports the payer id, and
 * executePayPalPayment takes both. retrievePayPalPayment also maps the PayPal state to
 * PayPalPaymentStatus and finds or builds a Customer through saveCustomer.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;
import com.brilaria.IvyCosmetics4Android.paypal.CreatePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.ExecutePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RefundPaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.paypal.RetrievePaypalPaymentRequest;
import com.brilaria.IvyCosmetics4Android.result.CreatePaypalPaymentResult;
import com.brilaria.IvyCosmetics4Android.result.ExecutePaypalPaymentResult;
import com.brilaria.IvyCosmetics4Android.result.RetrievePaypalPaymentResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

public class PaymentManager {

    /**
     * Being static final, this is built once, when the class is initialized, from whatever
     * Application.baseURL() returns at that moment.
     */
    public static final String PAYPAL_REDIRECT_URL = Application.baseURL() + "/paypalPaymentApproved";
    public static final String PAYPAL_PERMISSION_SCOPE = "https://api.paypal.com/v1/payments/.*";

    private Context mContext;
    /**
     * Every request in this class goes to this instance, and tryRequest uses it as the receiver of
     * its reflective call.
     */
    private DataManager mDataManager;

    /**
     * Each constant carries the state string used in PayPal payment data, so a response state can
     * be turned into a status and back again through raw.
     */
    public enum PayPalPaymentStatus {
        NotContsent("none"), // did not consent
        DidConsentNotExecute("created"), // consented but did not execute payment
        DidExecute("approved"); // consented & executed payment

        String raw;

        /**
         * Linear scan over the constants. A null or unknown string matches nothing and falls back
         * to NotContsent, so "approved" gives DidExecute while "failed" gives NotContsent.
         */
        public static PayPalPaymentStatus rawOf(String _raw) {
            PayPalPaymentStatus status = NotContsent;
            for(PayPalPaymentStatus s: PayPalPaymentStatus.values()) {
                if(s.raw.equals(_raw)) {
                    status = s;
                    break;
                }
            }
            return status;
        }

        PayPalPaymentStatus(String _raw) {
            raw = _raw;
        }
    }

    /**
     * Creation and execution fill these slots differently. Creation passes the approval link, the
     * payment id and the message. Execution passes the payment id as link, the sale id as id, and
     * a null message.
     */
    public interface OnCompleteListener {
        void onComplete(boolean success, String link, String id, String message, Throwable t);
    }

    /**
     * status is the raw string of a PayPalPaymentStatus, not the enum itself.
     */
    public interface OnRetrieveCompleteListener {
        void onComplete(boolean success, String payerId, String status, Customer customer, Throwable t);
    }

    public interface OnRefundCompleteListener {
        void onComplete(boolean success, Throwable t);
    }

    PaymentManager(Context context, DataManager dataManager) {
        mContext = context;
        mDataManager = dataManager;
    }

    /**
     * Sends a single line item whose price is the whole total, with zero shipping and zero tax. It
     * attaches a shipping address only when the address validates, and allows one retry through
     * tryRequest.
     */
    public void createPayPalPayment(Fragment sender, int paymentType, BigDecimal paymentTotal, Customer customer, final OnCompleteListener listener) {

        CreatePaypalPaymentRequest request = new CreatePaypalPaymentRequest();

        CreatePaypalPaymentRequest.Address address = new CreatePaypalPaymentRequest.Address();
        // The country code is set for every customer, so a guest still gets an address object
        // holding only this field.
        address.country_code = "JP";
        // A customer named exactly ゲスト skips all of the personal address fields below.
        if(!customer.getName().equals("ゲスト")) {
            if(!StringUtils.isEmpty(StringUtils.removeSpace(customer.getName()))) {
                String lastName = StringUtils.removeSpace(customer.getLastName());
                String firstName = StringUtils.removeSpace(customer.getFirstName());
                // The recipient name is set only when both the last and first names are non-empty
                // after StringUtils.removeSpace. They are joined last name first, with one space
                // between them.
                if(!lastName.equals("") && !firstName.equals("")) {
                    address.recipient_name = lastName + " " + firstName;
                }
            }
            if(!StringUtils.isEmpty(customer.getPostalCode())) {
                // The check is on getPostalCode, but the value is built from the two part getters.
                // Parts 123 and 4567 give 123-4567.
                address.postal_code = customer.getPrefixPostalCode() + "-" + customer.getSubfixPostalCode();
            }
            if (!StringUtils.isEmpty(customer.getPrefecture())) {
                address.state = customer.getPrefecture();
            }
            String city = StringUtils.removeSpace(customer.getAddress1());
            if (!StringUtils.isEmpty(city)) {
                address.city = city;
            }
            String line1 = StringUtils.removeSpace(customer.getAddress2());
            if (!StringUtils.isEmpty(line1)) {
                address.line1 = line1;
            }
        }
        // When validateSelf returns false the request carries no shipping address at all; the
        // shipping phone number below is still set.
        if(address.validateSelf()) {
            request.transactions.item_list.shipping_address = address;
        }

        CreatePaypalPaymentRequest.PaymentItem item = new CreatePaypalPaymentRequest.PaymentItem();
        item.quantity = "1";
        item.name = "請求金額";
        // BigDecimal.toString keeps the scale, so a total of 1500.00 is sent as "1500.00". The
        // same string goes into price, total and subtotal, which keeps the three in agreement.
        item.price = paymentTotal.toString();

        request.payer.payer_info.email = customer.getEmail();
        request.transactions.amount.total = paymentTotal.toString();
        request.transactions.amount.details.shipping = "0";
        request.transactions.amount.details.subtotal = paymentTotal.toString();
        request.transactions.amount.details.tax = "0";
        request.transactions.description = "商品代";
        request.transactions.item_list.items.add(item);

        // Only a paymentType of 3 also puts the e-mail on the request itself; the payer info
        // receives it for every type.
        if(paymentType == 3) {
            request.email = customer.getEmail();
        }

        if(!StringUtils.isEmpty(customer.getPhoneNumber())) {
            request.transactions.item_list.shipping_phone_number = customer.getPhoneNumber();
        }

        try {
            // getMethod needs the public method name and its exact parameter types. If
            // DataManager's signature changes, that shows up as the NoSuchMethodException caught
            // below. The count of 1 permits at most two attempts.
            tryRequest(1, mDataManager.getClass().getMethod("createPayPalPayment", CreatePaypalPaymentRequest.class, DataManager.OnCompleteListener.class), request, new RetryCompletion<CreatePaypalPaymentResult>() {
                @Override
                public void OnSuccess(CreatePaypalPaymentResult result) {
                    if (listener != null) {
                        // links.href is handed to the caller as the link.
                        listener.onComplete(true, result.links.href, result.id, result.message, null);
                    }
                }

                @Override
                public void OnFailure(Throwable t) {
                    if (listener != null) {
                        // On failure the message is an empty string, not null.
                        listener.onComplete(false, null, null, "", t);
                    }
                }
            }, sender);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the DataManager listener from callers of tryRequest, so the retry logic can call back
     * only once the outcome is final.
     */
    private interface RetryCompletion<T> {
        void OnSuccess(T result);
        void OnFailure(Throwable e);
    }

    /**
     * task must accept a request and a DataManager.OnCompleteListener, in that order. retryTimes
     * counts the extra attempts left. With 1, a first failure with an APIException tries again
     * with 0, and a second failure goes to OnFailure.
     */
    private void tryRequest(final int retryTimes, final Method task, final Condition requestParams, final RetryCompletion retryCompletion, final Fragment sender) {
        try {
            // The listener is typed for creation results, which matches the only task passed in
            // within this class.
            task.invoke(mDataManager, requestParams, new DataManager.OnCompleteListener<CreatePaypalPaymentResult>(sender) {
                @Override
                public void onComplete(boolean success, CreatePaypalPaymentResult result, Throwable t) {
                    if(!success) {
                        if(retryTimes > 0) {
                            if(t != null && t instanceof APIException) {
                                APIException exception = (APIException)t;
                                // An APIException with error code -1002 takes the re-login path.
                                // Any other code repeats the request directly.
                                if(exception.errorCode != -1002) {
                                    tryRequest(retryTimes - 1, task, requestParams, retryCompletion, sender);
                                } else {
                                    // re-login with the stored credentials, then retry
                                    String id = mDataManager.getLocalDataManager().getCurrentLoginId();
                                    String password = mDataManager.getLocalDataManager().getCurrentLoginPassword();
                                    // Without both a stored login id and a password there is no
                                    // way to log in again, so the original error is reported.
                                    if(!StringUtils.isEmpty(id) && !StringUtils.isEmpty(password)) {
                                        LoginCondition loginCondition = new LoginCondition();
                                        loginCondition.loginId = id;
                                        loginCondition.password = password;
                                        mDataManager.login(loginCondition, new DataManager.OnCompleteListener(sender) {
                                            @Override
                                            public void onComplete(boolean success, Object result, Throwable t) {
                                                if(!success) {
                                                    // A failed login reports the login's throwable, not
                                                    // the one from the original request.
                                                    retryCompletion.OnFailure(t);
                                                } else {
                                                    // The retry that follows a successful login still
                                                    // uses up one attempt, so with retryTimes 1 there is
                                                    // no further re-login.
                                                    tryRequest(retryTimes - 1, task, requestParams, retryCompletion, sender);
                                                }
                                            }
                                        });
                                    } else {
                                        retryCompletion.OnFailure(t);
                                    }
                                }
                            }
                        } else {
                            retryCompletion.OnFailure(t);
                        }
                    } else {
                        // Success at any attempt forwards the result and stops.
                        retryCompletion.OnSuccess(result);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // Errors raised inside the invoked DataManager method arrive as
            // InvocationTargetException and are only printed here.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outcome reaches the listener. payerId, customer and status keep their defaults ("",
     * null, NotContsent) unless the call succeeded and the payer info carries a non-empty payer
     * id. As a result, success can be true while payerId is empty.
     */
    public void retrievePayPalPayment(Fragment sender, String paymentId, final OnRetrieveCompleteListener listener) {
        RetrievePaypalPaymentRequest request = new RetrievePaypalPaymentRequest();
        request.paymentId = paymentId;

        mDataManager.retrievePayPalPayment(request, new DataManager.OnCompleteListener<RetrievePaypalPaymentResult>(sender) {
            @Override
            public void onComplete(boolean success, RetrievePaypalPaymentResult result, Throwable t) {
                String payerId = "";
                Customer customer = null;
                PayPalPaymentStatus status = PayPalPaymentStatus.NotContsent;

                if(success && result.payment.payer != null && result.payment.payer.payerInfo != null && !StringUtils.isEmpty(result.payment.payer.payerInfo.payerId)) {
                    RetrievePaypalPaymentResult.PaymentInfo.Payer payer = result.payment.payer;
                    payerId = payer.payerInfo.payerId;
                    // An unknown PayPal state maps to NotContsent, so the listener receives
                    // "none".
                    status = PayPalPaymentStatus.rawOf(result.payment.state);
                    // saveCustomer runs only after payer and payerInfo were checked non-null
                    // above, which it depends on.
                    customer = saveCustomer(result);
                }

                if(listener != null) {
                    listener.onComplete(success, payerId, status.raw, customer, t);
                }
            }
        });
    }

    /**
     * On failure every string slot is null. On success the payment id travels in the link slot and
     * the sale id in the id slot.
     */
    public void executePayPalPayment(Fragment sender, String paymentId, String payerId, final OnCompleteListener listener) {
        ExecutePaypalPaymentRequest request = new ExecutePaypalPaymentRequest();
        request.paymentId = paymentId;
        request.payerId = payerId;

        mDataManager.executePayPalPayment(request, new DataManager.OnCompleteListener<ExecutePaypalPaymentResult>(sender) {
            @Override
            public void onComplete(boolean success, ExecutePaypalPaymentResult result, Throwable t) {
                if(!success) {
                    if(listener != null) {
                        listener.onComplete(success, null,null, null, t);
                    }
                } else {
                    if(listener != null) {
                        listener.onComplete(success, result.paymentId, result.paypalSaleId, null, t);
                    }
                }
            }
        });
    }

    public void refundPaypalSale(Fragment sender, String paypalSaleId, int total, final OnRefundCompleteListener listener) {
        RefundPaypalPaymentRequest request = new RefundPaypalPaymentRequest();
        request.saleId = paypalSaleId;
        // The refund amount is a whole-number int, unlike the BigDecimal total used when the
        // payment is created.
        request.amount.total = total;

        mDataManager.refundPayPalPayment(request, new DataManager.OnCompleteListener<Object>(sender) {
            @Override
            public void onComplete(boolean success, Object result, Throwable t) {
                if(listener != null) {
                    // Only the success flag and the throwable are passed on; the result object is
                    // dropped.
                    listener.onComplete(success, t);
                }
            }
        });
    }

    // looks up the customer by name and e-mail; creates one from the PayPal payer info if none exists
    public Customer saveCustomer(RetrievePaypalPaymentResult result) {
        // payer, payerInfo and the shipping address with its postal code are read without null
        // checks, so the caller has to provide them.
        RetrievePaypalPaymentResult.PaymentInfo.Payer payer = result.payment.payer;

        String lastName = payer.payerInfo.lastName;
        String firstName = payer.payerInfo.firstName;
        // The lookup key uses the same last-first order with one space. Last name A and first name
        // B give "A B".
        String name = lastName + " " + firstName;
        String email = payer.payerInfo.email;
        Customer customer = mDataManager.getCustomerByPredicate(name, email);

        // A customer that already matches is returned as stored, and none of its fields are
        // updated from PayPal.
        if (customer == null) {
            customer = mDataManager.createCustomer();

            // The hyphen is stripped, so 123-4567 becomes 1234567. This is the reverse of the
            // joined form that createPayPalPayment sends.
            String postalCode = payer.payerInfo.shippingAddress.postalCode.replace("-", "");
            String prefecture = payer.payerInfo.shippingAddress.state;
            // city goes to address1 and line1 to address2, mirroring the mapping used when the
            // request is built.
            String address1 = payer.payerInfo.shippingAddress.city;
            String address2 = payer.payerInfo.shippingAddress.line1;

            customer.setName(name);
            customer.setLastName(lastName);
            customer.setFirstName(firstName);
            customer.setEmail(email);
            customer.setPostalCode(postalCode);
            customer.setPrefecture(prefecture);
            customer.setAddress1(address1);
            customer.setAddress2(address2);
        }
        return customer;
    }
}
