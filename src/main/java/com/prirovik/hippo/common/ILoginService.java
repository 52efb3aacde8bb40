/*
 * Plugin contract for user login. Login, logout, refresh and permission changes each take a
 * listener whose single callback receives an SDKError. getUserInfo and getUserLoginStatus return
 * the current state directly without a listener.
 */
package com.prirovik.hippo.common;

import com.prirovik.hippo.struct.SDKError;
import com.prirovik.hippo.struct.UserInfo;

public interface ILoginService extends IPlugin {
    public void login(final int[] permissions, final LoginListener listener);
    public void logout(final LogoutListener listener);
    public void refreshUserInfo(final RefreshUserListener listener);
    public void changePermission(final int[] permissions, final ChangePermissionListener listener);
    public UserInfo getUserInfo();
    public int getUserLoginStatus();

    public interface LoginListener {
        public void onLoginOver(SDKError error);
    }

    public interface LogoutListener {
        public void onLogoutOver(SDKError error);
    }

    public interface RefreshUserListener {
        public void onRefreshUserOver(SDKError error);
    }

    public interface ChangePermissionListener {
        public void onChangePermissionOver(SDKError error);
    }
}
