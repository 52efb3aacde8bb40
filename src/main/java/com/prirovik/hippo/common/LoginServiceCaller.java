/*
 * Forwards login requests from the caller to the login-service plugins walked by the base class,
 * and turns their answers back into results. The four asynchronous actions each build one
 * MessageBase holding the caller's context and give a listener to each visited plugin. That
 * listener fills in the plugin id and error, then passes the message to the manager's callback
 * manager. The two queries store the plugin's answer in an instance field during the walk and
 * return it after walkPlugins ends. Every public method logs and swallows exceptions instead of
 * throwing.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.MessageBase;
import com.prirovik.hippo.struct.SDKError;
import com.prirovik.hippo.struct.UserInfo;

public class LoginServiceCaller extends BaseServiceCaller {

	public LoginServiceCaller(PluginManager manager) {
		// Hands the manager to the base class along with the fixed value 3; the listeners below
		// reach the callback manager through the inherited _manager.
		super(manager, 3);
	}

	/**
	 * start login
	 *
	 */
	public void Plugin_login(final int[] permissionsParam, final String context) {
		Util.log("Plugin_login");
		try {
			// One message object is made per call and shared by every listener registered in this
			// walk, so if several plugins answer, each callback overwrites pluginId and error on
			// that same object before handing it on.
			final MessageBase retMsg = new MessageBase();
			retMsg.context = context;
			// walkPlugins returns how many plugins it visited; a listener may fire after this
			// method has returned, which is why retMsg and the parameters are final captures.
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					final String pluginId = plugin.getPluginID();

                    plugin.login(permissionsParam, new ILoginService.LoginListener() {

                        @Override
                        public void onLoginOver(SDKError error) {
                            retMsg.pluginId = pluginId;
                            retMsg.error = error;
                            _manager.getCallbackManager().processLoginOver(retMsg);
                        }
                    });

					// The login visitor returns false, while the logout and refresh visitors
					// return true; how the walk treats that flag decides whether more plugins get
					// the request.
					return false;
				}
			});

			// Zero means no plugin was visited, so no listener exists and no login callback will
			// ever reach the callback manager; only a warning is logged.
			if (nFoundPlugin == 0) {
				Util.warning("Plugin_login called, but no plugin for this!");
			}

		} catch (Exception e) {
			Util.warning("Plugin_login called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}	
	}

	/**
	 * start logout
	 *
	 */
	public void Plugin_logout(final String context) {
		Util.log("Plugin_logout");
		try {
			final MessageBase retMsg = new MessageBase();
			retMsg.context = context;
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					final String pluginId = plugin.getPluginID();
					plugin.logout(new ILoginService.LogoutListener() {
						@Override
						public void onLogoutOver(SDKError error) {
							retMsg.pluginId = pluginId;
							retMsg.error = error;
							_manager.getCallbackManager().processLogoutOver(retMsg);
						}
					});
					// Returns true, unlike the login visitor.
					return true;
				}
			});
			
			if (nFoundPlugin == 0) {
				Util.warning("Plugin_logout called, but no plugin for this!");
			}

		} catch (Exception e) {
			Util.warning("Plugin_logout called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}	
	}

	/**
	 * refresh user info
	 */
	public void Plugin_refreshUserInfo(final String context) {
		Util.log("Plugin_refreshUserInfo");
		try {
			final MessageBase retMsg = new MessageBase();
			retMsg.context = context;
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					final String pluginId = plugin.getPluginID();
					plugin.refreshUserInfo(new ILoginService.RefreshUserListener() {
						@Override
						public void onRefreshUserOver(SDKError error) {
							retMsg.pluginId = pluginId;
							retMsg.error = error;
							_manager.getCallbackManager().processRefreshUserInfoOver(retMsg);
						}
					});
					return true;
				}
			});
			
			if (nFoundPlugin == 0) {
				Util.warning("Plugin_refreshUserInfo called, but no plugin for this!");
			}

		} catch (Exception e) {
			Util.warning("Plugin_logout called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}	
	}
	
	/**
	 * change the user permissions
	 * 
	 * @param permissionsParam 
	 * 
	 */

	public void Plugin_changePermission(final int[] permissionsParam, final String context) {
		Util.log("Plugin_changePermission");
		try {
			final MessageBase retMsg = new MessageBase();
			retMsg.context = context;
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					final String pluginId = plugin.getPluginID();
					plugin.changePermission(permissionsParam, new ILoginService.ChangePermissionListener() {
						@Override
						public void onChangePermissionOver(SDKError error) {
							retMsg.pluginId = pluginId;
							retMsg.error = error;
							_manager.getCallbackManager().processChangePermissionOver(retMsg);
						}
					});

					// Returns false, as the login visitor does.
					return false;
				}
				
			});
			
			if (nFoundPlugin == 0) {
				Util.warning("Plugin_changePermission called, but no plugin for this!");
			}
			
		} catch (Exception e) {
			Util.warning("Plugin_logout called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}	
	}	
	
	/**
	 * get user info,
	 *
	 */
    private UserInfo _userInfoResult;
	/**
	 * The anonymous visitor cannot assign a local, so the answer goes through the _userInfoResult
	 * field; clearing it first means a walk that visits nothing, or fails before assignment,
	 * yields null instead of the previous call's user.
	 */
	public String Plugin_getUserInfo() {
		Util.log("Plugin_getUserInfo");
		_userInfoResult = null;
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					plugin.getPluginID();
					
					// The plugin returns the info directly, so the value is in place as soon as
					// walkPlugins returns.
					_userInfoResult = plugin.getUserInfo();
					
					return false;
				}
			});
			
			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getUserInfo called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getUserInfo called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}
		
		// Returns the string form of encode(), or null when no plugin supplied a user.
		return (_userInfoResult != null) ? _userInfoResult.encode().toString() : null;
	}

	/**
	 * get user current login status,
	 *
	 */
    private int _loginStatusResult;
	public int Plugin_getUserLoginStatus() {
		Util.log("Plugin_getUserLoginStatus");
        // 3 is what comes back when no plugin is visited or an exception is thrown before a plugin
        // answers.
        _loginStatusResult = 3;
		try {
			int nFoundPlugin = walkPlugins(new PluginManager.IPluginWalker<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					plugin.getPluginID();

					_loginStatusResult = plugin.getUserLoginStatus();
					
					return false;
				}
			});
			
			if (0 == nFoundPlugin) {
				Util.warning("Plugin_getUserLoginStatus called, but no plugin for this!");
			}
		} catch (Exception e) {
			Util.warning("Plugin_getUserLoginStatus called, but exception happened:", e.getMessage());
			e.printStackTrace();
		}
		
		return _loginStatusResult;
	}

}
