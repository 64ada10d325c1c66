package cn.valdafen.edm2.Activity;

/**
 * 带 Fragment 页面的界面基类。
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
