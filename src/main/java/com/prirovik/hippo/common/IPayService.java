/*
 * Plugin contract for in-app payments: paying, restoring, consuming, listing unfinished payments
 * and querying product info, each reporting through its own single-method listener. The listener
 * message types match CallbackManager's process methods: MSGPayment for pay and consume,
 * MSGPaymentArray for restore and unfinished, and MSGProductArray for product info. A result can
 * therefore be handed straight on to CallbackManager.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.MSGPayment;
import com.prirovik.hippo.struct.MSGPaymentArray;
import com.prirovik.hippo.struct.MSGProductArray;
import com.prirovik.hippo.struct.PARAMPay;
import com.prirovik.hippo.struct.PARAMProductArray;
import com.prirovik.hippo.struct.PaymentInfo;

/**
 * IPayService : the interface of android service that can provide pay operations.
 *
 */
public interface IPayService extends IPlugin {
    public void pay(PARAMPay information, PayOverListener listener);
    public void restore(RestoreListener listener);
    public void consume(PaymentInfo information, ConsumeListener listener);
    public void requestUnfinished(RequestUnfinishedListener listener);
    public void requestProductInfo(PARAMProductArray productInfos, RequestProductInfoListener listener);

    public interface PayOverListener {
        public void onPayOver(MSGPayment message);
    }
    public interface RestoreListener {
        public void onRestoreOver(MSGPaymentArray message);
    }
    public interface ConsumeListener {
        public void onConsumeOver(MSGPayment message);
    }
    public interface RequestUnfinishedListener {
        public void onRequestUnfinishedOver(MSGPaymentArray message);
    }
    public interface RequestProductInfoListener {
        public void onRequestProductInfoOver(MSGProductArray message);
    }
}
