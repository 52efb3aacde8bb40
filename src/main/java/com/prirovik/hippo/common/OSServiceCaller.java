/*
 * Answers device and OS queries, and passes notification and GDPR requests on, by walking the
 * OS-service plugins held by the base class. Each query resets a shared result field and lets an
 * anonymous visitor overwrite it with each plugin's answer. Once the walk ends, the field's last
 * value is returned. The visitor's boolean return depends on that answer: some queries return
 * false at once, others return true while the answer is null, empty or zero, and the action
 * methods always return true. A count of zero visited plugins only logs a warning, so every query
 * still returns its reset value.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.PARAMNotificationList;
import com.prirovik.hippo.struct.RETLocaleInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OSServiceCaller extends BaseServiceCaller {
    public OSServiceCaller(PluginManager manager) {
    	// Hands the manager to the base class with the fixed value 1; showGDPR later passes the
    	// inherited _manager to the plugin.
    	super(manager, 1);
    }

	public String Plugin_getOSVersion(){
		Util.log("Plugin_getOSVersion");
		// The result fields at the bottom are shared by every method and read after the walk, so
		// each method resets its own first; here the empty string is returned if no plugin is
		// visited or one throws before answering.
		mStringResult = "";
		try{
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getOSVersion();
					// Returns false after a plugin's answer whatever its value, unlike
					// getLastLogPath, which returns true on an empty answer.
					return false;
				}
			});
			
			if (0 == nFoundPlugin){
				Util.warning("Plugin_getOSVersion called, but no plugin for this!");
			}
			
		}catch (Exception e){
			Util.warning("Plugin_getOSVersion called, but exception happened:", e.getMessage());	
			e.printStackTrace();
		}
		
		return mStringResult;
	}
	
	public String Plugin_getDeviceModel(){
		Util.log("Plugin_getDeviceModel");
		try {
			// The reset sits inside the try here, unlike in getOSVersion; the default returned is
			// still the empty string.
			mStringResult = "";
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getDeviceModel();
					return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getDeviceModel called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getDeviceModel called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mStringResult;
	}
	
	public String Plugin_getDeviceId(){
		Util.log("Plugin_getDeviceId");
		try {
			mStringResult = "";
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getDeviceId();
					return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getDeviceId called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getDeviceId called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mStringResult;
	}

	public String Plugin_getLastLogPath(){
		Util.log("Plugin_getLastLogPath");
		mStringResult = "";
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getLastLogPath();
					// A null or empty path returns true and a non-empty one returns false; because
					// the field is overwritten on each visit, a plugin answering null leaves null
					// as the result, not the empty default.
					if (null==mStringResult || mStringResult.isEmpty()){
						return true;
					}
					else
						return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getLastLogPath called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getLastLogPath called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mStringResult;
	}


	public long Plugin_getTotalRAMInBytes() {
		Util.log("Plugin_getTotalRAMInBytes");
		mLongResult = 0;
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mLongResult = plugin.getTotalRAMInBytes();
					// A positive byte count returns false; zero or negative returns true, and
					// whatever was stored last, possibly 0 or negative, is what the method
					// returns.
					if (mLongResult > 0)
						return false;
					else
						return true;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getTotalRAMInBytes called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getTotalRAMInBytes called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mLongResult;
	}


	public String Plugin_getBundleVersion(){
		Util.log("getBundleVersion");
		mStringResult = "";
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getBundleVersion();
					// Same null-or-empty check as getLastLogPath, so a null answer can come back
					// instead of the empty default.
					if (null==mStringResult || mStringResult.isEmpty()){
						return true;
					}
					else
						return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("getBundleVersion called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("getBundleVersion called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mStringResult;
	}

	public String Plugin_getBuildVersion(){
		Util.log("Plugin_getBuildVersion");
		mStringResult = "";
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mStringResult = plugin.getBuildVersion();
					if (null==mStringResult || mStringResult.isEmpty()){
						return true;
					}
					else
						return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getBuildVersion called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getBuildVersion called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mStringResult;
	}

	public int Plugin_getNetworkStatus() {
		Util.log("Plugin_getNetworkStatus");
		mIntResult = 0;
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {

					mIntResult = plugin.getNetworkStatus();
					// 0 is both the default and the answer that makes the visitor return true, so
					// a walk that only sees zero statuses still returns 0.
					if (0==mIntResult){
						return true;
					}
					else
						return false;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getNetworkStatus called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getNetworkStatus called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mIntResult;
	}

    /**
     * Kept apart from mStringResult because it holds a RETLocaleInfo object that is only turned
     * into a string after the walk.
     */
    RETLocaleInfo mLocaleResult;
    public String Plugin_getLocale(){
        Util.log("Plugin_getLocale");
        mLocaleResult = null;
        try{
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){

                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();

                    mLocaleResult = plugin.getLocale();

                    // Returns true only while no locale has been given.
                    return mLocaleResult==null;
                }
            });

            if (0 == nFoundPlugin){
                Util.warning("Plugin_getLocale called, but no plugin for this!");
            }
        }catch (Exception e){
            Util.warning("Plugin_getLocale called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }

        // Null when no plugin supplied a locale; otherwise the string form of encode().
        return (mLocaleResult!=null)?mLocaleResult.encode().toString():null;
    }

    public String Plugin_getInstallReferrer(){
        Util.log("Plugin_getInstallReferrer");
        // Starts as null, not the empty string, so null comes back when no plugin is visited or
        // none supplies a referrer.
        mInstallReferrer = null;
        try{
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){

                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();

                    mInstallReferrer = plugin.getInstallReferrer();

                    return mInstallReferrer==null;
                }
            });

            if (0 == nFoundPlugin){
                Util.warning("Plugin_getInstallReferrer called, but no plugin for this!");
            }
        }catch (Exception e){
            Util.warning("Plugin_getInstallReferrer called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }

        return mInstallReferrer;
    }

    public String Plugin_getUnprocessedURLRequest(){
        Util.log("Plugin_getUnprocessedURLRequest");
        // Reset to null here, so with no plugin or no answer this returns null, whereas
        // getOSVersion and the other string queries return the empty string.
        mStringResult = null;
        try{
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){
                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();

                    mStringResult = plugin.getUnprocessedURLRequest();

                    return mStringResult==null;
                }
            });

            if (0 == nFoundPlugin){
                Util.warning("Plugin_getUnprocessedURLRequest called, but no plugin for this!");
            }
        } catch (Exception e) {
            Util.warning("Plugin_getUnprocessedURLRequest called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }

        return mStringResult;
    }

    public void Plugin_scheduleLocalNotifications(String notificationsJson) {
        Util.log("Plugin_scheduleLocalNotifications:");
        Util.log(notificationsJson);
        try {
            // The JSON is parsed once, before the walk, so every visited plugin gets the same
            // PARAMNotificationList object; malformed text makes the JSONObject constructor throw
            // JSONException, which is caught below.
            final PARAMNotificationList notList = PARAMNotificationList.decode(new JSONObject
                    (notificationsJson));
            // A null decode result ends the call without walking, so no plugin is asked to
            // schedule anything.
            if (notList == null) {
                Util.warning("Plugin_scheduleLocalNotifications:notStr is wrong, no NotificationList is created");
                return;
            }

            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();
                    plugin.scheduleLocalNotifications(notList);
                    // Returns true for each plugin, as the clear and showGDPR visitors also do.
                    return true;
                }
            });

            if (0 == nFoundPlugin) {
                Util.warning("Plugin_scheduleLocalNotifications called, but no plugin for this!");
            }
        } catch (JSONException e) {
            Util.warning("Plugin_scheduleLocalNotifications ----> param error!", e.toString());
        }
    }

    public void Plugin_clearLocalNotifications() {
        Util.log("Plugin_clearLocalNotifications");
        try {
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();
                    plugin.clearLocalNotifications();
                    return true;
                }
            });

            if (0 == nFoundPlugin) {
                Util.warning("Plugin_clearLocalNotifications called, but no plugin for this!");
            }
        } catch (Exception e) {
            Util.warning("Plugin_clearLocalNotifications called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean Plugin_isAppInstalled(final String appid) {
        Util.log("Plugin_isAppInstalled");
        mBoolResult = false;
        try {
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){
                @Override
                public boolean visit(IOSService plugin) {
                    plugin.getPluginID();
                    mBoolResult = plugin.isAppInstalled(appid);
                    // Returns the negation of the answer: false once a plugin reports the app
                    // installed, true otherwise; the result is the last visited plugin's answer,
                    // so it is true only if that plugin said so.
                    return !mBoolResult;
                }
            });

            if (0 == nFoundPlugin){
                Util.warning("Plugin_isAppInstalled called, but no plugin for this!");
            }
        } catch (Exception e) {
            Util.warning("Plugin_isAppInstalled called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }

        return mBoolResult;
    }

    public void Plugin_showGDPR(final String title, final String message, final String linkTitle, final String linkUrl, final String agreeTitle, final String cancelTitle) {
        Util.log("Plugin_showGDPR");
        try{
            int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>(){
                @Override
                public boolean visit(IOSService plugin) {
                    // Passes _manager and the six strings on unchanged; no result comes back, and
                    // the caller learns nothing about what the user chose.
                    plugin.showGDPR(_manager,  title, message, linkTitle, linkUrl, agreeTitle, cancelTitle);
                    return true;
                }
            });

            if (0 == nFoundPlugin){
                Util.warning("Plugin_showGDPR called, but no plugin for this!");
            }
        } catch (Exception e) {
            Util.warning("Plugin_showGDPR called, but exception happened:", e.getMessage());
            e.printStackTrace();
        }
    }

	public long Plugin_getSystemBootTime() {
		// Logs no entry line, unlike the other methods, but otherwise works as getTotalRAMInBytes
		// does: 0 by default, and a positive boot time makes the visitor return false.
		mLongResult = 0;
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					mLongResult = plugin.getSystemBootTime();
					if (mLongResult > 0)
						return false;
					else
						return true;
				}
			});

			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getSystemBootTime called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getSystemBootTime called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}

		return mLongResult;
	}

    /**
     * Result slots written from inside the anonymous visitors, which cannot assign the enclosing
     * method's locals; they persist between calls, so each method resets the one it uses before
     * walking.
     */
    boolean mBoolResult;
    String mInstallReferrer;
    int mIntResult;
    long mLongResult;
    String mStringResult;
}
