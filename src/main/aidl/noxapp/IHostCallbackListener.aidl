// The host's callbacks that the virtual engine calls: BlockMsgProvider hands this binder out on call("host").
package noxapp;

interface IHostCallbackListener {
    int isBlockApp(String pkg, int userId, int mode);
    void onAppOpened(String pkg, int uid);
    void onRequestInstall(String path);
    void onRequestUninstall(String pkg);
    void pkgChanged(int type, String pkg);
    boolean isAdPkg(String pkg);
}
