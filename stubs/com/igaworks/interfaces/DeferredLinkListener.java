// Stand-in for IGAWorks' com.igaworks.interfaces.DeferredLinkListener (the IGAWorks/Adbrix ad tracking
// service is not served here): hears of the deep link that brought the user.
package com.igaworks.interfaces;

public interface DeferredLinkListener {
    void onReceiveDeeplink(String deepLinkUrl);
}
