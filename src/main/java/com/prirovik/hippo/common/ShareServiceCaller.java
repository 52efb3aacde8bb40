/*
 * Passes a share request to the first plugin of service type 8 and turns the optional info string
 * into a JSON object. Valid JSON is used as is, any other non-empty text is wrapped as {"info":
 * text}, and null or empty info gives null. No result is sent back, and a missing plugin or a
 * thrown exception is only logged.
 */
package com.prirovik.hippo.common;

import org.json.JSONObject;

public class ShareServiceCaller extends BaseServiceCaller {
    /**
     * @param parent - PluginManager对象
     */
    public ShareServiceCaller( PluginManager parent ) {
        super( parent, 8 );
    }

    public void Plugin_share(final String title, final String text, final String imagePath,
                             final String url, final String info) {
        Util.log("Plugin_share");
        JSONObject json = null;
        if ( info != null && !info.isEmpty() ) {
            try {
                json = new JSONObject(info);
            } catch ( Exception e ) {
                if ( info != null && !info.isEmpty() ) {
                    json = new JSONObject();
                    try {
                        json.put( "info", info );
                        Util.log("ShareServiceCaller.Plugin_share ----> create info json for simple string infomation");
                    } catch ( Exception ex ) {
                        json = null;
                        Util.warning("ShareServiceCaller.Plugin_share ----> create info json error, event will be no user info");
                    }
                }
            }
        }
        try {
            // Copied into a final local because the anonymous walker can capture only effectively
            // final variables, and json is reassigned above.
            final JSONObject finalEventInfo = json;
            int called = walkPlugins( new PluginManager.IPluginWalker<IShareService>() {
                @Override
                public boolean visit( IShareService value ) {
                    value.share( _manager, title, text,  imagePath,
                                     url, finalEventInfo );
                    // Returning false stops the walk, so only the first share plugin visited
                    // handles the share.
                    return false;
                }
            } );
            if ( called == 0 ) {
                Util.warning("Plugin_share called, but no plugin for this!");
            }
        } catch ( Exception e ) {
            Util.warning("Plugin_share called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
    }
}
