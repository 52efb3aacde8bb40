/*
 * Integer and string codes shared across the plugin layer: error codes, service IDs, dialog
 * results, ad types, network states, the message type codes CallbackManager stamps, the Unity
 * receiver names, login states, permissions, privacy levels, product types and event names. The
 * receiver name and method are passed verbatim to the message provider on every send, so renaming
 * them changes which Unity object and method receive plugin messages.
 */
package com.prirovik.hippo.common;

public class Constants {
    /**
     * Error codes run without gaps from 0, meaning success, to 14.
     */
    public static final int kErrorSuccess = 0;
    public static final int kErrorHasInProgress = 1;
    public static final int kErrorNetworkError = 2;
    public static final int kErrorUserCanceled = 3;
    public static final int kErrorParameterError = 4;
    public static final int kErrorUnknown = 5;
    public static final int kErrorPluginMalformed = 6;
    public static final int kErrorNotSupported = 7;
    public static final int kErrorChannelError = 8;
    public static final int kErrorNotInitialize = 9;
    public static final int kErrorNotLogin = 10;
    public static final int kErrorTokenExpired = 11;
    public static final int kErrorTargetNotFound = 12;
    public static final int kErrorDelayed = 13;
    public static final int kErrorNotReady = 14;

    // the following will be used by the service caller
    public static final int kUnknownService = 0;
    /**
     * Service IDs run from 1 to 8, with 0 as unknown. Each service caller passes one to its base
     * class: DataStatServiceCaller uses 5 and LogServiceCaller uses 6.
     */
    public static final int kOSUtilService = 1;
    public static final int kPayService = 2;
    public static final int kUserLoginService = 3;
    public static final int kAdsService = 4;
    public static final int kDataStatService = 5;
    public static final int kLogService = 6;
    public static final int kAppEventService = 7;
    public static final int kShareService = 8;

    /**
     * Confirm is 1 and cancel is 2, so the numeric order differs from the declaration order; link
     * is 3.
     */
    public static final int kResultCancel = 2;
    public static final int kResultConfirm = 1;
    public static final int kResultLink = 3;

    /**
     * Ad types run from 0 to 5, with 0 for unknown.
     */
    public static final int kAdsTypeUnknown = 0;
    public static final int kAdsTypeInterstitial = 1;
    public static final int kAdsTypeRewardVideo = 2;
    public static final int kAdsTypeCrossPromotion = 3;
    public static final int kAdsTypeBanner = 4;
    public static final int kAdsTypeOfferWall = 5;
    /**
     * Equals the number of ad types declared above (0 through 5) and is not itself a type.
     */
    public static final int kAdsTypeCount = 6;

    // network status
    public static final int kNetworkStatusUnknown = 0;
    public static final int kNetworkStatusNoNetwork = 1;
    public static final int kNetworkStatusCellular = 2;
    public static final int kNetworkStatusWifi = 3;

    // message sent to unity
    public static final String kMessageReceiverName = "__PLUGIN_RECEIVER__";
    public static final String kMessageReceiverMethod = "OnPluginMessage";

    /**
     * Message type codes run from 1 to 16 and are grouped as login (1 to 4), payment (5 to 9), ads
     * (10 to 13), then network status, GDPR and share. In the login group, refresh is 3 and change
     * permission is 4.
     */
    public static final int kMessageTypeLoginOver = 1;
    public static final int kMessageTypeLogoutOver = 2;
    public static final int kMessageTypeRefreshUserInfoOver = 3;
    public static final int kMessageTypeChangePermissionOver = 4;

    public static final int kMessageTypePayOver = 5;
    public static final int kMessageTypeRestoreOver = 6;
    public static final int kMessageTypeConsumeOver = 7;
    public static final int kMessageTypeGetUnfinishedOver = 8;
    public static final int kMessageTypeGetProductListOver = 9;

    public static final int kMessageTypeAdsLoaded = 10;
    public static final int kMessageTypeAdsWatched = 11;
    public static final int kMessageTypeAdsPlayFinished = 12;
    public static final int kMessageTypeAdsAvailabilityChanged = 13;

    public static final int kMessageTypeNetworkStatusChanged = 14;
    public static final int kMessageGDPR = 15;

    public static final int kMessageShare = 16;

    /**
     * Urgency runs from 1 for a crash to 4 for a defect, so a lower number means more severe.
     */
    public static final int kUrgentLevelCrash = 1;
    public static final int kUrgentLevelError = 2;
    public static final int kUrgentLevelWarning = 3;
    public static final int kUrgentLevelDefect = 4;

    public static final char kStructDelimiter = 0x01;
    public static final char kUnitySendMessageDelimiter = 0x02;

    /**
     * Here unknown is 3, placed after the real states, not 0.
     */
    public static final int kLoginStatusNotLogin = 0;
    public static final int kLoginStatusGuestLogin = 1;
    public static final int kLoginStatusUserLogin = 2;
    public static final int kLoginStatusUnknown = 3;

    public static final int kUserPermissionLoginToken = 1;
    public static final int kUserPermissionBasicInfo = 2;
    public static final int kUserPermissionPublish = 3;
    public static final int kUserPermissionFriendList = 4;

    public static final int kSocialPrivacyEveryone = 1;
    public static final int kSocialPrivacyFriendOnly = 2;
    public static final int kSocialPrivacyMeOnly = 3;

    /**
     * Unknown is 3, after subscription (1) and consumable (2), unlike the ads and network groups
     * where unknown is 0.
     */
    public static final int kProductTypeUnknown = 3;
    public static final int kProductTypeSubscript = 1;
    public static final int kProductTypeConsume = 2;

    /**
     * Event names are strings rather than integer codes.
     */
    public static final String kEventTypeLaunch = "launchApp";
    public static final String kEventTypeLogin = "login";
    public static final String kEventTypePurchase = "inAppPurchase";
}
