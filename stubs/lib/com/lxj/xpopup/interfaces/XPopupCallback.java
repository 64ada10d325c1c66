// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * The library's callback also has other hooks, such as onShow; here only these three exist.
 */
public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);

    void onClickOutside(BasePopupView popupView);

    /** true: the back press is handled by the callback and the popup stays. */
    boolean onBackPressed(BasePopupView popupView);
}
