/*
 * Names the lifecycle states of a download task, each with a fixed int code from 1 to 8. value()
 * and valueOf(int) convert in both directions so a state can be stored as a number. valueOf(int)
 * overloads the built-in valueOf(String) and returns null for any code outside 1 to 8.
 */
package dalmeno.download.newdownload;

public enum TKDownloadTaskState {
    Waiting(1),//等待中
    Connecting(2),//连接中
    Downloading(3),//下载中
    Stopping(4),//停止中
    Paused(5),//暂停
    Failed(6),//失败
    Complete(7),//完成
    Installed(8);//已安装


    private int value = 0;

    private TKDownloadTaskState(int value) {
        this.value = value;
    }

    public static TKDownloadTaskState valueOf(int value) {    //    手写的从int到enum的转换函数
        switch (value) {
            case 1:
                return Waiting;
            case 2:
                return Connecting;
            case 3:
                return Downloading;
            case 4:
                return Stopping;
            case 5:
                return Paused;
            case 6:
                return Failed;
            case 7:
                return Complete;
            case 8:
                return Installed;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
