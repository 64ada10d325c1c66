package cn.valdafen.edm2.utils.permission;

/**
 * 申请权限接口
 * <br/><br/>
 * 权限都在Activity或Fragment申请，在其他地方无法获取Activity对象，<br/>
 * Activity需实现该接口，并重写onRequestPermissionsResult()<br/>
 */
public interface PermissionInterface {

    /**
     * 需要什么权限请添加到 PERMISSIONS
     */
    String[] getPermissions();

    /**
     * 这些权限的申请码
     */
    int getPermissionsRequestCode();

    /**
     * 请求权限成功（确保在主线程中回调{@link android.app.Activity#runOnUiThread MainThread}）
     */
    void requestPermissionsSuccess();

    /**
     * 请求权限失败（确保在主线程中回调{@link android.app.Activity#runOnUiThread MainThread}）<br/>
     */
    void requestPermissionsFail();

}
