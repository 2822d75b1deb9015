/*
 * Holds the app metadata attached to a download task and turns it into one comma-joined string and
 * back. TKDownloadDB stores that string in its userObject column. createApp fills all six fields.
 * TKSerializeToString writes them in a fixed order, and TKSerializeDecode splits on commas and
 * reads them back by position into this same instance.
 */
package dalmeno.download.newdownload;

/**
 * 应用信息
 */
public class TKAppInfo implements TKSerializableObject {

    /************************************************************************/
    /* 必备属性                                                              */
    /************************************************************************/

    public String Name;

    public String ApkUrl;

    public String IconPath;

    public String ApkName;

    public String Id;

    public long TotalLength;

    /************************************************************************/
    /* 必须实现的接口                                                         */
    /************************************************************************/

    public static TKAppInfo createApp(String name, String iconPath, String url, String apkname, String id, long size){
        TKAppInfo appInfo = new TKAppInfo();

        appInfo.Name = name;
        appInfo.IconPath = iconPath;
        appInfo.ApkUrl = url;
        appInfo.Id = id;
        appInfo.ApkName = apkname;
        appInfo.TotalLength = size;

        return appInfo;
    }

    public String TKSerializeToString(){
        return Name + "," + ApkUrl + "," + IconPath + "," + ApkName + "," + Id+ "," + TotalLength;
    }

    /**
     * Items are read by index 0 to 5 in the order TKSerializeToString wrote them. For example,
     * "A,u,i,a.apk,7,1024" gives Name "A" and TotalLength 1024. The method fills and returns this
     * instance rather than a new one.
     */
    public Object TKSerializeDecode(String serialized){

        String[] items = serialized.split(",");

        Name = items[0];

        ApkUrl = items[1];

        IconPath = items[2];

        ApkName = items[3];

        Id = items[4];

        TotalLength = Long.valueOf(items[5]);

        return this;

    }

}
