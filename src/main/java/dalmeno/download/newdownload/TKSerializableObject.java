/*
 * Turns an object into a string and rebuilds one from it.
 */
package dalmeno.download.newdownload;

/**
 * 可保存到下载数据库的对象
 */
public interface TKSerializableObject {

    String TKSerializeToString();

    Object TKSerializeDecode(String serialized);
}
