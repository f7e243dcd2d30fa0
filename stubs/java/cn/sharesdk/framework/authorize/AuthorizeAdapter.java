/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.authorize.AuthorizeAdapter). This is NOT the vendor
 * SDK: the customising hook of the authorisation page. The stand-in shows no authorisation page
 * (it signs nobody in), so an adapter is only kept, never shown.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    /**
     * Called when the authorisation page is created; subclasses customise the page here.
     */
    public void onCreate() {
        // nothing to customise in the base adapter
    }

    public void hideShareSDKLogo() {
    }
}
