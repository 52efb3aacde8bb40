/*
 * Forwards payment requests given as JSON strings to the loaded pay plugins, and turns each
 * outcome into a message delivered through the manager's CallbackManager. Each public method
 * decodes its argument, walks the pay plugins with walkPlugins, and hands each plugin a listener.
 * That listener stamps the result with the plugin's id and the caller's context before passing it
 * on. When decoding fails or no plugin is visited, the method builds an error message itself and
 * sends it down the same callback path as a real result.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.MSGPayment;
import com.prirovik.hippo.struct.MSGPaymentArray;
import com.prirovik.hippo.struct.MSGProductArray;
import com.prirovik.hippo.struct.PARAMPay;
import com.prirovik.hippo.struct.PARAMProductArray;
import com.prirovik.hippo.struct.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiceCaller extends BaseServiceCaller {
    /**
     * @param parent - PluginManager对象
     */
    public PayServiceCaller(PluginManager parent) {
        // Registers this caller under service type 2 in the base class; a caller of type 0 reaches
        // every loaded plugin instead.
        super( parent, 2 );
    }

    /**
     * Returns before the purchase finishes; the outcome arrives through processPayOver when the
     * chosen plugin calls its listener.
     */
    public void Plugin_pay( final String jsonParam, final String context ) {
        Util.log("Plugin_pay:");
        Util.log(jsonParam);
        final MSGPayment result = new MSGPayment();
        try {
            final PARAMPay param = PARAMPay.decode(new JSONObject(jsonParam));
            int called = walkPlugins( new PluginManager.IPluginWalker<IPayService>() {
                @Override
                public boolean visit( IPayService value ) {
                    // The id is read now and captured because the listener may run after this
                    // visit returns, and it must still label the result with the plugin that
                    // produced it.
                    final String pluginId = value.getPluginID();
                    value.pay( param, new IPayService.PayOverListener() {
                        @Override
                        public void onPayOver( MSGPayment msgPayment ) {
                            // context is copied onto every result so the receiver can match the
                            // reply to the request that started it.
                            msgPayment.pluginId = pluginId;
                            msgPayment.context = context;
                            _manager.getCallbackManager().processPayOver( msgPayment );
                        }
                    } );
                    // Returning false ends the walk after the first pay plugin visited, so a
                    // single payment goes to one plugin only.
                    return false;
                }
            } );
            // called counts plugins actually visited, so zero means no pay plugin was reached; the
            // reply then carries error code 7 and no pluginId.
            if ( called == 0 ) {
                Util.warning("Plugin_pay called, but no plugin for this!");
                result.error = Util.createSDKError(7, 0, "no plugin avaliable");
                result.context = context;
                _manager.getCallbackManager().processPayOver( result );
            }
        } catch ( JSONException e ) {
            Util.warning("Plugin_pay ----> param error!");
            result.error = Util.createSDKError(4, 0, "parameter error " + e.toString());
            result.context = context;
            _manager.getCallbackManager().processPayOver( result );
        }
    }

    /**
     * context is set on result before parsing so that every early-exit reply below carries it.
     */
    public void Plugin_consume( final String jsonStr, final String context ) {
        Util.log("Plugin_consume:");
        Util.log(jsonStr);
        final MSGPayment result = new MSGPayment();
        result.context = context;
        try {
            final PaymentInfo paymentStruct = PaymentInfo.decode(new JSONObject(jsonStr));
            // A null decode result is answered like bad JSON, with error code 4, without walking
            // any plugin.
            if ( paymentStruct == null ) {
                result.error = Util.createSDKError(4, 0, "paymentInfo is wrong:");
                result.context = context;
                _manager.getCallbackManager().processConsumeOver( result );
                return ;
            }
            int called = walkPlugins( new PluginManager.IPluginWalker<IPayService>() {
                @Override
                public boolean visit( IPayService value ) {
                    final String pluginId = value.getPluginID();
                    value.consume( paymentStruct, new IPayService.ConsumeListener() {
                        @Override
                        public void onConsumeOver( MSGPayment msgPayment ) {
                            msgPayment.pluginId = pluginId;
                            msgPayment.context = context;
                            _manager.getCallbackManager().processConsumeOver( msgPayment );
                        }
                    } );
                    // Returning true lets the walk continue, so every pay plugin gets the consume
                    // request and one call may produce several processConsumeOver replies, told
                    // apart by pluginId.
                    return true;
                }
            } );
            if ( called == 0 ) {
                Util.warning("Plugin_consume called, but no plugin for this!");
                result.error = Util.createSDKError(7, 0, "no plugin avaliable");
                result.context = context;
                _manager.getCallbackManager().processConsumeOver( result );
            }
        } catch ( JSONException e ) {
            Util.warning("Plugin_consume ----> param error!");
            result.error = Util.createSDKError(4, 0, "parameter error " + e.toString());
            result.context = context;
            _manager.getCallbackManager().processConsumeOver( result );
        }
    }

    /**
     * Asks every pay plugin to restore earlier purchases; each plugin that answers sends its own
     * MSGPaymentArray through processRestoreOver.
     */
    public void Plugin_restore( final String context ) {
        Util.log("Plugin_restore:");
        int called = walkPlugins( new PluginManager.IPluginWalker<IPayService>() {
            @Override
            public boolean visit( IPayService value ) {
                final String pluginId = value.getPluginID();
                value.restore( new IPayService.RestoreListener() {
                    @Override
                    public void onRestoreOver( MSGPaymentArray msgPaymentArray ) {
                        msgPaymentArray.pluginId = pluginId;
                        msgPaymentArray.context = context;
                        _manager.getCallbackManager().processRestoreOver( msgPaymentArray );
                    }
                } );
                // Continuing the walk means restore results from several plugins arrive separately
                // and in no fixed order relative to each other.
                return true;
            }
        } );
        if ( called == 0 ) {
            Util.warning("Plugin_restore called, but no plugin for this!");
            final MSGPaymentArray result = new MSGPaymentArray();
            result.error = Util.createSDKError(7, 0, "no plugin avaliable");
            result.context = context;
            _manager.getCallbackManager().processRestoreOver( result );
        }
    }

    /**
     * Follows the same walk-all pattern as restore, but reports unfinished payments through
     * processGetUnfinishedOver; with no input to parse, the no-plugin case is the only reply built
     * locally.
     */
    public void Plugin_requestUnfinished( final String context ) {
        Util.log("Plugin_requestUnfinished");
        int called = walkPlugins( new PluginManager.IPluginWalker<IPayService>() {
            @Override
            public boolean visit( IPayService value ) {
                final String pluginId = value.getPluginID();
                value.requestUnfinished( new IPayService.RequestUnfinishedListener() {
                    @Override
                    public void onRequestUnfinishedOver( MSGPaymentArray msgPaymentArray ) {
                        msgPaymentArray.pluginId = pluginId;
                        msgPaymentArray.context = context;
                        _manager.getCallbackManager().processGetUnfinishedOver( msgPaymentArray );
                    }
                } );
                return true;
            }
        } );
        if ( called == 0 ) {
            Util.warning("Plugin_requestUnfinished called, but no plugin for this!");
            final MSGPaymentArray result = new MSGPaymentArray();
            result.error = Util.createSDKError(7, 0, "no plugin avaliable");
            result.context = context;
            _manager.getCallbackManager().processGetUnfinishedOver( result );
        }
    }

    /**
     * Decodes the product query once and passes the same paramStruct object to every plugin
     * visited, so a change one plugin makes to it is seen by the plugins after it.
     */
    public void Plugin_requestProductList( final String jsonParam, final String context ) {
        Util.log("Plugin_requestProductList");
        Util.log(jsonParam);
        final MSGProductArray result = new MSGProductArray();
        result.context = context;
        try {
            final PARAMProductArray paramStruct = PARAMProductArray.decode( new JSONObject( jsonParam ) );
            if ( paramStruct == null ) {
                result.error = Util.createSDKError(4, 0, "paymentInfo is wrong:");
                result.context = context;
                _manager.getCallbackManager().processGetProductListOver( result );
                return ;
            }
            int called = walkPlugins( new PluginManager.IPluginWalker<IPayService>() {
                @Override
                public boolean visit( IPayService value ) {
                    final String pluginId = value.getPluginID();
                    value.requestProductInfo( paramStruct, new IPayService.RequestProductInfoListener() {
                        @Override
                        public void onRequestProductInfoOver( MSGProductArray msgProductArray ) {
                            msgProductArray.pluginId = pluginId;
                            msgProductArray.context = context;
                            _manager.getCallbackManager().processGetProductListOver( msgProductArray );
                        }
                    } );
                    // Every pay plugin is asked, so processGetProductListOver may be called once
                    // per plugin, each result tagged with its pluginId.
                    return true;
                }
            } );
            if ( called == 0 ) {
                Util.warning("Plugin_requestProductList called, but no plugin for this!");
                result.error = Util.createSDKError(7, 0, "no plugin avaliable");
                result.context = context;
                _manager.getCallbackManager().processGetProductListOver( result );
            }
        } catch ( JSONException e ) {
            Util.warning("Plugin_requestProductList ----> param error!");
            result.error = Util.createSDKError(4, 0, "parameter error " + e.toString());
            result.context = context;
            _manager.getCallbackManager().processGetProductListOver( result );
        }
    }
}
